// Stand-in for ML Kit's GmsDocumentScannerImpl state; not this app's code.
package docscan;

import android.os.SystemClock;
import docscan.model.ScanOptions;
import features.ApiFeature;
import requests.Request;
import scansupport.EventLogger;
import scansupport.ScanError;
import scansupport.ScanEvent;
import java.util.UUID;

public final class ScanSession {
    /** The module request was made in this process. */
    public static boolean initialized;
    /** The next PendingIntent request code. */
    public static int requestCounter;
    public final ScanOptions options;
    public final String clientId = UUID.randomUUID().toString();
    public final ApiFeature[] features = {catalog.FeatureCatalog.DOCUMENT_SCAN};
    public final EventLogger eventLogger = new EventLogger();

    public ScanSession(ScanOptions options) { this.options = options; }

    /** Logs the error with the time since the start. */
    public void logFailure(ScanError error, long startElapsed, long startWall) {
        eventLogger.log(new Request(clientId, error, SystemClock.elapsedRealtime() - startElapsed, startWall), ScanEvent.ON_DEVICE_DOCUMENT_SCANNER_UI_FINISH);
    }
}
