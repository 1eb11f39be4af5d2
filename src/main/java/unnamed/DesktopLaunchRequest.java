/*
 * Value holder compared by all three fields, where tier may be null but machineId and mode must
 * not be, since equals and hashCode call methods on them.
 */
package unnamed;

import java.util.Objects;

// A launch request from the desktop: target machine, optional tier and mode.
public final class DesktopLaunchRequest {
    public final String machineId;
    public final String tier;
    public final String mode;

    public DesktopLaunchRequest(String machineId, String tier, String mode) {
        this.machineId = machineId;
        this.tier = tier;
        this.mode = mode;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Any object that is not a DesktopLaunchRequest, including null, is unequal.
        if (!(o instanceof DesktopLaunchRequest that)) return false;
        return machineId.equals(that.machineId) && Objects.equals(tier, that.tier) && mode.equals(that.mode);
    }

    @Override public int hashCode() {
        var result = machineId.hashCode();
        // A null tier hashes as 0, consistent with Objects.equals treating two nulls as equal.
        result = 31 * result + (tier != null ? tier.hashCode() : 0);
        result = 31 * result + mode.hashCode();
        return result;
    }

    @Override public String toString() {
        return "DesktopLaunchRequest(machineId=" + machineId + ", tier=" + tier
                + ", mode=" + mode + ")";
    }
}
