package unnamed;

/**
 * Holds a session handle, a profile spec and a count in final fields; it has no behaviour of its
 * own.
 */
public final class SessionBinding {
    public final SessionHandle session;
    public final ProfileSpec profile;
    public final int count;

    public SessionBinding(SessionHandle session, ProfileSpec profile, int count) {
        super();
        this.session = session;
        this.profile = profile;
        this.count = count;
    }
}
