/*
 * Mutable holder for a row's view, label, values, animation info and transition.
 */
package unnamed;

import android.view.View;

public final class RowState {
    public View view;
    public String label;
    public ItemInfo values;
    public AnimationInfo windowId;
    public Transition transition;
}
