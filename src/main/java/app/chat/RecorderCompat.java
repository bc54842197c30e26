package app.chat;

import android.content.Context;
import android.media.MediaRecorder;

/** From API 31 a MediaRecorder is made with its context. */
public final class RecorderCompat {
    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
