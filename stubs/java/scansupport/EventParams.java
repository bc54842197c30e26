// Stand-in for ML Kit's log event parameters; not this app's code.
package scansupport;

public final class EventParams {
    public final String clientId;
    public EventParams(apioptions.ApiOptionsBuilder options) { clientId = options.clientId; }
}
