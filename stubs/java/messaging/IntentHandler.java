// Stand-in for Firebase Messaging's intent handling service; not this app's code.
package messaging;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
