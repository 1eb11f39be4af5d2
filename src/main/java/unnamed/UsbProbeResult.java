/*
 * Carries ten final fields set once by the constructor and compares, hashes and prints them as a
 * value. All ten fields take part in equals, hashCode and toString, in constructor order.
 * hasModules leaves the decision to LicenseModules: the answer depends on whether the tier and
 * module set resolve to anything.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;

import net.obvolia.anydisplay.protocol.LicenseModules;

public final class UsbProbeResult {
    public final boolean loginAdvertised;
    public final String machineId;
    public final String name;
    /**
     * May be null, since equals and hashCode treat null as a value. Set equality ignores element
     * order.
     */
    public final Set<String> modules;
    public final String platform;
    public final String tier;
    public final boolean supportsDeck;
    public final boolean supportsOrientation;
    public final String accountIdentity;
    public final String accountSubject;

    /**
     * Only name must be non-null: equals and hashCode call its methods directly and throw
     * NullPointerException if it is null.
     */
    public UsbProbeResult(String name, String tier, Set<String> modules, boolean supportsDeck,
            boolean supportsOrientation, String platform, String machineId, boolean loginAdvertised,
            String accountIdentity, String accountSubject) {
        this.name = name;
        this.tier = tier;
        this.modules = modules;
        this.supportsDeck = supportsDeck;
        this.supportsOrientation = supportsOrientation;
        this.platform = platform;
        this.machineId = machineId;
        this.loginAdvertised = loginAdvertised;
        this.accountIdentity = accountIdentity;
        this.accountSubject = accountSubject;
    }

    public final boolean hasModules() {
        // True when resolve gives any non-null result for this tier and module set.
        return LicenseModules.INSTANCE.resolve(this.tier, this.modules) != null;
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance is equal at once. Otherwise the other object must be a UsbProbeResult
        // with every field matching: strings and the set through Objects.equals, booleans by
        // value.
        if (this != other) {
            if (!(other instanceof UsbProbeResult)) {
                return false;
            }
            UsbProbeResult usbProbeResult = (UsbProbeResult) other;
            if (!this.name.equals(usbProbeResult.name) || !Objects.equals(this.tier, usbProbeResult.tier) || !Objects.equals(this.modules, usbProbeResult.modules) || this.supportsDeck != usbProbeResult.supportsDeck || this.supportsOrientation != usbProbeResult.supportsOrientation || !Objects.equals(this.platform, usbProbeResult.platform) || !Objects.equals(this.machineId, usbProbeResult.machineId) || this.loginAdvertised != usbProbeResult.loginAdvertised || !Objects.equals(this.accountIdentity, usbProbeResult.accountIdentity) || !Objects.equals(this.accountSubject, usbProbeResult.accountSubject)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0 and
        // booleans through Boolean.hashCode (1231 for true, 1237 for false), so equal results hash
        // alike. Example: name "a" (hash 97) and a null tier give (97 * 31 + 0) * 31 = 93217
        // before the set is added.
        int iHashCode = this.name.hashCode() * 31;
        String str = this.tier;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        Set<String> set = this.modules;
        int iHashCode3 = (((((iHashCode2 + (set == null ? 0 : set.hashCode())) * 31 + Boolean.hashCode(this.supportsDeck)) * 31 + Boolean.hashCode(this.supportsOrientation)) * 31) + (this.platform == null ? 0 : this.platform.hashCode())) * 31;
        String str2 = this.machineId;
        int iC = ((iHashCode3 + (str2 == null ? 0 : str2.hashCode())) * 31 + Boolean.hashCode(this.loginAdvertised)) * 31;
        String str3 = this.accountIdentity;
        int iHashCode4 = (iC + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.accountSubject;
        return iHashCode4 + (str4 != null ? str4.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Null fields print as "null".
        StringBuilder sb = new StringBuilder("UsbProbeResult(name=").append(this.name).append(", tier=").append(this.tier).append(", modules=");
        sb.append(this.modules);
        sb.append(", supportsDeck=");
        sb.append(this.supportsDeck);
        sb.append(", supportsOrientation=");
        sb.append(this.supportsOrientation);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", machineId=");
        sb.append(this.machineId);
        sb.append(", loginAdvertised=");
        sb.append(this.loginAdvertised);
        sb.append(", accountIdentity=");
        sb.append(this.accountIdentity);
        sb.append(", accountSubject=");
        sb.append(this.accountSubject);
        sb.append(")");
        return sb.toString();
    }
}
