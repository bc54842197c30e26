// Stand-in for ML Kit's event logger; not this app's code.
package scansupport;

import android.util.Log;
import java.util.Arrays;

/** Writes each event to the log (tag "DocumentScanner") instead of sending it. */
public final class EventLogger {
    public void log(requests.Request request, ScanEvent event) { Log.d("DocumentScanner", event + " " + Arrays.toString(request.parts)); }
}
