/*
 * Runs CacheKeys.install for a Context in two stages chosen by kind. Kind 0 does no installing
 * itself and only re-submits the same context as kind 1 on a new executor. Any other kind calls
 * install with a fresh ResultSink, the default write options and false.
 */
package R;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import profile.WriteOptions;

public final class ContextTask implements Runnable {
   public final int kind;
   public final Context context;

   public ContextTask(final Context context, final int kind) {
      this.kind = kind;
      this.context = context;
   }

   public final void run() {
      switch (this.kind) {
         case 0:
            // Re-runs this task as kind 1 on a single background thread.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
            ContextTask task = new ContextTask(this.context, 1);
            executor.execute(task);
            return;
         default:
            ResultSink sink = new ResultSink();
            WriteOptions options = CacheKeys.DEFAULT_OPTIONS;
            CacheKeys.install(this.context, sink, options, false);
      }
   }
}
