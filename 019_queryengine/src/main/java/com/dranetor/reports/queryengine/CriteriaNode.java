package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.Value;

/**
 * CriteriaNode is the base interface for all criteria nodes.
 *
 */
public interface CriteriaNode extends QueryObject, Cloneable {

    /** Returns a copy of this CriteriaNode. */
    public Object clone() throws CloneNotSupportedException;

    /**
     * The operator for the node criteria expression.
     */
    public CriteriaOperator getQuery();

    /** @see #getQuery */
    public void setQuery(CriteriaOperator query) throws QueryEngineException;

    /**
     * The field on which the criteria is based.
     */
    public ColumnDefinition getTarget() throws QueryEngineException;

    /** @see #getTarget */
    public void setTarget(ColumnDefinition target) throws QueryEngineException;

    /**
     * The range bound of the criteria.
     */
    public RangeBound getSort();

    /** @see #getSort */
    public void setSort(RangeBound sort) throws QueryEngineException;

    /**
     * The value of the criteria.
     */
    public Value getDefault();

    /** @see #getDefault */
    public void setDefault(Value value) throws QueryEngineException;

    /**
     * getCriteria  -- returns the criteria of this node
     */
    public ICollectionBase getCriteria() throws QueryEngineException;

    /**
     * copyFrom performs a deep copy of the given node.
     */
    void copyFrom(CriteriaNode node) throws QueryEngineException;

    /**
     * initFrom has the node initialized from the node passed in.
     */
    void initFrom(CriteriaNode node) throws QueryEngineException;
}// criterianode
