/*
 * Keeps a bottom sheet's top padding and the window's light status bar setting in step with how
 * far the sheet has risen under the status bar. The constructor derives an optional override from
 * the sheet's background color. setWindow records the window's own setting, and each drag or state
 * callback runs applyInsets, which switches between the two values and pads the sheet's top.
 * Status bar changes happen only after setWindow has supplied a window, but padding changes happen
 * either way.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.WeakHashMap;

public final class BottomSheetStatusBarCallback extends BottomSheetCallback {

    public final WindowInsetsCompat2 insets;
    /**
     * Null when no color source is found, in which case applyInsets falls back to the window's
     * recorded setting.
     */
    public final Boolean lightStatusBarOverride;
    public boolean lightStatusBar;
    public Window window;

    public BottomSheetStatusBarCallback(final View view, final WindowInsetsCompat2 insets) {
        this.insets = insets;
        // Color sources are tried in order: the fill color of the behavior's shape state, then the
        // view's background tint, then a color state list taken from the background. Only the
        // default color of the first one found is tested for lightness.
        BottomSheetBehavior bottomSheetBehaviorA = BottomSheetBehavior.A(view);
        MaterialShapeState materialShapeState = bottomSheetBehaviorA.i;
        ColorStateList colorStateList;
        if (materialShapeState != null) {
            colorStateList = materialShapeState.drawableState.fillColor;
        } else {
            WeakHashMap weakHashMap = ViewCompat2.viewMap;
            colorStateList = view.getBackgroundTintList();
        }
        if (colorStateList != null) {
            Integer numValueOf = colorStateList.getDefaultColor();
            this.lightStatusBarOverride = ResultUtils.isColorLight(numValueOf.intValue());
            return;
        }
        ColorStateList colorStateList2 = IoUtilsKt.getColorStateList(view.getBackground());
        if (colorStateList2 != null) {
            Integer numValueOf2 = colorStateList2.getDefaultColor();
            this.lightStatusBarOverride = ResultUtils.isColorLight(numValueOf2.intValue());
            return;
        }
        this.lightStatusBarOverride = null;
    }

    @Override
    public final void onDragStart(final View view) {
        applyInsets(view);
    }

    @Override
    public final void onDragEnd(final View view) {
        applyInsets(view);
    }

    @Override
    public final void onStateChanged(final View view, final int i) {
        applyInsets(view);
    }

    public final void applyInsets(final View view) {
        // The sheet's top lies above the inset's top edge. For example, an inset top of 60 with a
        // view top of 20 gives a top padding of 40.
        if (view.getTop() < this.insets.getTop()) {
            if (this.window != null) {
                Boolean bool = this.lightStatusBarOverride;
                boolean booleanValue = bool == null ? this.lightStatusBar : bool.booleanValue();
                View decorView = this.window.getDecorView();
                DispatchAdapter dispatchAdapter = new DispatchAdapter(decorView);
                // API 35 and up, 30 to 34, and older levels each get their own controller type.
                int i = Build.VERSION.SDK_INT;
                (i >= 35 ? new Api35InsetsController(this.window, dispatchAdapter) : i >= 30 ? new SystemBarsController(this.window, dispatchAdapter) : new BaseInsetsController(this.window, dispatchAdapter)).setLightStatusBars(booleanValue);
            }
            view.setPadding(view.getPaddingLeft(), this.insets.getTop() - view.getTop(), view.getPaddingRight(), view.getPaddingBottom());
            return;
        }
        // When the sheet sits below the inset but not at 0, the window's recorded setting is
        // restored and the top padding cleared. A top of 0 with an inset top above 0 takes the
        // first branch, and with an inset top of 0 nothing changes.
        if (view.getTop() != 0) {
            if (this.window != null) {
                boolean z = this.lightStatusBar;
                View decorView2 = this.window.getDecorView();
                DispatchAdapter dispatchAdapter2 = new DispatchAdapter(decorView2);
                int i2 = Build.VERSION.SDK_INT;
                (i2 >= 35 ? new Api35InsetsController(this.window, dispatchAdapter2) : i2 >= 30 ? new SystemBarsController(this.window, dispatchAdapter2) : new BaseInsetsController(this.window, dispatchAdapter2)).setLightStatusBars(z);
            }
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public final void setWindow(final Window window) {
        // Passing the same window again does nothing, so the recorded setting is not re-read after
        // applyInsets has changed it.
        if (this.window != window) {
            this.window = window;
            if (window != null) {
                View decorView = this.window.getDecorView();
                DispatchAdapter dispatchAdapter = new DispatchAdapter(decorView);
                int i = Build.VERSION.SDK_INT;
                // Captured before any change, so the second branch of applyInsets can restore it.
                this.lightStatusBar = (i >= 35 ? new Api35InsetsController(this.window, dispatchAdapter) : i >= 30 ? new SystemBarsController(this.window, dispatchAdapter) : new BaseInsetsController(this.window, dispatchAdapter)).isLightStatusBars();
            }
        }
    }
}
