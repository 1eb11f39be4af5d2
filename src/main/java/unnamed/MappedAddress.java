/*
 * Holds an immutable address and port pair with value-based equality, hashing and a readable
 * string form.
 */
package unnamed;

public final class MappedAddress {
    public final String address;
    public final int port;

    public MappedAddress(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MappedAddress)) {
            return false;
        }
        MappedAddress other = (MappedAddress) obj;
        // address is dereferenced here and in hashCode, so it must be non-null.
        return this.address.equals(other.address) && this.port == other.port;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the address hash, plus the port hash.
        return Integer.hashCode(this.port) + (this.address.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Mapped(address=" + this.address + ", port=" + this.port + ")";
    }
}
