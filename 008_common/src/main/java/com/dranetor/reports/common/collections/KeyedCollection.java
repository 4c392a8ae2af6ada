package com.dranetor.reports.common.collections;

import java.util.Collection;

/**
 * Base interface for collections that have keys associated with each object.
 * <p>
 * 
 */
public interface KeyedCollection extends Collection, Cloneable
{

   /**
    * Redeclared public so a copy can be made through this interface. The checked exception lets an
    * implementor refuse, and overrides may drop it.
    */
   public Object clone() throws CloneNotSupportedException;

   /**
    * Returns the object that has the specified key. Not all implementors of KeyedCollection support this. Returns
    * <code>null</code> if no object is found.
    * 
    * @param key the key that identifies the object.
    * @return the specified object, or <code>null</code> if no object is found.
    */
   public Object getByName(String key);

   /**
    * Returns the object that has the specified index. Not all implementors of KeyedCollection support this. Throws an
    * exception if index is smaller than 0 or bigger than size of collection.
    * 
    * @param index the index of the object
    * @return the specified object, or Throws an exception if index is smaller than 0 or bigger than size of collection
    */
   public Object get(int index);

   /**
    * Removes the specified object from the collection. Returns <code>null</code> if no such object exists.
    * 
    * @param index the index of the object.
    * @return the specified object, or <code>null</code> if no object is found.
    */
   public Object remove(int index);

   /**
    * Removes the specified object from the collection. Returns <code>null</code> if no such object exists.
    * 
    * @param key the key that identifies the object.
    * @return the specified object, or <code>null</code> if no object is found.
    */
   public Object removeByName(String key);

}
