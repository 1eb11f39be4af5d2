package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The connection chip's signal bars: three bars of rising height, the first [bars] of them in
 * [color] and the rest dimmed. While [statusUnknown] is set all three are drawn as outlines.
 * ConnectionStatsOverlay sets the fields and invalidates.
 */
public final class HealthIndicatorView extends View {
    public int bars;
    public int color;
    public boolean statusUnknown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public HealthIndicatorView(Context context) {
        super(context);
        this.bars = 3;
        this.color = Color.GRAY;
        this.statusUnknown = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float gap = 2.0f * density;
        float barWidth = (width - gap * 2) / 3.0f;
        float radius = barWidth / 3.0f;
        for (int i = 0; i < 3; i++) {
            // Bar heights are 40%, 70% and 100% of the view.
            float barHeight = height * (0.4f + 0.3f * i);
            float left = i * (barWidth + gap);
            rect.set(left, height - barHeight, left + barWidth, height);
            if (statusUnknown) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(color);
                rect.inset(density / 2, density / 2);
            } else {
                paint.setStyle(Paint.Style.FILL);
                // Bars past the count keep the colour at a third of its alpha.
                paint.setColor(i < bars ? color : (color & 0x00FFFFFF) | (0x55 << 24));
            }
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
