/*
 * Runnable that defers one of two actions on an Owner, chosen by the byte code: codes 0, 1, 3 and
 * 4 reset the owner and update it with true, while 2, 5 and every other code drain the owner's
 * executor.
 */
package unnamed;

public final class DeferredAction implements Runnable {
    public final byte action;
    public final Owner owner;

    public DeferredAction(Owner owner, byte action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Reset and update are skipped once the owner is closed, so a run queued before
                // closing does nothing; draining has no such check.
                if (!owner.closed) {
                    owner.reset();
                    owner.update(true);
                }
                break;
            }
            case 1: {
                if (!owner.closed) {
                    owner.reset();
                    owner.update(true);
                }
                break;
            }
            case 3: {
                if (!owner.closed) {
                    owner.reset();
                    owner.update(true);
                }
                break;
            }
            case 2: {
                owner.executor.drain();
                break;
            }
            case 5: {
                owner.executor.drain();
                break;
            }
            case 4: {
                if (!owner.closed) {
                    owner.reset();
                    owner.update(true);
                }
                break;
            }
            default: {
                owner.executor.drain();
            }
        }
    }
}
