package com.dranetor.reports.queryengine;

/**
 * IChildRowset is implemented by Rowsets which are children of some other
 * parent rowset.
 *
 */
public interface IChildRowset {

    /**
     * getOwner - returns the rowset which owns this rowset.
     */
    public IRowset getOwner() throws QueryEngineException;

    /**
     * setOwner - sets the rowset which owns this rowset.
     */
    public void setOwner(IRowset owner) throws QueryEngineException;

    /**
     * getChildKey - returns the key which links this rowset to its owner,
     * or null if the rowset is not linked.
     */
    public QueryElement getChildKey() throws QueryEngineException;

    /**
     * setChildKey - sets the key which links this rowset to its owner.
     */
    public void setChildKey(QueryElement key) throws QueryEngineException;

    /**
     * prepare - readies the rowset before it is moved or flushed.
     */
    public void prepare()  throws QueryEngineException;

    /**
     * activate - called when the rowset is done for the current
     * position of its owner.
     */
    public void activate()  throws QueryEngineException;

    /**
     * attach - links the rowset to a source rowset through keyJoin.
     */
    public void attach(IRowset source, QueryElement keyJoin)  throws QueryEngineException;

    /**
     * getKind
     * returns how the ChildRowset works.
     */
    public LockMode getKind() throws QueryEngineException;

    /**
     * setKind
     * sets how the ChildRowset works.
     */
    public void setKind(LockMode kind) throws QueryEngineException;

    /** <CODE>isReady</CODE>
     *
     * true if the child is ready to take part in a cursor loop.
     */
    public boolean isReady();

    /** <CODE>setDirty</CODE>
     *
     */
    public void setDirty(boolean value) throws QueryEngineException;

}
