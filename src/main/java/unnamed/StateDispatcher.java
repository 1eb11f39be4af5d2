/*
 * A dependency node whose type is 2 for a horizontal run and 3 for any other run. dispatchState
 * fixes its value once and then updates every dependency.
 */
package unnamed;

import java.util.ArrayList;

public class StateDispatcher extends DependencyNode {
    public int storedValue;

    public StateDispatcher(WidgetRun runWidget) {
        super(runWidget);
        if (runWidget instanceof HorizontalRun) {
            this.type = 2;
        } else {
            this.type = 3;
        }
    }

    @Override
    public final void dispatchState(int i) {
        // Only the first call takes effect; later calls return before touching value, so the first
        // value stays.
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = i;
        ArrayList dependencies = this.dependencies;
        int size = dependencies.size();
        int index = 0;
        while (index < size) {
            Object o = dependencies.get(index);
            index++;
            Dependency dependency = (Dependency) o;
            dependency.update(dependency);
        }
    }
}
