/*
 * Serves as menu callback, window-insets listener and menu-item callback for one
 * AppCompatDelegateImpl, with the byte kind chosen at construction deciding how the menu methods
 * behave. In the menu methods, kind 2 forwards submenu events, while any other kind looks up the
 * panel holding the menu and closes it, or passes an open event to the window callback.
 * onApplyWindowInsets ignores kind: it sets the top container's margins from the insets, creates
 * or resizes a status guard view on the decor view, and may zero the top inset before handing the
 * insets on to the view. The delegate's contentInsets, overlayInsets and statusGuard persist
 * across calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

import net.obvolia.anydisplay.nogms.R;

public final class AppCompatCallbacks implements MenuCallback, WindowInsetsListener, MenuItemCallback {
    /**
     * 2 selects the submenu branch of onMenuClosed and onMenuOpened; every other value takes the
     * default branch.
     */
    public final byte kind;
    public final AppCompatDelegateImpl delegate;

    public AppCompatCallbacks(AppCompatDelegateImpl appCompatDelegateImpl, byte b) {
        this.kind = b;
        this.delegate = appCompatDelegateImpl;
    }

    @Override
    public final void onMenuClosed(MenuBuilder menuBuilder, boolean z) {
        PanelState panelState;
        byte i = this.kind;
        AppCompatDelegateImpl appCompatDelegateImpl = this.delegate;
        switch (i) {
            case 2:
                appCompatDelegateImpl.onSubMenuClosed(menuBuilder);
                return;
            default:
                MenuBuilder k = menuBuilder.k();
                // z2 is true when k() returns a menu other than the one that closed; otherwise the
                // search below uses the closed menu itself.
                boolean z2 = k != menuBuilder;
                if (!z2) {
                    k = menuBuilder;
                }
                // Linear search for the first panel whose menu is k; a null or empty panels array,
                // or no match, leaves panelState null and the method does nothing.
                PanelState[] panelStateArr = appCompatDelegateImpl.panels;
                int length = panelStateArr != null ? panelStateArr.length : 0;
                int i2 = 0;
                while (true) {
                    if (i2 < length) {
                        panelState = panelStateArr[i2];
                        if (panelState != null && panelState.menu == k) {
                            break;
                        }
                        i2++;
                    } else {
                        panelState = null;
                        break;
                    }
                }
                if (panelState != null) {
                    // In the differing case the panel is switched to k and then closed with true,
                    // whatever z was; otherwise z is passed through.
                    if (z2) {
                        appCompatDelegateImpl.switchPanelMenu(panelState.featureId, panelState, k);
                        appCompatDelegateImpl.closePanel(panelState, true);
                        return;
                    }
                    appCompatDelegateImpl.closePanel(panelState, z);
                    return;
                }
                return;
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int i;
        int i2;
        int i3;
        View view2;
        AppCompatDelegateImpl appCompatDelegateImpl = this.delegate;
        // top2 keeps the incoming top inset and top3 the one to hand on; the insets are rebuilt at
        // the end only if the two differ.
        int top2 = windowInsetsCompat.getTop();
        Context context = appCompatDelegateImpl.context;
        int top3 = windowInsetsCompat.getTop();
        View topContainer = appCompatDelegateImpl.topContainer;
        // Without a top container using margin layout params, i3 stays 0 and any existing status
        // guard is hidden below.
        if (topContainer == null || !(topContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            i3 = 0;
        } else {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) appCompatDelegateImpl.topContainer.getLayoutParams();
            boolean isShown = appCompatDelegateImpl.topContainer.isShown();
            if (isShown) {
                // Both rectangles are allocated on first use and reused by later calls.
                if (appCompatDelegateImpl.contentInsets == null) {
                    appCompatDelegateImpl.contentInsets = new Rect();
                    appCompatDelegateImpl.overlayInsets = new Rect();
                }
                Rect rect = appCompatDelegateImpl.contentInsets;
                Rect rect2 = appCompatDelegateImpl.overlayInsets;
                rect.set(windowInsetsCompat.getLeft(), windowInsetsCompat.getTop(), windowInsetsCompat.getRight(), windowInsetsCompat.getBottom());
                ViewGroup viewGroup = appCompatDelegateImpl.decorView;
                // The reflected method may adjust rect in place; when it is null or throws, rect
                // keeps the raw insets, so insets of 0, 63, 0, 126 give the container a top margin
                // of 63.
                Method method = FitSystemWindowsHelper.computeFitSystemWindowsMethod;
                if (method != null) {
                    try {
                        method.invoke(viewGroup, rect, rect2);
                    } catch (Exception unused) {
                    }
                }
                int i4 = rect.top;
                int i5 = rect.left;
                int i6 = rect.right;
                ViewGroup viewGroup2 = appCompatDelegateImpl.decorView;
                WeakHashMap weakHashMap = ViewCompat2.tagMap;
                WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(viewGroup2);
                // Side margins for the guard come from the decor view's root insets, or 0 when
                // those are unavailable.
                int left = rootWindowInsets == null ? 0 : rootWindowInsets.getLeft();
                int right = rootWindowInsets == null ? 0 : rootWindowInsets.getRight();
                // i records whether any margin changed, so setLayoutParams runs only on a real
                // change.
                if (marginLayoutParams.topMargin == i4 && marginLayoutParams.leftMargin == i5 && marginLayoutParams.rightMargin == i6) {
                    i = 0;
                } else {
                    i = 1;
                    marginLayoutParams.topMargin = i4;
                    marginLayoutParams.leftMargin = i5;
                    marginLayoutParams.rightMargin = i6;
                }
                // A new guard is created only for a positive top inset when none exists; an
                // existing one is instead resized to the top margin and the root side insets.
                if (i4 <= 0 || appCompatDelegateImpl.statusGuard != null) {
                    view2 = appCompatDelegateImpl.statusGuard;
                    if (view2 != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
                        if (marginLayoutParams2.height != marginLayoutParams.topMargin || marginLayoutParams2.leftMargin != left || marginLayoutParams2.rightMargin != right) {
                            marginLayoutParams2.height = marginLayoutParams.topMargin;
                            marginLayoutParams2.leftMargin = left;
                            marginLayoutParams2.rightMargin = right;
                            appCompatDelegateImpl.statusGuard.setLayoutParams(marginLayoutParams2);
                        }
                    }
                } else {
                    view2 = new View(context);
                    appCompatDelegateImpl.statusGuard = view2;
                    // Created gone (8); its visibility is set from i3 after this block.
                    view2.setVisibility(8);
                    // Full width (-1), as tall as the top margin, gravity 51 (TOP|LEFT).
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                    layoutParams.leftMargin = left;
                    layoutParams.rightMargin = right;
                    appCompatDelegateImpl.decorView.addView(appCompatDelegateImpl.statusGuard, -1, layoutParams);
                }
                View view3 = appCompatDelegateImpl.statusGuard;
                boolean z2 = view3 != null;
                // The colour is chosen only while the guard is not visible, picking the light
                // variant when the window's system UI visibility has bit 8192 set.
                if (z2 && view3.getVisibility() != 0) {
                    View view4 = appCompatDelegateImpl.statusGuard;
                    view4.setBackgroundColor((view4.getWindowSystemUiVisibility() & 8192) != 0 ? context.getColor(R.color.abc_decor_view_status_guard_light) : context.getColor(R.color.abc_decor_view_status_guard));
                }
                // Unless keepStatusGuard is set, a present guard takes the top inset, so top3
                // becomes 0 and the later rebuild passes a top of 0 on.
                if (!appCompatDelegateImpl.keepStatusGuard && z2) {
                    top3 = 0;
                }
                i2 = i;
                i3 = z2 ? 1 : 0;
            } else {
                i3 = 0;
                // With the container hidden, its top margin is reset to 0 and the guard will be
                // hidden.
                if (marginLayoutParams.topMargin != 0) {
                    marginLayoutParams.topMargin = 0;
                    i2 = 1;
                } else {
                    i2 = 0;
                }
            }
            if (i2 != 0) {
                appCompatDelegateImpl.topContainer.setLayoutParams(marginLayoutParams);
            }
        }
        View view5 = appCompatDelegateImpl.statusGuard;
        if (view5 != null) {
            // 8 is gone, 0 is visible.
            view5.setVisibility(i3 == 0 ? 8 : 0);
        }
        // Only the top inset is replaced; left, right and bottom are copied from the input.
        if (top2 != top3) {
            int left2 = windowInsetsCompat.getLeft();
            int right2 = windowInsetsCompat.getRight();
            int bottom = windowInsetsCompat.getBottom();
            int i7 = Build.VERSION.SDK_INT;
            // The builder implementation is chosen by SDK level, newest first.
            WindowInsetsCompatImpl builderImpl = i7 >= 36 ? new VectorPathWrapper(windowInsetsCompat) : i7 >= 35 ? new ConnectedHandler(windowInsetsCompat) : i7 >= 34 ? new WindowInsetsCompatImpl34(windowInsetsCompat) : i7 >= 31 ? new WindowInsetsCompatImpl31(windowInsetsCompat) : i7 >= 30 ? new WindowInsetsCompatImpl30(windowInsetsCompat) : i7 >= 29 ? new WindowInsetsCompatImpl29(windowInsetsCompat) : new WindowInsetsBuilderImpl29(windowInsetsCompat);
            builderImpl.setSystemWindowInsets(EdgeInsets.create(left2, top3, right2, bottom));
            windowInsetsCompat = builderImpl.build();
        }
        WeakHashMap weakHashMap2 = ViewCompat2.tagMap;
        WindowInsets windowInsets = windowInsetsCompat.getWindowInsets();
        if (windowInsets != null) {
            // The view's own handler gets the platform insets; a changed result is wrapped and
            // returned, otherwise the compat object goes back unchanged. When there are no
            // platform insets, nothing is dispatched.
            WindowInsets dispatchWindowInsets = view.onApplyWindowInsets(windowInsets);
            if (!dispatchWindowInsets.equals(windowInsets)) {
                return WindowInsetsCompat.obtainWindowInsets(dispatchWindowInsets, view);
            }
        }
        return windowInsetsCompat;
    }

    @Override
    public final boolean onMenuOpened(MenuBuilder menuBuilder) {
        byte i = this.kind;
        AppCompatDelegateImpl appCompatDelegateImpl = this.delegate;
        switch (i) {
            case 2:
                Window.Callback callback = appCompatDelegateImpl.window.getCallback();
                if (callback != null) {
                    callback.onMenuOpened(108, menuBuilder);
                    return true;
                }
                return true;
            default:
                if (menuBuilder == menuBuilder.k() && appCompatDelegateImpl.shouldDispatchMenu) {
                    Window.Callback callback2 = appCompatDelegateImpl.window.getCallback();
                    if (callback2 != null && !appCompatDelegateImpl.callbackSuppressed) {
                        callback2.onMenuOpened(108, menuBuilder);
                        return true;
                    }
                    return true;
                }
                return true;
        }
    }
}
