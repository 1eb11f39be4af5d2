/*
 * Keeps four append-only lists of int keys paired with boolean, string, int or float values, each
 * stored in parallel arrays with its own count of used slots. Every add writes the key and value
 * at the current count and grows both arrays together when they are full.
 */
package unnamed;

import java.util.Arrays;

public final class ValueBuffers {
    public int[] boolKeys;
    public boolean[] boolValues;
    public int boolCount;
    public int[] stringKeys;
    public String[] stringValues;
    public int stringCount;
    public int[] intKeys;
    public int[] intValues;
    public int intCount;
    public int[] floatKeys;
    public float[] floatValues;
    public int floatCount;

    /**
     * Full arrays double in size: count 4 with length 4 grows both arrays to 8. The key and value
     * arrays must share the same nonzero length, because only the key length is checked and a zero
     * length stays zero when doubled.
     */
    public final void addFloat(int key, float value) {
        if (this.floatCount >= this.floatKeys.length) {
            this.floatKeys = Arrays.copyOf(this.floatKeys, this.floatKeys.length * 2);
            this.floatValues = Arrays.copyOf(this.floatValues, this.floatValues.length * 2);
        }
        // Keys are not checked for duplicates, so a repeated key adds a second entry.
        this.floatKeys[this.floatCount] = key;
        float[] arr = this.floatValues;
        int index = this.floatCount;
        this.floatCount = index + 1;
        arr[index] = value;
    }

    /**
     * Follows the same growth and append rule as addFloat, applied to int values.
     */
    public final void addInt(int key, int value) {
        if (this.intCount >= this.intKeys.length) {
            this.intKeys = Arrays.copyOf(this.intKeys, this.intKeys.length * 2);
            this.intValues = Arrays.copyOf(this.intValues, this.intValues.length * 2);
        }
        this.intKeys[this.intCount] = key;
        int[] arr = this.intValues;
        int index = this.intCount;
        this.intCount = index + 1;
        arr[index] = value;
    }

    /**
     * Follows the same rule, applied to string values.
     */
    public final void addString(int key, String value) {
        if (this.stringCount >= this.stringKeys.length) {
            this.stringKeys = Arrays.copyOf(this.stringKeys, this.stringKeys.length * 2);
            this.stringValues = Arrays.copyOf(this.stringValues, this.stringValues.length * 2);
        }
        this.stringKeys[this.stringCount] = key;
        String[] arr = this.stringValues;
        int index = this.stringCount;
        this.stringCount = index + 1;
        arr[index] = value;
    }

    public final void addBoolean(int key, boolean value) {
        if (this.boolCount >= this.boolKeys.length) {
            this.boolKeys = Arrays.copyOf(this.boolKeys, this.boolKeys.length * 2);
            this.boolValues = Arrays.copyOf(this.boolValues, this.boolValues.length * 2);
        }
        this.boolKeys[this.boolCount] = key;
        boolean[] arr = this.boolValues;
        int index = this.boolCount;
        this.boolCount = index + 1;
        arr[index] = value;
    }
}
