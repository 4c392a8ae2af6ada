package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

import java.io.OutputStream;

/**
 * A view of query results with a current-record pointer, bookmarks, columns, and child rowsets
 * opened from it.
 */
public interface IRowset extends IQEBase
{
    /**
     * Close and re-open the rowset
     * to flush its current contents and with current values for input parameters
     */
    void refresh() throws QueryEngineException;
    /**
     * isAtEnd, isBeforeStart and isEmpty report where the current-record pointer stands relative
     * to the records.
     */
    boolean isAtEnd() throws QueryEngineException;

    /**
     * Move the current-record pointer to the next record
     */
    void moveNext() throws QueryEngineException;

    boolean isDeleted() throws QueryEngineException;
    boolean isReadOnly() throws QueryEngineException;
    boolean isNull() throws QueryEngineException;

    /**
     * A value from getBookmark can be passed back to setBookmark to return to that record.
     */
    Object getBookmark() throws QueryEngineException;
    void setBookmark(Object bookmark) throws QueryEngineException;

    boolean isUpdatable() throws QueryEngineException;
    boolean hasChanges() throws QueryEngineException;
    boolean isBeforeStart() throws QueryEngineException;
    boolean isEmpty() throws QueryEngineException;
    boolean isScrollable() throws QueryEngineException;

    /**
     * Together with isScrollable, this describes how the rowset may be traversed.
     */
    int getRowCount() throws QueryEngineException;

    /**
     * Returns the collection of all columns associated with this rowset.
     */
    ICollectionBase getColumns() throws QueryEngineException;

    ICollectionBase getChildRowsets() throws QueryEngineException;

    /**
     * Returns the parameter values the rowset's query was run with.
     */
    ICollectionBase getParameters() throws QueryEngineException;

    String getAlias();
    void setAlias(String aliasName) throws QueryEngineException;

    /**
     * Returns the IRowset that opened this rowset.
     */
    IRowset getParentRowset() throws QueryEngineException;

    void moveFirst() throws QueryEngineException;

    /**
     * Returns the table identified by the given id.
     */
    public abstract ITable getTable(Object tableId) throws QueryEngineException;

    /**
     * If active, close this rowset.
     */
    void close() throws QueryEngineException;

    /**
     * Convert a rowset value into a string.
     */
    String getCellText(int row, int field) throws QueryEngineException ;

    /**
     * Return the state of this Rowset.
     */
    OpenState getOpenState() throws QueryEngineException;

    /**
     * Returns the collection of key columns associated with this rowset.
     */
    ICollectionBase getKeyFields() throws QueryEngineException;

    /**
     * Export rows to a stream.
     */
    public void exportData(OutputStream stream, int offset, int count) throws QueryEngineException;

    /**
     * Writes one page of pageSize rows, selected by pageIndex. The meaning of the returned object
     * is left to the implementation.
     */
    public Object exportDataPage(OutputStream stream, int pageIndex, int pageSize, int columnCount) throws QueryEngineException;
}
