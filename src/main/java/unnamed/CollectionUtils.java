/*
 * Copies every element of a Sequence into a List in one pass. An empty sequence returns the shared
 * EmptyList.INSTANCE and a single element gets Collections2.singletonList. Only two or more
 * elements allocate an ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils extends BaseCollector {
    public static final List toList(Sequence receiver) {
        Iterator it = receiver.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return Collections2.singletonList(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
