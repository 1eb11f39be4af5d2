/*
 * Value type pairing a generation counter with a PendingMessages snapshot. Two requests are equal when the
 * generations match and the stalePeer values are equal.
 */
package unnamed;

public final class SetupRequest {
    public final long generation;

    /**
     * Must not be null, because equals and hashCode both dereference it.
     */
    public final PendingMessages stalePeer;

    public SetupRequest(long generation, PendingMessages stalePeer) {
        this.generation = generation;
        this.stalePeer = stalePeer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SetupRequest) {
                SetupRequest setupRequest = (SetupRequest) obj;
                // Generations are compared first, so stalePeer.equals runs only when they match.
                if (this.generation == setupRequest.generation) {
                    return this.stalePeer.equals(setupRequest.stalePeer);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode(5) is 5, so generation 5 gives the peer's hash plus 155.
        return this.stalePeer.hashCode() + Long.hashCode(this.generation) * 31;
    }

    @Override
    public final String toString() {
        return "SetupRequest(generation=" + this.generation + ", stalePeer=" + this.stalePeer + ")";
    }
}
