/*
 * Builds the static services list once, when the class loads: one ExceptionPreHandler is wrapped
 * in ItemList and OnceSequence and collected by CollectionUtils.toList.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ProviderRegistry {
    public static final List services;

    static {
        Iterator itService;
        try {
            itService = Arrays.asList(new ExceptionPreHandler[]{new ExceptionPreHandler()}).iterator();
        } catch (Throwable th) {
            // A failure while creating the iterator becomes a ServiceConfigurationError that keeps
            // the cause.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        ItemList sequence = new ItemList(itService, (byte) 2);
        services = CollectionUtils.toList(new OnceSequence(sequence));
    }
}
