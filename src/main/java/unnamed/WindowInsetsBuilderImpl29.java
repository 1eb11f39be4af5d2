/*
 * Builds compat insets on top of a framework WindowInsets object. It starts from a copy of the
 * given root insets, or from an empty instance found by reflection. It applies system-window and
 * stable inset changes, and build() wraps the result in WindowInsetsCompat2. Static fields cache
 * each reflective lookup, with flags that also record a failed attempt so it is not repeated.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class WindowInsetsBuilderImpl29 extends WindowInsetsCompatImpl {
    public static Field consumedField = null;
    public static boolean consumedFieldLookedUp = false;
    public static Constructor consumedConstructor = null;
    public static boolean constructorLookedUp = false;
    public WindowInsets insets;
    public EdgeInsets stableInsets;

    public WindowInsetsBuilderImpl29() {
        insets = loadConsumedInsets();
    }

    public WindowInsetsBuilderImpl29(WindowInsetsCompat2 rootWindowInsets) {
        super(rootWindowInsets);
        insets = rootWindowInsets.getWindowInsets();
    }

    /**
     * Tries the static CONSUMED field first and copies it so the shared instance is never handed
     * out. Otherwise it builds one through the Rect constructor with an empty Rect. It returns
     * null if both fail.
     */
    private static WindowInsets loadConsumedInsets() {
        if (!consumedFieldLookedUp) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException e) {
            }
            // Set even when the lookup throws, so a missing field is not searched for again.
            consumedFieldLookedUp = true;
        }
        Field field = consumedField;

        if (field != null) {
            try {
                WindowInsets result = (WindowInsets) field.get(null);
                if (result != null) {
                    return new WindowInsets(result);
                }
            } catch (ReflectiveOperationException ee) {
            }
        }

        if (!constructorLookedUp) {
            try {
                consumedConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException e) {
            }
            constructorLookedUp = true;
        }

        Constructor constructor = consumedConstructor;
        if (constructor != null) {
            try {
                WindowInsets inst =
                        (WindowInsets) constructor.newInstance(new Rect());
                if (inst != null) {
                    return inst;
                }
            } catch (ReflectiveOperationException ee) {
                return null;
            }
        }
        return null;

    }

    @Override
    public WindowInsetsCompat2 build() {
        // Runs before conversion, so whatever it applies is included in the wrapped insets.
        applyInsetTypes();

        // Convert the framework insets into compat insets
        WindowInsetsCompat2 result = WindowInsetsCompat2.obtainWindowInsets(
                insets,
                null
        );

        InsetsImpl impl = result.impl;
        impl.setOverriddenInsets(overriddenInsets);
        impl.setStableInsets(stableInsets);
        impl.setRootWindowInsets(null);
        impl.setBoundingRects(boundingRects);
        impl.setVisibleBoundingRects(visibleBoundingRects);

        return result;
    }

    @Override
    public void setStableInsets(EdgeInsets edgeInsets) {
        // Stable insets are only stored here and passed to the impl in build().
        stableInsets = edgeInsets;
    }

    @Override
    public void setSystemWindowInsets(EdgeInsets edgeInsets) {
        // insets is null when both reflective paths failed, and system window insets are then
        // ignored.
        if (insets != null) {
            this.insets = insets.replaceSystemWindowInsets(
                    edgeInsets.left, edgeInsets.top, edgeInsets.right, edgeInsets.bottom
            );
        }
    }
}
