// Stand-in for the Play services request and API objects the scanner passes around; not this app's code.
package requests;

/** Only carries its parts. */
public final class Request {
    public final Object[] parts;
    public Request(Object... parts) { this.parts = parts; }
}
