package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The answer to the TURN Allocate request that CompatUtils.gatherCandidates sends once the server
 * host has been resolved (kind 6, the only kind built). A success response gives the relayed
 * address (XOR-RELAYED-ADDRESS, attribute 22) as the client's allocation and starts its lifetime;
 * any other answer, or none, leaves the client without one. Either way the TURN part of the
 * gathering is finished.
 */
public final class TurnRequestAction implements Function1<AuthResponse, Unit> {
    public final TurnClient client;
    public final String resolvedAddress;
    public final Target server;
    public final byte kind;

    public TurnRequestAction(TurnClient client, String resolvedAddress, Target server, byte kind) {
        this.client = client;
        this.resolvedAddress = resolvedAddress;
        this.server = server;
        this.kind = kind;
    }

    @Override
    public Unit invoke(AuthResponse response) {
        TurnClient turnClient = this.client;
        MappedAddress relayed = null;
        if (response != null && StunCodec.isSuccess(response.type)) {
            byte[] value = (byte[]) response.attrs.get(22);
            if (value != null) {
                relayed = StunCodec.parseAllocation(value);
            }
        }
        if (relayed != null && !turnClient.stopped) {
            turnClient.allocation = relayed;
            turnClient.updateLifetime(response);
            turnClient.logger.invoke("TURN relay " + relayed.address + ":" + relayed.port + " via "
                    + server.host + " (" + resolvedAddress + ":" + server.port + ")");
            // Peers queued before the allocation get their permissions now.
            turnClient.sendPermissions();
        } else {
            int code = response != null ? StunCodec.errorCode(response.attrs) : 0;
            turnClient.logger.invoke(code != 0 ? "TURN allocate failed: " + code : "TURN allocate failed");
        }
        turnClient.finished = true;
        return Unit.INSTANCE;
    }
}
