/*
 * Packs eight android.util.Property adapters into one class, chosen by kind, for animating view
 * bounds, a thumb position, transition alpha and clip bounds. set expects a PointF value for kinds
 * 0 to 4, a Float for kinds 5 and 6, and a Rect for the default. Kinds 0 and 1 split one layout
 * change into two corners kept in a shared PointState, and lay the view out only when both corners
 * have been set the same number of times. get returns a value only for kinds 5, 6 and the default;
 * kinds 0 to 4 return null.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import java.util.WeakHashMap;

public final class ViewProperty extends Property {
  /**
   * Selects the adapter; any value other than 0 to 6 falls to the clip-bounds case.
   */
  public final byte kind;

  public ViewProperty(Class type, String str, byte kind) {
    super(type, str);

    this.kind = kind;
  }

  @Override
  public final Object get(Object obj) {
    Object obj2;

    switch (kind) {
      case 0:
        {
          PointState state = (PointState) obj;

          obj2 = null;

          break;
        }

      case 1:
        {
          PointState state = (PointState) obj;

          obj2 = null;
          break;
        }

      case 2:
        {
          View view = (View) obj;

          obj2 = null;
          break;
        }

      case 3:
        {
          View view = (View) obj;

          obj2 = null;
          break;
        }

      case 4:
        {
          View view = (View) obj;

          obj2 = null;
          break;
        }

      case 5:
        {
          obj2 = ((ThumbView) obj).thumbPosition;
          break;
        }

      case 6:
        {
          View view = (View) obj;
          ViewCompat3 viewCompat3 = ViewCompat3.IMPL;

          // Reads alpha through ViewCompat3.IMPL, the same object that kind 6's set writes
          // through.
          float alpha = viewCompat3.getTransitionAlpha(view);
          obj2 = Float.valueOf(alpha);

          break;
        }

      default:
        {
          View view = (View) obj;

          WeakHashMap weakHashMap = ViewCompat2.TAGS;
          obj2 = view.getClipBounds();

          break;
        }
    }

    return obj2;
  }

  @Override
  public final void set(Object obj, Object obj2) {
    switch (this.kind) {
      case 0:
        {
          PointState pointState = (PointState) obj;
          pointState.getClass();

          PointF pointF = (PointF) obj2;

          // Stores the top-left corner and raises firstCount, then lays out only if that count
          // matches secondCount. E.g. with firstCount 0 and secondCount 1, this set raises
          // firstCount to 1, which matches, so the view is laid out with this point and the stored
          // right and bottom.
          pointState.left = Math.round(pointF.x);
          pointState.top = Math.round(pointF.y);

          int left = ++pointState.firstCount;
          if (left == pointState.secondCount) {
            View view = pointState.view;

            int leftValue = Math.round(pointF.x);
            int right = pointState.right;
            int top = Math.round(pointF.y);
            int bottom = pointState.bottom;

            ViewCompat3.layoutView(view, leftValue, top, right, bottom);

            // Resetting both counts to 0 makes the next pair of sets count from the start.
            pointState.firstCount = 0;
            pointState.secondCount = 0;
          }
          return;
        }

      case 1:
        {
          PointState pointState = (PointState) obj;
          pointState.getClass();

          PointF pointF = (PointF) obj2;

          pointState.right = Math.round(pointF.x);
          pointState.bottom = Math.round(pointF.y);

          // Mirror of kind 0 for the bottom-right corner; whichever half arrives second performs
          // the layout with both corners.
          int right = ++pointState.secondCount;
          if (pointState.firstCount == right) {
            View view = pointState.view;

            int leftValue = pointState.left;
            int topValue = pointState.top;
            int rightValue = Math.round(pointF.x);
            int bottomValue = pointState.bottom;

            ViewCompat3.layoutView(view, leftValue, topValue, rightValue, bottomValue);

            pointState.firstCount = 0;
            pointState.secondCount = 0;
          }
          return;
        }

      case 2:
        {
          View view = (View) obj;

          PointF pointF = (PointF) obj2;
          int left = view.getLeft();
          int top = view.getTop();

          // Moves only the bottom-right corner and keeps left and top, so the size changes. E.g. a
          // view at (10, 20) given (110.4, 70.6) lays out as 10, 20, 110, 71.
          int rightValue = Math.round(pointF.x);

          int y = Math.round(pointF.y);

          ViewCompat3.layoutView(view, left, top, rightValue, y);
          return;
        }

      case 3:
        {
          View view = (View) obj;

          PointF pointF = (PointF) obj2;
          // Moves only the top-left corner and keeps right and bottom, so the view is resized.
          int y = Math.round(pointF.x);

          int y2 = Math.round(pointF.y);

          int right = view.getRight();
          int bottom = view.getBottom();

          ViewCompat3.layoutView(view, y, y2, right, bottom);
          return;
        }

      case 4:
        {
          View view = (View) obj;

          PointF pointF = (PointF) obj2;
          int y = Math.round(pointF.x);

          int y2 = Math.round(pointF.y);

          // Adds the current width and height to the new top-left, so the size is kept. E.g. a 100
          // by 50 view moved to (30, 40) lays out as 30, 40, 130, 90.
          int right = y + view.getWidth();
          int bottom = y2 + view.getHeight();

          ViewCompat3.layoutView(view, y, y2, right, bottom);
          return;
        }

      case 5:
        {
          ThumbView thumb = ((ThumbView) obj);

          Float position = (Float) obj2;
          // Unboxing the Float throws NullPointerException for a null value.
          thumb.setThumbPosition(position.floatValue());
          return;
        }

      case 6:
        {
          View view = (View) obj;

          float floatValue = ((Float) obj2).floatValue();
          ViewCompat3.IMPL.setTransitionAlpha(view, floatValue);
          return;
        }

      default:
        {
          View view = (View) obj;

          Rect rect = (Rect) obj2;

          WeakHashMap weakHashMap = ViewCompat2.TAGS;
          // A null Rect is passed through to setClipBounds, which removes the clip.
          view.setClipBounds(rect);
        }
    }
  }
}
