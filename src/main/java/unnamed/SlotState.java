package unnamed;

/**
 * Mutable holder with no checks, so keeping its fields consistent is up to its users.
 */
public final class SlotState {
    public int index;
    public int start;
    public int end;
    public int count;
    public ConfigBase config;
}
