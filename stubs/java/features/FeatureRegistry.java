// Stand-in for Play services' GoogleApiAvailabilityLight; not this app's code.
package features;

public final class FeatureRegistry { public static final FeatureRegistry instance = new FeatureRegistry(); }
