/*
 * Draws a line to (pointX, pointY) in untransformed space: the path is mapped by the inverse
 * transform, extended, then mapped back.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LinePathOperation extends ShapePathOperation {
   public float pointX;
   public float pointY;

   @Override
   public final void applyTo(Matrix transform, Path path) {
      Matrix inverse = this.matrix;
      transform.invert(inverse);
      path.transform(inverse);
      path.lineTo(this.pointX, this.pointY);
      path.transform(transform);
   }
}
