/*
 * Effect carrying a small integer code stored as a byte, so 200 reads back as -56; toString uses
 * ObjectFormatter while no result is set.
 */
package unnamed;

public abstract class CodedMessage extends BaseEffect implements CodeHolder {
    public final byte code;

    public CodedMessage(int code, Continuation2 continuation) {
        super(continuation);
        this.code = (byte) code;
    }

    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final String toString() {
        if (this.result != null) {
            return super.toString();
        }
        return ObjectFormatter.format(this);
    }
}
