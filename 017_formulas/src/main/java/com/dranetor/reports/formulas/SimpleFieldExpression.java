/*
 * Plain field reference node of kind simpleField; a FieldOperandExpression can be made from one.
 */
package com.dranetor.reports.formulas;

class SimpleFieldExpression extends FieldNode
{
  SimpleFieldExpression(final ExpressionNode expressionNode, final OperandField operandField) {
    super(expressionNode, ExpressionKind.simpleField, operandField);
  }
}
