// Stand-in for the transport runtime's PriorityMapping; not this app's code.
package k0;

public final class PriorityMapping {
    /** DEFAULT 0, VERY_LOW 1, HIGHEST 2, as the library stores them. */
    public static int toInt(X.Priority priority) { return priority.ordinal(); }
}
