/*
 * Value object for a route that pairs a Transport with an optional HostInfo selection, an optional
 * Wi-Fi Direct device and an availability flag. The constructor reads a bitmask that decides which
 * optional fields are kept. equals, hashCode and toString cover all four fields.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;

import kotlin.jvm.internal.Intrinsics;

/** A local route: its transport, an optional selection and Wi-Fi Direct device, and whether it is available. */
public final class LocalRoute {
    public final Transport transport;

    public final HostInfo selection;
    public final WifiP2pDevice directDevice;
    public final boolean available;

    /**
     * Bit 2 of i drops selection and bit 4 drops directDevice. Bit 8 alone makes available true.
     * For example, i = 10 (2 | 8) gives a null selection, keeps the device and sets available.
     * With i = 0 both values are kept and available is false.
     */
    public LocalRoute(Transport transport, HostInfo selection, WifiP2pDevice directDevice, int i) {
        HostInfo request = (i & 2) != 0 ? null : selection;
        WifiP2pDevice directDevice2 = (i & 4) != 0 ? null : directDevice;
        boolean available = (i & 8) != 0;
        this.transport = transport;
        this.selection = request;
        this.directDevice = directDevice2;
        this.available = available;
    }

    /**
     * Transport is compared by identity, while selection and directDevice use null-tolerant
     * equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LocalRoute)) return false;
        LocalRoute localRoute = (LocalRoute) obj;
        return this.transport == localRoute.transport && Intrinsics.areEqual(this.selection, localRoute.selection) && Intrinsics.areEqual(this.directDevice, localRoute.directDevice) && this.available == localRoute.available;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier fold in field order, with 0 standing in for a null
        // selection or device. This keeps the hash consistent with equals.
        int hashCode = this.transport.hashCode() * 31;
        HostInfo probeRequest = this.selection;
        int hashCode2 = (hashCode + (probeRequest == null ? 0 : probeRequest.hashCode())) * 31;
        WifiP2pDevice wifiP2pDevice = this.directDevice;
        return Boolean.hashCode(this.available) + ((hashCode2 + (wifiP2pDevice != null ? wifiP2pDevice.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "LocalRoute(transport=" + this.transport + ", selection=" + this.selection + ", directDevice=" + this.directDevice + ", available=" + this.available + ')';
    }
}
