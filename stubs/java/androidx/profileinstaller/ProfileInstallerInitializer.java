// Stand-in for androidx.profileinstaller's startup initializer; not this app's code.
package androidx.profileinstaller;

/** The library's initializer hands itself and the app context to SwitchTask kind 0. */
public class ProfileInstallerInitializer {
}
