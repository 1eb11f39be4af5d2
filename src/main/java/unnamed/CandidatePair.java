package unnamed;

/**
 * A UDP destination of the media path: an address and port, and whether packets to it go through
 * our TURN relay. Equal when all three match.
 */
public final class CandidatePair {
    public final String address;
    public final int port;
    public final boolean viaRelay;

    public CandidatePair(String address, int port, boolean viaRelay) {
        this.address = address;
        this.port = port;
        this.viaRelay = viaRelay;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CandidatePair)) {
            return false;
        }
        CandidatePair other = (CandidatePair) obj;
        return this.address.equals(other.address) && this.port == other.port && this.viaRelay == other.viaRelay;
    }

    @Override
    public final int hashCode() {
        return (this.address.hashCode() * 31 + this.port) * 31 + Boolean.hashCode(this.viaRelay);
    }

    @Override
    public final String toString() {
        return "CandidatePair(address=" + this.address + ", port=" + this.port + ", viaRelay=" + this.viaRelay + ")";
    }
}
