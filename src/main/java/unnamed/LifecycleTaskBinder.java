/*
 * Binds a registry's task to lifecycle events. The constructor subscribes to the lifecycle;
 * ON_START hands the registry to the controller and records a new d90 task, ON_STOP cancels that
 * task, and ON_DESTROY unsubscribes and detaches everything. The enabledTask field is the state
 * shared between the event handler and cancel().
 */
package unnamed;

public final class LifecycleTaskBinder implements y20, af {

    public final c30 lifecycle;
    public final wn registry;
    public d90 enabledTask;
    public final f90 controller;

    public LifecycleTaskBinder(final f90 controller, final c30 lifecycle, wn registry) {
        // getClass() throws NullPointerException for a null registry before any field is assigned.
        registry.getClass();
        this.controller = controller;
        this.lifecycle = lifecycle;
        this.registry = registry;
        lifecycle.a(this);
    }

    @Override
    public final void b(final a30 source, final t20 event) {
        if (event == t20.ON_START) {

            final f90 controller = this.controller;
            controller.getClass();
            final wn registry = this.registry;
            registry.getClass();
            controller.b.addLast(registry);
            d90 task = new d90(controller, registry);
            registry.b.add(task);
            controller.d();
            // refreshes the controller's enabled callbacks when the registry's state changes
            registry.c = new e90(0, controller, f90.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte) 1);
            enabledTask = task;

        } else if (event == t20.ON_STOP) {

            // The reference is kept after stopping, so a later ON_START replaces it and ON_DESTROY
            // cancels it again.
            final d90 enabledTask = this.enabledTask;
            if (enabledTask != null) {
                enabledTask.cancel();
                return;
            }

        } else if (event == t20.ON_DESTROY) {

            cancel();
        }
    }

    @Override
    public final void cancel() {
        lifecycle.f(this);
        final wn registry = this.registry;
        registry.getClass();
        registry.b.remove(this);
        final d90 enabledTask = this.enabledTask;
        if (enabledTask != null) {
            enabledTask.cancel();
        }
        // Clearing the field makes a repeated cancel() skip the task.
        this.enabledTask = null;
    }
}
