// Stand-in for emoji2's MetadataRepoLoaderCallback; not this app's code.
package H0;

import android.graphics.Typeface;

public interface W_2 {
    /** The emoji font could not be loaded. */
    void a(Throwable t);
    /** The emoji font was loaded. */
    void b(Typeface font);
}
