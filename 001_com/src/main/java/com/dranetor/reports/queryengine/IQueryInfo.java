package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;

import java.util.Collection;
import java.util.List;

/**
 * Description of a query to be submitted to the database.
 */
public interface IQueryInfo extends IQEBase {

    /**
     * All fields the query uses, select and referenced fields together.
     */
    Collection<IField> getAllFields() throws QueryEngineException;
    
    Collection<ISortField> getSortFields() throws QueryEngineException;

    Collection<IField> getSelectFields();

    Collection<IField> getReferencedFields();

    Collection<IParameterValue> getParameterValues();

    /**
     * 
     * @return the range tree for the query.
     */
    IRangeInfoNode getRangeNode();

    void setRangeNode(IRangeInfoNode rangeInfoTree);

    /**
     * 
     * @return the second range tree for the query.
     */
    IRangeInfoNode getSecondRangeNode();

    void setSecondRangeNode(IRangeInfoNode rangeInfoTree);

    /**
     * Root of the join tree that links the query tables.
     */
    IJoinNode getJoinTree();

    void setJoinTree(IJoinNode joinTree);

    Collection<ILink> getLinks() throws QueryEngineException;

    List<ITable> getTables() throws QueryEngineException;

    IRowset getRowset() throws QueryEngineException;

    /**
     * The flag selects multi-pass output, which can return more than one statement.
     */
    String[] getSqlStrings(boolean isMultiPass) throws QueryEngineException;

    QueryOptions getOptions();
}
