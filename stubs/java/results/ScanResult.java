// Stand-in for Play services' ModuleInstallResponse; not this app's code.
package results;

public final class ScanResult {
    public final int sessionId;
    public final boolean alreadyInstalled;
    public ScanResult(int sessionId, boolean alreadyInstalled) { this.sessionId = sessionId; this.alreadyInstalled = alreadyInstalled; }
}
