/*
 * Describes one node of a range tree, which a query holds through its range nodes. A node has a
 * node type, a field, an operator, a value and an optional second field. Child nodes can be added
 * and removed, so nodes form a tree. Each node can be cloned and can hand out its jdbinterface
 * counterpart.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.Collection;

public interface IRangeInfoNode extends IQEBase, Cloneable {

	Object clone() throws CloneNotSupportedException;

	RangeNodeType getNodeType();

	void setNodeType(RangeNodeType rangeNodeJDBType) throws QueryEngineException;

	/**
	 * Most setters, the field getters and the child operations declare QueryEngineException, so
	 * callers must handle failure on these calls and not just on reads.
	 */
	IField getField() throws QueryEngineException;

	void setField(IField field) throws QueryEngineException;

	RangeOperator getOperator();

	void setOperator(RangeOperator relationalOperatorJDBType)
			throws QueryEngineException;

	CrystalValue getValue();

	void setValue(CrystalValue value) throws QueryEngineException;

	Collection<IRangeInfoNode> getChildren() throws QueryEngineException;

	void addChild(IRangeInfoNode rangeInfoNode) throws QueryEngineException;

	void removeChild(IRangeInfoNode child) throws QueryEngineException;

	RangeInfoNodeJDB getJdbNode();

	void setSecondField(IField fieldInfo) throws QueryEngineException;

	IField getSecondField() throws QueryEngineException;

}
