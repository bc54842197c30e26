// Stand-in for ML Kit's log event builder; not this app's code.
package scansupport;

public final class ScanEventBuilder { public EventParams eventParams; }
