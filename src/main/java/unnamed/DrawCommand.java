/*
 * Abstract drawing step that owns its own Matrix and draws onto a Canvas with a GlowPainter.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class DrawCommand {
	/**
	 * Static, so this one scratch Matrix is shared by every DrawCommand instance.
	 */
	public static final Matrix scratchMatrix = new Matrix();
	public final Matrix matrix = new Matrix();

	public abstract void draw(Matrix matrix, GlowPainter glowPainter, int i, Canvas canvas);
}
