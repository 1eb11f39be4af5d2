package unnamed;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectionOptionAction extends ReflectiveFunction implements BackAction {
    public final byte kind2;

    public ConnectionOptionAction(final int n, final Object o, final Class clazz, final String s, final String s2, final int n2, final byte kind2) {
        super(n, o, clazz, s, s2, n2);
        this.kind2 = kind2;
    }

    /**
     * Kind 0: the receiver is a ConnectActivity, and a Transport is mapped to its label text. Any
     * other kind passes the cancellation cause to a JobNode and returns Unit.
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
                return connectActivity.connectionLabel(transport);
            }
            default: {
                ((JobNode) b).onCancelled((Throwable) o);
                return Unit.INSTANCE;
            }
        }
    }
}
