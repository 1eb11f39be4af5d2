/*
 * Builds lookup tables once, when the class loads, that turn an enum constant's ordinal into a
 * case number starting at 1, for Stage, Mode, Variant, Level, Status, Style, Category and Scheme.
 * Each table is sized from its enum's values() count and filled at fixed ordinal positions. Each
 * store sits in its own try, so one failing store leaves the rest in place. Only the Stage table
 * is kept in a field; the others are local arrays built inside the initializer.
 */
package unnamed;

// Case indexes for switches over these enums, looked up by ordinal.
public abstract class EnumSwitchMaps {
    /**
     * Indexed by Stage ordinal: ordinals 0 to 4 give cases 1 to 5, so a constant at ordinal 3
     * yields case 4. A slot that is never assigned keeps Java's default of 0.
     */
    public static final int[] stageMap;

    static {
        // Stage must have at least five constants, because the stores below go up to index 4. An
        // out-of-range index throws ArrayIndexOutOfBoundsException, which the NoSuchFieldError
        // catches do not handle.
        int[] stageOrdinals = new int[Stage.values().length];
        try {
            stageOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageOrdinals[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageOrdinals[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        // Assigned only after all five slots are written.
        stageMap = stageOrdinals;
        int[] modeOrdinals = new int[Mode.values().length];
        try {
            modeOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        int[] variantOrdinals = new int[Variant.values().length];
        try {
            variantOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            variantOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            variantOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        int[] levelOrdinals = new int[Level.values().length];
        try {
            levelOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            levelOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            levelOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        int[] statusOrdinals = new int[Status.values().length];
        try {
            statusOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            statusOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            statusOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            statusOrdinals[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            statusOrdinals[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        int[] styleOrdinals = new int[Style.values().length];
        try {
            styleOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            styleOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            styleOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        int[] categoryOrdinals = new int[Category.values().length];
        try {
            categoryOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            categoryOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            categoryOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            categoryOrdinals[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Scheme is the one table not numbered in declaration order: ordinal 0 gives case 1,
        // ordinal 2 gives case 2, ordinal 1 gives case 3 and ordinal 3 gives case 4.
        int[] schemeOrdinals = new int[Scheme.values().length];
        try {
            schemeOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            schemeOrdinals[2] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            schemeOrdinals[1] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            schemeOrdinals[3] = 4;
        } catch (NoSuchFieldError ignored) {}
    }
}
