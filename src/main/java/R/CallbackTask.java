/*
 * Carries one code and payload from AssetFileLoader.dispatch and, when the executor runs it,
 * passes both to the loader's listener.
 */
package R;

import java.io.Serializable;

public final class CallbackTask implements Runnable {
   public final AssetFileLoader loader;
   public final int code;
   public final Serializable payload;

   public CallbackTask(final AssetFileLoader loader, final int code, final Serializable payload) {
      this.loader = loader;
      this.code = code;
      this.payload = payload;
   }

   public final void run() {
      this.loader.listener.dispatch(this.code, this.payload);
   }
}
