package unnamed;

import kotlin.Pair;

/**
 * Zoom and pan of the remote picture. current is the laid-out picture at scale 1 (view
 * coordinates), target the part of the view left visible (above the keyboard). The picture is
 * drawn at current's origin moved by (panX, panY) and scaled by scale; commit keeps it covering
 * target where it is larger than target. translationX/translationY and offset are the resulting
 * view translation and vertical pan.
 */
public final class ZoomTransform {
    public static final float MAX_SCALE = 5.0f;
    public float scale;
    public ViewRect current;
    public ViewRect target;
    public float panX;
    public float panY;
    public float translationX;
    public float translationY;
    public float offset;

    /** The picture as drawn: current moved by the pan and scaled. */
    public final ViewRect currentBounds() {
        return new ViewRect(current.left + panX, current.top + panY, current.width * scale, current.height * scale);
    }

    public final boolean isZoomed() {
        return scale > 1.001f;
    }

    /** Sets both rects and re-applies the limits. */
    public final void animateTo(ViewRect current, ViewRect target) {
        this.current = current;
        this.target = target;
        commit();
    }

    /** Keeps the scale in 1..MAX_SCALE and the picture over the visible area. */
    public final void commit() {
        if (!(scale >= 1.0f)) {
            scale = 1.0f;
        } else if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }
        if (current.isEmpty()) {
            panX = 0.0f;
            panY = 0.0f;
        } else {
            panX = clampPan(panX, current.left, current.width * scale, current.width, target.isEmpty() ? current.left : target.left, target.isEmpty() ? current.width : target.width);
            panY = clampPan(panY, current.top, current.height * scale, current.height, target.isEmpty() ? current.top : target.top, target.isEmpty() ? current.height : target.height);
        }
        translationX = panX;
        translationY = panY;
        offset = panY;
    }

    // A picture larger than the visible span may move only as far as it still covers it; a
    // smaller one stays centred where it was laid out.
    private static float clampPan(float pan, float start, float size, float baseSize, float visibleStart, float visibleSize) {
        if (size > visibleSize) {
            float min = visibleStart + visibleSize - size - start;
            float max = visibleStart - start;
            return Math.max(min, Math.min(max, pan));
        }
        return (baseSize - size) / 2.0f;
    }

    public final void panBy(float dx, float dy) {
        panX += dx;
        panY += dy;
        commit();
    }

    /** Scales by factor around the view point (focusX, focusY), which stays in place. */
    public final void zoomBy(float factor, float focusX, float focusY) {
        float old = scale;
        float next = Math.max(1.0f, Math.min(MAX_SCALE, old * factor));
        float left = current.left + panX;
        float top = current.top + panY;
        panX = focusX - (focusX - left) * (next / old) - current.left;
        panY = focusY - (focusY - top) * (next / old) - current.top;
        scale = next;
        commit();
    }

    /** The view point of a picture point given in 0..1. */
    public final Pair mapPoint(float x, float y) {
        ViewRect bounds = currentBounds();
        return new Pair(bounds.left + x * bounds.width, bounds.top + y * bounds.height);
    }

    /** The picture point, in 0..1, under the view point (x, y). */
    public final Pair transform(float x, float y) {
        ViewRect bounds = currentBounds();
        if (bounds.isEmpty()) {
            return new Pair(0.5f, 0.5f);
        }
        return new Pair((x - bounds.left) / bounds.width, (y - bounds.top) / bounds.height);
    }

    /**
     * Pans so that the picture point (x, y) is at least margin inside the visible area. Returns
     * whether the pan changed.
     */
    public final boolean zoomAt(float x, float y, float margin) {
        if (current.isEmpty() || target.isEmpty()) {
            return false;
        }
        Pair point = mapPoint(x, y);
        float px = (Float) point.getFirst();
        float py = (Float) point.getSecond();
        float dx = 0.0f;
        float dy = 0.0f;
        if (px < target.left + margin) {
            dx = target.left + margin - px;
        } else if (px > target.left + target.width - margin) {
            dx = target.left + target.width - margin - px;
        }
        if (py < target.top + margin) {
            dy = target.top + margin - py;
        } else if (py > target.top + target.height - margin) {
            dy = target.top + target.height - margin - py;
        }
        float oldX = panX;
        float oldY = panY;
        panX += dx;
        panY += dy;
        commit();
        return panX != oldX || panY != oldY;
    }
}
