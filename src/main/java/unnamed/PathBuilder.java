/*
 * Records a path as line operations plus a separate list of corner and edge records; reset clears
 * both and sets the start state, lineTo appends a line and its edge record after turning if
 * needed, and applyTo replays only the line operations into a Path through the matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class PathBuilder {
    public final ArrayList<ShapePathOperation> segments = new ArrayList<>();
    // Holds both RadialShadowDrawable and LinearGradientStroke entries.
    public final ArrayList arcs = new ArrayList<>();
    public float startX, currentX, currentY, heading, endHeading;

    public PathBuilder() {
        reset(0f, 270f, 0f);
    }

    public void reset(float startX, float initialHeading, float sweep) {
        this.startX = startX;
        currentX = 0f;
        currentY = startX;
        heading = initialHeading;
        // Normalized to [0, 360): start 270 with sweep 180 gives 90.
        endHeading = (initialHeading + sweep) % 360f;
        segments.clear();
        arcs.clear();
    }

    public void turnTo(float angle) {
        if (heading == angle) return;
        // Clockwise turn from heading to angle: 270 to 0 gives (0 - 270 + 360) % 360 = 90; turns
        // over 180 degrees record nothing and keep the heading.
        float sweep = (angle - heading + 360f) % 360f;
        if (sweep > 180f) return;
        ArcDefinition arc = new ArcDefinition(currentX, currentY, currentX, currentY);
        arc.startHeading = heading;
        arc.sweep = sweep;
        arcs.add(new RadialShadowDrawable(arc));
        this.heading = angle;
    }

    public void applyTo(Matrix matrix, Path out) {
        for (ShapePathOperation s : segments) s.applyTo(matrix, out);
    }

    public void lineTo(float x, float y) {
        LinePathOperation line = new LinePathOperation();
        line.pointX = x;
        line.pointY = y;
        segments.add(line);
        LinearGradientStroke strokeArc = new LinearGradientStroke(line, currentX, currentY);
        float next = strokeArc.angle() + 270f;
        float previous = strokeArc.angle() + 270f;
        turnTo(next);
        arcs.add(strokeArc);
        heading = previous;
        currentX = x;
        currentY = y;
    }
}
