// Stand-in for the transport runtime's EncodedPayload; not this app's code.
package a0;

public final class EncodedPayload {
    public final X.Encoding encoding;
    public final byte[] bytes;
    public EncodedPayload(X.Encoding encoding, byte[] bytes) { this.encoding = encoding; this.bytes = bytes; }
}
