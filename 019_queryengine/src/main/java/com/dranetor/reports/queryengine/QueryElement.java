/*
 * Declares the contract for one node of a query: its binding source, filter and criteria kinds,
 * sort and group key columns, start and end values, and left and right operands that let elements
 * nest into a binary tree. Implementations are cloneable, and field references can be fetched for
 * a chosen side of the node.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.value.CrystalValue;

public interface QueryElement extends QueryObject, Cloneable
{
    /**
     * Redeclared public so callers holding only this interface can copy an element, since
     * Object.clone itself is protected.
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
    
    public abstract CrystalValue getStartValue() 
        throws QueryEngineException;
    
    public abstract void setStartValue(CrystalValue value)
        throws QueryEngineException;
    
    public abstract CrystalValue getEndValue() 
        throws QueryEngineException;
    
    public abstract void setEndValue(CrystalValue value)
        throws QueryEngineException;
    
    /**
     * Operands are themselves QueryElements, so a whole tree of elements is walked through these
     * getters.
     */
    public abstract QueryElement getLeftOperand() 
        throws QueryEngineException;
    
    public abstract void setLeftOperand(QueryElement leftOperand) 
        throws QueryEngineException;
    
    public abstract QueryElement getRightOperand() 
        throws QueryEngineException;
    
    public abstract void setRightOperand(QueryElement rightOperand) 
        throws QueryEngineException;
    
    public abstract FieldRef getFirstChild(SideOfNode role) 
        throws QueryEngineException;
    
    public abstract FieldRef getSecondChild(SideOfNode role) 
        throws QueryEngineException;
}
