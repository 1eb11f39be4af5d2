/*
 * Immutable set of four integer edge offsets that can be built from an android.graphics.Insets and
 * turned back into one through InsetsApi29.of. New values come from create, which returns the
 * shared ZERO instance when every side is zero. The max method combines two instances side by
 * side. Equality and hashing compare all four sides by value, so callers need not rely on ZERO's
 * identity.
 */
package unnamed;

import android.graphics.Insets;

public final class EdgeInsets {
    public static final EdgeInsets ZERO = new EdgeInsets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static EdgeInsets max(EdgeInsets one, EdgeInsets two) {
        // Each side is taken independently, e.g. (2,0,5,1) and (3,4,0,1) give (3,4,5,1).
        return create(Math.max(one.left, two.left), Math.max(one.top, two.top), Math.max(one.right, two.right), Math.max(one.bottom, two.bottom));
    }

    public static EdgeInsets create(int left, int top, int right, int bottom) {
        // All-zero input returns the ZERO singleton instead of allocating; any nonzero side yields
        // a new instance.
        return (left == 0 && top == 0 && right == 0 && bottom == 0)
                ? ZERO
                : new EdgeInsets(left, top, right, bottom);
    }

    public static EdgeInsets fromInsets(Insets insets) {
        return create(insets.left, insets.top, insets.right, insets.bottom);
    }

    public final Insets toInsets() {
        return InsetsApi29.of(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || EdgeInsets.class != obj.getClass()) return false;

        EdgeInsets that = (EdgeInsets) obj;

        return this.bottom == that.bottom
                && this.left == that.left
                && this.right == that.right
                && this.top == that.top;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over left, top, right, bottom in that order, consistent with equals.
        int result = this.left;
        result = 31 * result + this.top;
        result = 31 * result + this.right;
        result = 31 * result + this.bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top
                + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }
}
