package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The talkback microphone level of the camera view: a rounded bar filled to progress (0 to 1).
 * Writers set progress and call invalidate().
 */
public final class LevelView extends View {
    public float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LevelView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2.0f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0x40FFFFFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.right = getWidth() * progress;
        paint.setColor(0xFF4CD964);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
