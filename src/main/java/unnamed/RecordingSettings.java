/*
 * Immutable recording configuration with data-class style copy, equals, hashCode and toString. The
 * no-argument constructor gives continuous mode and a schedule over days 1 to 5 from "09:00" to
 * "18:00". It also sets capGb to 10, "normal" quality and sensitivity, and both motionOnly and
 * motionNotify to false. copy is the validated way to derive a variant, because the main
 * constructor stores its arguments unchecked.
 */
package unnamed;

import java.util.Objects;

import kotlin.collections.SetsKt;

public final class RecordingSettings {
    public final String mode;
    public final Schedule schedule;
    public final int capGb;
    public final String quality;
    public final boolean motionOnly;
    public final String motionSensitivity;
    public final boolean motionNotify;

    public RecordingSettings() {
        this("continuous",
                new Schedule(SetsKt.setOf(new Integer[]{1, 2, 3, 4, 5}), "09:00", "18:00"),
                10, "normal", false, "normal", false);
    }

    /**
     * Each mask bit keeps the existing field instead of the argument: 1 mode, 2 schedule, 4 capGb,
     * 8 quality, 16 motionOnly, 32 motionSensitivity, 64 motionNotify. For example, mask 123 (all
     * bits but 4) copies everything except capGb, which comes from i.
     */
    public static RecordingSettings copy(RecordingSettings recordingSettings, String str, Schedule schedule, int i, String str2, boolean z, String str3, boolean z2, int i2) {
        String str4 = (i2 & 1) != 0 ? recordingSettings.mode : str;
        Schedule schedule2 = (i2 & 2) != 0 ? recordingSettings.schedule : schedule;
        int i3 = (i2 & 4) != 0 ? recordingSettings.capGb : i;
        String str5 = (i2 & 8) != 0 ? recordingSettings.quality : str2;
        boolean z3 = (i2 & 16) != 0 ? recordingSettings.motionOnly : z;
        String str6 = (i2 & 32) != 0 ? recordingSettings.motionSensitivity : str3;
        boolean z4 = (i2 & 64) != 0 ? recordingSettings.motionNotify : z2;
        // A null source, or a null mode, schedule, quality or sensitivity after masking, throws
        // NullPointerException before anything is built.
        recordingSettings.getClass();
        str4.getClass();
        schedule2.getClass();
        str5.getClass();
        str6.getClass();
        return new RecordingSettings(str4, schedule2, i3, str5, z3, str6, z4);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecordingSettings)) {
            return false;
        }
        RecordingSettings recordingSettings = (RecordingSettings) obj;
        // Compares every field, using null-safe equality for the reference fields.
        if (!Objects.equals(this.mode, recordingSettings.mode)) {
            return false;
        }
        if (!Objects.equals(this.schedule, recordingSettings.schedule)) {
            return false;
        }
        if (this.capGb != recordingSettings.capGb) {
            return false;
        }
        if (!Objects.equals(this.quality, recordingSettings.quality)) {
            return false;
        }
        if (this.motionOnly != recordingSettings.motionOnly) {
            return false;
        }
        if (!Objects.equals(this.motionSensitivity, recordingSettings.motionSensitivity)) {
            return false;
        }
        return this.motionNotify == recordingSettings.motionNotify;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, covering the same fields as
        // equals, so equal settings hash alike.
        int iHashCode = this.mode.hashCode() * 31;
        int i = (this.schedule.hashCode() + iHashCode) * 31;
        int iD = (Integer.hashCode(this.capGb) + i) * 31;
        int iC = ((this.quality.hashCode() + iD) * 31 + Boolean.hashCode(this.motionOnly)) * 31;
        int iD2 = (this.motionSensitivity.hashCode() + iC) * 31;
        return Boolean.hashCode(this.motionNotify) + iD2;
    }

    @Override
    public final String toString() {
        return "RecordingSettings(mode=" + this.mode + ", schedule=" + this.schedule + ", capGb=" + this.capGb
                + ", quality=" + this.quality + ", motionOnly=" + this.motionOnly + ", motionSensitivity="
                + this.motionSensitivity + ", motionNotify=" + this.motionNotify + ")";
    }

    /**
     * Stores the arguments as given, with no null checks.
     */
    public RecordingSettings(String str, Schedule schedule, int i, String str2, boolean z, String str3, boolean z2) {
        this.mode = str;
        this.schedule = schedule;
        this.capGb = i;
        this.quality = str2;
        this.motionOnly = z;
        this.motionSensitivity = str3;
        this.motionNotify = z2;
    }
}
