// Stand-in for the profile installer's ProfileInstaller and profile versions; not this app's code.
package R;

import android.content.Context;
import android.os.Build;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import profile.WriteOptions;

/**
 * Keys per API level, the result codes as the library numbers them, and install(). A key is the
 * ART profile format version of its levels followed by a 0 byte: "010" (24-25), "005" (26),
 * "009" (27), "010" (28-30), "015" (31-33). Other levels have no key.
 */
public final class CacheKeys {
    public static final byte[] KEY_SDK_24 = {'0', '1', '0', 0};
    public static final byte[] KEY_SDK_26 = {'0', '0', '5', 0};
    public static final byte[] KEY_SDK_27 = {'0', '0', '9', 0};
    public static final byte[] KEY_SDK_28 = {'0', '1', '0', 0};
    public static final byte[] KEY_SDK_31 = {'0', '1', '5', 0};
    /** 1 written, 3 no key for this API level (payload: the level), 6 no profile asset, 7 I/O error (payload: the exception). */
    public static final int RESULT_INSTALL_SUCCESS = 1, RESULT_UNSUPPORTED_API = 3, RESULT_NO_ASSET = 6, RESULT_IO_EXCEPTION = 7;
    public static final String PROFILE_ASSET = "dexopt/baseline.prof";
    public static final WriteOptions DEFAULT_OPTIONS = new WriteOptions(new File("/data/misc/profiles/cur/0"));

    /** Copies the app's baseline profile to its place in options' folder; force is not used (it always copies). */
    public static void install(Context context, AssetLoadListener listener, WriteOptions options, boolean force) {
        File target = new File(new File(options.profileDir, context.getPackageName()), "primary.prof");
        AssetFileLoader loader = new AssetFileLoader(context.getAssets(), Runnable::run, listener, PROFILE_ASSET, target);
        if (loader.key == null) {
            loader.dispatch(RESULT_UNSUPPORTED_API, Build.VERSION.SDK_INT);
            return;
        }
        try (InputStream in = loader.openAsset(context.getAssets(), PROFILE_ASSET)) {
            if (in == null) {
                loader.dispatch(RESULT_NO_ASSET, null);
                return;
            }
            try (OutputStream out = new FileOutputStream(target)) { in.transferTo(out); }
            loader.dispatch(RESULT_INSTALL_SUCCESS, null);
        } catch (IOException e) {
            loader.dispatch(RESULT_IO_EXCEPTION, e);
        }
    }
}
