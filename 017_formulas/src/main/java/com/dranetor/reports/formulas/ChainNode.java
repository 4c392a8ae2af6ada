/*
 * Defines a list node that takes any number of children and exposes them through index accessors
 * and through the Formula.FormulaList methods. Its kind-taking constructor checks that the kind is
 * one of TokenStream.fieldTokens. The other constructors copy an existing chain, optionally with
 * bound arguments or a replacement child array.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

final class ChainNode extends ParserFactory implements Formula.FormulaList
{
  ExpressionNode getElement(final int n) {
    return this.getChild(n);
  }
  
  ExpressionNode setElement(final int n, final ExpressionNode child) {
    return this.setChild(n, child);
  }
  
  boolean acceptsChildren() {
    return true;
  }
  
  ArrayNode copy() {
    return new ChainNode(this);
  }
    
  ChainNode(final ChainNode chainNode) {
    super(chainNode);
  }
    
  ChainNode(final ChainNode chainNode, final BoundArguments boundArguments) {
    super(chainNode, boundArguments);
  }
    
  ChainNode(final ChainNode chainNode, final ExpressionNode[] children) {
    super(chainNode, children);
  }
  
  ChainNode(final ExpressionNode expressionNode, final ExpressionKind expressionKind) {
    super(expressionNode, expressionKind);
    Assertions.check(TokenStream.fieldTokens.contains(expressionKind));
  }
      
  public int getChildCount2()
  {
    return this.getChildCount();
  }
  
  public Formula getChild2(final int index)
  {
    return this.getChild(index);
  }
}
