/*
 * Adds java.util.Map behavior on top of BaseArrayMap. The entry, key and value views are each
 * built on first request and cached in a field, so later calls return the same view object. Bulk
 * key checks and removals loop over the given collection through the base class's containsKey and
 * remove, and putAll reserves room before adding each entry through put.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayMapViews extends BaseArrayMap
  implements Map
{
  public EntrySetView entrySetView;
  public KeySetView keySetView;
  public ValuesView valuesView;

  public ArrayMapViews(int capacity)
  {
    super(capacity);
  }

  public ArrayMapViews(BaseArrayMap source)
  {
    super(source);
  }

  public final Set entrySet()
  {
    EntrySetView view = this.entrySetView;
    if (view == null)
    {
      view = new EntrySetView(this);
      this.entrySetView = view;
    }
    return view;
  }

  public final boolean containsAllKeys(Collection keys)
  {
    for (Object key : keys)
    {
      if (!super.containsKey(key))
        return false;
    }
    return true;
  }

  public final boolean removeAllKeys(Collection keys)
  {
    int oldCount = this.count;
    Iterator iterator = keys.iterator();
    while (iterator.hasNext())
      super.remove(iterator.next());
    // A change is reported only by comparing the entry count before and after, so keys absent from
    // the map leave the result false.
    return oldCount != this.count;
  }

  public final Set keySet()
  {
    KeySetView view = this.keySetView;
    if (view == null)
    {
      view = new KeySetView(this);
      this.keySetView = view;
    }
    return view;
  }

  public final void putAll(Map<?, ?> map)
  {
    int oldCount = this.count;
    // Reserves for the sum of both sizes, so keys already present still count toward the
    // reservation.
    ensureCapacity(map.size() + oldCount);
    Iterator iterator = map.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      put(entry.getKey(), entry.getValue());
    }
  }

  public final Collection values()
  {
    ValuesView view = this.valuesView;
    if (view == null)
    {
      view = new ValuesView(this);
      this.valuesView = view;
    }
    return view;
  }
}
