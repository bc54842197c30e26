// Stand-in for ML Kit's MlKitException; not this app's code.
package errors;

public class ScanException extends Exception {
    public ScanException(String message) { super(message); }
}
