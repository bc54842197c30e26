package app.chat;

/** A firm that the user may work on, with the accounting period that its chat uses. */
public final class FirmPeriod {
    public final int id;
    public final String code;
    public final String name;
    public final String period;

    public FirmPeriod(int id, String code, String name, String period) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.period = period;
    }
}
