/*
 * One node of a join tree: each side has both a table slot and a child join node slot and reports
 * an operand type, while a link node holds the join's condition tree. Nodes are cloneable and
 * report an enforced type.
 */
package com.jalrolor.reports.queryengine;

public interface IJoinNode extends IQEBase, Cloneable {
  Object clone() throws CloneNotSupportedException;

  JoinType getJoinType();
  void setJoinType(JoinType joinType);

  ITable getLeftTable();
  void setLeftTable(ITable leftTable);

  ITable getRightTable();
  void setRightTable(ITable rightTable);

  IJoinNode getLeftNode();
  void setLeftNode(IJoinNode leftNode);

  IJoinNode getRightNode();
  void setRightNode(IJoinNode rightNode);

  ILinkNode getLinkNode();
  void setLinkNode(ILinkNode linkNode);

  JoinOperandType getLeftOperandType();
  JoinOperandType getRightOperandType();

  boolean isJoinedTo(IJoinNode joinNode);

  TableJoinEnforcedType getEnforcedType();

}
