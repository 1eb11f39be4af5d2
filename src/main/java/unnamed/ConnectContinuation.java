/*
 * Continuation for the ConnectActivity connect coroutine. It keeps the sockets, the handshake JSON
 * and a label as state carried between suspensions. On resume, invokeSuspend stores the result and
 * calls back into handleConnectRequest with itself.
 */
package unnamed;

import java.net.Socket;

import net.obvolia.anydisplay.ConnectActivity;

import org.json.JSONObject;

public final class ConnectContinuation extends ContinuationWrapper {
    public Socket controlSocket;
    public Socket dataSocket;
    public JSONObject handshakeInfo;
    public Object object;
    public int label;
    public final ConnectActivity activity;

    public ConnectContinuation(ConnectActivity connectActivity, ContinuationWrapper continuationWrapper) {
        super(continuationWrapper);
        this.activity = connectActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.object = obj;
        // Setting the sign bit lets the called method tell a resumption of this continuation from
        // a fresh call that passes it in.
        this.label = (this.label | Integer.MIN_VALUE);
        return activity.handleConnectRequest(null, this);
    }
}
