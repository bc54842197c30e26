// Stand-in for Play services' module install feature; not this app's code.
package modules;

import features.ApiFeature;

public final class FeatureRequirements { public static final ApiFeature feature = new ApiFeature("module_install", 1); }
