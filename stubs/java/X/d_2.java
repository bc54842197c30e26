// Stand-in for the transport API's Priority; not this app's code.
package X;

public enum d_2 {
    DEFAULT, VERY_LOW, HIGHEST
}
