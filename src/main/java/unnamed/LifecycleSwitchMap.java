/*
 * Lookup table letting a switch over t20 constants use fixed case numbers 1 to 7, indexed by
 * ordinal.
 */
package unnamed;

public abstract class LifecycleSwitchMap {
    public static final int[] $SwitchMap$unnamed$t20;

    static {
        // Sized by the current constant count; any slot left unfilled stays 0, which matches no
        // case.
        int[] ordinals = new int[t20.values().length];
        try {
            // A constant missing at run time raises NoSuchFieldError, which is ignored, leaving
            // its slot at 0 instead of failing class setup.
            ordinals[t20.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[t20.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$t20 = ordinals;
    }
}
