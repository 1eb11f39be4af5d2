/*
 * Draws debug lines for a Material carousel inside a RecyclerView, using one Paint shared by every
 * line. For each keyline entry, draw sets the stroke width from a dimension resource and the
 * colour from ColorBlend.blend. It then asks the carousel layout manager whether B0() holds. If
 * so, it draws a line along the left edge (x = 0); otherwise it draws one along the top edge (y =
 * 0). The line's length comes from the layout manager's scroll helper mode and the padding of its
 * layout manager.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obvolia.anydisplay.nogms.R;

public final class CarouselDebugDecoration extends CanvasDecoration {
    /**
     * Shared by every line drawn, so each keyline's colour and width are set on it just before its
     * line is drawn.
     */
    public final Paint paint = new Paint();
    /**
     * Read-only list of keyline entries; draw walks it in order and draws one line per entry.
     */
    public final List<KeylineEntry> keylines = Collections.unmodifiableList(new ArrayList<>());

    /**
     * These starting values last only until the first draw, which replaces the stroke width with
     * the resource dimension and the colour with the blended one.
     */
    public CarouselDebugDecoration() {
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void draw(Canvas canvas, RecyclerView recyclerView) {
        float dimension = recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        Paint paint = this.paint;
        paint.setStrokeWidth(dimension);
        for (KeylineEntry keyline : this.keylines) {
            // Throws NullPointerException for a null entry before anything is drawn for it.
            keyline.getClass();
            paint.setColor(ColorBlend.blend(-65281, 0.0f, -16776961));
            int start = 0;
            // Casting the layout manager throws ClassCastException if the RecyclerView is not laid
            // out by a CarouselLayoutManager.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).B0()) {
                CarouselScrollHelper carouselScrollHelper = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                // Mode 0 starts the vertical line at 0; any other mode starts it below the top
                // padding.
                switch (carouselScrollHelper.mode) {
                    case 0:
                        break;
                    default:
                        start = carouselScrollHelper.layoutManager.paddingTop();
                        break;
                }
                float top = start;
                CarouselScrollHelper carouselScrollHelper2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int bottom;
                // Mode 0 runs to the full height; any other mode stops above the bottom padding,
                // so only mode 0 spans the padding.
                switch (carouselScrollHelper2.mode) {
                    case 0:
                        bottom = carouselScrollHelper2.layoutManager.height;
                        break;
                    default:
                        {
                            LayoutManagerBase layoutManager = carouselScrollHelper2.layoutManager;
                            bottom = layoutManager.height - layoutManager.paddingBottom();
                            break;
                        }
                }
                // For example, in a non-zero mode with height 800, paddingTop 16 and paddingBottom
                // 24, the line runs from y = 16 to y = 776 at x = 0.
                canvas.drawLine(0.0f, top, 0.0f, bottom, paint);
            } else {
                CarouselScrollHelper carouselScrollHelper3 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                // For the horizontal line the modes swap roles: mode 0 insets by the left padding,
                // while other modes start at 0.
                switch (carouselScrollHelper3.mode) {
                    case 0:
                        start = carouselScrollHelper3.layoutManager.paddingLeft();
                        break;
                    default:
                        break;
                }
                float left = start;
                CarouselScrollHelper carouselScrollHelper4 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).p;
                int right;
                // Mode 0 stops at width minus right padding, e.g. 1080 - 32 = 1048; other modes
                // run to the full width.
                switch (carouselScrollHelper4.mode) {
                    case 0:
                        {
                            LayoutManagerBase layoutManager2 = carouselScrollHelper4.layoutManager;
                            right = layoutManager2.width - layoutManager2.paddingRight();
                            break;
                        }
                    default:
                        right = carouselScrollHelper4.layoutManager.width;
                        break;
                }
                canvas.drawLine(left, 0.0f, right, 0.0f, paint);
            }
        }
    }
}
