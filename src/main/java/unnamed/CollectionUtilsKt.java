/*
 * Static list helpers: the last index of a list, a list built from varargs or one shared empty
 * list, a growable ArrayList copied from varargs, and a thrower for index overflow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CollectionUtilsKt extends Lists {
    public static int lastIndex(List list) {
        // The getClass call throws NullPointerException for a null list, and an empty list gives
        // -1.
        list.getClass();
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        if (elements.length > 0) {
            List asList = Arrays.asList(elements);
            asList.getClass();
            return asList;
        }
        // With no elements, every caller gets the same shared EmptyCollections instance rather
        // than a new list.
        return EmptyCollections.INSTANCE;
    }

    public static ArrayList arrayListOf(Object... elements) {
        if (elements.length == 0) {
            return new ArrayList();
        }
        return new ArrayList(new ArrayWrapper(elements, true));
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
