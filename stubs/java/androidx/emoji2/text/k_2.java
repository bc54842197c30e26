// Stand-in for the callback emoji2's initializer wraps around the loader callback; not this app's code.
package androidx.emoji2.text;

import android.graphics.Typeface;
import java.util.concurrent.ThreadPoolExecutor;

/** Passes the outcome on to the loader callback, then shuts the loading executor down. */
public final class k_2 {
    public final H0.W_2 a;
    public final ThreadPoolExecutor b;
    public k_2(H0.W_2 a, ThreadPoolExecutor b) { this.a = a; this.b = b; }
    public void a(Throwable t) {
        try { a.a(t); } finally { b.shutdown(); }
    }
    public void b(Typeface font) {
        try { a.b(font); } finally { b.shutdown(); }
    }
}
