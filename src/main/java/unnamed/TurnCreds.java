package unnamed;

/**
 * The enabled TURN server with its decrypted password, for the native UDP path's own TURN client.
 */
public final class TurnCreds {
    public final String url;
    public final String username;
    public final String password;

    public TurnCreds(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }
}
