/*
 * Pairs a ConnectMode with a display-mode string, with value equality. Menus compare by reference
 * and display modes by Intrinsics.areEqual. hashCode combines them as menu hash times 31 plus the
 * display-mode hash.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class MenuTarget {

    public final ConnectMode menu;
    public final String displayMode;

    public MenuTarget(ConnectMode menu, String displayMode) {
        super();
        this.menu = menu;
        this.displayMode = displayMode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof MenuTarget) {
                MenuTarget target = (MenuTarget) other;
                if (this.menu == target.menu && Intrinsics.areEqual(this.displayMode, target.displayMode)) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final String toString() {
        return "MenuTarget(menu=" + this.menu + ", displayMode=" + this.displayMode + ")";
    }

    @Override
    public final int hashCode() {
        // Both fields are dereferenced, so hashCode needs a non-null menu and displayMode, while
        // equals tolerates a null displayMode.
        int menuHash = this.menu.hashCode() * 31;
        return this.displayMode.hashCode() + menuHash;
    }
}
