/*
 * Field node of kind fieldOperand that exposes its operand field through OperandFieldReference. It
 * can be built from a simple field expression, reusing that node and its field.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

class FieldOperandExpression extends FieldNode implements OperandFieldReference
{
  FieldOperandExpression(final ExpressionNode expressionNode, final OperandField operandField) {
    super(expressionNode, ExpressionKind.fieldOperand, operandField);
  }
    
  FieldOperandExpression(final SimpleFieldExpression simpleFieldExpression) {
    this(simpleFieldExpression, simpleFieldExpression.field);
  }
    
  public OperandField getOperandField() {
    return this.field;
  }
    
  /**
   * Always returns null; this node holds no value.
   */
  public FormulaValue getFormulaValue() {
    return null;
  }
}
