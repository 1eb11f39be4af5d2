/*
 * Supplies a corner size that ignores the shape's bounds and always reports the one float it was
 * built with; equality and hashing go by that float alone.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
   public final float size;

   public AbsoluteCornerSize(float size) {
      this.size = size;
   }

   @Override
   public final float getCornerSize(RectF bounds) {
      return this.size;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AbsoluteCornerSize)) {
         return false;
      } else {
         float size = this.size;
         AbsoluteCornerSize cornerSize = (AbsoluteCornerSize)other;
         // Compares with primitive ==, so an instance holding NaN equals only itself through the
         // identity check above.
         return size == cornerSize.size;
      }
   }

   @Override
   public final int hashCode() {
      Float boxedSize = this.size;
      Object[] values = new Object[]{boxedSize};
      return Arrays.hashCode(values);
   }
}
