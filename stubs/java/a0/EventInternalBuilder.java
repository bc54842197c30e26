// Stand-in for the transport runtime's EventInternal.Builder; not this app's code.
package a0;

import java.util.Map;

public final class EventInternalBuilder {
    public String transportName;
    public Integer code;
    public EncodedPayload payload;
    public long eventMillis, uptimeMillis;
    public Map<String, String> metadata;
    public EventInternal build() { return new EventInternal(transportName, code, payload, eventMillis, uptimeMillis, metadata); }
}
