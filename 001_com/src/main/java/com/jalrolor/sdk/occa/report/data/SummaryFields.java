/*
 * Presents a list view over a wrapped Fields object, exposing only the entries that a
 * SummaryFieldIterator yields and numbering them from zero in the order it yields them. Positional
 * operations turn a view position into an underlying position with toInnerIndex and then delegate
 * to the wrapped list. Appends and removals by element go straight to the wrapped list. Searches,
 * counting and array copies walk the iterator each time, so every such call costs a full scan.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class SummaryFields extends Fields
{
   /**
    * The wrapped list that holds the entries; the no-argument constructor leaves it null until
    * setFields is called.
    */
   private Fields fields = null;
   SummaryFields()
   {
   }

   SummaryFields(Fields fields)
   {
      this.fields = fields;
   }

   public void add(int index, Object element)
   {
      // A negative result means the position is negative or not below the number of entries the
      // iterator yields.
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      this.fields.add(innerIndex, element);
   }

   public boolean add(Object element)
   {
      // Appends directly to the wrapped list without any position mapping.
      return this.fields.add(element);
   }

   public boolean addAll(int index, Collection collection)
   {
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      return this.fields.addAll(innerIndex, collection);
   }

   public boolean addAll(Collection collection)
   {
      return this.fields.addAll(collection);
   }

   public void clear()
   {
      int size = this.fields.size();
      // Starting the iterator at the underlying size lets the loop walk backwards.
      SummaryFieldIterator iterator = new SummaryFieldIterator(size, this.fields);
      while (iterator.hasPrevious())
      {
         int previousIndex = iterator.previousIndex();
         iterator.previous();
         // Removing from the highest underlying index down keeps the indices still to be visited
         // valid; removing in forward order would shift them.
         this.fields.remove(previousIndex);
      }
   }

   public Object clone(boolean deep)
   {
      // The copy wraps a clone of the underlying list, so it sees the same kind of view over the
      // copied entries.
      Fields copy = (Fields)this.fields.clone(deep);
      return new SummaryFields(copy);
   }

   public boolean contains(Object element)
   {
      int index = this.indexOf(element);
      return index >= 0;
   }

   public boolean containsAll(Collection collection)
   {
      Iterator iterator = collection.iterator();
      while (iterator.hasNext())
      {
         if (!this.contains(iterator.next()))
         {
            return false;
         }
      }
      return true;
   }

   public void copyTo(Object target, boolean deep)
   {
      if (target == null)
      {
         throw new NullPointerException();
      }
      if (!(target instanceof SummaryFields))
      {
         throw new ClassCastException();
      }
      SummaryFields summaryFields = (SummaryFields)target;
      if (deep)
      {
         // A deep copy gives the target its own cloned list, while a shallow copy makes both
         // objects share one Fields instance.
         summaryFields.setFields((Fields)this.fields.clone(true));
      }
      else
      {
         summaryFields.setFields(this.fields);
      }
   }

   /**
    * Display names are compared with equalsIgnoreCase, so with name "Total" a field shown as
    * "TOTAL" matches; a field with a null display name never matches. The result is a view
    * position, not an underlying one.
    */
   public int find(String name, FieldDisplayNameType type, Locale locale)
   {
      int index = -1;
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      while(iterator.hasNext())
      {
         IField field = (IField) iterator.next();
         ++index;
         String displayName = field.getDisplayName(type, locale);
         if (displayName != null && displayName.equalsIgnoreCase(name))
         {
            return index;
         }
      }

      return -1;
   }

   // Maps an index among the summary fields to the matching index in the underlying fields.
   private int toInnerIndex(int index)
   {
      if (index >= 0)
      {
         int unusedIndex = -1;
         SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
         while(iterator.hasNext())
         {
            int nextIndex = iterator.nextIndex();
            iterator.next();
            if (index == 0)
            {
               return nextIndex;
            }
            --index;
         }
      }
      return -1;
   }

   public Object get(int index)
   {
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      return this.fields.get(innerIndex);
   }

   public IField getField(int index)
   {
      return (SummaryField)this.get(index);
   }

   public boolean hasContent(Object other)
   {
      if (other == null)
      {
         return false;
      }
      if (!(other instanceof SummaryFields))
      {
         return false;
      }
      SummaryFields summaryFields = (SummaryFields)other;
      // Equality of content is decided by CloneUtil over the two wrapped lists, not by identity.
      if (!CloneUtil.hasContent(this.fields, summaryFields.fields))
      {
         return false;
      }
      return true;
   }

   public int indexOf(Object element)
   {
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      int index = -1;
      while (iterator.hasNext())
      {
         ++index;
         SummaryField field = (SummaryField)iterator.next();
         // Matching uses the field's hasContent check rather than equals.
         if (field.hasContent(element))
         {
            return index;
         }
      }
      return -1;
   }

   public int indexOf(Object element, int start)
   {
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      int index = -1;
      while (iterator.hasNext())
      {
         ++index;
         SummaryField field = (SummaryField)iterator.next();
         // Counting still starts at the first entry, and positions below start are only skipped,
         // so the result is a view position.
         if (index >= start && field.hasContent(element))
         {
            return index;
         }
      }
      return -1;
   }

   public boolean isEmpty()
   {
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      return !iterator.hasNext();
   }

   public Iterator iterator()
   {
      return new SummaryFieldIterator(0, this.fields);
   }

   public int lastIndexOf(Object element)
   {
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      int lastIndex = -1;
      int index = -1;
      // The scan runs to the end and keeps the last match.
      while (iterator.hasNext())
      {
         ++index;
         SummaryField field = (SummaryField)iterator.next();
         if (field.hasContent(element))
         {
            lastIndex = index;
         }
      }
      return lastIndex;
   }

   public ListIterator listIterator()
   {
      return new SummaryFieldIterator(0, this.fields);
   }

   public ListIterator listIterator(int index)
   {
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      // The iterator starts at the mapped underlying position, so it begins at the requested view
      // entry.
      return new SummaryFieldIterator(innerIndex, this.fields);
   }

   public Object remove(int index)
   {
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      return this.fields.remove(innerIndex);
   }

   public boolean remove(Object element)
   {
      // A null wrapped list is treated as holding nothing to remove.
      if (this.fields != null)
      {
         return this.fields.remove(element);
      }
      return false;
   }

   public boolean removeAll(Collection collection)
   {
      if (this.fields != null)
      {
         return this.fields.removeAll(collection);
      }
      return false;
   }

   public boolean retainAll(Collection collection)
   {
      return false;
   }

   public Object set(int index, Object element)
   {
      int innerIndex = this.toInnerIndex(index);
      if (innerIndex < 0)
      {
         throw new IndexOutOfBoundsException();
      }
      return this.fields.set(innerIndex, element);
   }

   void setFields(Fields fields)
   {
      this.fields = fields;
   }

   public int size()
   {
      int count = 0;
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      // The count relies on next returning null once the entries run out, instead of on hasNext.
      while (iterator.next() != null)
      {
         ++count;
      }
      return count;
   }

   public List subList(int fromIndex, int toIndex)
   {
      return new SummaryFieldsSubList(this, fromIndex, toIndex);
   }

   public Object[] toArray()
   {
      Object[] result = new Object[this.size()];
      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      int index = 0;
      while (iterator.hasNext())
      {
         result[index] = iterator.next();
         ++index;
      }

      return result;
   }

   public Object[] toArray(Object[] array)
   {
      int size = this.size();
      if (array.length < size)
      {
         // A new array of the same component type is made when the given one is too short, so its
         // typed elements are kept.
         array = ((Object[])Array.newInstance(array.getClass().getComponentType(), size));
      }

      SummaryFieldIterator iterator = new SummaryFieldIterator(0, this.fields);
      for (int index = 0; index < size; ++index)
      {
         array[index] = iterator.next();
      }

      // When the array is longer than the view, the slot just past the last entry is set to null
      // to mark the end.
      if (array.length > size)
      {
         array[size] = null;
      }

      return array;
   }

}
