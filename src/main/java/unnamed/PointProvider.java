/*
 * Supplies a PointF for each integer index asked for.
 */
package unnamed;

import android.graphics.PointF;

public interface PointProvider {
  PointF getPoint(int index);
}
