/*
 * Delegates to the given context's createConfigurationContext and returns the context it creates
 * for the configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

public abstract class ContextUtils {
    public static Context createConfigContext(ConfigurableContext configurableContext, Configuration configuration) {
        return configurableContext.createConfigurationContext(configuration);
    }
}
