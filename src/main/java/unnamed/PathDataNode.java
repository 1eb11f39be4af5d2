/*
 * Holds one path command letter with its numeric parameters, and converts an SVG-style elliptical
 * arc into cubic Bezier curves appended to an android.graphics.Path. The arc routine maps both
 * endpoints into a rotated unit-circle space, finds the circle centre there, measures the start
 * angle and signed sweep, then maps back and emits one cubic per eighth of a turn or less.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

public final class PathDataNode {
    public char type;
    public final float[] params;

    public PathDataNode(PathDataNode other) {
        this.type = other.type;
        float[] otherParams = other.params;
        this.params = ObjectUtils.copyOf(otherParams, otherParams.length);
    }

    // Approximates an elliptical arc from (startX, startY) to (endX, endY) with cubic Bezier segments.
    public static void arcToCubics(Path path, float startX, float startY, float endX, float endY, float radiusX, float radiusY, float rotationDegrees, boolean largeArc, boolean sweep) {
        double radians = Math.toRadians(rotationDegrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double currentX = startX;
        double currentY = startY;
        double rx = radiusX;
        // Rotating by minus rotationDegrees and dividing by the radii turns the ellipse into a
        // unit circle; the primed coordinates live in that space.
        double startPrimeX = (currentY * sin + currentX * cos) / rx;
        double ry = radiusY;
        double startPrimeY = (currentY * cos + -startX * sin) / ry;
        double endYValue = endY;
        double endPrimeX = (endYValue * sin + endX * cos) / rx;
        double endPrimeY = (endYValue * cos + -endX * sin) / ry;
        double deltaX = startPrimeX - endPrimeX;
        double deltaY = startPrimeY - endPrimeY;
        double midX = (startPrimeX + endPrimeX) / 2.0d;
        double midY = (startPrimeY + endPrimeY) / 2.0d;
        double distanceSquared = deltaY * deltaY + deltaX * deltaX;
        if (distanceSquared == 0.0d) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // For a unit circle, the centre sits on the perpendicular bisector, offset from the
        // midpoint by root times the chord vector, a distance of sqrt(1 − d²/4). A negative
        // discriminant means the chord is longer than the diameter 2.
        double discriminant = 1.0d / distanceSquared - 0.25d;
        if (discriminant < 0.0d) {
            Log.w("PathParser", "Points are too far apart " + distanceSquared);
            // Example: a unit-space chord of 2.5 (d² = 6.25) gives a scale of about 1.25. Both
            // radii are enlarged by that factor, so the recursive call sees a chord just under 2
            // and takes the normal path.
            float scale = (float) (Math.sqrt(distanceSquared) / 1.99999d);
            arcToCubics(path, startX, startY, endX, endY, radiusX * scale, scale * radiusY, rotationDegrees, largeArc, sweep);
            return;
        }
        double root = Math.sqrt(discriminant);
        double scaledDeltaX = root * deltaX;
        double scaledDeltaY = root * deltaY;
        double centerX;
        double centerY;
        // Two centres fit the chord, and the flags pick one of them; the side flips when largeArc
        // and sweep differ.
        if (largeArc == sweep) {
            centerX = midX - scaledDeltaY;
            centerY = midY + scaledDeltaX;
        } else {
            centerX = midX + scaledDeltaY;
            centerY = midY - scaledDeltaX;
        }
        double startAngle = Math.atan2(startPrimeY - centerY, startPrimeX - centerX);
        double sweepAngle = Math.atan2(endPrimeY - centerY, endPrimeX - centerX) - startAngle;
        // Forces the sweep direction to match the sweep flag. For example, a raw −π/2 with sweep
        // true becomes 3π/2.
        if (sweep != (sweepAngle >= 0.0d)) {
            if (sweepAngle > 0.0d) {
                sweepAngle -= 6.283185307179586d;
            } else {
                sweepAngle += 6.283185307179586d;
            }
        }
        double scaledCenterX = centerX * rx;
        double scaledCenterY = centerY * ry;
        double arcCenterX = scaledCenterX * cos - scaledCenterY * sin;
        double arcCenterY = scaledCenterY * cos + scaledCenterX * sin;
        // The segment count is the sweep in eighths of a turn, rounded up. A sweep of π/2 gives 2
        // segments and 0.1 rad gives 1; a zero sweep gives 0, so nothing is drawn.
        int segments = (int) Math.ceil(Math.abs(sweepAngle * 4.0d / 3.141592653589793d));
        double cosTheta = Math.cos(radians);
        double sinTheta = Math.sin(radians);
        double cosStart = Math.cos(startAngle);
        double sinStart = Math.sin(startAngle);
        double negativeRx = -rx;
        double negativeRxCos = negativeRx * cosTheta;
        double rySin = ry * sinTheta;
        // derivativeX and derivativeY are the ellipse tangent at the current angle in path space;
        // they set the first control point of the next cubic.
        double derivativeX = negativeRxCos * sinStart - rySin * cosStart;
        double negativeRxSin = negativeRx * sinTheta;
        double ryCos = ry * cosTheta;
        double anglePerSegment = sweepAngle / segments;
        double derivativeY = cosStart * ryCos + sinStart * negativeRxSin;
        int segment = 0;
        while (segment < segments) {
            double nextAngle = startAngle + anglePerSegment;
            double sinNext = Math.sin(nextAngle);
            double cosNext = Math.cos(nextAngle);
            double nextX = rx * cosTheta * cosNext + arcCenterX - rySin * sinNext;
            double nextY = ryCos * sinNext + (rx * sinTheta * cosNext + arcCenterY);
            double nextDerivativeX = negativeRxCos * sinNext - rySin * cosNext;
            double nextDerivativeY = cosNext * ryCos + sinNext * negativeRxSin;
            double angleDelta = nextAngle - startAngle;
            double tan = Math.tan(angleDelta / 2.0d);
            double sinDelta = Math.sin(angleDelta);
            // Control-point distance along the tangent: for Δ = π/4, tan(π/8)² ≈ 0.1716 gives
            // sqrt(4.515) ≈ 2.125, and (2.125 − 1) · 0.7071 / 3 ≈ 0.265.
            double alpha = (Math.sqrt(tan * 3.0d * tan + 4.0d) - 1.0d) * sinDelta / 3.0d;
            path.rLineTo(0.0f, 0.0f);
            path.cubicTo((float) (derivativeX * alpha + currentX), (float) (derivativeY * alpha + currentY), (float) (nextX - alpha * nextDerivativeX), (float) (nextY - alpha * nextDerivativeY), (float) nextX, (float) nextY);
            segment++;
            // Each segment's end point and tangent become the next segment's start, so consecutive
            // cubics share endpoints and tangent directions.
            currentY = nextY;
            startAngle = nextAngle;
            derivativeY = nextDerivativeY;
            currentX = nextX;
            derivativeX = nextDerivativeX;
        }
    }

    public PathDataNode(char type, float[] params) {
        this.type = type;
        this.params = params;
    }
}
