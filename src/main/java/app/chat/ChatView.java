/*
 * A full-screen Android chat screen that first shows a login form with a captcha when no token is
 * stored, and otherwise builds the chat layout: a header, a firm picker, a message list, a status
 * line, an attachment bar and an input row. Background work goes through runAsync, which posts a
 * UI update and then queues a task and its callback on one single-thread executor, so jobs run one
 * at a time in the order they were submitted. The token, the selected firm id, the capped
 * conversation history and the pending attachment are shared between the UI thread and those jobs.
 * Server replies become bubbles, can be spoken through text-to-speech, and may carry actions that
 * open dialogs or add voucher draft cards. buildUi must run before setFirms, selectFirm or
 * sendInput, because those use firmSpinner, statusText and inputField, which buildUi creates.
 */
package app.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import network.HttpClient;

public final class ChatView extends FrameLayout {
  /**
   * A shared palette used by the builder helpers, the chat bubbles and the header.
   */
  public static final int paperColor = Color.rgb(240, 247, 252);
  public static final int accentColor = Color.rgb(7, 63, 112);
  public static final int inkColor = Color.rgb(20, 41, 58);
  public static final int userBubbleColor = Color.rgb(210, 239, 220);

  public final Activity activity;
  public final ChatHost host;
  public final SharedPreferences prefs;
  public final TextToSpeech tts;
  /**
   * With a single worker thread, queued jobs never overlap, and each job starts only after the
   * previous one ends.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final HttpClient api = new HttpClient();
  /**
   * Its order matches the spinner's adapter positions set in setFirms, so a spinner index can be
   * used directly as an index into this list.
   */
  public final ArrayList<FirmPeriod> firms = new ArrayList<>();
  /** Lines are added on the UI thread while requests copy the list on the executor. */
  public final List<String> history = new CopyOnWriteArrayList<>();

  /**
   * Replaced each time showLogin or buildUi rebuilds the screen.
   */
  public LinearLayout root;
  public LinearLayout headerBar;

  public LinearLayout messageList;
  public ScrollView messageScroll;
  public EditText inputField;
  public Spinner firmSpinner;
  public TextView statusText;
  public ProgressBar progressBar;
  public Button micButton;
  public LinearLayout attachmentBar;
  public MediaRecorder recorder;
  public File recordingFile;
  public File pendingFile;
  public Uri pendingUri;
  /**
   * An empty token means no session, and the constructor then shows the login form instead of the
   * chat.
   */
  public String token = "";
  public String period = "";
  public boolean recording;
  public boolean ttsEnabled = true;
  /**
   * -1 means no firm is loaded, so the first selectFirm call for any real id always triggers a
   * history load.
   */
  public int selectedFirmId = -1;

  /**
   * Sets up preferences, the insets listener and text-to-speech, then chooses the login screen or
   * the chat screen from the stored token.
   */
  public ChatView(Activity activity, ChatHost host, ChatHost secondaryHost) {
    super(activity);
    this.activity = activity;
    this.host = host;
    prefs = activity.getSharedPreferences("muro_native_chat", Context.MODE_PRIVATE);
    setBackgroundColor(Color.rgb(245, 248, 250));
    setFitsSystemWindows(false);
    ViewCompat.setOnApplyWindowInsetsListener(this, new ChatCallback(this, 1));
    tts = new TextToSpeech(activity, new TtsInitListener(this));
    // Defaults to an empty string, so on first use the login branch is taken.
    token = prefs.getString("token", "");
    if (token.isEmpty()) {
      showLogin();
      // Returning here skips buildUi, so the chat views stay null until a later rebuild.
      return;
    }
    buildUi();
  }

  /**
   * A public static entry point into the private setFirms.
   */
  public static void applyFirms(ChatView view, ArrayList<FirmPeriod> list) {
    view.setFirms(list);
  }

  /**
   * Lowercases with Locale.ROOT so the English exception texts match whatever the device locale
   * is. Example: "Connection timed out" contains "timed out" and maps to the server-unreachable
   * message. A null or empty message gives the generic connection message, and any other text is
   * returned unchanged.
   */
  public static String friendlyError(String message) {
    if (message == null) message = "";
    String lower = message.toLowerCase(Locale.ROOT);
    if (lower.contains("failed to connect") || lower.contains("timed out") || lower.contains("timeout") || lower.contains("unable to resolve host")) {
      return "MMP sunucusuna şu anda ulaşılamıyor. İnternet veya sunucu bağlantısını kontrol edin.";
    }
    return message.isEmpty() ? "Bağlantı kurulamadı." : message;
  }

