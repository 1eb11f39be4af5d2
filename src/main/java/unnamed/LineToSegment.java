/*
 * Adds a line in the segment's local coordinates. It undoes the matrix on the path, appends the
 * point, then reapplies the matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LineToSegment extends PathSegment {

    public float x;
    public float y;

    @Override
    public final void appendLineTo(Matrix matrix, Path path) {
        Matrix inverse = this.inverseMatrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.x, this.y);
        path.transform(matrix);
    }
}
