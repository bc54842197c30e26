// Stand-in for the callback emoji2's initializer wraps around the loader callback; not this app's code.
package androidx.emoji2.text;

import android.graphics.Typeface;
import java.util.concurrent.ThreadPoolExecutor;

/** Passes the outcome on to the loader callback, then shuts the loading executor down. */
public final class LoaderShutdownCallback {
    public final H0.MetadataRepoLoaderCallback callback;
    public final ThreadPoolExecutor executor;
    public LoaderShutdownCallback(H0.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) { this.callback = callback; this.executor = executor; }
    public void onFailed(Throwable t) {
        try { callback.onFailed(t); } finally { executor.shutdown(); }
    }
    public void onLoaded(Typeface font) {
        try { callback.onLoaded(font); } finally { executor.shutdown(); }
    }
}
