/*
 * Set that passes true as the third HashSetBase argument in every constructor, varying only
 * initial capacity and load factor.
 */
package com.dranetor.reports.common.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public class OrderedSet extends HashSetBase implements Set, Cloneable, Serializable 
{    
   
    public OrderedSet(int initialCapacity, float loadFactor) 
    {
		super(initialCapacity, loadFactor, true);
    }

    public OrderedSet(int initialCapacity) 
    {
		super(initialCapacity, 0.75f, true);
    }

    public OrderedSet() 
    {
		super(16, 0.75f, true);
    }

    public OrderedSet(Collection c) 
    {
		// Capacity is twice the source size but at least 11; 3 elements give 11, 20 give 40.
		super(Math.max(2*c.size(), 11), 0.75f, true);
		addAll(c);
    }

}
