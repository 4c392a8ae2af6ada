package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Folds the parts of a typed tree that can be worked out already, with the simplifier in its
 * non-evaluating mode. The simplifier works from the value types and resolved functions the binder
 * records, so a tree that has not been bound yet (its root type still unknown) only loses the
 * statement list around a single statement, as FormulaInfo.parseExpression does.
 */
class ExpressionOptimizer
{
  private final FormulaEnvironment environment;


  ExpressionOptimizer( FormulaEnvironment environment )
  {
    this.environment = environment;
  }


  ExpressionNode optimize( ExpressionNode node ) throws FormulaException
  {
    if ( node == null )
      return null;
    if ( node.valueType == FormulaValueType.unknown )
    {
      if ( node.getNodeType() == ExpressionNodeType.Semicolon && ( (MultiOperatorNode)node ).size() == 1 )
        return ( (MultiOperatorNode)node ).getOperand( 0 );
      return node;
    }
    return new FormulaSimplifier( environment, false ).simplify( node );
  }
}
