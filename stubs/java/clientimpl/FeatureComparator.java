// Stand-in for Play services' feature ordering; not this app's code.
package clientimpl;

import features.ApiFeature;
import java.util.Comparator;

public final class FeatureComparator {
    /** By name, then version. */
    public static final Comparator<ApiFeature> comparator =
            Comparator.comparing((ApiFeature f) -> f.name).thenComparingLong(f -> f.version);
}
