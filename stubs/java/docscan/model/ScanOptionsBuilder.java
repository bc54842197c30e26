// Stand-in for ML Kit's GmsDocumentScannerOptions.Builder; not this app's code.
package docscan.model;

public final class ScanOptionsBuilder {
    public int maxPages;
    public int[] allowedModes;
    public boolean autoCrop, enhanceImage, allowGallery, allowImport;
}
