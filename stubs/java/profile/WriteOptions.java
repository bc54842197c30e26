// Stand-in for the profile installer's write settings; not this app's code.
package profile;

import java.io.File;

/** Where CacheKeys.install writes: the folder of the current profiles (one subfolder per package). */
public final class WriteOptions {
    public final File profileDir;
    public WriteOptions(File profileDir) { this.profileDir = profileDir; }
}
