/*
 * Holds the paints, the path and the colors for drawing a glow, all derived from one base color
 * through setBaseColor. The static color and position arrays pair up as gradient stops: three
 * stops at 0, 0.5 and 1, or four with the first two both at 0. Their color arrays start out all
 * zero.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

public final class GlowPainter {
    public static final int[] THREE_STOP_COLORS = new int[3];
    public static final float[] THREE_STOP_POSITIONS = {0.0f, 0.5f, 1.0f};
    public static final int[] FOUR_STOP_COLORS = new int[4];
    public static final float[] FOUR_STOP_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
    public int fillColor;
    public int strokeColor;
    public final Path path = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint edgePaint;
    public final Paint innerPaint;
    public int glowColor;

    public GlowPainter() {
        setBaseColor(-16777216);
        this.clearPaint.setColor(0);
        Paint paint = new Paint(4);
        paint.setStyle(Paint.Style.FILL);
        this.edgePaint = paint;
        // The copy takes edgePaint's flags and fill style as they are now; later changes to either
        // paint do not affect the other.
        this.innerPaint = new Paint(paint);
    }

    /**
     * Stores the base color at alpha 68 for fill, 20 for stroke and 0 for glow, using
     * ColorMath.withAlpha; only fillPaint is updated here, while the other two stay as plain ints.
     */
    public final void setBaseColor(int color) {
        this.fillColor = ColorMath.withAlpha(color, 68);
        this.strokeColor = ColorMath.withAlpha(color, 20);
        this.glowColor = ColorMath.withAlpha(color, 0);
        this.fillPaint.setColor(this.fillColor);
    }
}
