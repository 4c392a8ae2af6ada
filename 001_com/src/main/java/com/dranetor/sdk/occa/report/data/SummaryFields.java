/*
 * Presents a list view over a backing Fields list, so adds, sets and removes made here change that
 * list. A view position is the count of items a FieldIterator has yielded from the backing list,
 * and toRawIndex turns it into a backing index through nextIndex before the backing list is
 * called. The searches indexOf, lastIndexOf, contains and containsAll match items by
 * SummaryField.hasContent, not by equals. The backing list comes from the constructor or setFields
 * and must be set before most methods run.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

/**
 * SummaryFields makes the List interface behave like a composite. Addition and Removal
 * of items from this class will add or remove from the original Fields passed into
 * the constructor.
 *
 */

public class SummaryFields<E extends ISummaryField> extends Fields<E>
{

   /**
    * Held by reference, not copied, so two views built on one Fields list see each other's
    * changes; it stays null after the no-argument constructor until setFields is called.
    */
   private Fields<E> fields = null;

   SummaryFields()
   {

   }

   SummaryFields(Fields<E> flds)
   {
      fields = flds;
   }

   public void add(int pos, E f)
   {
      // Only a position that names an existing item maps; a position equal to size() gives -1 and
      // throws, so append with add(E) instead.
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();

      fields.add(i,f);
   }

   public boolean add(E f)
   {
      return fields.add(f);
   }

   public boolean addAll(int pos, Collection<? extends E> fld)
   {
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();

      return fields.addAll(i, fld);
   }

   public boolean addAll(Collection<? extends E> c)
   {
      return fields.addAll(c);
   }

   public void clear()
   {
      // Starting at fields.size() and walking backward means each removal leaves the indexes of
      // the items still to visit unchanged.
      FieldIterator i = new FieldIterator(fields.size(), fields);
      while (i.hasPrevious())
      {
         int p = i.previousIndex();
         i.previous();
         fields.remove(p);
      }
   }

   public Object clone(boolean deep)
   {
      // The backing fields are cloned as deeply as the deep flag asks, as in copyTo.
      Fields fs = (Fields) fields.clone(deep);
      return new SummaryFields<E>(fs);

   }

   public boolean contains(Object o)
   {
      return indexOf(o) >= 0;
   }

   public boolean containsAll(Collection<?> fld)
   {
       for (Object object : fld)
      {
         if (!this.contains(object))
         {
            return false;
         }
      }

       return true;
   }

   public void copyTo(Object obj, boolean deep)
   {
      if (obj == null)
         throw new NullPointerException();

      if (!(obj instanceof SummaryFields))
         throw new ClassCastException();

      SummaryFields flds = (SummaryFields)obj;

      // A deep copy gives the target its own cloned backing list, while a shallow copy makes both
      // views edit the same list.
      if (deep)
         flds.setFields((Fields) fields.clone(true));
      else
         flds.setFields(fields);
   }

   public int find(String name, FieldDisplayNameType form, Locale locale)
   {
      // count tracks the view position of each item, and names are compared ignoring case in the
      // given display form; -1 means no match.
      int count = -1;
      FieldIterator i = new FieldIterator(0, fields);
      while (i.hasNext())
      {
         IField f = (IField)i.next();
         count++;
         String s = f.getDisplayName(form, locale);
         if (s != null && s.equalsIgnoreCase(name))
         {
            return count;
         }
      }
      return -1;
   }

   private int toRawIndex(int pos)
   {
      if (pos < 0)
         return -1;

      // Example: if the iterator yields backing indexes 1 and 3, position 1 first drops to 0 at
      // index 1, then returns 3 on the next pass.
      FieldIterator i = new FieldIterator(0, fields);
      int count = -1;
      while (i.hasNext())
      {
         int j = i.nextIndex();
         i.next();
         if (pos == 0)
            return j;
         else
            pos--;
      }
      return -1;
   }

   public E get(int pos)
   {
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();
      return fields.get(i);
   }

