// Stand-in for ML Kit's module install failure listener; not this app's code.
package modules;

import android.util.Log;

public final class ResultListener implements tasks.FailureListener {
    @Override
    public void onFailure(Exception e) { Log.w("DocumentScanner", "Failed to request modules install request", e); }
}
