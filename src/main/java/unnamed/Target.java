/*
 * Pairs a host and a port with value equality, so two Targets with equal host strings and equal
 * ports compare equal and hash alike.
 */
package unnamed;

public final class Target {
    public final String host;
    public final int port;

    public Target(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Target) {
                Target target = (Target) obj;
                if (!this.host.equals(target.host) || this.port != target.port) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode of the port is the port itself; for example, a host hash of 10 and port
        // 5 gives 10 * 31 + 5 = 315.
        return Integer.hashCode(this.port) + (this.host.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Target(host=" + this.host + ", port=" + this.port + ")";
    }
}
