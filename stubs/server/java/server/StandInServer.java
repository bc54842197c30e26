/*
 * STAND-IN for the app's server (the real one can't be had). A small HTTP server on 127.0.0.1 that
 * answers the calls of ../shared/API.md from the data in stubs/server/data.json: captcha, login
 * (with a second factor by email for one user; the "mail" is a line in `log`), sessions, firms, and
 * the chat calls, which Assistant answers. Plain Java 17: com.sun.net.httpserver and org.json only.
 * Every error answers 4xx with {"detail": "..."} in Turkish.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import org.json.*;

public final class StandInServer {
  public static final String DEFAULT_DATA = "stubs/server/data.json";
  static final SecureRandom RANDOM = new SecureRandom();
  static final Locale TR = Locale.forLanguageTag("tr");
  private static final String CAPTCHA_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"; // no I, L, O, 0, 1

  record Firm(int id, String code, String name, String period) {
    JSONObject json() { return obj("id", id, "code", code, "name", name, "period", period); }
  }
  record Account(String code, String name, String description) {}
  record User(String username, String password, String memberCode, String name, String twoFactor, String email, List<Firm> firms) {}
  /** A non-JSON answer (an artifact's bytes). */
  record Download(String type, String name, byte[] bytes) {}
  private record Pending(User user, String code, int[] fails) {}

  /** Thrown to answer {"detail": message} with this status. */
  static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    Fail(int status, String detail) { super(detail); this.status = status; }
  }

  public final List<String> log = Collections.synchronizedList(new ArrayList<>());
  final Map<String, User> users = new LinkedHashMap<>();
  final Set<String> members = new HashSet<>();
  final Map<String, Account> accounts = new LinkedHashMap<>();
  final Map<Integer, Firm> firms = new LinkedHashMap<>();
  private final Map<String, String> captchas = new HashMap<>();   // challenge token -> code
  private final Map<String, Pending> twoFactor = new HashMap<>(); // challenge token -> user and mailed code
  private final Map<String, User> sessions = new HashMap<>();     // bearer token -> user
  private final Assistant assistant = new Assistant(this);
  private final HttpServer http;
  private final ExecutorService pool;

  public static StandInServer start(int port) throws IOException { return start(port, Paths.get(DEFAULT_DATA)); }

  /** Binds 127.0.0.1 ({@code port} 0 = a free one) with the data file at {@code dataFile}. */
  public static StandInServer start(int port, Path dataFile) throws IOException { return new StandInServer(port, dataFile); }

  public static void main(String[] args) throws Exception {
    StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
    System.out.println(server.port());
    System.out.println("[stand-in server] http://127.0.0.1:" + server.port() + ": " + server.users.size() + " users, "
        + server.firms.size() + " firms, " + server.accounts.size() + " accounts");
    Thread.currentThread().join();
  }

  private StandInServer(int port, Path dataFile) throws IOException {
    System.setProperty("java.awt.headless", "true");
    try {
      JSONObject d = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
      for (JSONObject m : list(d.optJSONArray("members"))) members.add(m.optString("code"));
      for (JSONObject a : list(d.optJSONArray("accounts")))
        accounts.put(a.optString("code"), new Account(a.optString("code"), a.optString("name"), a.optString("description")));
      for (JSONObject u : list(d.optJSONArray("users"))) {
        List<Firm> own = new ArrayList<>();
        for (JSONObject f : list(u.optJSONArray("firms"))) {
          Firm firm = new Firm(f.getInt("id"), f.optString("code"), f.optString("name"), f.optString("period"));
          firms.putIfAbsent(firm.id(), firm);
          own.add(firms.get(firm.id()));
        }
        users.put(u.optString("username"), new User(u.optString("username"), u.optString("password"), u.optString("member_code"),
            u.optString("name"), u.optString("two_factor"), u.optString("email"), List.copyOf(own)));
      }
    } catch (JSONException e) {
      throw new IOException("Stand-in server data " + dataFile.toAbsolutePath() + ": " + e.getMessage(), e);
    }
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    pool = Executors.newFixedThreadPool(8, r -> {
      Thread t = new Thread(r, "stand-in-server");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    http.start();
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  void log(String line) {
    log.add(line);
    System.out.println("[stand-in server] " + line);
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) {
    String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
    int status = 200;
    String type = "application/json; charset=utf-8";
    byte[] out;
    try {
      Object answer = route(method, path, ex);
      if (answer instanceof Download d) {
        type = d.type();
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + d.name() + "\"");
        out = d.bytes();
      } else {
        out = answer.toString().getBytes(StandardCharsets.UTF_8);
      }
    } catch (Fail f) {
      status = f.status;
      out = obj("detail", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 500;
      out = obj("detail", "Sunucu hatası: " + e).toString().getBytes(StandardCharsets.UTF_8);
    }
    log(method + " " + path + " -> " + status);
    try {
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, out.length);
      ex.getResponseBody().write(out);
    } catch (IOException ignored) {
      // the client went away
    } finally {
      ex.close();
    }
  }

  private Object route(String m, String path, HttpExchange ex) throws IOException {
    switch (path) {
      case "/api/auth/captcha": allow(m, "GET"); return captcha();
      case "/api/auth/login": allow(m, "POST"); return login(body(ex));
      case "/api/auth/login/verify-two-factor": allow(m, "POST"); return verify(body(ex));
      case "/api/auth/logout": allow(m, "POST"); return logout(ex);
      case "/api/chat/firms": allow(m, "GET"); return firmsOf(user(ex));
      case "/api/chat/history": allow(m, "GET"); return assistant.history(user(ex), query(ex));
      case "/api/chat/context": allow(m, "POST"); return assistant.context(user(ex), body(ex));
      case "/api/chat/audio": allow(m, "POST"); return assistant.audio(user(ex), body(ex));
      case "/api/chat/documents": allow(m, "POST"); return assistant.addDocument(user(ex), body(ex));
      default: break;
    }
    Matcher x;
    if ((x = Pattern.compile("/api/chat/voucher-drafts/([^/]+)/approve").matcher(path)).matches()) {
      allow(m, "POST");
      return assistant.approve(user(ex), x.group(1));
    }
    if ((x = Pattern.compile("/api/portal-connect/([^/]+)/captcha").matcher(path)).matches()) {
      allow(m, "POST");
      return assistant.portalAnswer(user(ex), x.group(1), body(ex));
    }
    if ((x = Pattern.compile("/api/chat/documents/([^/]+)/review").matcher(path)).matches()) {
      allow(m, "POST");
      return assistant.review(user(ex), x.group(1), body(ex));
    }
    if ((x = Pattern.compile("/api/chat/artifacts/([^/]+)").matcher(path)).matches()) {
      allow(m, "GET");
      return assistant.artifact(user(ex), x.group(1));
    }
    throw new Fail(404, "Adres bulunamadı: " + path);
  }

  private static void allow(String method, String allowed) {
    if (!allowed.equals(method)) throw new Fail(405, "Bu adres " + method + " yöntemini kabul etmiyor; " + allowed + " kullanın.");
  }

  private static JSONObject body(HttpExchange ex) throws IOException {
    String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    if (text.isBlank()) return new JSONObject();
    try {
      return new JSONObject(text);
    } catch (JSONException e) {
      throw new Fail(400, "İstek gövdesi geçerli bir JSON nesnesi değil.");
    }
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  private static String bearer(HttpExchange ex) {
    String h = ex.getRequestHeaders().getFirst("Authorization");
    return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
  }

  private User user(HttpExchange ex) {
    String token = bearer(ex);
    if (token.isEmpty()) throw new Fail(401, "Oturum açmanız gerekiyor.");
    User u;
    synchronized (this) { u = sessions.get(token); }
    if (u == null) throw new Fail(401, "Oturumunuzun süresi doldu; yeniden giriş yapın.");
    return u;
  }

  // ---- auth ----

  private synchronized JSONObject captcha() {
    StringBuilder code = new StringBuilder();
    for (int i = 0; i < 5; i++) code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
    String token = token(16);
    captchas.put(token, code.toString());
    StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"160\" height=\"50\" viewBox=\"0 0 160 50\">"
        + "<rect width=\"160\" height=\"50\" fill=\"#eef3f7\"/>");
    for (int i = 0; i < 5; i++)
      svg.append(String.format("<line x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\" stroke=\"#9bb3c7\" stroke-width=\"1.5\"/>",
          RANDOM.nextInt(40), RANDOM.nextInt(50), 120 + RANDOM.nextInt(40), RANDOM.nextInt(50)));
    svg.append("<text x=\"80\" y=\"34\" text-anchor=\"middle\" font-family=\"monospace\" font-size=\"28\" letter-spacing=\"5\" fill=\"#1d3b53\">")
        .append(code).append("</text></svg>");
    return obj("enabled", true, "challenge_token", token, "svg", svg.toString());
  }

  private JSONObject login(JSONObject b) {
    String expected;
    synchronized (this) { expected = captchas.remove(text(b, "captcha_token")); } // used once, right or wrong
    if (expected == null) throw new Fail(400, "Güvenlik kodunun süresi doldu; yeni kod alın.");
    if (!expected.equalsIgnoreCase(text(b, "captcha_code"))) throw new Fail(400, "Güvenlik kodu hatalı.");
    String member = text(b, "member_code"); // optional; checked when given
    if (!member.isEmpty() && !members.contains(member)) throw new Fail(400, "Üye kodu bulunamadı.");
    User u = users.get(text(b, "username"));
    if (u == null || !u.password().equals(text(b, "password")) || (!member.isEmpty() && !member.equals(u.memberCode())))
      throw new Fail(400, "Kullanıcı adı veya şifre hatalı.");
    if (!"email".equals(u.twoFactor())) return obj("token", session(u));
    String challenge = token(16), code = String.format("%06d", RANDOM.nextInt(1_000_000));
    synchronized (this) { twoFactor.put(challenge, new Pending(u, code, new int[1])); }
    log("MAIL to " + u.email() + ": doğrulama kodu " + code);
    return obj("two_factor_required", true, "challenge_token", challenge, "channel", "email", "destination", u.email());
  }

  private synchronized JSONObject verify(JSONObject b) {
    String challenge = text(b, "challenge_token");
    Pending p = twoFactor.get(challenge);
    if (p == null) throw new Fail(400, "Doğrulama isteği bulunamadı veya süresi doldu; yeniden giriş yapın.");
    if (!p.code().equals(text(b, "code"))) {
      if (++p.fails()[0] >= 5) twoFactor.remove(challenge);
      throw new Fail(400, "Doğrulama kodu hatalı.");
    }
    twoFactor.remove(challenge);
    return obj("token", session(p.user()));
  }

  private synchronized String session(User u) {
    String token = token(24);
    sessions.put(token, u);
    return token;
  }

  private synchronized JSONObject logout(HttpExchange ex) {
    sessions.remove(bearer(ex));
    return new JSONObject();
  }

  private static JSONObject firmsOf(User u) {
    JSONArray a = new JSONArray();
    for (Firm f : u.firms()) a.put(f.json());
    return obj("firms", a);
  }

  // ---- helpers shared with Assistant ----

  /** Random hex of {@code bytes} random bytes. */
  static String token(int bytes) {
    byte[] b = new byte[bytes];
    RANDOM.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  /** A JSONObject of key/value pairs (values: String, Number, Boolean, JSONObject, JSONArray). */
  static JSONObject obj(Object... kv) {
    JSONObject o = new JSONObject();
    try {
      for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return o;
  }

  /** A field as trimmed text; "" when missing or JSON null; whole numbers without ".0". */
  static String text(JSONObject o, String key) {
    Object v = o.opt(key);
    if (v == null || JSONObject.NULL.equals(v)) return "";
    if (v instanceof Number n && n.doubleValue() == n.longValue()) return String.valueOf(n.longValue());
    return v.toString().trim();
  }

  private static List<JSONObject> list(JSONArray a) {
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
    return out;
  }
}
