package com.torvevia.reports.dpom;

/**
 *
 * Public interface describing a node in the hierarchical group iteration.
 *
 */
public interface IHierarchyInfo
{
	/**
	 * Retrieves the hierarchical group level to which the current node corresponds.
	 */
    public int getLevel();

	/**
	 * Retrieves the first record index of the current node.
	 */
    public int getFirstIndex();

	/**
	 * Retrieves the last record index of the current node.
	 */
    public int getLastIndex();

	/**
	 * Retrieves the number of records that belong to the current node. 
	 */
    public int getSpan();
}
