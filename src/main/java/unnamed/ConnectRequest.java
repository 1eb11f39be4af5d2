/*
 * Holds a ConnectActivity together with a one-byte kind that is fixed at construction.
 */
package unnamed;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectRequest {
    public final byte kind;

    public final ConnectActivity activity;

    public ConnectRequest(ConnectActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
