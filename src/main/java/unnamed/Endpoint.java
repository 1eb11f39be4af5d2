/*
 * Value type for a host address, port and relay flag, with equals, hashCode and toString over all
 * three fields.
 */
package unnamed;

public final class Endpoint {

    public final String address;

    public final int port;

    public final boolean viaRelay;

    public Endpoint(String host, int port, boolean connectedViaRelay) {
        this.address = host;
        this.port = port;
        this.viaRelay = connectedViaRelay;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Endpoint) {
                Endpoint endpoint = (Endpoint) other;
                // Two endpoints are equal only when address, port and relay flag all match.
                if (Intrinsics.areEqual(this.address, endpoint.address) && this.port == endpoint.port && this.viaRelay == endpoint.viaRelay) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.address.hashCode();
        // The port is folded into the address hash with a factor of 31. Boolean.hashCode then adds
        // 1231 for true or 1237 for false, so the same host and port differ by relay flag.
        int h = ConstraintTypes.hashStep(this.port, result * 31, 31);
        return Boolean.hashCode(this.viaRelay) + h;
    }

    @Override
    public final String toString() {
        // This yields text such as Endpoint(address=h, port=443, viaRelay=false).
        StringBuilder sb = ConstraintTypes.builderOf("Endpoint(address=", this.address, ", port=", this.port, ", viaRelay=");
        sb.append(this.viaRelay);
        sb.append(")");
        return sb.toString();
    }
}
