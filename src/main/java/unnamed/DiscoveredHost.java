package unnamed;

/**
 * A desktop shown in the external list of RemoteConnectionsAdapter (its one-argument
 * constructor): display name, platform for the icon, and where it answers - a full address when
 * known, else host and port (port 0 or less: reached through the relay only).
 */
public final class DiscoveredHost {
    public final String name;
    public final String platform;
    public final String address;
    public final String host;
    public final int port;

    public DiscoveredHost(String name, String platform, String address, String host, int port) {
        this.name = name;
        this.platform = platform;
        this.address = address;
        this.host = host;
        this.port = port;
    }
}
