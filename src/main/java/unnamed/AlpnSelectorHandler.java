/*
 * Answers calls made on a dynamic proxy that negotiates an application protocol from a fixed list
 * of offered names. Calls are told apart by method name, return type and argument count. A
 * supports call returns true, and an unsupported call sets a flag. A protocols call hands back the
 * list. A select or selectProtocol call picks a protocol, and a protocolSelected or selected call
 * records one. selectedProtocol holds the latest choice from either path.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlpnSelectorHandler implements InvocationHandler {
    public boolean unsupported;
    public String selectedProtocol;
    public final ArrayList protocols;

    public AlpnSelectorHandler(ArrayList protocols) {
        this.protocols = protocols;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        proxy.getClass();
        method.getClass();
        // A proxy passes null args for methods with no parameters; the empty array keeps the
        // length checks below from failing.
        if (args == null) {
            args = new Object[0];
        }
        String name = method.getName();
        Class<?> returnType = method.getReturnType();
        if (s00.a(name, "supports") && s00.a(Boolean.TYPE, returnType)) {
            return Boolean.TRUE;
        }
        if (s00.a(name, "unsupported") && s00.a(Void.TYPE, returnType)) {
            this.unsupported = true;
            return null;
        }
        if (s00.a(name, "protocols") && args.length == 0) {
            return this.protocols;
        }
        // Walks the argument list in its own order and returns the first entry that is also
        // offered here, so the list's order wins. For a list [h2, http/1.1] with [http/1.1]
        // offered, the result is http/1.1.
        if ((s00.a(name, "selectProtocol") || s00.a(name, "select")) && String.class.equals(returnType) && args.length == 1) {
            Object candidates = args[0];
            if (candidates instanceof List) {
                List list = (List) candidates;
                int lastIndex = list.size() - 1;
                if (lastIndex >= 0) {
                    int i = 0;
                    while (true) {
                        Object item = list.get(i);
                        item.getClass();
                        String protocol = (String) item;
                        if (this.protocols.contains(protocol)) {
                            this.selectedProtocol = protocol;
                            return protocol;
                        }
                        if (i == lastIndex) {
                            break;
                        }
                        i++;
                    }
                }
                // no common protocol: fall back to the first one we offer
                String fallback = (String) this.protocols.get(0);
                this.selectedProtocol = fallback;
                return fallback;
            }
        }
        // Only a protocolSelected or selected call with exactly one argument reaches the store
        // below, overwriting any earlier choice. Any other call is invoked reflectively on this
        // handler with a copy of its arguments.
        if (!s00.a(name, "protocolSelected") && !s00.a(name, "selected") || args.length != 1) {
            return method.invoke(this, Arrays.copyOf(args, args.length));
        }
        Object selected = args[0];
        selected.getClass();
        this.selectedProtocol = (String) selected;
        return null;
    }
}
