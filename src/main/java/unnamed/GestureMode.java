package unnamed;

/** What a two-finger touch turned out to be: undecided, a scroll or a pinch. */
public enum GestureMode {
    NONE,
    SCROLL,
    PINCH
}
