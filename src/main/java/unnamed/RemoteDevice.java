package unnamed;

import java.util.List;
import java.util.Set;

public final class RemoteDevice {
    /**
     * Platform names are stored in lowercase, so any comparison against this set must use exact
     * lowercase strings.
     */
    public static final Set SUPPORTED_PLATFORMS = ActivityUtils.setOf(new String[]{"android", "ios", "ipados"});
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
        // deviceName and platform must not be null, because equals is called on them directly.
        return yz.c(this.deviceId, remoteDevice.deviceId) && this.deviceName.equals(remoteDevice.deviceName) && this.platform.equals(remoteDevice.platform) && this.online == remoteDevice.online && yz.c(this.capabilities, remoteDevice.capabilities);
    }

    @Override
    public final int hashCode() {
        // Uses the same five fields as equals with the 31 multiplier, so equal devices get equal
        // hashes.
        return this.capabilities.hashCode() + HashUtils.hashBoolean(HashUtils.hashString(this.platform, HashUtils.hashString(this.deviceName, this.deviceId.hashCode() * 31, 31), 31), 31, this.online);
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtils.builderOf("RemoteDevice(id=", this.deviceId, ", name=", this.deviceName, ", platform=");
        builder.append(this.platform);
        builder.append(", online=");
        builder.append(this.online);
        builder.append(", capabilities=");
        builder.append(this.capabilities);
        builder.append(")");
        return builder.toString();
    }
}
