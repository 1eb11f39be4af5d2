package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectionOptionAction extends FunctionReferenceImpl implements Function1 {
    public final byte kind2;

    public ConnectionOptionAction(final int n, final Object o, final Class clazz, final String s, final String s2, final int n2, final byte kind2) {
        super(n, o, clazz, s, s2, n2);
        this.kind2 = kind2;
    }

    /**
     * Kind 0: the receiver is a ConnectActivity, and a transport is mapped to its label text. Any
     * other kind passes the cancellation cause to the receiver, a completion handler, and returns
     * Unit.
     */
    @Override
    public final Object invoke(final Object o) {
        final byte kind2 = this.kind2;
        final Object b = this.receiver;
        switch (kind2) {
            case 0: {
                final Transport transport = (Transport) o;
                // Fails fast on a null transport.
                transport.getClass();
                final ConnectActivity connectActivity = (ConnectActivity) b;
                boolean permissionRequested = ConnectActivity.permissionRequested;
                return connectActivity.transportLabel(transport);
            }
            default: {
                ((Function1<Throwable, Unit>) b).invoke((Throwable) o);
                return Unit.INSTANCE;
            }
        }
    }
}
