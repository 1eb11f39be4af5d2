/*
 * Maps each MappedKind ordinal to a switch case number: ordinal 2 to 1, 1 to 2 and 3 to 3. The
 * array has one slot per constant, and any slot not assigned stays 0, which matches no case.
 */
package unnamed;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$unnamed$MappedKind;

    static {
        int[] is = new int[MappedKind.values().length];
        try {
            is[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$MappedKind = is;
    }
}
