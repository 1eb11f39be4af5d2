/*
 * Value holder for a candidate's address, port and type; it equals another only when all three
 * match, and toString prints all three.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IceCandidate2 {
    public final String address;
    public final int port;
    public final String type;

    public IceCandidate2(String address, int port, String type) {
        this.address = address;
        this.port = port;
        this.type = type;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof IceCandidate2 && Intrinsics.areEqual(this.address, ((IceCandidate2) obj).address) && this.port == ((IceCandidate2) obj).port && Intrinsics.areEqual(this.type, ((IceCandidate2) obj).type);
        }
        return true;
    }

    public final int hashCode() {
        // Combines as (address.hashCode() * 31 + port) * 31 + type.hashCode(); unlike equals, it
        // needs non-null address and type.
        return this.type.hashCode() + (Integer.hashCode(this.port) + this.address.hashCode() * 31) * 31;
    }

    public final String toString() {
        return "Candidate(address=" + this.address + ", port=" + this.port + ", type=" + this.type + ")";
    }
}
