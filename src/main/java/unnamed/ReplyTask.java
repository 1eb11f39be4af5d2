/*
 * Runnable that hands a byte code and a payload to the owner keyboard's activity, which must be a
 * KeyboardHost.
 */
package unnamed;

public final class ReplyTask implements Runnable {
    public final VirtualKeyboard owner;
    public final byte code;
    public final Object payload;

    public ReplyTask(VirtualKeyboard keyboard, int code, Object payload) {
        this.owner = keyboard;
        // Narrowed to a byte, so a code of 200 arrives as -56.
        this.code = (byte) code;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((KeyboardHost) this.owner.activity).dispatch(this.code, this.payload);
    }
}
