// Stand-in for Firebase Messaging's EnhancedIntentService; not this app's code.
package j1;

import android.content.Intent;

public interface g_2 {
    /** handleIntent */
    void b(Intent intent);
}
