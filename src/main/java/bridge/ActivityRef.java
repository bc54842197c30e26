package bridge;

/** The menu's listener: opens the product of a tapped card (MainActivity). */
public interface ActivityRef {
    void open(int index);
}
