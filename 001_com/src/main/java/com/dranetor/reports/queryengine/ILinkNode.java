package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * A node of a link expression tree; each side is a field, a value or a child node.
 */
public interface ILinkNode extends IQEBase, Cloneable {

	Object clone() throws CloneNotSupportedException;

	LinkOperator getOperator();

	void setOperator(LinkOperator arg);

	/**
	 * Tells which of field, value or node holds the left operand.
	 */
	LinkOperandType getLeftOperandType();

	LinkOperandType getRightOperandType();

	IDatabaseField getLeftField();

	void setLeftField(IDatabaseField field);

	IDatabaseField getRightField();

	void setRightField(IDatabaseField field);

	CrystalValue getLeftValue();

	void setLeftValue(CrystalValue value);

	CrystalValue getRightValue();

	void setRightValue(CrystalValue value);

	ILinkNode getLeftNode();

	void setLeftNode(ILinkNode leftNode);

	ILinkNode getRightNode();

	void setRightNode(ILinkNode rightChild);

	/**
	 * Finds the table reached from the given side of this node.
	 */
	ITable getTable(SideOfNode sideOfNode) throws QueryEngineException;

	ITable getTableOnSide(SideOfNode sideOfNode) throws QueryEngineException;

	/** Sets the from (left) operand: a field, a value or a subtree; null clears it. */
	void setFromOperand(Object operand);

	/** Sets the to (right) operand: a field, a value or a subtree; null clears it. */
	void setToOperand(Object operand);
}
