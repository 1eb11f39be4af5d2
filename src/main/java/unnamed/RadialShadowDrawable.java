/*
 * Draws a radial-gradient shadow for an arc described by RadialShadowState, taking colors and
 * paints from the GlowPainter. A negative sweep draws within the bounds, with colors running from
 * a transparent center through glow and stroke to fill. Otherwise the bounds grow by i on each
 * side, colors run outward through fill and stroke to glow, and the wedge itself is clipped out.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class RadialShadowDrawable extends DrawCommand {
    public final RadialShadowState state;

    public RadialShadowDrawable(RadialShadowState radialShadowState) {
        this.state = radialShadowState;
    }

    @Override // unnamed.DrawCommand
    public final void draw(Matrix matrix, GlowPainter glowPainter, int i, Canvas canvas) {
        RectF rectF = RadialShadowState.TEMP_RECT;
        RadialShadowState radialShadowState = this.state;
        float f = radialShadowState.startAngle;
        float f2 = radialShadowState.sweepAngle;
        RectF rectF2 = new RectF(radialShadowState.left, radialShadowState.top, radialShadowState.right, radialShadowState.bottom);
        Paint paint = glowPainter.edgePaint;
        boolean z = f2 < 0.0f;
        Path path = glowPainter.path;
        // These color and position arrays are static and shared, and each draw overwrites them
        // before building its shader.
        int[] iArr = GlowPainter.FOUR_STOP_COLORS;
        if (z) {
            iArr[0] = 0;
            iArr[1] = glowPainter.glowColor;
            iArr[2] = glowPainter.strokeColor;
            iArr[3] = glowPainter.fillColor;
        } else {
            path.rewind();
            path.moveTo(rectF2.centerX(), rectF2.centerY());
            path.arcTo(rectF2, f, f2);
            path.close();
            // A negative inset grows the rectangle; for example, i=8 turns a 100-wide box into
            // 116.
            rectF2.inset(-i, -i);
            iArr[0] = 0;
            iArr[1] = glowPainter.fillColor;
            iArr[2] = glowPainter.strokeColor;
            iArr[3] = glowPainter.glowColor;
        }
        float width = rectF2.width() / 2.0f;
        if (width <= 0.0f) {
            return;
        }
        float[] fArr = GlowPainter.FOUR_STOP_POSITIONS;
        // The gradient's band covers the outer i units of the radius: width 100 and i 10 give
        // radius 50, so the stops are 0.8 and 0.9.
        float height = 1.0f - (i / width);
        fArr[1] = height;
        fArr[2] = ((1.0f - height) / 2.0f) + height;
        paint.setShader(new RadialGradient(rectF2.centerX(), rectF2.centerY(), width, iArr, fArr, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height/width makes the circular gradient elliptical.
        canvas.scale(1.0f, rectF2.height() / rectF2.width());
        if (!z) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, glowPainter.clearPaint);
        }
        canvas.drawArc(rectF2, f, f2, true, paint);
        canvas.restore();
    }
}
