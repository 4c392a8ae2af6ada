package com.jalrolor.reports.queryengine;

/**
 * Parent/child relation between rowsets. A child holds its parent and the link node that joins
 * them, and a parent opens and closes its children.
 */
public interface IRowsetHierarchy
{
    IRowset getParentRowset() throws QueryEngineException;

    /**
     * The parent rowset, if there is one (if this is not the parent rowset).
     */
    void setParentRowset(IRowset rowset) throws QueryEngineException;

    /**
     * Null is expected for a rowset that has no parent.
     */
    public ILinkNode getLinkNode() throws QueryEngineException;

    /**
     * The links that establish the relationship with the parent rowset, if this
     * is a child rowset.
     */
    void setLinkNode(ILinkNode linkNode) throws QueryEngineException;

    /**
     * Open any rowsets that this rowset joins with.
     */
    void openChildren() throws QueryEngineException;

    /**
     * Close child rowsets.
     */
    void closeChildren() throws QueryEngineException;

    /**
     * Link this rowset to a parent rowset through the given link node.
     */
    void link(IRowset Rowset, ILinkNode LinkNode) throws QueryEngineException;

    /**
     * How this child rowset is ordered in the parent's list of
     * children.
     */
    public ChildLookupOrder getLookupOrder() throws QueryEngineException;
    public void setLookupOrder(ChildLookupOrder lookupOrder) throws QueryEngineException;

    /**
     * Have the children of this rowset been "linked"?
     */
    boolean isLinked();

    /**
     * The link to the parent when it is an OR link, which makes this rowset one of its parent's
     * alternative (or) children; null otherwise.
     */
    ILinkNode getOrClause() throws QueryEngineException;
    /**
     * Records whether this rowset's children have been linked.
     */
    void setLinked(boolean newValue) throws QueryEngineException;
}
