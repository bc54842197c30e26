/*
 * Handles button taps on the chat screen, with one listener class serving several buttons through
 * a type code chosen at construction. The branches read and change ChatView's shared state:
 * pendingUri, the token, and the recording fields recording, recorder, recordingFile and
 * pendingFile. Network work is started through runAsync. The voice button is a toggle: a tap with
 * permission starts the recorder and sets recording, and the next tap stops it and uploads the
 * file, so each half relies on the fields the other one set.
 */
package app.chat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Dispatches on type: 0 clears the pending attachment, 1 logs out, 2 opens the attach chooser, 3
 * starts or stops voice recording, 4 sends, and any other value runs target as a RefreshTask.
 * target must be the class that branch casts to, or a ClassCastException follows.
 */
public final class ClickHandler implements View.OnClickListener
{
    public final Object target;
    public final int type;

    public ClickHandler(int type, Object target)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (type)
        {
            case 0:
            {
                ChatView chat = (ChatView) target;
                chat.pendingUri = null;
                ViewGroup attachmentBar = chat.attachmentBar;
                // attachmentBar can be null; then only the pending URI and the status text are
                // reset.
                if (attachmentBar != null)
                {
                    attachmentBar.removeAllViews();
                    chat.attachmentBar.setVisibility(View.GONE);
                }
                chat.statusText.setText("Haz\u0131r.");
                break;
            }
            case 1:
            {
                ChatView chat = (ChatView) target;
                // The old token is read before it is cleared, so the logout request
                // (ServerRequestTask kind 0) still carries it while the in-memory and stored
                // copies are removed.
                String token = chat.token;
                chat.token = "";
                chat.prefs.edit().remove("token").apply();
                chat.runAsync(new ServerRequestTask(chat, token, 0), new A.NoOpCallback(15));
                // showLogin is called as soon as runAsync returns, not from the request's
                // callback.
                chat.showLogin();
                break;
            }
            case 2:
                ((ChatView) target).host.run();
                break;
            case 3:
            {
                ChatView chat = (ChatView) target;
                if (chat.recording)
                {
                    // The file is captured first because recordingFile is set to null below.
                    File recorded = chat.recordingFile;
                    try
                    {
                        // MediaRecorder.stop throws a RuntimeException when no valid audio was
                        // captured, for example after a very short tap; the recording is then
                        // discarded and the branch returns before any upload state changes.
                        chat.recorder.stop();
                    }
                    catch (RuntimeException e)
                    {
                        chat.discardRecording();
                        chat.showNotice("Ses kayd\u0131 \u00e7ok k\u0131sa veya ge\u00e7ersiz. Yeniden deneyin.");
                        return;
                    }
                    // After release, the reference and flags are cleared so the next tap takes the
                    // start path.
                    chat.recorder.release();
                    chat.recorder = null;
                    chat.recordingFile = null;
                    chat.recording = false;
                    chat.micButton.setText("\ud83c\udf99");
                    chat.statusText.setText("Ses NovaAI taraf\u0131ndan dinleniyor\u2026");
                    chat.addBubble("\ud83c\udfa4 Ses mesaj\u0131", true, null);
                    // The file is kept as pendingFile so it can be resent if the upload
                    // fails.
                    chat.pendingFile = recorded;
                    // VoiceUploadTask kind 0 is the work and kind 1 the callback, both bound to
                    // the same recorded file.
                    chat.runAsync(new VoiceUploadTask(chat, recorded, 0), new VoiceUploadTask(chat, recorded, 1));
                }
                else
                {
                    Activity activity = chat.activity;
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO")
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        // Without the microphone permission, the system request is made with code
                        // 2201 and nothing is recorded on this tap.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{"android.permission.RECORD_AUDIO"},
                                2201);
                        chat.showNotice("Mikrofon iznini verdikten sonra ses d\u00fc\u011fmesine yeniden dokunun.");
                    }
                    else
                    {
                        try
                        {
                            File voiceDir = new File(activity.getCacheDir(), "voice");
                            // The voice folder under the cache directory is created if missing;
                            // failing to create it goes to the catch below like any recorder
                            // error.
                            if (!voiceDir.exists() && !voiceDir.mkdirs())
                            {
                                throw new Exception("Ses klas\u00f6r\u00fc haz\u0131rlanamad\u0131.");
                            }
                            // createTempFile gives each recording a unique name inside that
                            // folder.
                            chat.recordingFile = File.createTempFile("NOVAAI_SES_", ".m4a", voiceDir);
                            MediaRecorder recorder;
                            // From API 31 the recorder comes from RecorderCompat.create with the
                            // activity; older versions use the no-argument constructor.
                            if (Build.VERSION.SDK_INT >= 31)
                            {
                                recorder = RecorderCompat.create(activity);
                            }
                            else
                            {
                                recorder = new MediaRecorder();
                            }
                            chat.recorder = recorder;
                            // MediaRecorder needs this order: audio source, output format, encoder
                            // and its settings, output file, prepare, then start; any other order
                            // throws IllegalStateException. At 96000 bit/s the AAC stream is about
                            // 12000 bytes per second.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            chat.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            chat.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            chat.recorder.setAudioEncodingBitRate(96000);
                            chat.recorder.setAudioSamplingRate(44100);
                            chat.recorder.setOutputFile(chat.recordingFile.getAbsolutePath());
                            chat.recorder.prepare();
                            chat.recorder.start();
                            // recording is set only after start succeeds, so a failure at any step
                            // above leaves the toggle on the start path.
                            chat.recording = true;
                            chat.micButton.setText("\u25a0");
                            chat.statusText.setText("Ses kaydediliyor\u2026 Bitirmek ve g\u00f6ndermek i\u00e7in \u25a0 d\u00fc\u011fmesine dokunun.");
                        }
                        catch (Exception e)
                        {
                            // Any failure discards the partial recording and shows the exception
                            // message, or a fixed fallback when the message is null.
                            chat.discardRecording();
                            chat.showNotice("Ses kayd\u0131 ba\u015flat\u0131lamad\u0131: "
                                    + (e.getMessage() == null ? "mikrofon hatas\u0131" : e.getMessage()));
                        }
                    }
                }
                break;
            }
            case 4:
                ((ChatView) target).sendInput();
                break;
            default:
                ((RefreshTask) target).run();
                break;
        }
    }
}
