/*
 * Maps stylus input onto the area where content is drawn. aspectFitRect centres content of a given
 * aspect ratio inside a view, and normalize turns a point into 0..1 coordinates within that
 * rectangle. azimuth, tiltX and tiltY convert the pen's altitude and azimuth angles, in radians,
 * into orientation values. Non-finite inputs give a neutral result, either the whole view, null or
 * 0.
 */
package net.obvolia.anydisplay.protocol;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

public final class PenGeometry {

    public static final PenGeometry INSTANCE = new PenGeometry();
    private static final float TWO_PI = 6.2831855f;

    private PenGeometry() {
    }

    /**
     * Returns {x, y, width, height}. A 1000x1000 view with aspect 2 gives {0, 250, 1000, 500}, and
     * aspect 0.5 gives {250, 0, 500, 1000}. Non-positive sizes, or a ratio within 0.002 of the
     * view's own, return the whole view.
     */
    public final float[] aspectFitRect(float viewW, float viewH, float contentAspect) {
        float[] fArr = {0.0f, 0.0f, viewW, viewH};
        if (contentAspect <= 0.0f || viewW <= 0.0f || viewH <= 0.0f) {
            return fArr;
        }
        float f2 = viewW / viewH;
        if (Math.abs(f2 - contentAspect) < 0.002f) {
            return fArr;
        }
        if (contentAspect > f2) {
            float f3 = viewW / contentAspect;
            return new float[]{0.0f, (viewH - f3) / 2.0f, viewW, f3};
        }
        float f4 = contentAspect * viewH;
        return new float[]{(viewW - f4) / 2.0f, 0.0f, f4, viewH};
    }

    public final Pair normalize(float pointX, float pointY, float offsetX, float offsetY, float drawW, float drawH) {
        if (drawW <= 0.0f || drawH <= 0.0f || !(Math.abs(pointX) <= Float.MAX_VALUE) || !(Math.abs(pointY) <= Float.MAX_VALUE)) {
            return null;
        }
        // With the rectangle {0, 250, 1000, 500}, the point (500, 500) maps to (0.5, 0.5); any
        // point outside the rectangle returns null.
        float f = (pointX - offsetX) / drawW;
        float f2 = (pointY - offsetY) / drawH;
        if (!(Math.abs(f) <= Float.MAX_VALUE) || !(Math.abs(f2) <= Float.MAX_VALUE) || f < 0.0f || f > 1.0f || f2 < 0.0f || f2 > 1.0f) {
            return null;
        }
        return new Pair(Float.valueOf(f), Float.valueOf(f2));
    }

    public final float azimuth(float azimuthRad) {
        if (!(Math.abs(azimuthRad) <= Float.MAX_VALUE)) {
            return 0.0f;
        }
        // The angle is shifted back by π/2. Java's % keeps the dividend's sign, so a negative
        // result is wrapped by adding 2π: an input of 0 gives 3π/2, about 4.712.
        float f = (azimuthRad - 1.5707964f) % TWO_PI;
        return f < 0.0f ? f + TWO_PI : f;
    }

    /**
     * Altitude π/4 with azimuth π/2 gives tiltX 45 and tiltY about 0. At azimuth 0, tiltX is 0 and
     * tiltY is -45. Both results are clamped to -90..90.
     */
    public final float tiltX(float altitudeRad, float azimuthRad) {
        if (!(Math.abs(altitudeRad) <= Float.MAX_VALUE) || !(Math.abs(azimuthRad) <= Float.MAX_VALUE)) {
            return 0.0f;
        }
        return RangesKt.coerceIn(((float) Math.toDegrees(altitudeRad)) * ((float) Math.sin(azimuthRad)), -90.0f, 90.0f);
    }

    public final float tiltY(float altitudeRad, float azimuthRad) {
        if (!(Math.abs(altitudeRad) <= Float.MAX_VALUE) || !(Math.abs(azimuthRad) <= Float.MAX_VALUE)) {
            return 0.0f;
        }
        return RangesKt.coerceIn((-((float) Math.toDegrees(altitudeRad))) * ((float) Math.cos(azimuthRad)), -90.0f, 90.0f);
    }
}
