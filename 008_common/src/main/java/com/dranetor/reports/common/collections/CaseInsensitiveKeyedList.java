package com.dranetor.reports.common.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list that provides access by both key and index.  Unless case sensitivity is requested, all the search functions
 * are done in a case-insensitive manner.
 * 
 * 
 */
public abstract class CaseInsensitiveKeyedList extends ValidatedList
{
   /**
    * Maps the key (trimmed, and lower-cased unless caseSensitive) to its object. When duplicates
    * are allowed, it keeps the last object added under each key.
    */
   protected Map keyIndex = new TreeMap();
   protected boolean caseSensitive = false;
   protected boolean allowDuplicates = false;

   /**
    * Creates a new case insensitive collection that does not allow duplicate names.
    */
   public CaseInsensitiveKeyedList()
   {
      this(false, false);
   }

   /**
    * Creates a new case insensitive collection with the specified case sensitivity and duplicate setting.
    * 
    * @param caseSensitive indicates if key match must be case sensitive, or insensitive.
    * @param allowDuplicates indicates if duplicate names are allowed in the collection.
    */
   public CaseInsensitiveKeyedList(boolean caseSensitive, boolean allowDuplicates)
   {
      this.caseSensitive = caseSensitive;
      this.allowDuplicates = allowDuplicates;
   }

   /**
    * Returns the key used to identify the specified object. It should return <code>null</code> or empty string if the
    * object cannot be identified by a key.
    * 
    * @param obj the object whose key is wanted
    * @return the key of the object, or <code>null</code> or an empty string if it has none.
    */
   protected abstract String keyOf(Object obj);

   /**
    * Creates and returns a copy of this collection.
    * 
    * @return A copy of the collection.
    */
   public Object clone()
   {
      // The list copy shares its elements, but gets its own map, so changes to one list's keys do
      // not reach the other.
      CaseInsensitiveKeyedList cloned = (CaseInsensitiveKeyedList)super.clone();
      cloned.keyIndex = new TreeMap();
      cloned.keyIndex.putAll(this.keyIndex);

      return cloned;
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

   public boolean addValidated(Object object)
   {
      // Get the key for indexing in the map.
      String name = keyOf(object);
      // Objects without a key are not added, and false is returned instead of throwing.
      if (name == null)
      {
         return false;
      }

      // An empty key is not stored in the name/value look-up map.
      name = name.trim();
      if (!caseSensitive)
      {
         // Uses the default locale's lower-casing. getByName and remove normalize the same way, so
         // lookups match.
         name = name.toLowerCase();
      }
      // Checked before super.addValidated, so a duplicate name leaves both the list and the map
      // unchanged.
      if (!allowDuplicates && keyIndex.containsKey(name))
      {
         throw new UnsupportedOperationException("An object with the name '" + name
               + "' already exists in the collection.");
      }

      // call super.addValidated after we know we can successfully add to keyIndex
      boolean isValid = super.addValidated(object);
      // An empty key after trimming leaves the object in the list but out of the map, so getByName
      // cannot find it.
      if (name != null && name.length() > 0)
      {
         keyIndex.put(name, object);
      }
      return isValid;

   }

   public void clear()
   {
      super.clear();
      keyIndex.clear();
   }

   //
   // accessor methods
   //

   public Object getByName(String name)
   {
      // The name gets the same normalization as in addValidated. A null name throws
      // NullPointerException.
      name = name.trim();
      if (!caseSensitive)
      {
         name = name.toLowerCase();
      }
      return keyIndex.get(name);
   }

   //
   // remove methods
   //

   public Object remove(int index)
   {
      // Routed through remove(Object) so the key map stays in step with the list.
      Object obj = this.get(index);
      if (!remove(obj))
      {
         return null;
      }
      return obj;
   }

   public boolean remove(Object object)
   {

      if (!super.remove(object))
      {
         return false;
      }

      String name = keyOf(object).trim();
      if (!caseSensitive)
      {
         name = name.toLowerCase();
      }
      keyIndex.remove(name);
      return true;
   }

   public Object removeByName(String name)
   {

      Object obj = getByName(name);
      if (obj == null)
      {
         return null;
      }
      if (!remove(obj))
      {
         return null;
      }
      return obj;
   }

   public boolean addAll(Collection c)
   {

      if (readOnly)
      {
         throw new UnsupportedOperationException("Cannot modify a read-only collection.");
      }
      Object obj;
      for (Iterator e = c.iterator(); e.hasNext();)
      {
         obj = e.next();
         // Stops at the first object without a key; objects added before it stay added.
         if (!addValidated(obj))
         {
            return false;
         }
      }
      return true;
   }

}
