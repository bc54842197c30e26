// Stand-in for androidx's font callback target; not this app's code.
package widget;

import android.graphics.Typeface;

public interface TypefaceTarget {
    void applyTypeface(Typeface typeface);
}
