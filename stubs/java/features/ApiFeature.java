// Stand-in for Play services' Feature; not this app's code.
package features;

public final class ApiFeature {
    public final String name;
    public final long version;
    public ApiFeature(String name, long version) { this.name = name; this.version = version; }
}
