/*
 * A HandlerNode that disposes its Disposable when onError is called and reports isOpen as false.
 */
package unnamed;

public final class DisposeOnErrorObserver extends HandlerNode {
    public final Disposable disposable;

    public DisposeOnErrorObserver(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final void onError(Throwable cause) {
        this.disposable.dispose();
    }
}
