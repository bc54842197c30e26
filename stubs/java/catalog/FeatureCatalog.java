// Stand-in for ML Kit document scanner's feature list; not this app's code.
package catalog;

import features.ApiFeature;

public final class FeatureCatalog { public static final ApiFeature DOCUMENT_SCAN = new ApiFeature("mlkit_docscan_ui", 1); }
