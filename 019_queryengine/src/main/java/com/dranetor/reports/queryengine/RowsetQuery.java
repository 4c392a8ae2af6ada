/*
 * Implements QueryStatement on top of RecordHandle with lookups that find nothing: each item
 * getter, the finder and the cursor getter return null for any input. Both table references start
 * null and the column options start as a fresh QueryOptions2.
 */
package com.dranetor.reports.queryengine;

public class RowsetQuery extends RecordHandle
    implements QueryStatement
{

    public RowsetQuery(QuerySession querysession)
    {
        super(querysession);
        sourceTable = null;
        resultTable = null;
        columns = new QueryOptions2();
    }

    public QueryRecordSource getFirstItem() throws QueryEngineException
    {
        return null;
    }

    public QueryRecordSource getLastItem() throws QueryEngineException
    {
        return null;
    }

    public QueryRecordSource findItem(Object obj) throws QueryEngineException
    {
        return null;
    }

    public QueryOptions2 getItemCursor() throws QueryEngineException
    {
        return null;
    }

    protected AbstractTableQuery sourceTable;

    protected AbstractTableQuery resultTable;

    protected QueryOptions2 columns;
}
