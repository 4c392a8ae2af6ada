/*
 * Declares a column definition that also links to a SummaryOperation as its child collection and
 * to a parent ColumnDefinition, and either link's setter may throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

public interface FieldFactory extends ColumnDefinition
{

    public abstract SummaryOperation getChildCollection();

    public abstract void setChildCollection(SummaryOperation summaryoperation)
        throws QueryEngineException;

    public abstract ColumnDefinition getParent();

    public abstract void setParent(ColumnDefinition columndefinition)
        throws QueryEngineException;
}
