// Stand-in for the transport runtime's CCT backend; not this app's code.
package Y;

import android.os.Build;
import java.util.HashMap;

public final class d implements b0.g_2 {
    /** decorate: the event with the device's metadata added. */
    public a0.i_2 a(a0.i_2 event) {
        HashMap<String, String> metadata = new HashMap<>(event.f);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", String.valueOf(Build.MODEL));
        metadata.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        return new a0.i_2(event.a, event.b, event.c, event.d, event.e, metadata);
    }
}
