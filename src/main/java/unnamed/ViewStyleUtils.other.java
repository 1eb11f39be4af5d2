// Pad-shape hit tests of another version of the app that R8 had merged into ViewStyleUtils (a
// pad's outline point and handle): nothing in this tree calls them and their shape type
// (ShapeSpec) exists nowhere. Moved here unchanged from ViewStyleUtils.java; kept out of the build
// (not-built.txt).
package unnamed;

    // Horizontal position of the point on the shape's outline at the given angle.
    public static float edgePointX(ShapeSpec shape, ViewRect bounds, float angle, float minDistance) {
        float height = bounds.height;
        float left = bounds.left;
        float centerXFraction = shape.centerXFraction;
        float width = bounds.width;
        float centerX = centerXFraction * width + left;
        float distance;
        float direction;
        if (!shape.isSquare()) {
            float sizeFraction = shape.sizeFraction;
            // Non-square shapes are circles of radius min(width, height) * sizeFraction / 2, never
            // less than minDistance. Bounds 400x300 with sizeFraction 0.5 give radius 75.
            distance = Math.max(Math.min(width, height) * sizeFraction / 2.0F, minDistance);
            direction = (float) Math.cos(angle);
        } else {
            distance = Math.max(shape.halfSize(Math.min(width, height)), minDistance * 0.70710677F);
            direction = (float) Math.cos(angle) >= 0.0F ? 1.0F : -1.0F;
        }
        return distance * direction + centerX;
    }

    // Vertical position of the point on the shape's outline at the given angle.
    public static float edgePointY(ShapeSpec shape, ViewRect bounds, float angle, float minDistance) {
        float sizeFraction = shape.sizeFraction;
        float width = bounds.width;
        float top = bounds.top;
        float centerYFraction = shape.centerYFraction;
        float height = bounds.height;
        float centerY = centerYFraction * height + top;
        float distance;
        float direction;
        if (!shape.isSquare()) {
            distance = Math.max(Math.min(width, height) * sizeFraction / 2.0F, minDistance);
            direction = (float) Math.sin(angle);
        } else {
            distance = Math.max(sizeFraction * Math.min(width, height) / 2.0F, minDistance * 0.70710677F);
            direction = (float) Math.sin(angle) >= 0.0F ? 1.0F : -1.0F;
        }
        return distance * direction + centerY;
    }

    // True when the point is close to the handle and not closer to the shape's center while inside it.
    public static final boolean isOnHandle(float x, ViewRect bounds, float minDistance, float y, float touchRadius, float insideSlop, ShapeSpec shape, float angle) {
        float handleDistance = (float) Math.hypot(x - edgePointX(shape, bounds, angle, minDistance), y - edgePointY(shape, bounds, angle, minDistance));
        if (!(handleDistance > touchRadius)) {
            float left = bounds.left;
            double dx = x - (shape.centerXFraction * bounds.width + left);
            float top = bounds.top;
            float centerDistance = (float) Math.hypot(dx, y - (shape.centerYFraction * bounds.height + top));
            if (!isInsideShape(bounds, x, y, insideSlop, shape) || !(centerDistance < handleDistance)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isInsideShape(ViewRect bounds, float x, float y, float slop, ShapeSpec shape) {
        float width = bounds.width;
        float height = bounds.height;
        float min = Math.min(width, height);
        float left = bounds.left;
        float centerXFraction = shape.centerXFraction;
        float sizeFraction = shape.sizeFraction;
        float dx = x - (centerXFraction * bounds.width + left);
        float top = bounds.top;
        float dy = y - (shape.centerYFraction * height + top);
        // slop acts as the smallest half-size or radius, so a very small shape can still be hit.
        if (shape.isSquare() ? Math.abs(dx) <= Math.max(shape.halfSize(min), slop) && Math.abs(dy) <= Math.max(sizeFraction * min / 2.0F, slop)
                : (float) Math.hypot(dx, dy) <= Math.max(sizeFraction * min / 2.0F, slop)) {
            return true;
        }
        return false;
    }

