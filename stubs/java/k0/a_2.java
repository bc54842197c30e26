// Stand-in for the transport runtime's PriorityMapping; not this app's code.
package k0;

public final class a_2 {
    /** DEFAULT 0, VERY_LOW 1, HIGHEST 2, as the library stores them. */
    public static int a(X.d_2 priority) { return priority.ordinal(); }
}
