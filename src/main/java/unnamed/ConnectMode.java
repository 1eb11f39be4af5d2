package unnamed;

/**
 * The connect screen's tabs. ConnectActivity switches on the ordinal in this declaration order, and
 * setMenu stores id in the "menu" preference.
 */
public enum ConnectMode {
    DISPLAY("display"),
    REMOTE("remote"),
    CAMERA("camera"),
    DECK("deck"),
    SETTINGS("settings");

    public final String id;

    ConnectMode(String id) {
        this.id = id;
    }
}
