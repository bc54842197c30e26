// Stand-in for Play services' Preconditions; not this app's code.
package checks;

public final class Equality {
    public static void checkArgument(String message, boolean condition) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
