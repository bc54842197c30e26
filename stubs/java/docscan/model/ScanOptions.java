// Stand-in for ML Kit's GmsDocumentScannerOptions; not this app's code.
package docscan.model;

public final class ScanOptions {
    public final int maxPages;
    public final int[] allowedModes;
    public final boolean autoCrop, enhanceImage, allowGallery, allowImport;
    /** Not set by the builder: always false. */
    public final boolean cachedHandle = false;
    public ScanOptions(ScanOptionsBuilder b) { maxPages = b.maxPages; allowedModes = b.allowedModes; autoCrop = b.autoCrop; enhanceImage = b.enhanceImage; allowGallery = b.allowGallery; allowImport = b.allowImport; }
}
