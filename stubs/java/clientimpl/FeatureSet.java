// Stand-in for Play services' ApiFeatureRequest; not this app's code.
package clientimpl;

import java.util.List;

public final class FeatureSet {
    public final List features;
    public final boolean urgent;
    public FeatureSet(List features, boolean urgent, String callingPackage, String sessionId) { this.features = features; this.urgent = urgent; }
}
