/*
 * Checkbox listener that dims two settings panels and disables everything in them while the box is
 * unchecked. When the box is checked, it restores full opacity and enables them again.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.obvolia.anydisplay.ConnectActivity;

public final class PanelDimmer implements CompoundButton.OnCheckedChangeListener {

    public final SettingsCheckBox checkBox;
    public final LinearLayout firstPanel;
    public final LinearLayout secondPanel;

    public PanelDimmer(SettingsCheckBox checkBox, LinearLayout linearLayout1, LinearLayout linearLayout2, ConnectActivity connectActivity) {
        this.checkBox = checkBox;
        this.firstPanel = linearLayout1;
        this.secondPanel = linearLayout2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        LinearLayout linearLayout;
        LinearLayout linearLayout2;
        float f;
        // The state is read from checkBox itself, not from the compoundButton or z arguments.
        boolean checked = this.checkBox.isChecked();
        if (!checked) {
            f = 0.45f;
        } else {
            f = 1.0f;
        }
        linearLayout = this.firstPanel;
        linearLayout.setAlpha(f);
        linearLayout2 = this.secondPanel;
        // The second panel copies the first panel's alpha, so both end at 0.45 when unchecked and
        // at 1.0 when checked.
        linearLayout2.setAlpha(linearLayout.getAlpha());
        ConnectActivity.setEnabledRecursive(linearLayout, checked);
        ConnectActivity.setEnabledRecursive(linearLayout2, checked);
    }
}
