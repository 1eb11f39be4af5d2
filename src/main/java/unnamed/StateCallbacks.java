/*
 * Callback set with one method each for show, hide and dismiss events.
 */
package unnamed;

public interface StateCallbacks {
    void onShow();

    void onHide();

    void onDismiss();
}
