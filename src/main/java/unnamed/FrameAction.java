package unnamed;

/**
 * What FrameGate decides for one frame; NativeVideoSession switches on the ordinal.
 */
public enum FrameAction {
    DECODE,
    DROP,
    DROP_AND_REFRESH
}
