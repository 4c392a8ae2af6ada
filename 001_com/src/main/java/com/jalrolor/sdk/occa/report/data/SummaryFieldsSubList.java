/*
 * Presents a window of another SummaryFields list as a list of its own, translating each index by
 * a fixed offset and tracking the window's length separately. Reads and writes go straight to the
 * backing list, so changes made through the window show up in it. Adds and removes through the
 * window or its iterators adjust the stored length. Nested windows wrap this one, so their offsets
 * stack.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class SummaryFieldsSubList extends SummaryFields
{
  private SummaryFields sourceFields;
  /**
   * Backing index of local element 0.
   */
  private int offset;
  /**
   * Element count of this window, kept by hand rather than read from the backing list.
   */
  private int size;

  SummaryFieldsSubList(SummaryFields sourceField, int fromIndex, int toIndex)
  {
    if (fromIndex < 0)
    {
      throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    }
    if (toIndex > sourceField.size())
    {
      throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    }
    if (fromIndex > toIndex)
    {
      throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
    }
    this.sourceFields = sourceField;
    this.offset = fromIndex;
    // Example: fromIndex 2 and toIndex 5 give offset 2 and size 3, so local index 0 maps to
    // backing index 2.
    this.size = toIndex - fromIndex; 
  }
  /**
   * An index equal to size is allowed and appends at the window's end, which inserts before
   * backing element offset+size.
   */
  public void add(int index, Object element) { if ((index < 0) || (index > this.size)) {
      throw new IndexOutOfBoundsException();
    }
    ensureAccessible();
    this.sourceFields.add(index + this.offset, element);
    this.size += 1;
  }

  public boolean addAll(int index, Collection collection)
  {
    if ((index < 0) || (index > this.size))
    {
      throw new IndexOutOfBoundsException(new StringBuilder().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
    }
    // An empty collection changes nothing and returns false without touching the backing list.
    int cSize = collection.size();
    if (cSize == 0)
    {
      return false;
    }

    ensureAccessible();
    this.sourceFields.addAll(this.offset + index, collection);
    this.size += cSize;
    return true;
  }

  /**
   * Appends at the window's end, which may fall in the middle of the backing list.
   */
  public boolean addAll(Collection collection)
  {
    return addAll(this.size, collection);
  }

  private void ensureAccessible()
  {
  }

  public Object get(int index)
  {
    checkIndex(index);
    ensureAccessible();
    return this.sourceFields.get(index + this.offset);
  }

  public Iterator iterator()
  {
    return listIterator();
  }

  public ListIterator listIterator(final int index)
  {
    ensureAccessible();
    if ((index < 0) || (index > this.size))
    {
      throw new IndexOutOfBoundsException(new StringBuilder().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
    }

    return new ListIterator()
    {
      // Starts the backing iterator at the translated position; every index query below converts
      // back by subtracting offset.
      private ListIterator delegate = SummaryFieldsSubList.this.sourceFields.listIterator(index + SummaryFieldsSubList.this.offset);

      public boolean hasNext()
      {
        // With offset 2 and size 3, a backing position of 5 gives local index 3, so iteration
        // stops at the window's right edge even though the backing list goes on.
        return nextIndex() < SummaryFieldsSubList.this.size;
      }

      public Object next() {
        if (hasNext())
        {
          return this.delegate.next();
        }

        throw new NoSuchElementException();
      }

      public boolean hasPrevious()
      {
        // A previousIndex below 0 means the cursor sits at the window's left edge.
        return previousIndex() >= 0;
      }

      public Object previous() {
        if (hasPrevious())
        {
          return this.delegate.previous();
        }

        throw new NoSuchElementException();
      }

      public int nextIndex()
      {
        return this.delegate.nextIndex() - SummaryFieldsSubList.this.offset;
      }

      public int previousIndex() {
        return this.delegate.previousIndex() - SummaryFieldsSubList.this.offset;
      }

      // Structural changes through the iterator must also move the window's size, or later bounds
      // checks would use a stale length.
      public void remove() {
        this.delegate.remove();
        SummaryFieldsSubList.this.size--;
      }

      public void set(Object e) {
        this.delegate.set(e);
      }

      public void add(Object e) {
        this.delegate.add(e);
        SummaryFieldsSubList.this.size++;
      }
    };
  }

  private void checkIndex(int index) {
    // Unlike add, an index equal to size is rejected here, since it names no existing element.
    if ((index < 0) || (index >= this.size))
    {
      throw new IndexOutOfBoundsException("Index: " + index + "," + "Size: " + this.size);
    }
  }

  public Object remove(int index)
  {
    checkIndex(index);
    ensureAccessible();
    Object result = this.sourceFields.remove(index + this.offset);
    this.size -= 1;
    return result;
  }

  public Object set(int index, Object element) {
    checkIndex(index);
    ensureAccessible();
    return this.sourceFields.set(index + this.offset, element);
  }

  public int size()
  {
    ensureAccessible();
    return this.size;
  }

  /**
   * The new window wraps this one, so its indices pass through both offsets: on a window at offset
   * 2, subList(1, 3) maps local 0 to backing index 3.
   */
  public List subList(int fromIndex, int toIndex)
  {
    return new SummaryFieldsSubList(this, fromIndex, toIndex);
  }
}
