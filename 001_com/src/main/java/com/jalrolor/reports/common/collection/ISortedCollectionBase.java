package com.jalrolor.reports.common.collection;

import java.util.Comparator;

/**
 * ICollectionBase plus a comparator, a sort key, a factory for new instances, and index lookup.
 */
public interface ISortedCollectionBase extends ICollectionBase
{
/**
   * IMPROVEMENT: need to override the List methods per the collection specification so that proper
   * sorting is maintained (for example, the add(index, object) method of List should throw an unsupported
   * exception in this class if inserting at the wrong location would wreck the sort order)
   */

	Comparator getComparator();
	
	/**
	 * Declared abstract, but interface methods are abstract in any case.
	 */
	abstract Object getSortKey();
	
	abstract Object newInstance();
	
	/**
     * get the item's index in the collection list.
     *
     * @param item list's item.
     * @return the index in the list of the item.
     */
    public int getIndex(Object item);

}
