package com.jalrolor.reports.common.collection;

import java.util.Collection;
import java.util.Comparator;

/**
 * A collection kept in comparator order, with positional access, index lookup and lookup by name
 * or key. These are the members its implementations (SortedCollection and its blocks,
 * SortedSubCollection) provide and mark as overriding.
 */
public interface ISortedCollectionBase extends Collection, Cloneable
{
/**
   * IMPROVEMENT: need to override the List methods per the collection specification so that proper
   * sorting is maintained (for example, the add(index, object) method of List should throw an unsupported
   * exception in this class if inserting at the wrong location would wreck the sort order)
   */

	Comparator getComparator();

	Object first();

	Object last();

	Object get(int index);

	Object remove(int index);

	/**
     * get the item's index in the collection list.
     *
     * @param object list's item.
     * @return the index in the list of the item, or a negative value when it is not there.
     */
	int indexOf(Object object);

	Object findByName(String name);

	Object findByKey(String key);

	Object clone() throws CloneNotSupportedException;
}
