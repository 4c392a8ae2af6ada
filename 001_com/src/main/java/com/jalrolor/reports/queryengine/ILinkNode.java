/*
 * One node of a tree of link conditions. Each side can hold a field, a value or a child link node
 * and reports an operand type, and the node carries an operator. getFirstTable and nextTable each
 * take a side of the join node and return tables, declared as a first and next pair.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.CrystalValue;

public interface ILinkNode extends IQEBase, Cloneable {
  Object clone() throws CloneNotSupportedException;

  LinkOperator getOperator();
  void setOperator(LinkOperator operatorType);

  LinkOperandType getLeftOperandType();
  LinkOperandType getRightOperandType();

  IDatabaseField getLeftField();
  void setLeftField(IDatabaseField leftField);

  IDatabaseField getRightField();
  void setRightField(IDatabaseField rightField);

  CrystalValue getLeftValue();
  void setLeftValue(CrystalValue leftValue);

  CrystalValue getRightValue();
  void setRightValue(CrystalValue rightValue);

  ILinkNode getLeftNode();
  void setLeftNode(ILinkNode leftNode);

  ILinkNode getRightNode();
  void setRightNode(ILinkNode rightNode);

  ITable getFirstTable(SideOfNode joinNodeSide) throws
      QueryEngineException;

  ITable nextTable(SideOfNode joinNodeSide) throws
      QueryEngineException;
}
