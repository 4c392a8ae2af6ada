package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ReportValue;

/**
 * A query node exposing source, filter, criteria, sort and group keys, range bounds and left and
 * right operands; every accessor may throw QueryEngineException.
 */
public interface QueryElement extends QueryObject, Cloneable
{
    /**
     * Redeclared as public so callers can clone through the interface.
     */
    public abstract Object clone() 
        throws CloneNotSupportedException;
    
    public abstract BindFlags getSource() 
        throws QueryEngineException;
    
    public abstract void setSource(BindFlags fromWhere) 
        throws QueryEngineException;
    
    public abstract ValueSourceKind getFilter() 
        throws QueryEngineException;

    public abstract ValueSourceKind getCriteria() 
        throws QueryEngineException;
    
    public abstract ColumnExpression getSortKey() 
        throws QueryEngineException;
    
    public abstract void setSortKey(ColumnExpression groupBy) 
        throws QueryEngineException;
    
    public abstract ColumnExpression getGroupKey() 
        throws QueryEngineException;
    
    public abstract void setGroupKey(ColumnExpression groupBy) 
        throws QueryEngineException;
    
    public abstract ReportValue getStartValue() 
        throws QueryEngineException;
    
    public abstract void setStartValue(ReportValue value)
        throws QueryEngineException;
    
    public abstract ReportValue getEndValue() 
        throws QueryEngineException;
    
    public abstract void setEndValue(ReportValue value)
        throws QueryEngineException;
    
    public abstract QueryElement getLeftOperand() 
        throws QueryEngineException;
    
    public abstract void setLeftOperand(QueryElement leftOperand) 
        throws QueryEngineException;
    
    public abstract QueryElement getRightOperand() 
        throws QueryEngineException;
    
    public abstract void setRightOperand(QueryElement rightOperand) 
        throws QueryEngineException;
    
    public abstract FieldRef getFirstChild(ColumnRole role) 
        throws QueryEngineException;
    
    public abstract FieldRef getSecondChild(ColumnRole role) 
        throws QueryEngineException;
}
