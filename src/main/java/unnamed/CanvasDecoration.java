/*
 * Base type for decorations that draw onto a RecyclerView's canvas.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CanvasDecoration {
    public abstract void draw(Canvas canvas, RecyclerView recyclerView);
}
