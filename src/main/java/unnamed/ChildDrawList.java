/*
 * Groups draw commands so they are drawn together, in list order, as one command; the glow
 * painter, int argument and canvas are passed unchanged to each child.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class ChildDrawList extends DrawCommand {
    public final ArrayList children;
    public final Matrix matrix;

    public ChildDrawList(ArrayList arrayList, Matrix matrix) {
        super();
        this.children = arrayList;
        this.matrix = matrix;
    }

    @Override
    public void draw(Matrix matrix, GlowPainter glowPainter, int i, Canvas canvas) {
        // Children are drawn with this list's own matrix, not the one passed in.
        ArrayList children = this.children;
        // The size is read once before the loop, so the list must not shrink while it is being
        // drawn.
        int size = children.size();
        for (int index = 0; index < size; index++) {
            ((DrawCommand) children.get(index)).draw(this.matrix, glowPainter, i, canvas);
        }
    }
}
