// Stand-in for emoji2's MetadataRepoLoaderCallback; not this app's code.
package H0;

import android.graphics.Typeface;

public interface MetadataRepoLoaderCallback {
    /** The emoji font could not be loaded. */
    void onFailed(Throwable t);
    /** The emoji font was loaded. */
    void onLoaded(Typeface font);
}
