/*
 * Answers a yes-or-no query about an IceState, chosen by kind.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier3 implements Function0
{

    public ValueSupplier3(IceState iceState, byte kind)
    {
        this.kind = kind;
        this.iceState = iceState;
    }

    @Override
    public final Object invoke()
    {
        // Kind 0 reports whether the TURN client holds an allocation, false when there is no
        // client; every other kind returns iceState.closed.
        switch(kind)
        {
        case 0: // '\0'
            TurnClient turnClient = iceState.turnClient;
            return Boolean.valueOf((turnClient != null ? turnClient.allocation : null) != null);

        default:
            return iceState.closed;
        }
    }

    public final byte kind;
    public final IceState iceState;
}
