// Stand-in for ML Kit's API options builder; not this app's code.
package apioptions;

public final class ApiOptionsBuilder { public String clientId; }
