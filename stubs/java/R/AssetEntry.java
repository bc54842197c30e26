// Stand-in for the profile installer's per-dex profile data; not this app's code.
package R;

/** One dex file's profile entry; the fragments only declare arrays of it. */
public final class AssetEntry {
}
