/*
 * Holds license-session bookkeeping: a licensed session count, the time and version of the last
 * request (either may be null) and a pending-request flag. copy builds a new instance from an
 * existing one, equals and hashCode cover all four fields, and toString prints them under the name
 * State.
 */
package unnamed;

import java.util.Objects;

// Immutable state snapshot.
public final class SessionState {
    public final int licensedSessionCount;
    public final Long lastRequestAtMs;   // nullable
    public final String lastRequestedVersion; // nullable
    public final boolean pendingRequest;

    public SessionState(int licensedSessionCount, Long lastRequestAtMs,
                        String lastRequestedVersion, boolean pendingRequest) {
        this.licensedSessionCount = licensedSessionCount;
        this.lastRequestAtMs = lastRequestAtMs;
        this.lastRequestedVersion = lastRequestedVersion;
        this.pendingRequest = pendingRequest;
    }

    // Mask bit 0x1 keeps the current session count, bit 0x8 keeps the current pending flag;
    // otherwise the new count is used and the pending flag is set.
    public static SessionState copy(SessionState state, int newLicensedSessionCount,
                                    int mask) {
        int licensedSessionCount = (mask & 0x1) != 0
                ? state.licensedSessionCount : newLicensedSessionCount;
        // The request time and version are always carried over; the mask only decides the count
        // and the pending flag. For example, mask 0 with newLicensedSessionCount 5 gives count 5
        // and pendingRequest true, while mask 0x9 gives a state equal to the input.
        Long lastRequestAtMs = state.lastRequestAtMs;
        String lastRequestedVersion = state.lastRequestedVersion;
        boolean pendingRequest = (mask & 0x8) != 0
                ? state.pendingRequest : true;
        return new SessionState(licensedSessionCount, lastRequestAtMs,
                lastRequestedVersion, pendingRequest);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof SessionState)){
            return false;
        }
        SessionState o = (SessionState) obj;
        if (licensedSessionCount != o.licensedSessionCount){
            return false;
        }
        // Objects.equals treats two null request times, or two null versions, as equal.
        if (!Objects.equals(lastRequestAtMs, o.lastRequestAtMs)){
            return false;
        }
        if (!Objects.equals(lastRequestedVersion, o.lastRequestedVersion)){
            return false;
        }
        return pendingRequest == o.pendingRequest;
    }

    @Override
    public final int hashCode() {
        // Each field is added and then multiplied by 31, with a null time or version adding 0, so
        // equal states give equal hashes.
        int i1 = Integer.hashCode(licensedSessionCount) * 31;
        Long l = lastRequestAtMs;
        int hash2 = (i1 + (l == null ? 0 : l.hashCode())) * 31;
        String version = lastRequestedVersion;
        int hash3 = (hash2 + (version != null ? version.hashCode() : 0)) * 31;
        return Boolean.hashCode(pendingRequest) + hash3;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("State(licensedSessionCount=");
        sb.append(licensedSessionCount);
        sb.append(", lastRequestAtMs=");
        sb.append(lastRequestAtMs);
        sb.append(", lastRequestedVersion=");
        sb.append(lastRequestedVersion);
        sb.append(", pendingRequest=");
        sb.append(pendingRequest);
        sb.append(")");
        return sb.toString();
    }
}
