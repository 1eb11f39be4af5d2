/*
 * A corner treatment for a rounded top-left corner. It adds a quarter arc sweeping from 180 to 270
 * degrees, sized by radius times interpolation, plus its shadow operation. The path is left
 * heading 270 degrees at the arc's end point.
 */
package unnamed;

public final class TopLeftCornerShape extends ResultUtils {
    public TopLeftCornerShape() {
        super(0);
    }

    @Override
    public final void applyCornerPath(PathBuilder shapePath, float interpolation, float radius) {
        shapePath.reset(radius * interpolation, 180.0f, 90.0f);
        // Example: radius 8 with interpolation 0.5 gives a diameter of 8, so the arc shrinks
        // toward a square corner as interpolation nears 0.
        float diameter = radius * 2.0f * interpolation;
        ArcOperation arcShapeOperation = new ArcOperation(0.0f, 0.0f, diameter, diameter);
        arcShapeOperation.startAngle = 180.0f;
        arcShapeOperation.sweepAngle = 90.0f;
        shapePath.segments.add(arcShapeOperation);
        RadialShadowDrawable shadowOperation = new RadialShadowDrawable(arcShapeOperation);
        shapePath.turnTo(180.0f);
        shapePath.arcs.add(shadowOperation);
        shapePath.heading = 270.0f;
        // End point of the arc at 270 degrees on the circle inscribed in (0, 0, diameter, diameter).
        float center = (0.0f + diameter) * 0.5f;
        float halfSize = (diameter - 0.0f) / 2.0f;
        // The cosine of 270 degrees is about 0 and the sine is -1. With diameter 8 the end point
        // is about (4, 0), the top of the arc.
        shapePath.currentX = (float) Math.cos(Math.toRadians(270.0)) * halfSize + center;
        shapePath.currentY = halfSize * (float) Math.sin(Math.toRadians(270.0)) + center;
    }
}
