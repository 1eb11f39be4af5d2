/*
 * Links one toggle to two layout groups. When the toggle is unchecked, both groups drop to 45%
 * opacity and are disabled recursively; when it is checked, both return to full opacity and are
 * enabled.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.obvolia.anydisplay.ConnectActivity;

public final class ViewDimmingListener implements CompoundButton.OnCheckedChangeListener {
    public final CompoundButton toggle;
    public final LinearLayout firstGroup;
    public final LinearLayout secondGroup;

    public ViewDimmingListener(CompoundButton turnCheckBox, LinearLayout linearLayout, LinearLayout linearLayout2, ConnectActivity connectActivity) {
        this.toggle = turnCheckBox;
        this.firstGroup = linearLayout;
        this.secondGroup = linearLayout2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The state is read from the held toggle, not from the callback's arguments.
        boolean checked = this.toggle.isChecked();
        this.firstGroup.setAlpha(checked ? 1.0f : 0.45f);
        // The second group copies the first group's alpha, so both always match.
        this.secondGroup.setAlpha(this.firstGroup.getAlpha());
        ConnectActivity.setEnabledRecursive(this.firstGroup, checked);
        ConnectActivity.setEnabledRecursive(this.secondGroup, checked);
    }
}
