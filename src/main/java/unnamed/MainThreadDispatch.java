/*
 * Each run posts one DisplayTask to target.handler and returns Unit without waiting: action 0
 * posts task kind 3, action 1 kind 2, and any other action kind 5.
 */
package unnamed;

// Posts a DisplayTask variant, chosen by action, to the session's handler.
public final class MainThreadDispatch implements ActionTask {
    public final byte action;
    public final DisplaySession target;

    public MainThreadDispatch(DisplaySession target, byte action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public Object run() {
        byte action = this.action;
        var unit = Unit.INSTANCE;
        var receiver = target;
        switch (action) {
            case 0 -> {
                // The task runs later on the handler's thread, not inside run.
                receiver.handler.post(new DisplayTask(receiver, (byte) 3));
            }
            case 1 -> {
                receiver.handler.post(new DisplayTask(receiver, (byte) 2));
            }
            default -> {
                receiver.handler.post(new DisplayTask(receiver, (byte) 5));
            }
        }
        return unit;
    }
}
