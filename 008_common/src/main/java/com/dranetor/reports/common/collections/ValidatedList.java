package com.dranetor.reports.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that provides automatic validation of items when they are added or removed.
 *  
 */
public abstract class ValidatedList extends ArrayList implements KeyedCollection
{
   /**
    * Checked by add, addAll, clear and remove, but not by addValidated, so a read-only list can
    * still be filled through addValidated.
    */
   protected boolean readOnly = false;

   public String toString()
   {
      StringBuffer list = new StringBuffer();
      Iterator iterator = this.iterator();
      while (iterator.hasNext())
      {
         list.append("[" + iterator.next() + "]");
      }
      return list.toString();
   }

   /**
    * Sets the readOnly property.
    *  
    */
   public void setReadOnly(boolean readOnly)
   {
      this.readOnly = readOnly;
   }

   /**
    * Determines if the object is valid for insertion into the collection.
    * 
    * @param obj the object to be validated
    * @return true if the object is valid, or false otherwise
    */
   protected abstract boolean isValid(Object obj);

   /**
    * Determines if the object can be removed from this collection.
    * 
    * @param obj the object to be validated
    * @return true if the object can be removed, and false otherwise
    */
   protected boolean canRemove(Object obj)
   {
      return true;
   }

   /**
    * Cleans up a removed object.
    * 
    * @param obj the object removed
    */
   protected void afterRemove(Object obj)
   {
      // nothing to do here
   }

   //
   // add methods
   //

   public boolean add(Object object)
   {
      if (readOnly)
      {
         throw new UnsupportedOperationException("Cannot modify a read-only collection.");
      }
      return addValidated(object);
   }

   /**
    * A null item is rejected with IllegalArgumentException, and an item that fails isValid with
    * ClassCastException, before anything is stored.
    */
   public boolean addValidated(Object object)
   {
      if (object == null)
      {
         throw new IllegalArgumentException();
      }
      if (!isValid(object))
      {
         throw new ClassCastException();
      }
      return super.add(object);
   }

   public boolean addAll(Collection c)
   {
      if (readOnly)
      {
         throw new UnsupportedOperationException("Cannot modify a read-only collection.");
      }
      Iterator iterator = c.iterator();
      while (iterator.hasNext())
      {
         Object object = iterator.next();
         if (object == null)
         {
            throw new IllegalArgumentException();
         }
         if (!isValid(object))
         {
            throw new ClassCastException();
         }
      }
      return super.addAll(c);
   }

   public void clear()
   {
      if (readOnly)
      {
         throw new UnsupportedOperationException("Cannot modify a read-only collection.");
      }
      super.clear();
   }

   //
   // accessor methods
   //

   public Object getByName(String name)
   {
      throw new UnsupportedOperationException();
   }

   //
   // remove methods
   //

   public Object remove(int index)
   {
      // Goes through remove(Object), so the read-only and canRemove checks also apply here. When
      // equal elements repeat, the first equal one is removed, which may sit before index.
      Object obj = this.get(index);
      if (!remove(obj))
      {
         return null;
      }
      return obj;
   }

   public boolean remove(Object object)
   {
      if (readOnly)
      {
         throw new UnsupportedOperationException("Cannot modify a read-only collection.");
      }
      // A refused object throws even when it is not in the list.
      if (!canRemove(object))
      {
         throw new UnsupportedOperationException("This object cannot be removed from the collection.");
      }

      int e = super.indexOf(object);
      if (e == -1)
      {
         return false;
      }

      super.remove(e);
      // Runs only after the element has actually left the list.
      afterRemove(object);
      return true;
   }

   public Object removeByName(String name)
   {
      throw new UnsupportedOperationException();
   }

}
