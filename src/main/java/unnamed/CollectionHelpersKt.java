/*
 * Static list helpers: build an ArrayList or a List from varargs, give a list's last index, and
 * throw the index-overflow ArithmeticException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CollectionHelpersKt extends Collections2 {

    public static ArrayList arrayListOf(Object... elements) {

        Object[] data = elements;
        // With no arguments the result is a new empty list; otherwise ArrayList's constructor
        // copies from a collection view of the array.
        if (data.length == 0) {
            return new ArrayList<>();
        }

        ArrayAsCollection wrapper = new ArrayAsCollection(data, true);

        return new ArrayList<>(wrapper);
    }
    public static List listOf(Object... elements) {

        if (elements.length > 0) {
            List varargs = Arrays.asList(elements);

            return varargs;
        }

        return EmptyList.INSTANCE;
    }
    public static int lastIndex(List list) {
        int size = list.size();

        // An empty list gives -1, and a list of 3 gives 2.
        int lastIndex = size - 1;

        return lastIndex;
    }

    public static void throwIndexOverflow() {

        throw new ArithmeticException("Index overflow has happened.");
    }
}