  /**
   * -1 and -2 are MATCH_PARENT and WRAP_CONTENT. A new object is returned on each call, so callers
   * can change its margins without affecting other views.
   */
  public static LinearLayout.LayoutParams fullWidthParams() {
    return new LinearLayout.LayoutParams(-1, -2);
  }

  /**
   * Prefers "detail", then "message", then the fallback. Example: {"message":"x"} yields "x", and
   * {} yields the fallback.
   */
  public static String errorDetail(JSONObject body, String fallback) {
    return body.optString("detail", body.optString("message", fallback));
  }

  /**
   * Builds a scrollable login form. The captcha token captured here is shared by the refresh
   * action and the submit listener.
   */
  public final void showLogin() {
    removeAllViews();

    ScrollView scroll = new ScrollView(activity);
    root = makeColumn(18);
    root.setGravity(Gravity.CENTER_HORIZONTAL);
    scroll.addView(root, new FrameLayout.LayoutParams(-1, -2));
    addView(scroll, new FrameLayout.LayoutParams(-1, -1));

    TextView title = makeText("MuroAI", 30, Color.WHITE, Typeface.BOLD);
    title.setGravity(Gravity.CENTER);
    title.setPadding(dp(16), dp(24), dp(16), dp(8));
    title.setBackgroundColor(accentColor);
    root.addView(title, fullWidthParams());

    TextView subtitle = makeText("Mali müşavir asistanınız", 15, Color.WHITE, Typeface.NORMAL);
    subtitle.setGravity(Gravity.CENTER);
    subtitle.setPadding(dp(12), 0, dp(12), dp(26));
    subtitle.setBackgroundColor(accentColor);
    root.addView(subtitle, fullWidthParams());

    LinearLayout form = makeColumn(16);
    form.setPadding(dp(20), dp(24), dp(20), dp(20));
    form.setBackground(roundedBackground(Color.WHITE, Color.rgb(220, 229, 236), 18));
    LinearLayout.LayoutParams formParams = fullWidthParams();
    formParams.topMargin = dp(24);
    root.addView(form, formParams);

    form.addView(makeText("Muro-Chat'e giriş", 22, inkColor, Typeface.BOLD));
    form.addView(makeText("MMP kullanıcı bilgilerinizle giriş yapın. Açılan ekran doğrudan sohbet alanıdır.", 14, Color.rgb(91, 112, 132), Typeface.NORMAL), fullWidthParams());

    EditText memberCode = makeInput("Üye / müşavir kodu (isteğe bağlı)", false);
    EditText username = makeInput("Kullanıcı adı", false);
    EditText password = makeInput("Şifre", true);

    form.addView(memberCode, topSpacedParams());
    form.addView(username, topSpacedParams());
    form.addView(password, topSpacedParams());

    LinearLayout captchaRow = new LinearLayout(activity);
    captchaRow.setOrientation(LinearLayout.HORIZONTAL);
    captchaRow.setGravity(Gravity.CENTER_VERTICAL);
    TextView captchaImage = makeText("Güvenlik kodu hazırlanıyor", 19, accentColor, Typeface.BOLD);
    captchaImage.setGravity(Gravity.CENTER);
    captchaImage.setBackground(roundedBackground(paperColor, Color.rgb(195, 213, 226), 8));
    // A zero width with weight 1 lets the captcha label take all the row width left after the 86dp
    // refresh button.
    captchaRow.addView(captchaImage, new LinearLayout.LayoutParams(0, dp(54), 1));
    Button refreshCaptcha = makeButton("Yenile", false);
    LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(dp(86), dp(54));
    refreshParams.leftMargin = dp(8);
    captchaRow.addView(refreshCaptcha, refreshParams);
    form.addView(captchaRow, topSpacedParams());

    EditText captcha = makeInput("Güvenlik kodu", false);
    captcha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    form.addView(captcha, topSpacedParams());

    // Starts empty and is handed to the refresh and submit handlers, which can write error text
    // into it.
    TextView error = makeText("", 13, Color.rgb(165, 48, 48), Typeface.NORMAL);
    form.addView(error, topSpacedParams());

    Button submit = makeButton("Sohbete gir", true);
    form.addView(submit, topSpacedParams());

    form.addView(makeText("Kayıt yaptırmak veya şifrenizi yenilemek için mali müşavirlik ofisinizle iletişime geçebilirsiniz.", 12, Color.rgb(100, 120, 138), Typeface.NORMAL), topSpacedParams());

    // A one-element array gives RefreshTask and SubmitClickListener one shared, replaceable
    // value after this method returns.
    final String[] captchaToken = new String[] {""};
    RefreshTask refresh = new RefreshTask(this, captchaToken, captchaImage, captcha, error);
    refreshCaptcha.setOnClickListener(v -> refresh.run());
    submit.setOnClickListener(new SubmitClickListener(this, error, username, password, memberCode, captchaToken, captcha, refresh));
    // Runs the refresh once right away, so a captcha is requested as soon as the form appears and
    // not only when the refresh button is pressed.
    refresh.run();
  }

