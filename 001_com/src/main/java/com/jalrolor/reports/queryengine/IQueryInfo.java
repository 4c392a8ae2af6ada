/*
 * Describes one query for the engine: the fields it returns, how they are sorted, grouped and
 * summarized, and the parameter values it uses. It also holds two range-node trees for selection,
 * a join tree, and links, and it exposes the result rowset, column names and options.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

public interface IQueryInfo extends IQEBase
{
    public ICollectionBase getFields() throws QueryEngineException;
    public ICollectionBase getSortFields() throws QueryEngineException;
    public ICollectionBase getGroupFields() throws QueryEngineException;
    public ICollectionBase getSummaryFields() throws QueryEngineException;
    public ICollectionBase getParameterValues() throws QueryEngineException;

    /**
     * Record selection and group selection are kept as two separate range-node trees, and each is
     * set by handing over its root node.
     */
    public IRangeInfoNode getRangeNode() throws QueryEngineException;
    public void setRangeNode(IRangeInfoNode rangeNode) throws QueryEngineException;

    public IRangeInfoNode getGroupRangeNode() throws QueryEngineException;
    public void setGroupRangeNode(IRangeInfoNode groupNode) throws QueryEngineException;

    public IJoinNode getJoinNode() throws QueryEngineException;
    public void setJoinNode(IJoinNode joinNode) throws QueryEngineException;

    /**
     *  Returns the group fields for this query.
     */
    public ICollectionBase getLinks() throws QueryEngineException;

    public IRowset getResultRowset() throws QueryEngineException;

    public String[] getColumnNames(boolean forProcedure) throws QueryEngineException;

    public QueryOptions getQueryOptions() throws QueryEngineException;
}
