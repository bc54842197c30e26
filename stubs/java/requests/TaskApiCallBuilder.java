// Stand-in for Play services' TaskApiCall.Builder; not this app's code.
package requests;

import features.ApiFeature;

public final class TaskApiCallBuilder {
    public ApiFeature[] features;
    public boolean autoResolveMissingFeatures;
    public int methodKey;
    public Request call;
    public static TaskApiCallBuilder builder() { return new TaskApiCallBuilder(); }
    public Request build() { return new Request(call, features, autoResolveMissingFeatures, methodKey); }
}
