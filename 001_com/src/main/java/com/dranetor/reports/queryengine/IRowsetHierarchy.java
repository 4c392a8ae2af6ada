package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;

/**
 * Links a rowset to its parent through a link node.
 */
public interface IRowsetHierarchy {
	IRowset getParent() throws QueryEngineException;
	
	void setParent(IRowset parentRowset) throws QueryEngineException;
	
	ILinkNode getParentLink() throws QueryEngineException;
	
	void setParentLink(ILinkNode node) throws QueryEngineException;
	
	/**
	 * Refresh reloads the rows, while reset clears them.
	 */
	void refresh() throws QueryEngineException;

	void reset() throws QueryEngineException;

	/**
	 * Attaches the given rowset as a child through the given link.
	 */
	void link(IRowset rowset, ILinkNode link) throws QueryEngineException;
	
	ChildLookupOrder getLookupOrder() throws QueryEngineException;
	
	void setLookupOrder(ChildLookupOrder inputLookupOrder) throws QueryEngineException;
	
	/**
	 * 
	 * @return true if the IRowset that this object accompanies is a root.
	 */
	boolean isRoot();
	
	/**
	 * Sets whether rows are acquired lazily.
	 * @param newLazyMode
	 * @throws QueryEngineException
	 */
	void setLazy(boolean newLazyMode) throws QueryEngineException;

	/** Moves to the next row that passes the rowset's filter; false at the end. */
	boolean moveNext();

	/**
	 * Brings a rowset whose position was invalidated (its parent moved) or that is past its end
	 * back before its first row, so that it can be moved again (a child passed through for one
	 * row of its sibling starts again for the next); a position on a row is kept.
	 */
	void restorePosition() throws QueryEngineException;

	/**
	 * True when the rowset itself is to move, not its children: it is before its first row, or the
	 * child rowsets are driven by its rows (parent driven).
	 */
	boolean areChildrenJoined() throws QueryEngineException;

	/** True when the rowset is outer joined to its parent, so that an empty child keeps the parent row. */
	boolean isOptional();
}
