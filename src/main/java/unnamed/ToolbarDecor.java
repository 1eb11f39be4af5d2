/*
 * Applies display option bits to a Toolbar. setDisplayOptions compares the new bits with the old
 * ones and updates only the parts whose bits changed. It calls the navigation-description and logo
 * helpers, which read the stored displayOptions and therefore run after it is saved.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarDecor implements ToolbarHost {
    public View customView;
    public int displayOptions;
    public Drawable logo;
    public MenuPresenter menu;
    public boolean menuPrepared;
    public Drawable navigationIcon;
    public Drawable defaultLogo;
    public Drawable defaultNavigationIcon;
    public CharSequence navigationDescription;
    public int navigationDescriptionRes;
    public CharSequence subtitle;
    public CharSequence title;
    public boolean titleSet;
    public Window.Callback windowCallback;
    public Toolbar toolbar;

    public final void setDisplayOptions(int options) {
        Toolbar t = this.toolbar;
        int old = this.displayOptions;
        // XOR marks the changed bits. Old 6 and new 12 give 10, so the logo (mask 3) and the title
        // (bit 8) are refreshed while navigation (bit 4) is left alone.
        int diff = old ^ options;
        this.displayOptions = options;
        if (diff == 0) {
            return;
        }
        // When bit 4 is on, the navigation icon is shown, falling back to defaultNavigationIcon.
        // When it is off, the icon is cleared.
        if ((diff & 4) != 0) {
            if ((options & 4) != 0) {
                updateNavigationDescription();
            }
            if ((this.displayOptions & 4) != 0) {
                if (this.navigationIcon != null) {
                    t.setNavigationIcon(this.navigationIcon);
                } else {
                    t.setNavigationIcon(this.defaultNavigationIcon);
                }
            } else {
                t.setNavigationIcon(null);
            }
        }
        if ((diff & 3) != 0) {
            updateLogo();
        }
        if ((diff & 8) != 0) {
            if ((options & 8) != 0) {
                t.setTitle(this.title);
                t.setSubtitle(this.subtitle);
            } else {
                t.setTitle(null);
                t.setSubtitle(null);
            }
        }
        // Bit 16 adds or removes customView. Without a custom view, a change of this bit is
        // ignored.
        if ((diff & 16) == 0 || this.customView == null) {
            return;
        }
        if ((options & 16) != 0) {
            t.addView(this.customView);
        } else {
            t.removeView(this.customView);
        }
    }

    public final void updateNavigationDescription() {
        if ((this.displayOptions & 4) == 0) {
            return;
        }
        // An empty or null description falls back to the resource id.
        if (TextUtils.isEmpty(this.navigationDescription)) {
            this.toolbar.setNavigationContentDescription(this.navigationDescriptionRes);
        } else {
            this.toolbar.setNavigationContentDescription(this.navigationDescription);
        }
    }

    public final void updateLogo() {
        Drawable d = null;
        // Bit 2 enables a logo, and bit 1 then prefers logo over defaultLogo. Otherwise
        // defaultLogo alone is used. With bit 2 off, the logo is cleared.
        if ((this.displayOptions & 2) != 0) {
            if ((this.displayOptions & 1) != 0) {
                d = this.logo != null ? this.logo : this.defaultLogo;
            } else {
                d = this.defaultLogo;
            }
        }
        this.toolbar.setLogo(d);
    }
}
