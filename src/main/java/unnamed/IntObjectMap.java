/*
 * Holds int keys and object values in two parallel arrays filled from index 0 up to size. clone
 * gives the copy its own arrays, and toString prints the first size entries in order.
 */
package unnamed;

public final class IntObjectMap implements Cloneable {
   public int size;
   public int[] keys;
   public Object[] values;

   public IntObjectMap() {
      super();
      // rounds 40 bytes up to the next size of the form 2^n - 12
      int exponent = 4;
      int byteSize;
      while (true) {
         byteSize = 40;
         if (exponent >= 32) {
            break;
         }
         // Example: n=4 gives 4, n=5 gives 20 and n=6 gives 52, the first value of at least 40, so
         // capacity is 52 / 4 = 13 slots.
         byteSize = (1 << exponent) - 12;
         if (40 <= byteSize) {
            break;
         }
         exponent++;
      }
      int capacity = byteSize / 4;
      this.keys = new int[capacity];
      this.values = new Object[capacity];
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      IntObjectMap copy;
      Object cloned = super.clone();
      cloned.getClass();
      copy = (IntObjectMap)cloned;
      // Both arrays are cloned, so writes to the copy's slots leave this map unchanged. The value
      // objects themselves are shared.
      copy.keys = (int[])this.keys.clone();
      copy.values = (Object[])this.values.clone();
      return copy;
   }

   @Override
   public final String toString() {
      if (this.size <= 0) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder(this.size * 28);
         builder.append('{');
         int index = 0;

         for(int count = this.size; index < count; ++index) {
            if (index > 0) {
               builder.append(", ");
            }

            int key = this.keys[index];
            builder.append(key);
            builder.append('=');
            Object value = this.values[index];
            // A map stored as its own value prints "(this Map)" instead of recursing.
            if (value != this) {
               builder.append(value);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         String result = builder.toString();
         return result;
      }
   }
}
