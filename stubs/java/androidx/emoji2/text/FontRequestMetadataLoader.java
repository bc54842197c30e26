// Stand-in for emoji2's FontRequestMetadataLoader; not this app's code.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import java.util.concurrent.Executor;

/** Fetches the requested font on its executor through androidx.core. */
public final class FontRequestMetadataLoader implements MetadataRepoLoader {
    public final Context context;
    public final FontRequest request;
    public final Object lock = new Object();
    public Executor executor;

    public FontRequestMetadataLoader(Context context, FontRequest request) { this.context = context; this.request = request; }

    @Override
    public void load(LoaderShutdownCallback callback) {
        Executor executor;
        synchronized (lock) { executor = this.executor; }
        // A null executor throws here, whereas emoji2 creates its own background executor when
        // none was set.
        executor.execute(() -> {
            try {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                if (result.getStatusCode() != 0 || fonts.length == 0 || fonts[0].getResultCode() != 0) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                Typeface font = FontsContractCompat.buildTypeface(context, null, fonts);
                if (font == null) throw new RuntimeException("Unable to open file.");
                callback.onLoaded(font);
            } catch (Throwable t) {
                callback.onFailed(t);
            }
        });
    }
}
