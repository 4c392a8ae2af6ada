/*
 * Extends the data-interface row set with a cursor. Callers open and close it, advance with fetch
 * while checking isEof or hasNext, and read the current value or the columns. Rowsets form a tree
 * through getParent and getChildRowsets. The writeTo methods send up to a given number of rows to
 * an output stream.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.ICollectionBase;

import java.io.OutputStream;
import java.util.Collection;

public interface IRowset extends IQEBase, IRowSet {

    void open() throws QueryEngineException;

    OpenState getOpenState() throws QueryEngineException;

    void close() throws QueryEngineException;

    /**
     * Goes to the next record.
     */
    void fetch() throws QueryEngineException;

    /**
     * Whether the end of the rowset has been reached.
     */
    boolean isEof() throws QueryEngineException;

    /**
     * Whether there is another record to come.
     */
    boolean hasNext() throws QueryEngineException;

    boolean isOpen() throws QueryEngineException;

    Object getCurrentValue() throws QueryEngineException;

    void seek(Object value) throws QueryEngineException;

    ICollectionBase<IRowsetColumn> getColumns() throws QueryEngineException;

    Collection<IParameterValue> getParameterValues() throws QueryEngineException;

    String getName();

    void setName(String stringValue) throws QueryEngineException;

    IRowset getParent() throws QueryEngineException;

    Collection<IRowset> getChildRowsets() throws QueryEngineException;

    /** Reopens the rowset (un-disposes it), and its children, if it had been opened. */
    void reopenIfOpened();

    /**
     * Unlike most cursor methods here, getRowCount, getName and reopenIfOpened declare no
     * QueryEngineException.
     */
    int getRowCount();

    ITable getTableFor(Object field) throws QueryEngineException;

    String getStringValue(int columnIndex, int rowIndex) throws QueryEngineException;

    void writeTo(OutputStream os, int numberOfRows, int asByteArray) throws QueryEngineException;

    /**
     * Takes an extra options value on top of the writeTo arguments and, unlike writeTo, returns a
     * result object.
     */
    Object writeToWithFlags(OutputStream os, int numberOfRows, int asByteArray, int options)
            throws QueryEngineException;

    /**
     * A callback that is handed the rowset that changed.
     */
    public static interface IRowsetColumnChangeListener {

        void rowsetChanged(IRowset changedRowset);
    }
}
