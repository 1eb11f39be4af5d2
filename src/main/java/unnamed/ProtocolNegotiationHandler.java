/*
 * Backs a dynamic proxy for protocol negotiation, answering calls by method name and signature
 * rather than through a fixed interface. It always claims support, records an unsupported signal
 * and hands out the configured protocol list. It also picks a protocol from an offered list or
 * records the one chosen by the other side. selectedProtocol and unsupported are read afterwards,
 * and calls matching none of these cases are invoked reflectively on the handler itself.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProtocolNegotiationHandler implements InvocationHandler {

    /**
     * Local protocol names; the first entry doubles as the fallback choice.
     */
    public final ArrayList protocols;
    public boolean unsupported;
    public String selectedProtocol;

    public ProtocolNegotiationHandler(ArrayList protocols) {
        this.protocols = protocols;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        proxy.getClass();
        method.getClass();
        // Reflection passes null for parameterless methods, and an empty array keeps the length
        // checks below simple.
        if (args == null) {
            args = new Object[0];
        }
        String methodName = method.getName();
        Class<?> returnType = method.getReturnType();
        if (Intrinsics.areEqual(methodName, "supports") && Intrinsics.areEqual(Boolean.TYPE, returnType)) {
            return Boolean.TRUE;
        }

        if (Intrinsics.areEqual(methodName, "unsupported") && Intrinsics.areEqual(Void.TYPE, returnType)) {
            this.unsupported = true;
            return null;
        }

        if (Intrinsics.areEqual(methodName, "protocols") && args.length == 0) {
            return this.protocols;
        }

        // The offered list is scanned in its own order, and the first name also found in protocols
        // wins. For example, offered ["h2","http/1.1"] with protocols ["http/1.1"] selects
        // "http/1.1". A null entry throws NullPointerException.
        if ((Intrinsics.areEqual(methodName, "selectProtocol") || Intrinsics.areEqual(methodName, "select")) && String.class.equals(returnType) && args.length == 1) {
            Object arg = args[0];
            if (arg instanceof List) {
                List<String> protocolNames = (List<String>) arg;
                int size = protocolNames.size() - 1;
                if (size >= 0) {
                    int index = 0;
                    while (true) {
                        Object element = protocolNames.get(index);
                        element.getClass();
                        String protocol = (String) element;
                        if (this.protocols.contains(protocol)) {
                            this.selectedProtocol = protocol;
                            return protocol;
                        }
                        if (index == size) {
                            break;
                        }
                        index++;
                    }
                }
                // No overlap, or an empty offered list, falls back to the first local protocol; an
                // empty protocols list throws IndexOutOfBoundsException here.
                this.selectedProtocol = (String) this.protocols.get(0);
                return this.selectedProtocol;
            }

        }
        if ((Intrinsics.areEqual(methodName, "protocolSelected") || Intrinsics.areEqual(methodName, "selected")) && args.length == 1) {
            Object selected = args[0];
            // The other side's choice is stored as given; a null argument throws
            // NullPointerException.
            selected.getClass();
            this.selectedProtocol = (String) selected;
            return null;
        }
        // Every other call, including a select whose argument isn't a List, is invoked on this
        // handler with a copy of the arguments.
        return method.invoke(this, Arrays.copyOf(args, args.length));
    }
}
