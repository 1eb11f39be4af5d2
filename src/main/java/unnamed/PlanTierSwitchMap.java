/*
 * Lookup table from Plan ordinal to a switch case number: ordinal 2 maps to 1, 1 to 2, 3 to 3, and
 * all others stay 0. Each store is wrapped in a catch for NoSuchFieldError.
 */
package unnamed;

public abstract class PlanTierSwitchMap {
    public static final int[] $SwitchMap$unnamed$PlanTier;

    static {
        int[] iArr = new int[Plan.values().length];
        try {
            iArr[2] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[3] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$unnamed$PlanTier = iArr;
    }
}
