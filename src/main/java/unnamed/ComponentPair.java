/*
 * Pairs a ServiceBinding with a ComponentName in two final fields set at construction.
 */
package unnamed;

import android.content.ComponentName;

public final class ComponentPair {
    public final ServiceBinding service;
    public final ComponentName componentName;

    public ComponentPair(ServiceBinding service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
