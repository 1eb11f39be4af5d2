/*
 * Immutable record of a remote device: id, name, platform, online flag and capability list. Two
 * devices are equal only if all five fields match.
 */
package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class RemoteDevice {
    /**
     * A fixed set of three platform names. Nothing in this class checks platform against it.
     */
    public static final Set SUPPORTED_PLATFORMS = kotlin.collections.SetsKt.setOf("android", "ios", "ipados");
    public final List capabilities;
    public final String deviceId;
    public final String deviceName;
    public final boolean online;
    public final String platform;

    public RemoteDevice(String deviceId, String deviceName, String platform, boolean online, List capabilities) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.platform = platform;
        this.online = online;
        this.capabilities = capabilities;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteDevice)) {
            return false;
        }
        RemoteDevice remoteDevice = (RemoteDevice) other;
        // deviceName and platform must not be null for equals. deviceId and capabilities are
        // compared null-safely here, but hashCode requires them to be non-null.
        return Objects.equals(this.deviceId, remoteDevice.deviceId) && this.deviceName.equals(remoteDevice.deviceName) && this.platform.equals(remoteDevice.platform) && this.online == remoteDevice.online && Objects.equals(this.capabilities, remoteDevice.capabilities);
    }

    @Override
    public final int hashCode() {
        // The fields are folded in order with the multiplier 31: deviceId, deviceName, platform,
        // online, then capabilities.
        return this.capabilities.hashCode() + (((this.deviceId.hashCode() * 31 + this.deviceName.hashCode()) * 31 + this.platform.hashCode()) * 31 + Boolean.hashCode(this.online)) * 31;
    }

    @Override
    public final String toString() {
        // The output labels deviceId as "id" and deviceName as "name".
        StringBuilder builder = new StringBuilder("RemoteDevice(id=").append(this.deviceId).append(", name=").append(this.deviceName).append(", platform=");
        builder.append(this.platform);
        builder.append(", online=");
        builder.append(this.online);
        builder.append(", capabilities=");
        builder.append(this.capabilities);
        builder.append(")");
        return builder.toString();
    }
}
