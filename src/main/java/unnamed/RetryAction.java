/*
 * Two choices, RETRY and DISMISS, with no fields or behavior.
 */
package unnamed;

public enum RetryAction {
    RETRY,
    DISMISS;

    RetryAction() {
    }
}