   public IField getField(int pos)
   {
      // The cast throws ClassCastException if the item at that position is an ISummaryField of
      // another class.
      return (SummaryField)get(pos);
   }

   public boolean hasContent(Object obj)
   {
      if (obj == null)
         return false;
      if (!(obj instanceof SummaryFields))
         return false;
      SummaryFields flds = (SummaryFields)obj;
      return CloneUtil.hasContent(fields, flds.fields);
   }

   public int indexOf(Object f)
   {
      FieldIterator i = new FieldIterator(0, fields);
      int count = -1;
      while (i.hasNext())
      {
         count++;
         // The first item whose content matches is returned, so a separate object with equal
         // content counts as found.
         if (((SummaryField)i.next()).hasContent(f))
            return count;
      }
      return -1;
   }

   public int indexOf (Object f, int index) {

      FieldIterator i = new FieldIterator(0, fields);
      int count = -1;
      while (i.hasNext())
      {
         count++;
         SummaryField field = (SummaryField)i.next();
         // index is a view position; earlier items are still walked so that count stays aligned,
         // but they are not tested.
         if (count >= index && field.hasContent(f))
            return count;
      }
      return -1;

   }

   public boolean isEmpty()
   {
      FieldIterator i = new FieldIterator(0, fields);
      if (i.hasNext())
         return false;
      else
         return true;
   }

   public Iterator iterator()
   {
      FieldIterator i = new FieldIterator(0, fields);
      return i;
   }

   public int lastIndexOf(Object f)
   {
      FieldIterator i = new FieldIterator(0, fields);
      int count = -1;
      int retV = -1;
      while (i.hasNext())
      {
         count++;
         // retV is overwritten on every match, so the last matching position wins.
         if (((SummaryField)i.next()).hasContent(f))
            retV = count;
      }
      return retV;
   }

   public ListIterator listIterator()
   {
      FieldIterator i = new FieldIterator(0, fields);
      return (ListIterator)i;
   }

   public ListIterator listIterator(int pos)
   {
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();
      FieldIterator fi = new FieldIterator(i, fields);
      return (ListIterator)fi;
   }

   public E remove(int pos)
   {
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();
      return fields.remove(i);
    }

   /**
    * Unlike indexOf, the match here follows the backing list's own remove, not hasContent.
    */
   public boolean remove(Object o)
   {
      if (fields != null)
         return fields.remove(o);
      else
         return false;
   }

   public boolean removeAll(Collection c)
   {
      if (fields != null)
         return fields.removeAll(c);
      else
         return false;
   }

   public boolean retainAll(Collection fld)
   {
      return false;
   }

   public E set(int pos, E f)
   {
      int i = toRawIndex(pos);
      if (i < 0)
         throw new IndexOutOfBoundsException();
      return fields.set(i, f);
   }

   void setFields(Fields<E> fields)
   {
      this.fields = fields;
   }

   public int size()
   {
      int count = 0;
      FieldIterator i = new FieldIterator(0, fields);
      while (i.next() != null)
      {
         count++;
      }
      return count;
   }

   public Object[] toArray()
   {
      // The array is sized by one walk and filled by a second, so both walks must yield the same
      // items.
      Object[] result = new Object[size()];
      FieldIterator i = new FieldIterator(0, fields);
      int pos = 0;
      while (i.hasNext())
      {
         result[pos] = i.next();
         pos++;
      }
      return result;
   }

   public Object[] toArray(Object[] array)
   {
      int sz = size();
      if (array.length < sz)
      {
         // A too-small array is replaced by a new one of the same component type and exact size,
         // so callers must use the returned array.
         array = (Object[]) Array.newInstance(array.getClass().getComponentType(), sz);
      }

      FieldIterator i = new FieldIterator(0, fields);
      for (int j = 0; j < sz; j ++)
      {
         array[j] = i.next();
      }

      if (array.length > sz)
      {
         // As in the Collection contract, the slot after the last item is set to null when the
         // array is longer.
         array[sz] = null;
      }

      return array;
   }

   public boolean isOwner(Object obj)
   {
      return false;
   }
}
