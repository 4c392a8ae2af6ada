/*
 * Keeps objects in a sorted, growable Object array and finds them by binary search, using the
 * comparator or, without one, the elements' Comparable order. Each search records in cachedIndex
 * either the match or the position where the object would go. add reads that position to insert
 * without searching again, and the next search starts its first probe there. insert, set and
 * remove(int) work by position and do not check order, and getBlock casts a slot to
 * SortedArrayList so one list can hold others.
 */
package com.dranetor.reports.common.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Implements a sorted array backed data store that can be used with the <code>SortedCollection</code> interface.
 * <p>
 * 
 */
public class SortedArrayList extends AbstractCollection implements SortedCollection
{

   /**
    * These are package-visible so BlockSortedList.splitBlock can copy a range and set count
    * directly; only the first count slots are live.
    */
   Object[] elements = new Object[DEFAULT_BLOCK_SIZE];
   int count = 0;
   private int cachedIndex = 0;
   private Comparator comparator = null;

   //
   // Constructors
   //

   public SortedArrayList()
   {
   }

   public SortedArrayList(Collection c)
   {
      addAll(c);
   }

   public SortedArrayList(int initialCapacity)
   {
      elements = new Object[initialCapacity];
   }

   public SortedArrayList(Comparator comparator)
   {
      this.comparator = comparator;
   }

   //
   // Helpers
   //

   private class SortedArrayIterator implements Iterator
   {
      private int index = 0;
      private boolean canRemove = false;

      public boolean hasNext()
      {
         return index < size();
      }

      public Object next()
      {
         if (!hasNext())
            throw new NoSuchElementException();
         canRemove = true;
         return elements[index++];
      }

      public void remove()
      {
         if (canRemove)
         {
            SortedArrayList.this.remove(--index);
            canRemove = false;
         }
         else throw new java.lang.IllegalStateException();
      }
   }

   //
   // Accessors
   //

   public Iterator iterator()
   {
      return new SortedArrayIterator();
   }

   public int size()
   {
      return count;
   }

   public Comparator getComparator()
   {
      return comparator;
   }

   public Object first()
   {
      return get(0);
   }

   public Object last()
   {
      return get(size() - 1);
   }

   public boolean contains(Object obj)
   {
      // Matches on a comparison result of 0 rather than on equals, and depends on the array being
      // sorted.
      return binarySearch(obj) != NOT_FOUND;
   }

   public Object get(int index)
   {
      return elements[index];
   }

   public SortedArrayList getBlock(int index)
   {
      return (SortedArrayList)elements[index];
   }

   public int indexOf(Object obj)
   {
      return binarySearch(obj);
   }

   public int indexOf(Object object, Comparator comparator)
   {
      // Replaces the stored comparator for all later searches.
      this.comparator = comparator;
      return binarySearch(object);
   }

   public int getLastIndex()
   {
      return cachedIndex;
   }

   //
   // Mutators
   //

   public boolean add(Object object)
   {
      if (binarySearch(object) != NOT_FOUND)
      {
         return false;
      }
      // binarySearch left cachedIndex at the insertion point, which keeps the array sorted.
      return insert(cachedIndex, object);
   }

   public boolean insert(int index, Object object)
   {
      Assert.assertTrue(index != NOT_FOUND);
      if (elements.length == size())
      {
         // A full array grows to twice its length plus one, so 10 becomes 21; the tail is then
         // shifted right by one.
         ensureCapacity(elements.length * 2 + 1);
      }
      if (!isEmpty() && index < size())
      {
         System.arraycopy(elements, index, elements, index + 1, size() - index);
      }
      elements[index] = object;
      count++;
      return true;
   }

   public void set(int index, Object object)
   {
      Assert.assertTrue(index < size());
      elements[index] = object;
   }

   public Object getByName(String name)
   {
      throw new UnsupportedOperationException();
   }

   public Object remove(int index)
   {
      Object obj = elements[index];

      if (isEmpty())
      {
         return null;
      }

      if (size() > 1)
      {
         // Shifts later elements left, then clears the vacated last slot so the array holds no
         // reference to the removed element.
         System.arraycopy(elements, index + 1, elements, index, size() - index - 1);
      }

      // now that we are done, set the last element in array back to null
      elements[size() - 1] = null;
      count--;

      return obj;
   }

   /**
    * Keeps the first index elements in a new array of length index + 1, so capacity shrinks as
    * well; an index at or past size leaves the list unchanged.
    */
   public void truncate(int index)
   {
      if (!isEmpty() && index < size())
      {
         Object[] newElements = new Object[index + 1];
         System.arraycopy(elements, 0, newElements, 0, index);
         elements = newElements;
         count = index;
      }
   }

   public Object removeByName(String name)
   {
      throw new UnsupportedOperationException();
   }

   public boolean remove(Object object)
   {
      int e = indexOf(object);
      if (e == NOT_FOUND)
      {
         return false;
      }
      remove(e);
      return true;
   }

   public void clear()
   {
      // The array keeps its capacity; only live slots are cleared.
      if (isEmpty())
      {
         return;
      }

      // go through all the elements in array and set them to null
      for (int i = 0; i < this.size(); i++)
      {
         elements[i] = null;
      }

      count = 0;
      cachedIndex = 0;
   }

   public void ensureCapacity(int capacity)
   {
      // Only grows the array, copying the live elements across.
      if (elements.length < capacity)
      {
         Object[] oldElements = elements;
         elements = new Object[capacity];
         System.arraycopy(oldElements, 0, elements, 0, size());
      }
   }

   public Object clone() throws CloneNotSupportedException
   {
      // The copy is rebuilt through add with this list's comparator, so it keeps the same ordering.
      SortedArrayList copy = new SortedArrayList(comparator);
      copy.addAll(this);
      return copy;
   }

   //
   // Utility methods
   //

   protected int binarySearch(Object o)
   {
      if (isEmpty())
      {
         cachedIndex = 0;
         return NOT_FOUND;
      }

      int low = 0;
      int high = size();
      // The first probe is the last recorded position when it is in range, so a repeated search
      // for the same object hits at once; later probes are midpoints of low and high.
      int guess = (cachedIndex >= 0 && cachedIndex < size()) ? cachedIndex : (low + high) / 2;
      Object current = null;

      while (low < high)
      {
         current = elements[guess];

         int compareTo = 0;

         if (comparator == null)
         {
            if (o == null)
            {
               compareTo = current == null ? 0 : -1 * ((Comparable)current).compareTo(o);
            }
            else
            {
               compareTo = ((Comparable)o).compareTo(current);
            }
         }
         else
         {
            compareTo = comparator.compare(o, current);
         }

         if (compareTo == 0)
         {
            cachedIndex = guess;
            return cachedIndex;
         }

         if (compareTo < 0)
         {
            high = guess;
         }
         else
         {
            low = guess + 1;
         }

         // update the median guess
         guess = (low + high) / 2;
      }

      // On a miss low equals high, which is the insertion point: searching 25 in 10, 20, 30 from
      // cachedIndex 0 probes 0, 2 and 1, then ends at 2.
      cachedIndex = guess;
      return NOT_FOUND;
   }

   //
   // Fields
   //

   private static final int NOT_FOUND = -1;
   private static final int DEFAULT_BLOCK_SIZE = 10;
}
