/*
 * Builds a rounded corner as a 90-degree arc starting at 180 degrees, inside a square of side
 * 2*f2*f anchored at the origin. It resets the path with f2*f, adds the arc and a matching shadow
 * operation, and records the arc's end point as the path end.
 */
package unnamed;

public final class SemicircleShape extends DisplayUtils {
    @Override
    public final void buildCornerPath(PathBuilder path, float f, float f2) {
        path.reset(f2 * f, 180.0f, 90.0f);
        float f3 = f2 * 2.0f * f;
        ArcOperation arc = new ArcOperation(0.0f, 0.0f, f3, f3);
        arc.startAngle = 180.0f;
        arc.sweepAngle = 90.0f;
        path.operations.add(arc);
        ArcShadowOperation shadow = new ArcShadowOperation(arc);
        path.turnTo(180.0f);
        path.shadowOperations.add(shadow);
        path.endShadowAngle = 270.0f;
        // End point of the arc: center of its bounds plus the radius at 270 degrees
        float center = (0.0f + f3) * 0.5f;
        float radius = (f3 - 0.0f) / 2.0f;
        // cos 270° is 0 and sin 270° is -1, so the end is (r, 0) with r = f2*f. For example, f3 =
        // 10 gives center 5, radius 5 and an end of (5, 0).
        path.endX = (float) Math.cos(Math.toRadians(270.0d)) * radius + center;
        path.endY = radius * (float) Math.sin(Math.toRadians(270.0d)) + center;
    }

    public SemicircleShape() {
        super(0);
    }
}
