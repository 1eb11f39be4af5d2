/*
 * Names six touch phases: the first press, extra pointers going down, movement, extra pointers
 * lifting, final release and cancel.
 */
package unnamed;

public enum TouchAction {
  DOWN,
  POINTER_DOWN,
  MOVE,
  POINTER_UP,
  UP,
  CANCEL
}
