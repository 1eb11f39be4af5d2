/*
 * Sets system bar appearance and visibility for a window. When the window is present, each setter
 * edits the decor view's system UI visibility flags; otherwise it goes through the
 * WindowInsetsController fetched from the window at construction. show and hide always use the
 * controller.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class SystemBarsController extends DelayUtils {
    public final WindowInsetsController insetsController;
    public final DispatchAdapter listener;
    public final Window window;

    public SystemBarsController(Window window, DispatchAdapter listener) {
        insetsController = window.getInsetsController();
        this.listener = listener;
        this.window = window;
    }

    @Override
    public void setLightNavigationBars() {
        if (window != null) {
            View decorView = window.getDecorView();
            // OR-ing the flag adds light navigation bars without touching other visibility bits.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            insetsController.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            );
        }
    }

    @Override
    public void setLightStatusBars(boolean light) {
        if (window != null) {
            if (light) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Turning light status bars off clears just that bit via clearSystemUiFlags.
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (light) {
            // Passing the mask as both value and mask sets only that appearance bit.
            insetsController.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );
        } else {
            WindowInsetsHelper.clearBarsAppearance(insetsController, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    @Override
    public void setImmersiveMode() {
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setTag(356039078, Integer.valueOf(2));
            // Plain IMMERSIVE is cleared before IMMERSIVE_STICKY is set, so only the sticky
            // variant stays on.
            clearSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
            View decorView2 = window.getDecorView();

            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            WindowInsetsHelper.setTransientBarsBehavior(insetsController);
        }
    }

    @Override
    public final void show() {
        ((DispatchAdapter) listener.delegate).focusAndShowKeyboard();
        insetsController.show(0);
    }

    public final void clearSystemUiFlags(int flags) {
        View decorView = window.getDecorView();
        // AND with the complement clears only the given bits, e.g. clearing 0x2000 from 0x2400
        // leaves 0x0400.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~flags));
    }

    @Override
    public final void hide() {
        insetsController.hide(519);
    }

    @Override
    public boolean isLightStatusBars() {
        if (window != null) {
            View decorView = window.getDecorView();
            // Light status bars are read back from the same bit the setter writes.
            return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        } else {
            WindowInsetsHelper.resetBarsAppearance(insetsController);
            return (insetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
        }
    }
}
