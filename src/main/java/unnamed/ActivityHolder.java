/*
 * Wraps a single DisplayActivity in a final field set once at construction.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;

public final class ActivityHolder {
    public final DisplayActivity activity;

    public ActivityHolder(DisplayActivity displayActivity) {
        this.activity = displayActivity;
    }
}
