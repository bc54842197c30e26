// Stand-in for the transport runtime's EventInternal; not this app's code.
package a0;

import java.util.Map;

public final class EventInternal {
    public final String transportName;
    /** may be null */
    public final Integer code;
    public final EncodedPayload payload;
    public final long eventMillis, uptimeMillis;
    public final Map<String, String> metadata;
    public EventInternal(String transportName, Integer code, EncodedPayload payload, long eventMillis, long uptimeMillis, Map<String, String> metadata) {
        this.transportName = transportName; this.code = code; this.payload = payload; this.eventMillis = eventMillis; this.uptimeMillis = uptimeMillis; this.metadata = metadata;
    }
}
