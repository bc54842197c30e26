// Stand-in for the transport runtime's CCT backend; not this app's code.
package Y;

import android.os.Build;
import java.util.HashMap;

public final class CctBackend implements b0.TransportBackend {
    /** The event with the device's metadata added. */
    public a0.EventInternal decorate(a0.EventInternal event) {
        HashMap<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", String.valueOf(Build.MODEL));
        metadata.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        return new a0.EventInternal(event.transportName, event.code, event.payload, event.eventMillis, event.uptimeMillis, metadata);
    }
}
