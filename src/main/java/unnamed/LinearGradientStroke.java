package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Draws a straight stroke from a stored origin to an operation's end point. The stroke is a
 * rectangle laid along the x axis, rotated and moved into place, and shaded by a three-stop
 * vertical gradient built from the GlowPainter's colours.
 */
public final class LinearGradientStroke extends DrawCommand {
    public final LinePathOperation endpoint;
    public final float originX;
    public final float originY;

    public LinearGradientStroke(LinePathOperation operation, float f, float f2) {
        this.endpoint = operation;
        this.originX = f;
        this.originY = f2;
    }

    @Override
    public final void draw(Matrix matrix, GlowPainter glowPainter, int glowRadius, Canvas canvas) {
        LinePathOperation operation = this.endpoint;
        float py = operation.pointY;
        float oy = this.originY;
        float px = operation.pointX;
        float ox = this.originX;
        // This is the stroke length: for origin (0, 0) and end point (3, 4) it is 5.
        float hypotenuse = (float) Math.hypot((double) (py - oy), (double) (px - ox));
        RectF rectF = new RectF(0.0f, 0.0f, hypotenuse, 0.0f);
        Matrix transform = this.renderMatrix;
        transform.set(matrix);
        // Because both calls pre-multiply, the rectangle is rotated first, then moved to the
        // origin, then mapped by the caller's matrix.
        transform.preTranslate(ox, oy);
        transform.preRotate(angle());

        // Prepare shader to render the glow outside of the inner strip bound
        RectF glowRect = rectF;
        // glowRect is the same object as rectF, so the drawn rect changes too. With radius 4, its
        // top becomes -4 and its bottom 0.
        glowRect.bottom += glowRadius;
        glowRect.offset(0.0f, -glowRadius);

        // This shared static colour array is overwritten on each draw.
        int[] colors = GlowPainter.THREE_STOP_COLORS;
        colors[0] = glowPainter.glowColor;
        colors[1] = glowPainter.strokeColor;
        colors[2] = glowPainter.fillColor;
        Paint mPaint = glowPainter.innerPaint;
        float left = glowRect.left;
        float[] positions = GlowPainter.THREE_STOP_POSITIONS;
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        mPaint.setShader(new LinearGradient(left, glowRect.top, left, glowRect.bottom, colors, positions, tileMode));

        // Draw the inner strip
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(rectF, mPaint);
        canvas.restore();
    }

    public final float angle() {
        LinePathOperation P = this.endpoint;
        float ox = this.originX;
        float oy = this.originY;
        // This is the slope angle in degrees: from (0, 0) to (3, 4), atan(4/3) gives about 53.13.
        // A zero x difference makes the float quotient infinite, which gives an angle of ±90.
        return (float) Math.toDegrees(Math.atan((double) ((P.pointY - oy) / (P.pointX - ox))));
    }
}
