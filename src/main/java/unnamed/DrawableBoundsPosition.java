/*
 * An android Property that exposes a Drawable's top-left bounds corner as a PointF, so it can be
 * animated. set moves the drawable while keeping its width and height.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

public final class DrawableBoundsPosition extends Property {
    /**
     * A scratch Rect reused by get and set. It must be assigned before either is called, and it is
     * not safe to share between threads.
     */
    public Rect bounds;

    public DrawableBoundsPosition(Class cls, String str) {
        super(cls, str);
    }

    @Override
    public final Object get(Object obj) {
        Drawable drawable = (Drawable) obj;
        Rect rect = this.bounds;
        drawable.copyBounds(rect);
        return new PointF(rect.left, rect.top);
    }

    @Override
    public final void set(Object obj, Object obj2) {
        Drawable drawable = (Drawable) obj;
        PointF pointF = (PointF) obj2;
        Rect rect = this.bounds;
        drawable.copyBounds(rect);
        // Math.round rounds halves up, so 10.5 becomes 11 and -10.5 becomes -10.
        int roundedX = Math.round(pointF.x);
        int roundedY = Math.round(pointF.y);
        rect.offsetTo(roundedX, roundedY);
        drawable.setBounds(rect);
    }
}
