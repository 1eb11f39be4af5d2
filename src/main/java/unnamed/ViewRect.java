/*
 * Immutable value type: fields are compared with Float.compare, and hashCode combines
 * Float.hashCode of left, top, width and height with a factor of 31.
 */
package unnamed;

/**
 * Axis-aligned rectangle given by its top-left corner and its size.
 *
 * @property left The rect's left edge (x).
 * @property top The rect's top edge (y).
 * @property width The rect's width.
 * @property height The rect's height.
 */
public final class ViewRect {
   /**
    * Shared instance; isEmpty returns true for it because its width is zero.
    */
   public static final ViewRect ZERO = new ViewRect(0.0F, 0.0F, 0.0F, 0.0F);
   public final float left;
   public final float top;
   public final float width;
   public final float height;

   public ViewRect(float left, float top, float width, float height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public final boolean isEmpty() {
      // Non-positive sizes count as empty, so width 10 with height -1 is empty; a NaN size
      // compares false and is not empty.
      return this.width <= 0.0F || this.height <= 0.0F;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ViewRect)) {
         return false;
      } else {
         ViewRect rect = (ViewRect)other;
         // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
         // Float.hashCode, so equal rects always hash alike.
         if (Float.compare(this.left, rect.left) != 0) {
            return false;
         } else if (Float.compare(this.top, rect.top) != 0) {
            return false;
         } else if (Float.compare(this.width, rect.width) != 0) {
            return false;
         } else {
            return Float.compare(this.height, rect.height) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      int leftHash = Float.hashCode(this.left);
      int topHash = Float.hashCode(this.top);
      int widthHash = Float.hashCode(this.width);
      int heightHash = Float.hashCode(this.height);
      return ((leftHash * 31 + topHash) * 31 + widthHash) * 31 + heightHash;
   }

   @Override
   public final String toString() {
      // Produces text such as ViewRect(left=1.0, top=2.0, width=3.0, height=4.0).
      float left = this.left;
      float top = this.top;
      float width = this.width;
      float height = this.height;
      StringBuilder builder = new StringBuilder();
      builder.append("ViewRect(left=");
      builder.append(left);
      builder.append(", top=");
      builder.append(top);
      builder.append(", width=");
      builder.append(width);
      builder.append(", height=");
      builder.append(height);
      builder.append(')');
      return builder.toString();
   }
}
