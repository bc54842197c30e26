// Stand-in for the profile installer's logging diagnostics callback; not this app's code.
package R;

import android.util.Log;
import java.io.Serializable;

/** Logs each diagnostic and result under the tag "ProfileInstaller". */
public final class ResultSink implements AssetLoadListener {
    public void onCompressedAsset() { Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"); }

    public void dispatch(int code, Serializable payload) {
        String name = code == CacheKeys.RESULT_INSTALL_SUCCESS ? "RESULT_INSTALL_SUCCESS"
                : code == CacheKeys.RESULT_UNSUPPORTED_API ? "RESULT_UNSUPPORTED_ART_VERSION"
                : code == CacheKeys.RESULT_NO_ASSET ? "RESULT_BASELINE_PROFILE_NOT_FOUND"
                : code == CacheKeys.RESULT_IO_EXCEPTION ? "RESULT_IO_EXCEPTION" : "RESULT_" + code;
        Log.d("ProfileInstaller", payload == null ? name : name + " " + payload);
    }
}
