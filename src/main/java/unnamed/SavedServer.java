/*
 * Immutable value of one saved TURN server. It compares and hashes over all four of its fields.
 */
package unnamed;

/**
 * One saved TURN server. Its password is stored apart, under saved_pass_ and saved_iv_ plus id.
 * All four fields must be non-null.
 */
public final class SavedServer {
    public final String id;
    public final String url;
    public final String username;
    public final String name;

    public SavedServer(String id, String url, String username, String name) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SavedServer)) {
            return false;
        }
        SavedServer server = (SavedServer) other;
        // Two entries with the same id but a different url or name are not equal. A null field
        // throws NullPointerException here.
        return id.equals(server.id) && url.equals(server.url) && username.equals(server.username)
                && name.equals(server.name);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with 31 in declaration order, which matches equals, so equal servers
        // get equal hashes.
        return ((id.hashCode() * 31 + url.hashCode()) * 31 + username.hashCode()) * 31 + name.hashCode();
    }

    @Override
    public final String toString() {
        // The text shows the url, username and name; the class has no password field.
        return "SavedServer(id=" + id + ", url=" + url + ", username=" + username + ", name=" + name + ")";
    }
}
