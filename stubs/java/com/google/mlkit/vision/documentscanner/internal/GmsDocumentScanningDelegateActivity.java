// Stand-in for ML Kit's scanner delegate activity; not this app's code.
package com.google.mlkit.vision.documentscanner.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GmsDocumentScanningDelegateActivity extends Activity {
    /** Prepares the launch intent inside Play services; here it comes back as it is. */
    public static Intent prepareIntent(Context context, Intent intent) { return intent; }
}
