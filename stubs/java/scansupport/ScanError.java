// Stand-in for ML Kit document scanner's error codes for logging; not this app's code.
package scansupport;

public enum ScanError { LOW_MEMORY, GOOGLE_PLAY_SERVICES_VERSION_TOO_OLD, UNKNOWN_ERROR }
