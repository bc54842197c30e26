// Stand-in for Play services' one-time warning flag; not this app's code.
package features;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FeatureFlags { public static final AtomicBoolean flag = new AtomicBoolean(); }
