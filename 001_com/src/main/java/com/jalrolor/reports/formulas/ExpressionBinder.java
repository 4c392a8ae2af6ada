package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Binds a parsed tree to its formula and runs it. The type checker resolves the names and value
 * types of the tree; an evaluating binder then reduces a bound tree to its value with the
 * simplifier in evaluating mode.
 */
class ExpressionBinder
{
  private final FormulaEnvironment environment;
  private final boolean            evaluating;


  ExpressionBinder( FormulaEnvironment environment, boolean evaluating )
  {
    this.environment = environment;
    this.evaluating  = evaluating;
  }


  /** Resolves and type-checks the tree, recording the formula's result type. */
  ExpressionNode bind( ExpressionNode node ) throws FormulaException
  {
    return new FormulaTypeChecker( environment ).checkReturnValue( node );
  }


  /**
   * As bind; with addTypeConvert a number result is widened to the currency and a date result to
   * the date-time the formula asks for.
   */
  ExpressionNode typeCheck( ExpressionNode node, boolean addTypeConvert ) throws FormulaException
  {
    ExpressionNode checked = bind( node );
    if ( !addTypeConvert || checked == null )
      return checked;

    FormulaValueType wanted = environment.getFormula().getRequiredFormulaValueType();
    if ( checked.valueType == FormulaValueType.number && wanted == FormulaValueType.currency )
      return ExpressionTranslator.convertToCurrency( checked );
    if ( checked.valueType == FormulaValueType.date && wanted == FormulaValueType.dateTime )
      return ExpressionTranslator.convertToDateTime( checked );
    return checked;
  }


  /** Checks a tree that was bound before, for the formula context now set. */
  ExpressionNode validate( ExpressionNode node ) throws FormulaException
  {
    return bind( node );
  }


  FormulaValue evaluateNode( ExpressionNode node ) throws FormulaException
  {
    return evaluate( node, null, null );
  }


  /**
   * Evaluates the tree with the given variables set to the given values first, as a custom
   * function call does with its arguments.
   */
  FormulaValue evaluate( ExpressionNode node, FormulaVariable[] variables, FormulaValueReference[] values ) throws FormulaException
  {
    if ( !evaluating )
      throw new IllegalStateException( "This binder does not evaluate." );
    return new FormulaSimplifier( environment, true ).simplifyToValue( node, variables, values );
  }
}
