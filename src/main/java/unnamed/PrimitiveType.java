package unnamed;

/** The vibration primitives a deck haptic pattern uses on devices with rich haptics. */
public enum PrimitiveType {
    CLICK,
    TICK,
    LOW_TICK,
    QUICK_RISE
}
