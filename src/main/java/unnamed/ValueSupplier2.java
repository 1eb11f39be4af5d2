/*
 * Boolean supplier over a UdpChannel. Mode 0 reports whether the channel's listener exists and
 * holds a non-null allocation. Any other mode returns the channel's running flag.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier2 implements Function0 {
    public final byte mode;
    public final UdpChannel owner;

    public ValueSupplier2(UdpChannel udpChannel, byte mode) {
        this.mode = mode;
        this.owner = udpChannel;
    }

    @Override
    public final Object invoke() {
        byte b = this.mode;
        UdpChannel udpChannel = this.owner;
        switch (b) {
            case 0:
                TurnClient turnClient = udpChannel.listener;
                return (turnClient != null ? turnClient.allocation : null) != null;
            default:
                return udpChannel.running;
        }
    }
}
