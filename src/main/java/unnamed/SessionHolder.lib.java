// A renamed copy of kotlinx.coroutines' InactiveNodeList (an Incomplete job state: isActive false,
// its node list); nothing builds it. Kept out of the build (not-built.txt).
package unnamed;

public final class SessionHolder implements SessionSource {
    public final g80 session;

    public SessionHolder(g80 session) {
        this.session = session;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final g80 getSession() {
        return this.session;
    }
}
