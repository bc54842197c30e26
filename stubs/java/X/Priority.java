// Stand-in for the transport API's Priority; not this app's code.
package X;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
