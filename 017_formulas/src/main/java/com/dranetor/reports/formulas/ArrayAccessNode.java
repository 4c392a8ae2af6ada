/*
 * Models an array-access node with two operand children and a flag for whether null is allowed.
 * The constructor adds both operands in order, the accessors read or replace them by index, and
 * the flag is carried into copies and descriptions.
 */
package com.dranetor.reports.formulas;

class ArrayAccessNode extends ArrayNode
{
  final boolean allowsNull;
  
  ArrayAccessNode(final ExpressionNode expressionNode, final boolean allowsNull, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    super(expressionNode, ExpressionKind.arrayAccess);
    this.allowsNull = allowsNull;
    this.addChild(expressionNode2);
    this.addChild(expressionNode3);
  }
    
  ArrayAccessNode(final ArrayAccessNode arrayAccessNode) {
    super(arrayAccessNode);
    this.allowsNull = arrayAccessNode.allowsNull;
  }
  
  /**
   * Reports room for another child only while fewer than two are held.
   */
  boolean acceptsChildren() {
    return this.getChildCount() < 2;
  }
  
  ArrayNode copy() {
    return new ArrayAccessNode(this);
  }
  
  ExpressionNode getFirstOperand() {
    return this.getChild(0);
  }
  
  ExpressionNode getSecondOperand() {
    return this.getChild(1);
  }
  
  ExpressionNode setFirstOperand(final ExpressionNode expressionNode) {
    return this.setChild(0, expressionNode);
  }
  
  ExpressionNode setSecondOperand(final ExpressionNode expressionNode) {
    return this.setChild(1, expressionNode);
  }
  
  /**
   * The flag becomes the extra detail, so a node that allows null adds "|true".
   */
  public String describe(final String s, final String s2) {
    return super.describeWithDetails(s, new StringBuffer().append("|").append(this.allowsNull).toString(), s2);
  }
}
