// Stand-in for ML Kit document scanner's logged event types; not this app's code.
package scansupport;

public enum ScanEvent { ON_DEVICE_DOCUMENT_SCANNER_UI_CREATE, ON_DEVICE_DOCUMENT_SCANNER_UI_FINISH }
