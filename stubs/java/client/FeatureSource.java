// Stand-in for Play services' OptionalModuleApi; not this app's code.
package client;

public interface FeatureSource { features.ApiFeature[] getFeatures(); }
