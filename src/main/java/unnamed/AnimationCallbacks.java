/*
 * Declares the calls through which Transition items are queued, run, ended, cancelled and cleared.
 */
package unnamed;

public interface AnimationCallbacks {
    void addItem(Transition transition);

    void cancelAll();

    void runPending();

    void endAnimations();

    void clearAll();
}
