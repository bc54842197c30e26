// Stand-in for an OptionalModuleApi request; not this app's code.
package modules;

import features.ApiFeature;

public final class FeatureRequest implements client.FeatureSource {
    public final ApiFeature[] features;
    public FeatureRequest(ApiFeature[] features) { this.features = features; }
    @Override
    public ApiFeature[] getFeatures() { return features; }
}
