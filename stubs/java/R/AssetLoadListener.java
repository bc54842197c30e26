// Stand-in for the profile installer's DiagnosticsCallback; not this app's code.
package R;

import java.io.Serializable;

public interface AssetLoadListener {
    /** The profile asset is compressed in the APK, so it cannot be opened as a file descriptor. */
    void onCompressedAsset();
    /** A result code (see CacheKeys) with its optional payload. */
    void dispatch(int code, Serializable payload);
}
