// Stand-in for emoji2's FontRequestMetadataLoader; not this app's code.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import java.util.concurrent.Executor;

/** Fetches the requested font on executor f through androidx.core. */
public final class o_2 implements l_2 {
    public final Context a;
    public final FontRequest b;
    public final Object d = new Object();
    public Executor f;

    public o_2(Context a, FontRequest b) { this.a = a; this.b = b; }

    @Override
    public void a(k_2 callback) {
        Executor executor;
        synchronized (d) { executor = f; }
        executor.execute(() -> {
            try {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(a, null, b);
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                if (result.getStatusCode() != 0 || fonts.length == 0 || fonts[0].getResultCode() != 0) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                Typeface font = FontsContractCompat.buildTypeface(a, null, fonts);
                if (font == null) throw new RuntimeException("Unable to open file.");
                callback.b(font);
            } catch (Throwable t) {
                callback.a(t);
            }
        });
    }
}
