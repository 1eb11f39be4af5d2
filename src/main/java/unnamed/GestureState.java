package unnamed;

/**
 * States of TouchGestureHandler. The handler switches on the ordinals, so the order is fixed:
 * one finger undecided, held (long press), scrolling, moving the cursor or dragging; two fingers
 * undecided, zooming or scrolling; then waiting for the last finger to lift.
 */
public enum GestureState {
    IDLE,
    PENDING,
    LONG_PRESSED,
    SCROLLING,
    MOVING,
    DRAGGING,
    TWO_PENDING,
    TWO_VIEWPORT,
    TWO_SCROLL,
    WAIT_UP;
}
