/*
 * Describes one node of a join tree, with a join type and a link condition. Each side can be set
 * as a table or as a nested node, so nodes build a tree. Nodes can be cloned and checked for
 * equivalence, and each node reports an enforced type and the operand type of each side.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;

public interface IJoinNode extends IQEBase, Cloneable {
	Object clone() throws CloneNotSupportedException;

	JoinType getJoinType();

	void setJoinType(JoinType joinType);

	ITable getLeftTable();

	void setLeftTable(ITable table);

	ITable getRightTable();

	void setRightTable(ITable table);

	IJoinNode getLeftNode();

	void setLeftNode(IJoinNode leftNode);

	IJoinNode getRightNode();

	void setRightNode(IJoinNode rightNode);

	ILinkNode getLink();

	void setLink(ILinkNode link);

	JoinOperandType getLeftOperandType();

	JoinOperandType getRightOperandType();

	boolean isEquivalent(IJoinNode otherNode);

	TableJoinEnforcedType getEnforcedType();
}
