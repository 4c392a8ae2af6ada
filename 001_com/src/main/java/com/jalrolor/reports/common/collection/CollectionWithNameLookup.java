package com.jalrolor.reports.common.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Semantics:
 *  Use the iterator to go through all elements in collection
 *  Use getByName() to lookup a specific element
 **/
public abstract class CollectionWithNameLookup
    extends CollectionBase
{
    /**
     * Keys are trimmed names, lower-cased unless caseSensitive. With allowDuplicates, the map
     * keeps the last item added under a name.
     */
    protected Map nameMap; // Maps name -> object
    protected boolean caseSensitive = false;
    protected boolean allowDuplicates = false;  // True - allows duplicate names

    /**
     * Returns the name under which the given item is looked up.
     */
    protected abstract String getName(Object o);

    public CollectionWithNameLookup()
    {
        this(false, false);
    }

    public CollectionWithNameLookup(boolean caseSensitive,
                                    boolean allowDuplicates)
    {
        // TreeMap keeps the keys sorted; addItem never stores a null key.
        nameMap = new TreeMap();
        this.caseSensitive = caseSensitive;
        this.allowDuplicates = allowDuplicates;
    }

    /**
     * Returns a shallow copy of the collection with its own name index.
     *
     * @return   Object   The copy.
     */
    @Override
    public Object clone()
    {
        // super.clone copies the element array but shares the elements. nameMap must be replaced,
        // or both collections would share one index.
        CollectionWithNameLookup clone = (CollectionWithNameLookup) super.clone();
        clone.nameMap = new TreeMap();
        clone.nameMap.putAll( nameMap );
        return clone;
    }

     /**
      * @see com.jalrolor.reports.common.collection.CollectionBase#add(Object)
      */
     @Override
     public boolean add(Object o)
     {
         if( readOnly )
         {
             throw new UnsupportedOperationException("Cannot modify a read-only collection.");
         }
         return addItem(o);
     }

     @Override
     public boolean addItem(Object o)
     {
         // A null name returns false without adding or throwing, which also stops addAll at that
         // item.
         String itemName = getName(o);

         if(itemName == null)  // Do not support null names
             return false;

         // Get rid of leading and trailing blanks
         itemName = itemName.trim();

         if (!caseSensitive)
            itemName = itemName.toLowerCase();

         // Example: when case-insensitive, " Foo " and "foo" both become "foo" and clash.
         if ( !allowDuplicates )
         {
             if ( nameMap.containsKey(itemName) )
             {
                 throw new UnsupportedOperationException("An object with the name '" + itemName + "' already exists in the collection.");
             }
         }

         // The name is indexed only after super.addItem succeeds; if it throws, nameMap is
         // unchanged.
         boolean retVal = super.addItem(o);

         // A blank name still adds the element but keeps it out of the index, so getByName cannot
         // find it.
         if(itemName != null && itemName.length() > 0)
         {
             nameMap.put(itemName, o);
         }

         return retVal;
     }

     /**
      * @see com.jalrolor.reports.common.collection.CollectionBase#clear()
      */
     @Override
     public void clear()
     {
         // CollectionBase.clear throws when read-only before nameMap is touched, so the list and
         // the index stay in step.
         super.clear();
         nameMap.clear();
     }

     /**
      * @see com.jalrolor.reports.common.collection.ICollectionBase#getByName(String)
      */
     @Override
     public Object getByName(String itemName)
     {
         // Get rid of leading and trailing blanks
         itemName = itemName.trim();

         // Same trim and case rule as addItem, so lookups match the stored keys. itemName must not
         // be null.
         if (!this.caseSensitive)
             itemName = itemName.toLowerCase();

         return nameMap.get(itemName);
     }

     /**
      * @see com.jalrolor.reports.common.collection.CollectionBase#remove(int)
      */
     @Override
     public Object remove(int index)
     {
         Object oToRemove = get(index);
         if(!remove(oToRemove)) // remove() will check permissions for us
         {
             return null;
         }
         return oToRemove;
     }

     @Override
     public boolean remove(Object o)
     {
         // If super.remove returns false or throws, nameMap is left unchanged.
         if( !super.remove(o) ) // parent has canRemove and onRemoved concept
         {
             return false;
         }
         // The key is rebuilt from the item with the same rule as addItem.
         String itemName = getName(o).trim();
         if(!caseSensitive)
         {
             itemName = itemName.toLowerCase();
         }
        if(nameMap.get(itemName) == o)
        {
            nameMap.remove(itemName);
        }
        return true;
     }

     /**
      * @see com.jalrolor.reports.common.collection.ICollectionBase#removeByName(String)
      */
     @Override
     public Object removeByName(String itemName)
     {
         Object o = getByName(itemName); // We don't have to worry about case-sensitivity here, that is handled in getByName()
         if(o == null)
         {
             return null;
         }
         if(!remove(o))
         { // remove() will check for removeability of the object
             return null;
         }
         
         return o;
     }

    /* (non-Javadoc)
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection collection)
    {
        if( readOnly )
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        // Items added before a null name stay added; the first null name stops the loop and
        // returns false.
        Iterator it = collection.iterator();
        while( it.hasNext() )
        {
            if( !addItem(it.next()) ) // super implementation (CollectionBase) not used because addItem() also
                                      // adds the name to the name map.
            {
                return false;
            }
        }
        return true;
    }
}
