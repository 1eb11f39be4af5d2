/*
 * Immutable value for the display panel: privacy flag, mode-switch flag, display list, optional
 * selected display id and audio output triple. equals, hashCode and toString cover all five
 * fields.
 */
package unnamed;

import java.util.List;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayPanelState {
    public final List displays;
    public final Triple audioOutput;
    public final boolean modeSwitchEnabled;
    /**
     * May be null. equals compares it with the null-safe areEqual, and hashCode counts null as 0.
     */
    public final String selectedDisplayId;
    public final boolean privacy;

    public DisplayPanelState(boolean privacy, boolean modeSwitchEnabled, List displays, String selectedDisplayId, Triple audioOutput) {
        this.privacy = privacy;
        this.modeSwitchEnabled = modeSwitchEnabled;
        this.displays = displays;
        this.selectedDisplayId = selectedDisplayId;
        this.audioOutput = audioOutput;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DisplayPanelState)) {
            return false;
        }
        DisplayPanelState displayPanelState = (DisplayPanelState) other;
        // displays is compared null-safely, but audioOutput is compared with its own equals, so it
        // must not be null.
        return this.privacy == displayPanelState.privacy && this.modeSwitchEnabled == displayPanelState.modeSwitchEnabled && Intrinsics.areEqual(this.displays, displayPanelState.displays) && Intrinsics.areEqual(this.selectedDisplayId, displayPanelState.selectedDisplayId) && this.audioOutput.equals(displayPanelState.audioOutput);
    }

    @Override
    public final int hashCode() {
        // The fields are folded in order with the multiplier 31: privacy, modeSwitchEnabled,
        // displays, then selectedDisplayId and audioOutput. displays must not be null here.
        int hash = (this.displays.hashCode() + (Boolean.hashCode(this.privacy) * 31 + Boolean.hashCode(this.modeSwitchEnabled)) * 31) * 31;
        String str = this.selectedDisplayId;
        return this.audioOutput.hashCode() + ((hash + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "State(privacy=" + this.privacy + ", modeSwitchEnabled=" + this.modeSwitchEnabled + ", displays=" + this.displays + ", selectedDisplayId=" + this.selectedDisplayId + ", audioOutput=" + this.audioOutput + ")";
    }
}
