/*
 * Models a function call as an array node of kind FUNCTION_NAME, and the parser casts call tokens
 * to it. Each copy constructor carries over the name, definition and scope, while the base class
 * copies or replaces the argument list.
 */
package com.dranetor.reports.formulas;

class FunctionCallNode extends ArrayNode {
  final String functionName;
  /**
   * Null after the name-and-scope constructor. Copies keep whatever the template holds.
   */
  FormulaFunctionDefinition definition = null;
  FormulaSymbol scope;

  FunctionCallNode(FunctionCallNode template) {
    super(template);
    this.functionName = template.functionName;
    this.definition = template.definition;
    this.scope = template.scope;
  }

  FunctionCallNode(FunctionCallNode template, BoundArguments newArguments) {
    super(template, newArguments);
    this.functionName = template.functionName;
    this.definition = template.definition;
    this.scope = template.scope;
  }

  FunctionCallNode(FunctionCallNode template, ExpressionNode[] newArguments) {
    super(template, newArguments);
    this.functionName = template.functionName;
    this.definition = template.definition;
    this.scope = template.scope;
  }

  FunctionCallNode(ExpressionNode position, String name, FormulaSymbol scope) {
    super(position, ExpressionKind.FUNCTION_NAME);
    this.functionName = name;
    this.scope = scope;
  }

  ArrayNode copy() {
    return new FunctionCallNode(this);
  }

  /**
   * Puts the name between pipes, then the definition's description, ahead of the suffix. For
   * example, name SUM gives "|SUM|" plus that description.
   */
  public String describe(String prefix, String suffix) {
    return super.describe(prefix, "|" + this.functionName + "|" + FormulaFunctionDefinitionBase.describe(this.definition), suffix);
  }
}
