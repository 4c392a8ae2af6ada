package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;

/**
 * One node of a range tree. It is either a comparison of a field against a value or a value list,
 * or an AND/OR whose operands are the left and right subnodes.
 */
public interface IRangeInfoNode extends IQEBase, Cloneable
{
    /**
     * Redeclared public so callers can copy a node through the interface, because Object.clone is
     * protected.
     */
    public abstract Object clone() throws CloneNotSupportedException;

    public abstract RangeNodeType  getNodeType();
    public abstract void setNodeType(RangeNodeType  nodeType) throws QueryEngineException;

    public abstract IField getField() throws QueryEngineException;
    public abstract void setField(IField field) throws QueryEngineException;

    public abstract RangeOperator getOperator();
    public abstract void setOperator(RangeOperator opcode) throws QueryEngineException;

    /**
     *  Returns the value for this range node's comparison criteria.
     */
    public abstract CrystalValue getValue();
    public abstract void setValue(CrystalValue value) throws QueryEngineException;

    /**
     * The child nodes of an AND or OR node, in the order they were added.
     */
    public abstract ICollectionBase getChildren() throws QueryEngineException;

    /**
     * Joins the given node to this one under an AND (or OR) node; a child of the same connective
     * is flattened into this node's children.
     */
    public abstract void addAndNode(IRangeInfoNode node) throws QueryEngineException;

    public abstract void addOrNode(IRangeInfoNode node) throws QueryEngineException;
}
