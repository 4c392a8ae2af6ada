package com.jalrolor.client.helper;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * This class is a subclass of @java.util.Properties, ordering of the entries is of importance.
 * All operations which add to the instance must also update the @keyOrder Vector
 *
 */
class OrderedProperties extends Properties
{
	Vector keyOrder = new Vector();
    //
    // Overrides
    //

	public synchronized Object put(Object value1, Object value2)
    {
    	// keep each key only once in the order list
    	if(!keyOrder.contains(value1))
    		keyOrder.add(value1);
    	return super.put(value1, value2);
    }
    
    public synchronized Object remove(Object key)
    {
    	// Only the order list is updated here; the entry itself is removed by the superclass call.
    	keyOrder.remove(key);
		return super.remove(key);    	
    }
    
    public synchronized void clear()
    {
    	keyOrder.clear();
    	super.clear();
    }
    
    public synchronized void putAll(Map t)
    {
        // Null is rejected before anything is added, so a failed call leaves both the table and
        // the order list unchanged.
        if (t == null)
            throw new NullPointerException();
            
        Set keys = t.keySet();
        if(keys != null)
        {
        	Iterator iter = keys.iterator();
        	while(iter.hasNext())
        	{
        		// Keys and values are cast to String, so a map holding any other type throws
        		// ClassCastException partway through, after earlier entries were already added.
        		String key = (String)iter.next();
        		String value = (String)t.get(key);
        		if(!this.containsKey(key))
        			keyOrder.add(key);
        			
        		// setProperty goes through put, whose own contains check stops the key from being
        		// listed twice.
        		this.setProperty(key, value);
        	}
        }
    }
    
    public synchronized Enumeration keys()
	{
    	// The enumeration reads the live order list, so keys added or removed while enumerating
    	// change what it returns.
    	return new KeyEnumeration(keyOrder);
	}
    
	public Enumeration propertyNames()
	{
    	return new KeyEnumeration(keyOrder);
	}
    
  	//
  	// Nested classes
  	//

    class KeyEnumeration implements Enumeration
   	{   		
   		Vector entries;
   		int index = 0;
   		
   		KeyEnumeration(Vector entries)
   		{
			this.entries = entries;
   		}
   		
		/* (non-Javadoc)
		 * @see java.util.Enumeration#hasMoreElements()
		 */
		public boolean hasMoreElements()
		{
   			if(entries != null)
   				return (entries.size() - index) > 0;
   				
			return false;
		}

		/* (non-Javadoc)
		 * @see java.util.Enumeration#nextElement()
		 */
		public Object nextElement()
		{
			// Past the end this returns null rather than throwing NoSuchElementException.
			if(hasMoreElements())
				return entries.get(index++);
			else
				return null;
		}
    }
}
