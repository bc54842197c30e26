// Stand-in for Play services' module install client; not this app's code.
package clientimpl;

import android.content.Context;
import android.content.pm.PackageManager;
import errors.ScanException;
import requests.Request;
import scansupport.TaskResults;
import tasks.ResultTask;

/** Module install is Play services' work; this build cannot reach it, so every request fails. */
public final class ScanClientImpl implements client.ScanClient {
    public static final Request clientRequest = new Request("ModuleInstall.API");
    public final Context context;

    public ScanClientImpl(Context context, Request api, client.ClientConfig config, client.ClientOptions options) { this.context = context; }

    @Override
    public ResultTask submit(int method, Request call) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return TaskResults.failed(new ScanException("Google Play services is missing."));
        }
        return TaskResults.failed(new ScanException("Module install is not available in this build."));
    }
}
