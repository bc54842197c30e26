// Stand-in for Firebase Messaging; not this app's code.
package com.google.firebase.messaging;

import java.io.IOException;

public class FirebaseMessaging {
    /** A token needs Google Play services, which this build has not, so it fails as the library does then. */
    public String blockingGetToken() throws IOException { throw new IOException("SERVICE_NOT_AVAILABLE"); }
}
