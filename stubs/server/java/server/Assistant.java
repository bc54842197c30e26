/*
 * STAND-IN for the app's server (the real one can't be had): the chat assistant of StandInServer. It
 * keeps history per user, firm and period and computes every answer from the message, the firm, the
 * period and that history. What a /api/chat/context message triggers, checked in this order:
 *  1. voucher draft: one or more "<account code> borç|alacak <amount>" pairs anywhere in the text
 *     (e.g. "100 borç 1.500 600 alacak 1.500"); amounts 1500, 1.500, 1.500,50, 1500,50 or 1500.50.
 *  2. portal challenge: "portal", "vergi dairesi" or "dijital vergi" together with "bağlan"/"baglan"
 *     (e.g. "Dijital vergi dairesine bağlan").
 *  3. report: the word part "rapor" (e.g. "Bu dönemin raporunu ver") -> a CSV artifact.
 *  4. chosen account: the whole message is "<code>" or "<code> <name>" of a chart account ("100 Kasa").
 *  5. account options: a word starting with "hesap"/"hesab" plus a "?" or one of the words hangi,
 *     hangisi, ne, nedir, kod, kodu, bul, ara, seç, öner, listele (e.g. "Kira için hangi hesap?").
 *  6. anything else: a general answer about the message, the firm and the history.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.json.*;
import server.StandInServer.Account;
import server.StandInServer.Download;
import server.StandInServer.Fail;
import server.StandInServer.Firm;
import server.StandInServer.User;

import static server.StandInServer.TR;
import static server.StandInServer.obj;
import static server.StandInServer.text;
import static server.StandInServer.token;

final class Assistant {
  private static final Pattern VOUCHER = Pattern.compile(
      "(?<![\\d.,])(\\d{3,6})\\s*[:=-]?\\s*(borç|borc|alacak)\\s*[:=]?\\s*"
          + "(\\d{1,3}(?:\\.\\d{3})+(?:,\\d{1,2})?|\\d+\\.\\d{1,2}|\\d+(?:,\\d{1,2})?)(?!\\d|[.,]\\d)",
      Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  private static final Pattern PORTAL = Pattern.compile("portal|vergi dairesi|dijital vergi");
  private static final Pattern CHOICE = Pattern.compile("\\s*(\\d{3,6})(?:\\s+[\\p{L} .]*)?");
  private static final Set<String> ASK = Set.of("hangi", "hangisi", "ne", "nedir", "kod", "kodu", "bul", "ara", "seç", "öner", "listele");
  private static final Set<String> STOP = Set.of("için", "icin", "ile", "bir", "veya", "olan", "gibi", "bana", "benim", "lazım",
      "gerek", "hangisini", "nereye", "yazılır", "yazmalıyım", "kullanılır", "kullanmalıyım");

  private static final class Draft {
    String id, user, period, warnings, number;
    Firm firm;
    JSONObject json;
    boolean ready;
    BigDecimal debit, credit;
    int lines;
  }
  private record Doc(String user, Firm firm, String period, String name, String mime, byte[] bytes) {}
  private record Portal(String user, Firm firm, String period, String code) {}
  private record Content(String mime, byte[] bytes) {}

  private final StandInServer server;
  private final Map<String, List<String[]>> histories = new HashMap<>(); // "user|firm|period" -> [role, text]
  private final Map<String, Draft> drafts = new HashMap<>();
  private final Map<String, Integer> lastNumber = new HashMap<>();       // "firm|year" -> last voucher number
  private final Map<String, Download> artifacts = new HashMap<>();
  private final Map<String, String> artifactOwner = new HashMap<>();
  private final Map<String, Doc> documents = new HashMap<>();
  private final Map<String, Portal> portals = new HashMap<>();

  Assistant(StandInServer server) { this.server = server; }

  // ---- calls ----

  synchronized JSONObject history(User u, Map<String, String> q) {
    Firm f = firm(u, q.getOrDefault("firm_id", "").trim());
    if (f == null) throw new Fail(400, "firm_id gerekli.");
    JSONArray a = new JSONArray();
    for (String[] e : history(u, f, period(q.getOrDefault("period", ""), f))) a.put(obj("role", e[0], "text", e[1]));
    return obj("messages", a);
  }

  synchronized JSONObject context(User u, JSONObject b) {
    String message = text(b, "message");
    if (message.isEmpty()) throw new Fail(400, "Mesaj boş olamaz.");
    Firm f = firm(u, text(b, "firm_id"));
    if (f == null) return reply(noFirm(u), null, null);
    String period = period(text(b, "period"), f);
    List<String[]> h = history(u, f, period);
    JSONObject r = answer(u, f, period, message, h);
    remember(h, message, r);
    return r;
  }

  synchronized JSONObject audio(User u, JSONObject b) {
    Firm f = firm(u, text(b, "firm_id"));
    String name = name(b, "ses_kaydi.m4a");
    Content c = content(text(b, "content_base64"), name);
    String got = "Ses kaydınızı aldım (" + name + ", " + c.mime() + ", " + String.format(TR, "%,d", c.bytes().length) + " bayt). ";
    if (f == null) return reply(got + noFirm(u), null, null);
    String period = period(text(b, "period"), f);
    List<String[]> h = history(u, f, period);
    JSONObject r = reply(got + "Bu sunucu sesi yazıya çeviremiyor; " + f.name() + " için " + period
        + " döneminde ne yapmamı istediğinizi yazabilirsiniz. Bu dönemde " + userCount(h) + " mesajınız var.", null, null);
    remember(h, "[Ses kaydı: " + name + "]", r);
    return r;
  }

  synchronized JSONObject addDocument(User u, JSONObject b) {
    Firm f = firm(u, text(b, "firm_id"));
    if (f == null) throw new Fail(400, "Belge göndermek için önce bir firma seçin.");
    String period = period(text(b, "period"), f), name = name(b, "belge");
    Content c = content(text(b, "content_base64"), name);
    String id = token(12);
    documents.put(id, new Doc(u.username(), f, period, name, c.mime(), c.bytes()));
    return obj("id", id);
  }

  synchronized JSONObject review(User u, String id, JSONObject b) {
    Doc d = documents.get(id);
    if (d == null || !d.user().equals(u.username())) throw new Fail(404, "Belge bulunamadı.");
    StringBuilder a = new StringBuilder("“" + d.name() + "” belgesini inceledim (" + d.mime() + ", "
        + String.format(TR, "%,d", d.bytes().length) + " bayt)");
    Draft draft = null;
    if (d.mime().startsWith("text/") || d.mime().endsWith("json") || d.name().matches("(?i).*\\.(csv|txt)")) {
      String t = new String(d.bytes(), StandardCharsets.UTF_8);
      List<String> lines = t.lines().filter(l -> !l.isBlank()).toList();
      a.append(": ").append(lines.size()).append(" satır");
      if (!lines.isEmpty()) a.append(", ").append(lines.get(0).split("[;,\t]", -1).length).append(" sütun, ilk satır “").append(cut(lines.get(0), 60)).append("”");
      draft = draft(u, d.firm(), d.period(), t);
    } else if (d.mime().startsWith("image/")) {
      try {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(d.bytes()));
        if (img != null) a.append(": ").append(img.getWidth()).append("×").append(img.getHeight()).append(" piksel bir görsel");
      } catch (Exception ignored) {
        // not a readable image
      }
    }
    a.append(". ").append(d.firm().name()).append(", ").append(d.period()).append(": ");
    a.append(draft != null ? describe(draft) : "Belgede “hesap borç/alacak tutar” satırı bulamadım; fiş için hesapları ve tutarları yazabilirsiniz.");
    JSONObject r = reply(a.toString(), null, draft == null ? null : new JSONArray().put(action(draft)));
    remember(history(u, d.firm(), d.period()), "[Belge: " + d.name() + "]", r);
    return r;
  }

  synchronized JSONObject approve(User u, String id) {
    Draft d = drafts.get(id);
    if (d == null || !d.user.equals(u.username())) throw new Fail(404, "Fiş taslağı bulunamadı.");
    if (d.number != null) throw new Fail(409, "Bu taslak zaten onaylandı.");
    if (!d.ready) throw new Fail(400, "Taslak hazır değil: " + d.warnings);
    String year = d.period.substring(0, 4);
    int n = lastNumber.merge(d.firm.id() + "|" + year, 1, Integer::sum);
    d.number = year + "-" + String.format("%06d", n);
    server.log("VOUCHER " + d.number + " approved for " + d.firm.code() + " " + d.period);
    return obj("voucher_number", d.number);
  }

  synchronized JSONObject portalAnswer(User u, String id, JSONObject b) {
    Portal p = portals.get(id);
    if (p == null || !p.user().equals(u.username())) throw new Fail(404, "Bağlantı isteği bulunamadı.");
    if (!p.code().equals(text(b, "captcha").replace(" ", ""))) throw new Fail(400, "Güvenlik kodu hatalı.");
    portals.remove(id);
    List<String> numbers = approved(u, p.firm(), p.period());
    return obj("authenticated", true, "saved", numbers.size(), "message", "Dijital Vergi Dairesi bağlantısı kuruldu: "
        + p.firm().name() + " " + p.period() + " için " + numbers.size() + " onaylı fiş aktarıldı"
        + (numbers.isEmpty() ? "." : " (" + String.join(", ", numbers) + ")."));
  }

  synchronized Download artifact(User u, String id) {
    if (!u.username().equals(artifactOwner.get(id))) throw new Fail(404, "Dosya bulunamadı.");
    return artifacts.get(id);
  }

  // ---- answers ----

  private JSONObject answer(User u, Firm f, String period, String message, List<String[]> h) {
    String low = message.toLowerCase(TR);
    List<String> words = words(low);
    Draft draft = draft(u, f, period, message);
    if (draft != null) return reply(f.name() + ", " + period + ": " + describe(draft), null, new JSONArray().put(action(draft)));
    if (PORTAL.matcher(low).find() && (low.contains("bağlan") || low.contains("baglan"))) return portal(u, f, period);
    if (low.contains("rapor")) return report(u, f, period, h);
    Matcher c = CHOICE.matcher(message);
    if (c.matches() && server.accounts.containsKey(c.group(1))) {
      Account a = server.accounts.get(c.group(1));
      return reply(a.code() + " " + a.name() + " hesabını seçtiniz: " + a.description() + " " + f.name() + " " + period
          + " fişinde kullanmak için örneğin “" + a.code() + " borç 1.000” yazabilirsiniz.", null, null);
    }
    boolean account = words.stream().anyMatch(w -> w.startsWith("hesap") || w.startsWith("hesab"));
    if (account && (low.contains("?") || words.stream().anyMatch(ASK::contains))) return options(words);
    StringBuilder a = new StringBuilder();
    if (words.contains("merhaba") || words.contains("selam")) a.append("Merhaba ").append(u.name()).append("! ");
    a.append(f.name()).append(" (").append(f.code()).append("), ").append(period).append(" dönemi: “").append(cut(message, 60))
        .append("” mesajınızı aldım (").append(words.size()).append(" kelime). ");
    long prior = userCount(h);
    a.append(prior == 0 ? "Bu dönemde ilk mesajınız bu. " : "Bu dönemde daha önce " + prior + " mesaj yazdınız. ");
    a.append("Fiş taslağı için “100 borç 1.000 600 alacak 1.000”, hesap aramak için “kira için hangi hesap?”, "
        + "rapor için “rapor”, portal için “portala bağlan” yazabilirsiniz.");
    return reply(a.toString(), null, null);
  }

  /** A voucher draft from the "<code> borç|alacak <amount>" pairs in the text, or null if there are none. */
  private Draft draft(User u, Firm f, String period, String text) {
    Matcher m = VOUCHER.matcher(text);
    JSONArray lines = new JSONArray();
    Set<String> warnings = new LinkedHashSet<>();
    BigDecimal debit = BigDecimal.ZERO.setScale(2), credit = BigDecimal.ZERO.setScale(2);
    while (m.find()) {
      String code = m.group(1), raw = m.group(3);
      boolean isDebit = !m.group(2).toLowerCase(TR).startsWith("alacak");
      BigDecimal amount = new BigDecimal(raw.contains(",") ? raw.replace(".", "").replace(',', '.')
          : raw.matches("\\d+\\.\\d{1,2}") ? raw : raw.replace(".", "")).setScale(2, RoundingMode.UNNECESSARY);
      if (isDebit) debit = debit.add(amount); else credit = credit.add(amount);
      Account a = server.accounts.get(code);
      if (a == null) warnings.add("Hesap " + code + " hesap planında yok.");
      lines.put(obj("account_code", code, "account_name", a == null ? "" : a.name(),
          "debit", isDebit ? amount.doubleValue() : 0, "credit", isDebit ? 0 : amount.doubleValue()));
    }
    if (lines.length() == 0) return null;
    if (debit.compareTo(credit) != 0) warnings.add("Borç toplamı " + money(debit) + " ile alacak toplamı " + money(credit) + " eşit değil.");
    if (debit.signum() == 0 && credit.signum() == 0) warnings.add("Fiş tutarı sıfır olamaz.");
    Draft d = new Draft();
    d.id = token(10);
    d.user = u.username();
    d.firm = f;
    d.period = period;
    d.ready = warnings.isEmpty();
    d.warnings = String.join(" ", warnings);
    d.debit = debit;
    d.credit = credit;
    d.lines = lines.length();
    d.json = obj("id", d.id, "date", LocalDate.now().toString(), "lines", lines, "warnings", new JSONArray(warnings), "ready", d.ready);
    drafts.put(d.id, d);
    return d;
  }

  private static String describe(Draft d) {
    return d.lines + " satırlı fiş taslağı hazırladım (borç " + money(d.debit) + ", alacak " + money(d.credit) + "). "
        + (d.ready ? "Taslak onaya hazır." : "Taslak henüz onaya hazır değil: " + d.warnings);
  }

  private static JSONObject action(Draft d) { return obj("type", "voucher_draft", "draft", d.json); }

  private JSONObject portal(User u, Firm f, String period) {
    StringBuilder code = new StringBuilder();
    for (int i = 4 + StandInServer.RANDOM.nextInt(3); i > 0; i--) code.append(StandInServer.RANDOM.nextInt(10));
    String id = token(12);
    portals.put(id, new Portal(u.username(), f, period, code.toString()));
    server.log("PORTAL " + id + ": güvenlik kodu " + code);
    String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(Png.digits(code.toString(), StandInServer.RANDOM));
    return reply("Dijital Vergi Dairesi'ne " + f.name() + " için " + period + " döneminde bağlanıyorum; açılan penceredeki "
        + code.length() + " haneli güvenlik kodunu girin.", null, new JSONArray().put(obj("type", "portal_challenge",
        "title", "Dijital Vergi Dairesi", "message", "Ekrandaki güvenlik kodunu girin.", "captcha_image", image, "challenge_id", id)));
  }

  private JSONObject report(User u, Firm f, String period, List<String[]> h) {
    StringBuilder csv = new StringBuilder("sıra;rol;metin\n");
    int mine = 0;
    for (int i = 0; i < h.size(); i++) {
      boolean user = h.get(i)[0].equals("user");
      if (user) mine++;
      csv.append(i + 1).append(';').append(user ? "kullanıcı" : "asistan").append(';').append(cell(h.get(i)[1])).append('\n');
    }
    List<String> numbers = approved(u, f, period);
    csv.append("toplam;").append(h.size()).append(";").append(f.code()).append(' ').append(period).append('\n')
        .append("kullanıcı;").append(mine).append(";\n").append("asistan;").append(h.size() - mine).append(";\n")
        .append("onaylı fiş;").append(numbers.size()).append(';').append(String.join(" ", numbers)).append('\n');
    String name = "rapor-" + f.code() + "-" + period + ".csv", id = token(16);
    artifacts.put(id, new Download("text/csv; charset=utf-8", name, csv.toString().getBytes(StandardCharsets.UTF_8)));
    artifactOwner.put(id, u.username());
    return reply(f.name() + " " + period + " raporunu hazırladım (" + name + "): " + h.size() + " mesaj (" + mine + " sizden, "
        + (h.size() - mine) + " benden), " + numbers.size() + " onaylı fiş.",
        new JSONArray().put(obj("name", name, "url", "/api/chat/artifacts/" + id)), null);
  }

  /** Accounts whose name or description shares a word with the message (all accounts if none does). */
  private JSONObject options(List<String> words) {
    List<Account> found = new ArrayList<>();
    for (Account a : server.accounts.values()) {
      List<String> tokens = words((a.name() + " " + a.description()).toLowerCase(TR));
      if (words.stream().anyMatch(w -> w.length() >= 3 && !STOP.contains(w) && !ASK.contains(w) && !w.startsWith("hesap")
          && !w.startsWith("hesab") && tokens.stream().anyMatch(t -> alike(w, t)))) found.add(a);
    }
    boolean none = found.isEmpty();
    if (none) found.addAll(server.accounts.values());
    JSONArray options = new JSONArray();
    List<String> names = new ArrayList<>();
    for (Account a : found) {
      options.put(obj("account_code", a.code(), "account_name", a.name(), "description", a.description()));
      names.add(a.code() + " " + a.name());
    }
    return reply(none ? "Mesajınızdaki kelimelere uyan hesap bulamadım; hesap planındaki " + found.size() + " hesabın hepsini listeledim."
        : found.size() + " uygun hesap buldum: " + String.join(", ", names) + ". Listeden seçin.",
        null, new JSONArray().put(obj("title", "Hesap seçin", "options", options)));
  }

  /** Same word, allowing Turkish suffixes: a common prefix of 5 letters, or of the whole shorter word. */
  private static boolean alike(String w, String t) {
    int n = Math.min(w.length(), t.length()), p = 0;
    while (p < n && w.charAt(p) == t.charAt(p)) p++;
    return n >= 3 && p >= Math.min(5, n);
  }

  // ---- helpers ----

  private Firm firm(User u, String raw) {
    if (raw.isEmpty()) return null;
    Firm f;
    try {
      f = server.firms.get(Integer.parseInt(raw));
    } catch (NumberFormatException e) {
      throw new Fail(400, "firm_id bir sayı olmalı: " + raw);
    }
    if (f == null) throw new Fail(404, "Firma bulunamadı: " + raw);
    if (!u.firms().contains(f)) throw new Fail(403, "Bu firmaya erişim yetkiniz yok.");
    return f;
  }

  private static String period(String p, Firm f) {
    if (p.isEmpty()) return f.period();
    if (!p.matches("\\d{4}-(0[1-9]|1[0-2])")) throw new Fail(400, "Dönem YYYY-AA biçiminde olmalı: " + p);
    return p;
  }

  private List<String[]> history(User u, Firm f, String period) {
    return histories.computeIfAbsent(u.username() + "|" + f.id() + "|" + period, k -> new ArrayList<>());
  }

  private static void remember(List<String[]> h, String userText, JSONObject reply) {
    h.add(new String[] {"user", userText});
    h.add(new String[] {"assistant", reply.optString("answer")});
  }

  private static long userCount(List<String[]> h) { return h.stream().filter(e -> e[0].equals("user")).count(); }

  private List<String> approved(User u, Firm f, String period) {
    return drafts.values().stream().filter(d -> d.number != null && d.user.equals(u.username()) && d.firm.equals(f) && d.period.equals(period))
        .map(d -> d.number).sorted().toList();
  }

  private static String noFirm(User u) {
    List<String> names = u.firms().stream().map(f -> f.name() + " (" + f.period() + ")").toList();
    return "Henüz bir firma seçmediniz; önce firma seçin: " + String.join(", ", names) + ".";
  }

  private static JSONObject reply(String answer, JSONArray artifacts, JSONArray actions) {
    return obj("answer", answer, "artifacts", artifacts == null ? new JSONArray() : artifacts, "actions", actions == null ? new JSONArray() : actions);
  }

  private static String name(JSONObject b, String fallback) {
    String n = text(b, "filename");
    return n.isEmpty() ? fallback : n.replaceAll(".*[/\\\\]", "");
  }

  /** The MIME type and bytes of a data URL ("data:audio/mp4;base64,...") or of plain base64. */
  private static Content content(String s, String name) {
    if (s.isEmpty()) throw new Fail(400, "Dosya içeriği (content_base64) boş.");
    String mime = "", data = s;
    boolean base64 = true;
    if (s.startsWith("data:")) {
      int comma = s.indexOf(',');
      if (comma < 0) throw new Fail(400, "Dosya içeriği geçerli bir data URL değil.");
      String head = s.substring(5, comma);
      base64 = head.endsWith(";base64");
      mime = head.split(";")[0];
      data = s.substring(comma + 1);
    }
    if (mime.isEmpty()) mime = guessType(name);
    try {
      byte[] bytes = !base64 ? URLDecoder.decode(data, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)
          : (data.indexOf('-') >= 0 || data.indexOf('_') >= 0 ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(data.replaceAll("\\s", ""));
      if (bytes.length == 0) throw new Fail(400, "Dosya boş.");
      return new Content(mime, bytes);
    } catch (IllegalArgumentException e) {
      throw new Fail(400, "Dosya içeriği çözülemedi: base64 hatalı.");
    }
  }

  private static String guessType(String name) {
    String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(TR) : "";
    return switch (ext) {
      case "m4a", "mp4" -> "audio/mp4";
      case "mp3" -> "audio/mpeg";
      case "wav" -> "audio/wav";
      case "csv" -> "text/csv";
      case "txt" -> "text/plain";
      case "pdf" -> "application/pdf";
      case "png" -> "image/png";
      case "jpg", "jpeg" -> "image/jpeg";
      default -> "application/octet-stream";
    };
  }

  private static List<String> words(String low) {
    List<String> out = new ArrayList<>();
    for (String w : low.split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
    return out;
  }

  private static String money(BigDecimal v) { return String.format(TR, "%,.2f", v); }

  private static String cut(String s, int max) { return s.length() <= max ? s : s.substring(0, max - 1) + "…"; }

  private static String cell(String s) {
    return s.matches("(?s).*[;\"\\r\\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
  }
}
