/*
 * Leaf node for a variable use or declaration, carrying its name, scope, value type, and
 * declaration and return flags. The main constructor leaves the symbol null. The copy constructor
 * takes a new kind but keeps every field, including the symbol.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

class VariableNode extends ExitNode
{
  final String name;
  final FormulaVariable.VariableScope kind2;
  /**
   * The value type and the declaration flag are not final and may be changed after construction.
   */
  FormulaValueType valueType2;
  boolean isDeclaration;
  final boolean isReturnVariable;
  final boolean isReturnValue;
  FormulaVariable symbol;
  
  VariableNode(final ExpressionNode expressionNode, final String name, final FormulaVariable.VariableScope kind2, final FormulaValueType valueType2, final boolean isDeclaration, final boolean isReturnVariable, final boolean isReturnValue) {
    super(expressionNode, ExpressionKind.variable);
    this.name = name;
    this.kind2 = kind2;
    this.valueType2 = valueType2;
    this.isDeclaration = isDeclaration;
    this.isReturnVariable = isReturnVariable;
    this.isReturnValue = isReturnValue;
  }
    
  VariableNode(final VariableNode variableNode, final ExpressionKind expressionKind) {
    super(variableNode, expressionKind);
    this.name = variableNode.name;
    this.kind2 = variableNode.kind2;
    this.valueType2 = variableNode.valueType2;
    this.isDeclaration = variableNode.isDeclaration;
    this.isReturnVariable = variableNode.isReturnVariable;
    this.isReturnValue = variableNode.isReturnValue;
    this.symbol = variableNode.symbol;
  }
  
  /**
   * Appends the scope, type and name, then any of the returnVariable, declaration and returnValue
   * markers in that order, then str2. For example, a declared x ends in "|x|declaration".
   */
  public String describe(final String str, final String str2) {
    final String str3 = this.isDeclaration ? "|declaration" : "";
    final String str4 = this.isReturnVariable ? "|returnVariable" : "";
    final String str5 = this.isReturnValue ? "|returnValue" : "";
    return new StringBuffer().append(super.describe(str, "")).append("|").append(this.kind2).append("|").append(this.valueType2).append("|").append(this.name).append(str4).append(str3).append(str5).append(str2).toString();
  }
}
