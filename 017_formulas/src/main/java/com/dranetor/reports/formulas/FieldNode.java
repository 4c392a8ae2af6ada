/*
 * Expression node bound to an operand field: it takes its value type from that field when
 * constructed, and its description appends a bar and the field's name.
 */
package com.dranetor.reports.formulas;

abstract class FieldNode extends ExitNode
  implements Formula.FieldFormula
{
  final OperandField field;

  FieldNode(ExpressionNode node, ExpressionKind kind, OperandField field)
  {
    super(node, kind);
    this.field = field;
    this.valueType = field.getFormulaValueType();
  }

  public OperandField getField()
  {
    return this.field;
  }

  public String describe(String prefix, String suffix)
  {
    return super.describe(prefix, "") + "|" + this.field.getOperandFieldName() + suffix;
  }
}
