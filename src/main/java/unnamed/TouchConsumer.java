/*
 * Returns true from onTouch for every event, so the view reports each touch as handled. The stored
 * mode never changes that result, because both switch branches do nothing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch event delivered to the view. */
public final class TouchConsumer implements View.OnTouchListener {
  public final byte mode;

  public TouchConsumer(byte mode) {
    this.mode = mode;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    switch (mode) {
      case 0: break;
      default: break;
    }
    return true;
  }
}
