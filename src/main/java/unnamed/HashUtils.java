/*
 * Static helpers of three kinds: mapping one-based codes to zero-based values or alignment names,
 * folding a value into a hash by adding and then multiplying, and concatenating strings and ints
 * through a StringBuilder.
 */
package unnamed;

import java.util.Iterator;

public abstract class HashUtils {

    /**
     * Maps the codes 1 through 14 to 0 through 13, so 5 becomes 4. Any other input reaches throw
     * null, which raises a NullPointerException.
     */
    public static byte BS_toZeroBased(int value) {
        switch (value) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            case 7: return 6;
            case 8: return 7;
            case 9: return 8;
            case 10: return 9;
            case 11: return 10;
            case 12: return 11;
            case 13: return 12;
            case 14: return 13;
            default: {
                throw null;
            }
        }
    }

    /**
     * Integer.hashCode(value) is the value itself, so value 5, add 7 and factor 31 give (5 + 7) *
     * 31 = 372. Large products wrap around silently.
     */
    public static int BS_combineIntHash(int value, int add, int factor) {
        return (Integer.hashCode(value) + add) * factor;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, and that number is added and
     * multiplied just as the int variant does.
     */
    public static int BS_combineBoolHash(int add, int factor, boolean flag) {
        return (Boolean.hashCode(flag) + add) * factor;
    }

    public static int BS_combineStringHash(String string, int add, int factor) {
        return (string.hashCode() + add) * factor;
    }

    /**
     * Takes the next element and calls getClass() on it, so a null element throws
     * NullPointerException. The exception it builds is returned, not thrown, and the caller
     * decides whether to throw it.
     */
    public static ClassCastException nextAsClassCastException(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    /**
     * The argument order differs from the output order: the result is string, first, string2,
     * second.
     */
    public static String BS_formatTwoInts(int first, int second, String string, String string2) {
        return new StringBuilder(string).append(first).append(string2).append(second).toString();
    }

    public static String BS_concatIntString(int value, String string) {
        return new StringBuilder(string).append(value).toString();
    }

    public static String BS_concatIntStrings(int value, String string, String string2) {
        return new StringBuilder(string).append(value).append(string2).toString();
    }

    public static String BS_concatTwo(String string, String string2) {
        return new StringBuilder(string).append(string2).toString();
    }

    public static String BS_concatThree(String string, String string2, String string3) {
        return new StringBuilder(string).append(string2).append(string3).toString();
    }

    public static String appendAndBuild(StringBuilder stringBuilder, String string, String string2) {
        stringBuilder.append(string);
        stringBuilder.append(string2);
        return stringBuilder.toString();
    }

    public static StringBuilder BS_builderWithInt(String string, String string2, String string3, int value, String string4) {
        return new StringBuilder(string).append(string2).append(string3).append(value).append(string4);
    }

    public static StringBuilder BS_builderOfFive(String string, String string2, String string3, String string4, String string5) {
        return new StringBuilder(string).append(string2).append(string3).append(string4).append(string5);
    }

    /**
     * Returns quietly when the argument is null and hands every non-null value to
     * ErrorHelper.fail().
     */
    public static void BS_requireNull(Object object) {
        if (object == null) {
            return;
        }
        ErrorHelper.fail();
    }

    public static void BS_appendMixed(StringBuilder stringBuilder, int first, String string, int second, String string2) {
        stringBuilder.append(first);
        stringBuilder.append(string);
        stringBuilder.append(second);
        stringBuilder.append(string2);
    }

    /**
     * Maps the codes 1 through 9 to alignment names. Any other code throws a NullPointerException.
     */
    public static String alignName(int value) {
        switch (value) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: {
                throw null;
            }
        }
    }

    /**
     * Zero is rejected with a NullPointerException. Every other int, negatives included, just has
     * one subtracted.
     */
    public static int BS_ordinalMinusOne(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    public static final int[] BS_ONE_BASED_INDICES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    /**
     * Returns the first count one-based indices, so count 3 gives {1, 2, 3}. A negative count
     * throws NegativeArraySizeException, and a count above 14 makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static int[] BS_copyFirstValues(int count) {
        int[] c = new int[count];
        System.arraycopy(HashUtils.BS_ONE_BASED_INDICES, 0, c, 0, count);
        return c;
    }
}