  /**
   * Clears the firm selection and the history before rebuilding, so after a rebuild the first firm
   * selection always reloads.
   */
  public final void buildUi() {
    selectedFirmId = -1;
    history.clear();
    removeAllViews();
    root = makeColumn(0);
    addView(root, new FrameLayout.LayoutParams(-1, -1));
    // Asks for insets again so the listener set in the constructor applies to the new root.
    ViewCompat.requestApplyInsets(this);

    LinearLayout header = new LinearLayout(activity);
    headerBar = header;
    header.setOrientation(LinearLayout.VERTICAL);
    header.setPadding(dp(14), dp(12), dp(14), dp(10));
    header.setBackgroundColor(accentColor);

    LinearLayout topRow = new LinearLayout(activity);
    topRow.setGravity(Gravity.CENTER_VERTICAL);
    topRow.addView(makeText("MuroAI", 22, Color.WHITE, Typeface.BOLD), new LinearLayout.LayoutParams(0, -2, 1));
    Button listenToggle = makeButton("Ses açık", false);
    listenToggle.setTextSize(12);
    listenToggle.setPadding(dp(4), 0, dp(4), 0);
    listenToggle.setMinWidth(0);
    listenToggle.setMinHeight(0);
    listenToggle.setTextColor(Color.WHITE);
    listenToggle.setBackground(roundedBackground(Color.rgb(44, 106, 158), Color.rgb(128, 176, 214), 14));
    // Flips the speech flag. Turning it off also stops any speech already playing, since
    // speakReply only checks the flag before new speech.
    listenToggle.setOnClickListener(v -> {
      ttsEnabled = !ttsEnabled;
      listenToggle.setText(ttsEnabled ? "Ses açık" : "Ses kapalı");
      listenToggle.setBackground(roundedBackground(Color.rgb(44, 106, 158), Color.rgb(128, 176, 214), 14));
      if (!ttsEnabled) tts.stop();
    });
    LinearLayout.LayoutParams listenParams = new LinearLayout.LayoutParams(dp(96), dp(44));
    listenParams.rightMargin = dp(6);
    topRow.addView(listenToggle, listenParams);
    Button logout = makeButton("Çıkış", false);
    logout.setTextSize(13);
    logout.setPadding(dp(4), 0, dp(4), 0);
    logout.setMinWidth(0);
    logout.setMinHeight(0);
    logout.setTextColor(Color.WHITE);
    logout.setBackground(roundedBackground(Color.rgb(44, 106, 158), Color.rgb(128, 176, 214), 14));
    logout.setOnClickListener(new ClickHandler(1, this));
    topRow.addView(logout, new LinearLayout.LayoutParams(dp(78), dp(44)));
    header.addView(topRow, fullWidthParams());
    header.addView(makeText("Mali müşavir çalışma asistanı", 13, Color.rgb(218, 235, 247), Typeface.NORMAL), fullWidthParams());
    root.addView(header, fullWidthParams());

    firmSpinner = new Spinner(activity);
    firmSpinner.setBackground(roundedBackground(Color.WHITE, Color.rgb(194, 212, 225), 9));
    LinearLayout.LayoutParams firmParams = fullWidthParams();
    firmParams.setMargins(dp(12), dp(10), dp(12), dp(7));
    root.addView(firmSpinner, firmParams);
    firmSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions outside the firms list, for example while the adapter is being
        // replaced.
        if (position >= 0 && position < firms.size()) selectFirm(firms.get(position));
      }
      @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
    });

    messageScroll = new ScrollView(activity);
    messageScroll.setFillViewport(true);
    messageList = makeColumn(10);
    messageList.setPadding(dp(12), dp(8), dp(12), dp(8));
    messageScroll.addView(messageList, new FrameLayout.LayoutParams(-1, -2));
    // Zero height with weight 1 makes the message list fill the space between the header parts and
    // the bottom rows.
    root.addView(messageScroll, new LinearLayout.LayoutParams(-1, 0, 1));

    LinearLayout inputRow = new LinearLayout(activity);
    inputRow.setGravity(Gravity.BOTTOM);
    inputRow.setPadding(dp(10), dp(8), dp(10), dp(10));
    inputRow.setBackgroundColor(Color.WHITE);
    Button attach = makeButton("＋", false);
    attach.setTextSize(25);
    attach.setOnClickListener(new ClickHandler(2, this));
    inputRow.addView(attach, new LinearLayout.LayoutParams(dp(48), dp(52)));

    micButton = makeButton("🎙", false);
    micButton.setOnClickListener(new ClickHandler(3, this));
    inputRow.addView(micButton, new LinearLayout.LayoutParams(dp(48), dp(52)));

    inputField = makeInput("MuroAI'ye yazın", false);
    inputField.setTextColor(inkColor);
    inputField.setHintTextColor(Color.rgb(110, 125, 138));
    inputField.setCursorVisible(true);
    inputField.setEnabled(true);
    inputField.setFocusable(true);
    inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    inputField.setFocusableInTouchMode(true);
    inputField.setShowSoftInputOnFocus(true);
    inputField.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    inputField.setSingleLine(false);
    inputField.setMaxLines(4);
    inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
    // Handles the keyboard's send action the same way as the send button, and returns true so the
    // keyboard does not treat the action as unhandled.
    inputField.setOnEditorActionListener((view, action, event) -> {
      if (action == EditorInfo.IME_ACTION_SEND) {
        sendInput();
        return true;
      }
      return false;
    });
    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, -2, 1);
    inputParams.setMargins(dp(4), 0, dp(4), 0);
    inputRow.addView(inputField, inputParams);
    Button send = makeButton("Gönder", true);
    send.setOnClickListener(v -> sendInput());
    inputRow.addView(send, new LinearLayout.LayoutParams(dp(78), dp(52)));

    statusText = makeText("Bağlantı hazırlanıyor…", 12, Color.rgb(91, 112, 132), Typeface.NORMAL);
    statusText.setPadding(dp(14), 0, dp(14), dp(7));
    root.addView(statusText, fullWidthParams());
    progressBar = new ProgressBar(activity);
    progressBar.setVisibility(View.GONE);
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(42), dp(42));
    progressParams.gravity = Gravity.CENTER_HORIZONTAL;
    root.addView(progressBar, progressParams);
    attachmentBar = new LinearLayout(activity);
    attachmentBar.setOrientation(LinearLayout.HORIZONTAL);
    attachmentBar.setGravity(Gravity.CENTER_VERTICAL);
    attachmentBar.setPadding(dp(12), dp(8), dp(12), dp(8));
    attachmentBar.setBackground(roundedBackground(Color.rgb(247, 251, 253), Color.rgb(183, 207, 223), 11));
    attachmentBar.setVisibility(View.GONE);
    LinearLayout.LayoutParams attachmentParams = fullWidthParams();
    attachmentParams.setMargins(dp(10), dp(4), dp(10), 0);
    root.addView(attachmentBar, attachmentParams);
    // Added last, so the input row sits below the status line, the progress bar and the attachment
    // bar.
    root.addView(inputRow, fullWidthParams());

    // Queued only after every field above is assigned, so its callback can use them.
    runAsync(new ChatCallback(this, 3), new ChatCallback(this, 4));
  }

  /**
   * Replaces the firm list and rebuilds the spinner labels as "code - name", or just the name when
   * the code is empty. Example: code "120" and name "Demo" give "120 - Demo".
   */
  private void setFirms(List<FirmPeriod> loaded) {
    firms.clear();
    firms.addAll(loaded);
    ArrayList<String> labels = new ArrayList<>();
    for (FirmPeriod firm : firms) {
      String code = firm.code.isEmpty() ? "" : firm.code + " - ";
      labels.add(code + firm.name);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, labels);
    firmSpinner.setAdapter(adapter);
    statusText.setText(firms.isEmpty() ? "Yetkili firma bulunamadı." : "Hazır. Firma seçin ve yazmaya başlayın.");
    // Selects the current position directly rather than waiting for the spinner listener. The id
    // check in selectFirm stops a second load if the listener also fires for the same firm.
    if (!firms.isEmpty() && firmSpinner.getSelectedItemPosition() >= 0) selectFirm(firms.get(firmSpinner.getSelectedItemPosition()));
  }

  /**
   * Returns early for null or for the firm already selected. The id is stored before the async
   * load is queued, so repeated calls for the same firm do nothing.
   */
  public final void selectFirm(FirmPeriod firm) {
    if (firm == null || firm.id == selectedFirmId) return;
    selectedFirmId = firm.id;
    statusText.setText("Konuşma geçmişi yükleniyor…");
    runAsync(new FirmTask(this, 1, firm), new ChatCallback(this, 2));
  }

  /**
   * Returns null before buildUi has run, when the list is empty, or when the spinner position is
   * out of range.
   */
  public final FirmPeriod selectedFirm() {
    int index = firmSpinner == null ? -1 : firmSpinner.getSelectedItemPosition();
    return index >= 0 && index < firms.size() ? firms.get(index) : null;
  }

  /**
   * A pending attachment takes priority: it is uploaded instead of any typed text, which stays in
   * the field. The one-element flag array is shared by the upload task and its follow-up task.
   */
  public final void sendInput() {
    if (pendingUri != null) {
      FirmPeriod firm = selectedFirm();
      if (firm == null) { showNotice("Önce dosyanın bağlı olduğu firmayı seçin."); return; }
      Uri uri = pendingUri;
      boolean[] uploaded = new boolean[] {false};
      String name = displayName(uri);
      statusText.setText("Belge gönderiliyor…");
      runAsync(new DocumentUploadTask(this, uri, firm, name, uploaded), new SqliteEventTask(this, uploaded, uri, 2));
      return;
    }
    String text = inputField.getText().toString().trim();
    // Blank or whitespace-only input is ignored and the field is left as it is.
    if (text.isEmpty()) return;
    inputField.setText("");
    sendText(text);
  }

  /**
   * Shows the user's bubble and records the line in the history before queueing the request.
   */
  public final void sendText(String text) {
    addBubble(text, true, null);
    addHistory("Kullanıcı: " + text);
    runAsync(new ServerRequestTask(this, text, 1), new ChatCallback(this, 0));
  }

  /**
   * Rejects a null token or one shorter than 16 characters. Example: a 15-character value throws
   * and leaves the stored token unchanged. apply() writes the preferences in the background.
   */
  public final void saveToken(String newToken) throws Exception {
    if (newToken == null || newToken.length() < 16) throw new Exception("Oturum anahtarı alınamadı.");
    this.token = newToken;
    prefs.edit().putString("token", this.token).apply();
    runOnUi(new ViewUpdateTask(this, 5));
  }

  /**
   * Own messages are right-aligned with the green fill, and replies are left-aligned and get a
   * listen button. Artifact entries that are not objects, or that have an empty url, are skipped.
   */
  public final void addBubble(String text, boolean own, JSONArray artifacts) {
    LinearLayout row = new LinearLayout(activity);
    row.setGravity(own ? Gravity.END : Gravity.START);
    LinearLayout bubble = makeColumn(5);
    bubble.setPadding(dp(13), dp(10), dp(13), dp(10));
    bubble.setBackground(roundedBackground(own ? userBubbleColor : Color.WHITE, own ? Color.rgb(166, 211, 178) : Color.rgb(216, 227, 235), 16));
    TextView body = makeText(text, 16, Color.rgb(39, 54, 66), Typeface.NORMAL);
    body.setTextIsSelectable(true);
    bubble.addView(body, fullWidthParams());
    if (!own) {
      Button read = makeButton("🔊 Dinle", false);
      read.setTextSize(12);
      read.setOnClickListener(v -> speakReply(text));
      bubble.addView(read, new LinearLayout.LayoutParams(-2, -2));
    }
    if (artifacts != null) {
      for (int i = 0; i < artifacts.length(); i++) {
        JSONObject artifact = artifacts.optJSONObject(i);
        if (artifact == null) continue;
        String label = artifact.optString("name", "Dosyayı indir");
        String url = artifact.optString("url", "");
        if (!url.isEmpty()) {
          Button download = makeButton("⬇ " + label, false);
          download.setTextSize(12);
          download.setOnClickListener(new CardClickListener(this, url, label, 0));
          bubble.addView(download, fullWidthParams());
        }
      }
    }
    LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(-2, -2);
    // Caps bubble width at 320dp and keeps 48dp clear of the screen width. Example: at density 2
    // on a 600px-wide screen, min(640, 504) gives 504px.
    bubbleParams.width = Math.min(dp(320), getResources().getDisplayMetrics().widthPixels - dp(48));
    row.addView(bubble, bubbleParams);
    messageList.addView(row, fullWidthParams());
    scrollToBottom();
  }

  /**
   * Can be called with nothing recording. reset may throw a RuntimeException depending on the
   * recorder's state, which is ignored so release still runs. The file is then deleted and every
   * recording field is cleared.
   */
  public final void discardRecording() {
    if (recorder != null) {
      try { recorder.reset(); } catch (RuntimeException ignored) {}
      recorder.release();
    }
    recorder = null;
    if (recordingFile != null) recordingFile.delete();
    recordingFile = null;
    recording = false;
    if (micButton != null) micButton.setText("🎙");
  }

  /**
   * Reads the whole file into memory in 8 KB chunks and sends it as a Base64 data URL, with the
   * firm id or JSON null and the current history. On a non-success response it throws the server's
   * detail before the delete, so the file is kept.
   */
  public final void sendAudio(File file) throws Exception {
    if (file == null || !file.isFile()) throw new Exception("Ses dosyası bulunamadı.");
    FirmPeriod firm = selectedFirm();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (FileInputStream input = new FileInputStream(file)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = input.read(buffer)) != -1) bytes.write(buffer, 0, read);
    }
    JSONObject body = new JSONObject();
    body.put("firm_id", firm == null ? JSONObject.NULL : Integer.valueOf(firm.id));
    body.put("period", period);
    body.put("filename", file.getName());
    body.put("content_base64", "data:audio/mp4;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    body.put("conversation_context", new JSONArray(history));
    HttpResponse response = api.request("POST", "/api/chat/audio", body, token, 60000);
    JSONObject data = response.toJson();
    if (!response.isSuccessful()) throw new Exception(errorDetail(data, "Ses mesajı işlenemedi."));
    String answer = data.optString("answer", "Ses mesajınızı aldım.");
    JSONArray artifacts = data.optJSONArray("artifacts");
    JSONArray audioActions = data.optJSONArray("actions");
    // View changes must happen on the UI thread, so the bubble, the speech, the history line and
    // the action handling are posted there together.
    runOnUi(() -> { addBubble(answer, false, artifacts); speakReply(answer); addHistory("MuroAI: " + answer); handleActions(audioActions); });
    file.delete();
    // Clears the pending reference only when it points to this same File object.
    if (pendingFile == file) pendingFile = null;
  }

  /**
   * Handles actions in order. Voucher drafts add cards and processing continues, but a portal
   * challenge or an option list opens one dialog and stops the loop. Example: [draft, draft,
   * options] adds two cards and then shows the choice dialog. Actions with no known type and no
   * options are skipped.
   */
  public final void handleActions(JSONArray actions) {
    if (actions == null) return;
    for (int i = 0; i < actions.length(); i++) {
      JSONObject action = actions.optJSONObject(i);
      if (action == null) continue;
      if ("portal_challenge".equals(action.optString("type"))) {
        LinearLayout body = makeColumn(10);
        body.setPadding(dp(18), dp(8), dp(18), 0);
        body.addView(makeText(action.optString("message", "Güvenlik kodunu girin."), 14, inkColor, Typeface.NORMAL), fullWidthParams());
        // A missing or undecodable image, or one that BitmapFactory cannot read, only leaves out
        // the picture. The dialog still shows with the code field.
        String encoded = action.optString("captcha_image");
        if (!encoded.isEmpty()) {
          try {
            // Drops a data-URL prefix before the Base64 payload.
            if (encoded.contains(",")) encoded = encoded.substring(encoded.indexOf(',') + 1);
            byte[] image = Base64.decode(encoded, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (bitmap != null) {
              ImageView view = new ImageView(activity);
              view.setImageBitmap(bitmap);
              view.setAdjustViewBounds(true);
              body.addView(view, new LinearLayout.LayoutParams(-1, dp(110)));
            }
          } catch (Exception ignored) {}
        }
        EditText code = new EditText(activity);
        code.setHint("Güvenlik kodu");
        code.setSingleLine(true);
        code.setInputType(InputType.TYPE_CLASS_TEXT);
        body.addView(code, fullWidthParams());
        // Button listeners are left null here. The dialog is handed to DialogShowListener,
        // which runs after show(), when the dialog's buttons exist.
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(action.optString("title", "Dijital Vergi Dairesi"))
            .setView(body)
            .setPositiveButton("Devam et", null)
            .setNegativeButton("Vazgeç", null)
            .create();
        // The listener gets the dialog, the code field and the original action, so it can wire the
        // buttons once they exist.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, code, action));
        dialog.show();
        return;
      }
      if ("voucher_draft".equals(action.optString("type"))) {
        JSONObject draft = action.optJSONObject("draft");
        if (draft != null) addVoucherDraft(draft);
        continue;
      }
      // Builds each label from the first non-empty key in a fallback chain, with the description
      // on a second line. Example: {"account_code":"100","account_name":"Kasa"} gives "100  Kasa".
      // A null entry becomes a placeholder so the indexes still line up with the options array.
      JSONArray options = action.optJSONArray("options");
      if (options == null || options.length() == 0) continue;
      String[] labels = new String[options.length()];
      for (int j = 0; j < options.length(); j++) {
        JSONObject option = options.optJSONObject(j);
        if (option == null) { labels[j] = "Seçenek"; continue; }
        String code = option.optString("code", option.optString("account_code"));
        String label = option.optString("label", option.optString("title", option.optString("account_name", option.optString("name"))));
        String description = option.optString("description");
        labels[j] = ((code.isEmpty() ? "" : code + "  ") + label + (description.isEmpty() ? "" : "\n" + description)).trim();
      }
      new AlertDialog.Builder(activity)
          .setTitle(action.optString("title", "Seçiminizi yapın"))
          .setItems(labels, new OptionClickListener(this, options, 2))
          .setNegativeButton("Vazgeç", null)
          .show();
      return;
    }
  }

  /**
   * Shows at most six lines. Null entries are skipped but still count toward the six. Only the
   * first warning is shown.
   */
  public final void addVoucherDraft(JSONObject draft) {
    LinearLayout card = makeColumn(7);
    card.setPadding(dp(14), dp(12), dp(14), dp(12));
    card.setBackground(roundedBackground(Color.WHITE, Color.rgb(167, 199, 219), 15));
    card.addView(makeText("Fiş taslağı · " + draft.optString("date", "Tarih okunamadı"), 16, accentColor, Typeface.BOLD), fullWidthParams());
    JSONArray lines = draft.optJSONArray("lines");
    int shown = lines == null ? 0 : Math.min(lines.length(), 6);
    for (int i = 0; i < shown; i++) {
      JSONObject line = lines.optJSONObject(i);
      if (line == null) continue;
      LinearLayout row = new LinearLayout(activity);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setPadding(0, dp(5), 0, dp(5));
      TextView account = makeText(line.optString("account_code", "Hesap yok"), 15, inkColor, Typeface.BOLD);
      row.addView(account, new LinearLayout.LayoutParams(0, -2, 1));
      double debit = line.optDouble("debit", 0);
      double credit = line.optDouble("credit", 0);
      // A positive debit is shown with "B ", otherwise the credit with "A ". The Turkish locale
      // groups with dots and uses a decimal comma, so 1234.5 prints as "1.234,50".
      TextView amount = makeText((debit > 0 ? "B " : "A ") + String.format(new Locale("tr", "TR"), "%,.2f", debit > 0 ? debit : credit), 15, inkColor, Typeface.NORMAL);
      amount.setGravity(Gravity.END);
      row.addView(amount, new LinearLayout.LayoutParams(dp(135), -2));
      card.addView(row, fullWidthParams());
    }
    if (lines != null && lines.length() > shown) {
      // Counts the lines that were not shown. Example: 9 lines give "+ 3".
      card.addView(makeText("+ " + (lines.length() - shown) + " hesap satırı daha", 12, Color.rgb(91, 112, 132), Typeface.NORMAL), fullWidthParams());
    }
    JSONArray warnings = draft.optJSONArray("warnings");
    if (warnings != null && warnings.length() > 0) {
      card.addView(makeText("Kontrol: " + warnings.optString(0), 12, Color.rgb(165, 48, 48), Typeface.BOLD), topSpacedParams());
    }
    // The save button's label and enabled state both come from "ready", so a draft that is not
    // ready shows a disabled check prompt.
    Button save = makeButton(draft.optBoolean("ready", false) ? "Onayla ve kaydet" : "Kontrol gerekiyor", true);
    save.setEnabled(draft.optBoolean("ready", false));
    save.setOnClickListener(new CardClickListener(this, draft, save, 1));
    card.addView(save, topSpacedParams());
    LinearLayout row = new LinearLayout(activity);
    row.setPadding(dp(12), dp(5), dp(12), dp(5));
    row.addView(card, new LinearLayout.LayoutParams(-1, -2));
    messageList.addView(row, fullWidthParams());
    scrollToBottom();
  }

  /**
   * A null URI only clears the pending attachment. On the login screen, where attachmentBar is
   * null, the URI is stored without a preview.
   */
  public final void setAttachment(Uri uri) {
    pendingUri = uri;
    if (uri == null) return;
    if (attachmentBar != null) {
      attachmentBar.removeAllViews();
      attachmentBar.setVisibility(View.VISIBLE);
      ImageView preview = new ImageView(activity);
      preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
      preview.setBackground(roundedBackground(paperColor, Color.rgb(183, 207, 223), 8));
      attachmentBar.addView(preview, new LinearLayout.LayoutParams(dp(58), dp(58)));

      LinearLayout text = makeColumn(2);
      text.setPadding(dp(10), 0, dp(6), 0);
      text.addView(makeText(displayName(uri), 13, inkColor, Typeface.BOLD), fullWidthParams());
      text.addView(makeText("Gönderilmeyi bekliyor", 11, Color.rgb(91, 112, 132), Typeface.NORMAL), fullWidthParams());
      attachmentBar.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
      Button remove = makeButton("Kaldır", false);
      remove.setTextSize(12);
      remove.setOnClickListener(new ClickHandler(0, this));
      attachmentBar.addView(remove, new LinearLayout.LayoutParams(dp(74), dp(44)));
      // The preview loads on the shared executor, so it waits behind any jobs already queued.
      executor.execute(new BackgroundTask(this, uri, preview, 0));
    }
    if (statusText != null) statusText.setText("Belge eklendi. Kontrol edip Gönder düğmesine dokunun.");
  }

  /**
   * Uses the content provider's display name when the query returns a row. Otherwise it falls back
   * to the last path segment, then to a fixed default name. The cursor is closed in every case,
   * and a null cursor is allowed.
   */
  public final String displayName(Uri uri) {
    Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
    try {
      if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
    } finally { if (cursor != null) cursor.close(); }
    String path = uri.getLastPathSegment();
    return path == null || path.isEmpty() ? "muro_dosya" : path;
  }

  /**
   * Keeps only the newest 80 lines. Example: the 81st add removes the oldest. Each add and remove
   * copies the backing array of the copy-on-write list.
   */
  public final void addHistory(String line) {
    history.add(line);
    while (history.size() > 80) history.remove(0);
  }

  /**
   * QUEUE_FLUSH drops any reply still being spoken, so only the latest one plays.
   */
  public final void speakReply(String text) {
    if (ttsEnabled && tts != null) tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "muro_ai_reply");
  }

  public final EditText makeInput(String hint, boolean secret) {
    EditText input = new EditText(activity);
    input.setHint(hint);
    input.setTextSize(16);
    input.setPadding(dp(13), dp(10), dp(13), dp(10));
    input.setBackground(roundedBackground(Color.WHITE, Color.rgb(186, 205, 218), 10));
    // The password variation masks the typed characters.
    if (secret) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    return input;
  }

  public final Button makeButton(String label, boolean primary) {
    Button button = new Button(activity);
    button.setText(label);
    button.setTextSize(14);
    button.setAllCaps(false);
    button.setTextColor(primary ? Color.WHITE : accentColor);
    button.setBackground(roundedBackground(primary ? accentColor : paperColor, primary ? accentColor : Color.rgb(183, 207, 223), 11));
    return button;
  }

  public final TextView makeText(String text, int sp, int textColor, int style) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextSize(sp);
    view.setTextColor(textColor);
    view.setTypeface(Typeface.create("sans", style));
    view.setLineSpacing(0, 1.15f);
    return view;
  }

  public final LinearLayout makeColumn(int dividerPadding) {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    // Divider padding is applied only on API level 26 and above.
    if (Build.VERSION.SDK_INT >= 26) layout.setDividerPadding(dividerPadding);
    return layout;
  }

  public final GradientDrawable roundedBackground(int fill, int stroke, int radius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(fill);
    drawable.setStroke(dp(1), stroke);
    drawable.setCornerRadius(dp(radius));
    return drawable;
  }

  public final LinearLayout.LayoutParams topSpacedParams() {
    LinearLayout.LayoutParams params = fullWidthParams();
    params.topMargin = dp(10);
    return params;
  }

  /**
   * Rounds to the nearest pixel. Example: density 2.75 with a value of 10 gives 27.5, which rounds
   * to 28.
   */
  public final int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * The UI update is posted before the job is queued, and the single worker thread runs jobs
   * strictly in the order they were queued.
   */
  public final void runAsync(ThrowingRunnable work, StringCallback done) {
    runOnUi(new ViewUpdateTask(this, 0));
    executor.execute(new BackgroundTask(this, work, done, 1));
  }

  public final void showNotice(String message) {
    // Posting through runOnUi lets background jobs call this directly.
    runOnUi(() -> new AlertDialog.Builder(activity).setTitle("MuroAI").setMessage(message).setPositiveButton("Tamam", null).show());
  }

  public final void runOnUi(Runnable action) {
    // Runs the action at once when already on the UI thread, and otherwise posts it to the main
    // looper.
    activity.runOnUiThread(action);
  }

  public final void scrollToBottom() {
    // Posting waits until the newly added row has been laid out, so the scroll target includes its
    // height.
    if (messageScroll != null && messageList != null) messageScroll.post(() -> messageScroll.smoothScrollTo(0, messageList.getHeight()));
  }
}
