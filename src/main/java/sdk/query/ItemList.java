/*
 * Holds a list of Segment values copied at construction, a size count and a flag. equals and
 * hashCode use the list and the flag only, so two instances that differ only in size are equal.
 * sameItems compares the list alone.
 */
package sdk.query;

import java.util.ArrayList;
import java.util.List;

public final class ItemList {
  public final List<Segment> items;
  public final int size;
  public final boolean flag;

  public ItemList (final List<Segment> items, final int size, final boolean flag) {
    this.items = new ArrayList<>(items); //Defensive copy.
    this.size = size;
    this.flag = flag;
  }

  public List<Segment> getItems() {
    return items;
  }

  public int getSize() {
    return size;
  }

  public boolean sameItems (final List<Segment> other) {
    return items.equals (other);
  }

  public boolean getFlag() {
    return flag;
  }

  @Override
  public boolean equals (final Object other) {
    if (! (other instanceof ItemList)) return false;
    final ItemList that = (ItemList) other;
    return this.items.equals (that.getItems()) && this.flag == that.flag;
  }

  @Override
  public int hashCode() {
    return items.hashCode() ^ Boolean.valueOf (flag).hashCode();
  }

  @Override
  public String toString() {
    // Only the list is printed; size and flag are left out.
    return "{ " + items + " }";
  }
}
