/*
 * Holds what is needed to load one asset file and passes callback codes to a listener through a
 * supplied executor. The constructor picks a cache key by Android API level. openAsset opens an
 * asset through its file descriptor and tells the listener when the failure message mentions
 * compression. dispatch wraps a code and payload in a CallbackTask, so the listener runs on the
 * executor's thread and not on the caller's.
 */
package R;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {
   public AssetEntry[] entries;
   public byte[] cacheKey;
   public boolean closed = false;
   public final Executor executor;
   public final AssetLoadListener listener;
   public final String path;
   public final File file;
   public final byte[] key;

    public AssetFileLoader(final AssetManager manager, final Executor executor, final AssetLoadListener listener, final String path, final File file) {
         this.executor = executor;
         this.listener = listener;
         this.path = path;
         this.file = file;
         int version = Build.VERSION.SDK_INT;
         byte[] key = null;
         // Only API levels 24 to 33 have a matching key; other levels leave it null.
         if (version >= 24 && version <= 33) {
            // Levels share keys in groups: for example level 25 falls into the case 24 block and
            // gets KEY_SDK_24, level 29 gets KEY_SDK_28 and level 32 gets KEY_SDK_31.
            switch (version) {
               case 24:
               case 25:
                  key = CacheKeys.KEY_SDK_24;
                  break;
               case 26:
                  key = CacheKeys.KEY_SDK_26;
                  break;
               case 27:
                  key = CacheKeys.KEY_SDK_27;
                  break;
               case 28:
               case 29:
               case 30:
                  key = CacheKeys.KEY_SDK_28;
                  break;
               case 31:
               case 32:
               case 33:
                  key = CacheKeys.KEY_SDK_31;
            }
         }

         this.key = key;
    }

    /**
     * Any FileNotFoundException from openFd returns null rather than throwing, so callers must
     * check for null. Other IOExceptions still propagate.
     */
    public final FileInputStream openAsset(final AssetManager assets, final String path) throws IOException {
        try {
            return assets.openFd(path).createInputStream();
        } catch (FileNotFoundException ex) {
            String message = ex.getMessage();
            if (message != null && message.contains("compressed")) {
                listener.onCompressedAsset();
            }
            return null;
        }
    }

   /**
    * The task is handed to the executor, so the listener call may happen later and on another
    * thread.
    */
   public final void dispatch(final int code, final Serializable payload) {
      CallbackTask task = new CallbackTask(this, code, payload);
      executor.execute(task);
   }
}
