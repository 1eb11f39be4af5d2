/*
 * Holds a shape's four corner objects, four CornerSize values and four edge objects, and reads the
 * corner part from theme styles. fromAttributeSet resolves a base style id and an overlay id.
 * fromStyles stacks both in ContextThemeWrappers and reads families and sizes into a
 * ShapeAppearanceBuilder, using readCornerSize to turn each raw attribute into an absolute or
 * relative size. Edges are not read from styles. toBuilder hands all twelve fields back to a
 * builder, and isRoundRect tests whether the shape reduces to a uniform rounded rectangle.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Shape description: four corner treatments, four corner sizes and four edge treatments.
 */
public final class ShapeAppearanceHolder {

    public ResultUtils topLeftCorner;

    public ResultUtils topRightCorner;

    public ResultUtils bottomRightCorner;

    public ResultUtils bottomLeftCorner;

    public CornerSize bottomLeftEdgeSize;

    public ColorUtils topEdge;

    public ColorUtils rightEdge;

    public ColorUtils bottomEdge;

    public CornerSize bottomRightEdgeSize;

    public ColorUtils leftEdge;

    public CornerSize topEdgeSize;

    public CornerSize topRightEdgeSize;

    // Reads the corner families and sizes from the style, optionally overlaid by a second style.
    public static ShapeAppearanceBuilder fromStyles(Context context, int shapeAppearanceResourceId, int shapeAppearanceOverlayResourceId, AbsoluteCornerSize defaultCornerSize) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, shapeAppearanceResourceId);
        if (shapeAppearanceOverlayResourceId != 0) {
            // The overlay wraps the base theme, so where both define an attribute the overlay's
            // value wins; an overlay id of 0 means no overlay.
            themeWrapper = new ContextThemeWrapper(themeWrapper, shapeAppearanceOverlayResourceId);
        }
        TypedArray a = themeWrapper.obtainStyledAttributes(StyleIds.STYLEABLE_SHAPE_APPEARANCE);
        try {
            // the shared family (index 0) is the default of each corner's own family
            int defaultFamily = a.getInt(0, 0);
            // Family indices are 3 top-left, 4 top-right, 2 bottom-right and 1 bottom-left, each
            // falling back to the shared family, which is itself 0 when unset.
            int topLeftCornerFamily = a.getInt(3, defaultFamily);
            int topRightCornerFamily = a.getInt(4, defaultFamily);
            int bottomRightCornerFamily = a.getInt(2, defaultFamily);
            int bottomLeftCornerFamily = a.getInt(1, defaultFamily);
            // the shared size (index 5) is the default of each corner's own size
            CornerSize defaultCornerSize1 = readCornerSize(a, 5, defaultCornerSize);
            // Sizes at indices 8, 9, 7 and 6 fall back to the shared size, which falls back to the
            // caller's default; index 8 is stored in builder.topEdgeSize and index 9 in
            // builder.topRightEdgeSize.
            CornerSize topRightEdgeSize = readCornerSize(a, 8, defaultCornerSize1);
            CornerSize topLeftEdgeSize = readCornerSize(a, 9, defaultCornerSize1);
            CornerSize bottomRightEdgeSize = readCornerSize(a, 7, defaultCornerSize1);
            CornerSize bottomLeftEdgeSize = readCornerSize(a, 6, defaultCornerSize1);
            ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder();
            builder.topLeftCorner = CompatUtils.createStrategy(topLeftCornerFamily);
            builder.topEdgeSize = topRightEdgeSize;
            builder.topRightCorner = CompatUtils.createStrategy(topRightCornerFamily);
            builder.topRightEdgeSize = topLeftEdgeSize;
            builder.bottomRightCorner = CompatUtils.createStrategy(bottomRightCornerFamily);
            builder.bottomRightEdgeSize = bottomRightEdgeSize;
            builder.bottomLeftCorner = CompatUtils.createStrategy(bottomLeftCornerFamily);
            builder.bottomLeftEdgeSize = bottomLeftEdgeSize;
            return builder;
        } finally {
            // The finally block recycles the array even when a read or createStrategy throws.
            a.recycle();
        }
    }

    /**
     * Resolves the style and overlay ids from the attributes, then reads them via fromStyles.
     */
    public static ShapeAppearanceBuilder fromAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This size of 0 applies to any corner whose size is set neither on its own nor by the
        // shared attribute.
        AbsoluteCornerSize defaultCornerSize = new AbsoluteCornerSize(0.0f);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.STYLEABLE_SHAPE_APPEARANCE_BASE, defStyleAttr, defStyleRes);
        // A missing id reads as 0; fromStyles skips only an overlay of 0 and uses the base id as
        // given.
        int shapeAppearanceResourceId = a.getResourceId(0, 0);
        int shapeAppearanceOverlayResourceId = a.getResourceId(1, 0);
        // Recycled before fromStyles obtains its own TypedArray.
        a.recycle();
        ShapeAppearanceBuilder builder = fromStyles(context, shapeAppearanceResourceId, shapeAppearanceOverlayResourceId, defaultCornerSize);
        return builder;
    }

    // Dimension values become absolute sizes, fractions relative ones; anything else keeps the default.
    public static CornerSize readCornerSize(TypedArray a, int index, CornerSize defaultValue) {
        // peekValue gives the raw typed value, so its type can be checked before any conversion.
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defaultValue;
        }
        // Type 5 is TypedValue.TYPE_DIMENSION and 6 is TYPE_FRACTION; these are the only types
        // that yield a size.
        if (value.type == 5) {
            int dimensionPixelData = value.data;
            // Converts with the display metrics and rounds to whole pixels, e.g. 8dp at density
            // 2.0 gives 16.
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(dimensionPixelData, a.getResources().getDisplayMetrics()));
        }
        if (value.type == 6) {
            // Base values of 1 return the fraction itself, e.g. 50% gives 0.5.
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        }
        return defaultValue;
    }

    public final ShapeAppearanceBuilder toBuilder() {
        // The builder receives the same field objects; none is cloned.
        ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder(0);
        builder.topLeftCorner = this.topLeftCorner;
        builder.topRightCorner = this.topRightCorner;
        builder.bottomRightCorner = this.bottomRightCorner;
        builder.bottomLeftCorner = this.bottomLeftCorner;
        builder.topEdgeSize = this.topEdgeSize;
        builder.topRightEdgeSize = this.topRightEdgeSize;
        builder.bottomRightEdgeSize = this.bottomRightEdgeSize;
        builder.bottomLeftEdgeSize = this.bottomLeftEdgeSize;
        builder.topEdge = this.topEdge;
        builder.rightEdge = this.rightEdge;
        builder.bottomEdge = this.bottomEdge;
        builder.leftEdge = this.leftEdge;
        return builder;
    }

    // True when every edge is a plain ColorUtils, all corner sizes are equal and every corner is a TopLeftCornerShape.
    public final boolean isRoundRect(RectF bounds) {
        // Exact class equality, so a subclass of ColorUtils on any edge makes the result false;
        // leftEdge and topEdgeSize are always dereferenced and must be set.
        boolean flatEdges = this.leftEdge.getClass().equals(ColorUtils.class) && this.rightEdge.getClass().equals(ColorUtils.class) && this.topEdge.getClass().equals(ColorUtils.class) && this.bottomEdge.getClass().equals(ColorUtils.class);
        float cornerSize = this.topEdgeSize.getCornerSize(bounds);
        // Sizes are resolved against the bounds and compared with exact float equality, so an
        // absolute and a relative size that give the same pixels count as equal.
        boolean uniformCorners = this.topRightEdgeSize.getCornerSize(bounds) == cornerSize && this.bottomLeftEdgeSize.getCornerSize(bounds) == cornerSize && this.bottomRightEdgeSize.getCornerSize(bounds) == cornerSize;
        ResultUtils rectCorners = this.topRightCorner;
        // Unlike the edge test, instanceof also accepts subclasses, and a null corner just makes
        // this false.
        boolean rectShaped = rectCorners instanceof TopLeftCornerShape && this.topLeftCorner instanceof TopLeftCornerShape && this.bottomRightCorner instanceof TopLeftCornerShape && this.bottomLeftCorner instanceof TopLeftCornerShape;
        return flatEdges && uniformCorners && rectShaped;
    }
}
