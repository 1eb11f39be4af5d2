/*
 * Matches a candidate ServerInfo against a fixed one, reporting true when the name or the host is
 * equal. Both kind values use the same test.
 */
package unnamed;

public final class PairEqualsPredicate implements BackAction {
    public final byte kind;
    public final ServerInfo server;

    public PairEqualsPredicate(ServerInfo server, byte kind) {
        this.kind = kind;
        this.server = server;
    }

    @Override
    public final Object matches(Object obj) {
        byte kind = this.kind;
        boolean z = true;
        ServerInfo server = this.server;
        ServerInfo other = (ServerInfo) obj;
        switch (kind) {
            case 0:
                // The argument is cast to ServerInfo, so any other type throws ClassCastException;
                // the answer comes back as a boxed Boolean.
                return !Equality.areEqual(other.name, server.name) && !Equality.areEqual(other.host, server.host) ? false : z;
            default:
                return !Equality.areEqual(other.name, server.name) && !Equality.areEqual(other.host, server.host) ? false : z;
        }
    }
}
