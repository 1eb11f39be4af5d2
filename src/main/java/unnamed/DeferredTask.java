/*
 * A Task2 that defers one of three KeyProfileStore updates and picks it by type when run() is
 * called. Type 0 submits a Payload's value tagged PayloadKind.META, and type 1 submits an Integer
 * with no kind. Any other type, including the 2 set by the TaskArgs constructor, puts the TaskArgs
 * value under the key in the store's state and then runs the pending submit's render task. Every
 * branch returns Unit.INSTANCE.
 */
package unnamed;

public final class DeferredTask implements Task2 {
    public final Object task;
    public final KeyProfileStore owner;
    public final String info;
    public final PendingSubmit daemonrunner;
    public final byte type;

    public DeferredTask(Object obj, KeyProfileStore keyprofilestore, String s, PendingSubmit pendingsubmit, byte bt)
    {
        type = bt;
        task = obj;
        owner = keyprofilestore;
        info = s;
        daemonrunner = pendingsubmit;
    }

    public DeferredTask(KeyProfileStore keyprofilestore, String s, TaskArgs taskargs, PendingSubmit pendingsubmit)
    {
        type = 2;
        owner = keyprofilestore;
        info = s;
        task = taskargs;
        daemonrunner = pendingsubmit;
    }

    @Override
    public final Object run()
    {
        byte kind = type;
        Unit result = Unit.INSTANCE;
        PendingSubmit pending = daemonrunner;
        Object value = task;
        String key = info;
        KeyProfileStore store = owner;
        switch(kind)
        {
        case 0:
            KeyProfileStore.submit(store, key, pending, ((Payload) value).value, PayloadKind.META);
            return result;

        case 1:
            KeyProfileStore.submit(store, key, pending, (Integer) value, null);
            return result;

        default:
            // Throws if task is not a TaskArgs. The state is written before render is checked, so
            // an unset render still leaves the new value stored.
            TaskArgs args = (TaskArgs) value;
            store.setState(store.getState().put(key, args.value));
            Object render = pending.render;
            if (render == null) {
                Intrinsics.throwUninitialized("render");
                throw null;
            }
            ((Task2) render).run();
            return result;
        }
    }
}
