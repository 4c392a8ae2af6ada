/*
 * Builds two-child nodes of kinds whileDo, untilDo, doLoop, selectCase, doWhile, doUntil,
 * loopWhile and forLoop through static factories. Every kind except loopWhile uses
 * OrderedOperation, which keeps the left operand as child 0; loopWhile uses ReversedOperation.
 * Callers reach the operands only through getLeft, getRight and their setters, so their code works
 * whichever subclass was chosen.
 */
package com.dranetor.reports.formulas;

abstract class IfNode extends ArrayNode
{
  /**
   * The private constructors limit subclasses to the two nested classes.
   */
  private IfNode(final ExpressionNode expressionNode, final ExpressionKind expressionKind) {
    super(expressionNode, expressionKind);
  }
  
  private IfNode(final IfNode ifNode) {
    super(ifNode);
  }
  
  /**
   * The second argument becomes the left operand and the third the right, as for every
   * OrderedOperation kind.
   */
  static IfNode whileDo(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    return new OrderedOperation(expressionNode, ExpressionKind.whileDo, expressionNode2, expressionNode3);
  }
    
  static IfNode untilDo(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    return new OrderedOperation(expressionNode, ExpressionKind.untilDo, expressionNode2, expressionNode3);
  }
    
  /**
   * Passes null in place of a left operand.
   */
  static IfNode doLoop(final ExpressionNode expressionNode, final ExpressionNode expressionNode2) {
    return new OrderedOperation(expressionNode, ExpressionKind.doLoop, null, expressionNode2);
  }
    
  static IfNode selectCase(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ArrayNode list) {
    return new OrderedOperation(expressionNode, ExpressionKind.selectCase, expressionNode2, list);
  }
    
  static IfNode doWhile(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    return new OrderedOperation(expressionNode, ExpressionKind.doWhile, expressionNode2, expressionNode3);
  }
    
  static IfNode doUntil(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    return new OrderedOperation(expressionNode, ExpressionKind.doUntil, expressionNode2, expressionNode3);
  }
    
  static IfNode loopWhile(final ExpressionNode expressionNode, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
    // Example: loopWhile(n, a, b) stores a then b, so getLeft returns b and getRight returns a.
    return new ReversedOperation(expressionNode, ExpressionKind.loopWhile, expressionNode2, expressionNode3);
  }
    
  static IfNode forLoop(final ExpressionNode expressionNode, final OptionalArgsFormula optionalArgsFormula, final ExpressionNode expressionNode2) {
    return new OrderedOperation(expressionNode, ExpressionKind.forLoop, optionalArgsFormula, expressionNode2);
  }
  
  /**
   * Reports room for another child only while fewer than two are held.
   */
  boolean acceptsChildren() {
    return this.getChildCount() < 2;
  }
    
  /**
   * Left and right are logical roles; each subclass maps them to child indexes.
   */
  abstract ExpressionNode getLeft();
  
  abstract ExpressionNode getRight();
  
  abstract ExpressionNode setLeft(final ExpressionNode p0);
  
  abstract ExpressionNode setRight(final ExpressionNode p0);
  
  // Children are stored in reverse order: the left operand is the second child.
  private static final class ReversedOperation extends IfNode
  {
    /**
     * Adds the children in argument order; only the accessors swap them.
     */
    ReversedOperation(final ExpressionNode expressionNode, final ExpressionKind expressionKind, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
      super(expressionNode, expressionKind);
      this.addChild(expressionNode2);
      this.addChild(expressionNode3);
    }
    
    /**
     * Delegates to the parent copy constructor; this class has no fields of its own to copy.
     */
    ReversedOperation(final ReversedOperation reversedOperation) {
      super(reversedOperation);
    }
    
    /**
     * Copies stay ReversedOperation, so the swapped mapping survives copying.
     */
    ArrayNode copy() {
      return new ReversedOperation(this);
    }
    
    ExpressionNode getLeft() {
      return this.getChild(1);
    }
    
    ExpressionNode getRight() {
      return this.getChild(0);
    }
    
    ExpressionNode setLeft(final ExpressionNode expressionNode) {
      return this.setChild(1, expressionNode);
    }
    
    ExpressionNode setRight(final ExpressionNode expressionNode) {
      return this.setChild(0, expressionNode);
    }
  }
  
  /**
   * Stores children in argument order: child 0 is left and child 1 is right.
   */
  private static final class OrderedOperation extends IfNode
  {
    OrderedOperation(final ExpressionNode expressionNode, final ExpressionKind expressionKind, final ExpressionNode expressionNode2, final ExpressionNode expressionNode3) {
      super(expressionNode, expressionKind);
      this.addChild(expressionNode2);
      this.addChild(expressionNode3);
    }
    
    OrderedOperation(final OrderedOperation orderedOperation) {
      super(orderedOperation);
    }
    
    /**
     * Copying keeps the subclass, so the index mapping stays the same.
     */
    ArrayNode copy() {
      return new OrderedOperation(this);
    }
    
    ExpressionNode getLeft() {
      return this.getChild(0);
    }
    
    ExpressionNode getRight() {
      return this.getChild(1);
    }
    
    ExpressionNode setLeft(final ExpressionNode expressionNode) {
      return this.setChild(0, expressionNode);
    }
    
    ExpressionNode setRight(final ExpressionNode expressionNode) {
      return this.setChild(1, expressionNode);
    }
  }
}
