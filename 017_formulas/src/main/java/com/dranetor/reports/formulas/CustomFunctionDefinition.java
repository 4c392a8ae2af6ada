/*
 * Adapts a compiled custom function formula so that it can be called as a formula function. The
 * constructor takes the definition tree, name, return type, argument definitions and argument
 * symbols from the formula's compiled info. evaluate then runs the tree's body with those symbols
 * and the call's values. Type checking reports the compiled return type without examining the
 * arguments.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

final class CustomFunctionDefinition implements FormulaFunction, FormulaDefinition
{
  /**
   * Compiled definition tree; its third argument is the body run on each call.
   */
  final FunctionDefinitionNode body;
  private final String name;
  private final String identifier;
  private final FormulaValueType returnType;
  private final FormulaFunctionArgumentDefinition[] argumentDefinitions;
  private FormulaValueTypeReference[] argumentTypes;
  private final FormulaVariable[] variables;
  
  /**
   * Fails with IllegalArgumentException when the formula, its info or its code is null, or when
   * the code is not a function definition tree, so an uncompiled formula is rejected.
   */
  CustomFunctionDefinition(final CustomFunctionFormula customFunctionFormula) {
    final FormulaInfo formulaInfo = (customFunctionFormula == null) ? null : customFunctionFormula.getFormulaInfo();
    final ExpressionNode expressionNode = (formulaInfo == null) ? null : formulaInfo.getCode();
    if (!(expressionNode instanceof FunctionDefinitionNode)) {
      throw new IllegalArgumentException("A successfully compiled CustomFunctionDefinition must be supplied");
    }
    this.body = (FunctionDefinitionNode)expressionNode;
    this.name = customFunctionFormula.getOperandFieldName();
    // The identifier is the lowercased name, e.g. "MyFunc" gives "myfunc".
    this.identifier = this.name.toLowerCase();
    this.returnType = formulaInfo.getFormulaValueType();
    this.argumentDefinitions = this.body.getArgumentDefinitions();
    this.argumentTypes = FormulaFunctionDefinitionBase.toValueTypeReferences(this.argumentDefinitions);
    this.variables = this.body.getArgumentSymbols();
  }
  
  public String getName() {
    return this.name;
  }
  
  public String getIdentifier() {
    return this.identifier;
  }
    
  public FormulaInfo.Syntax getSyntax() {
    return null;
  }
  
  public FormulaFunctionArgumentDefinition[] getArguments() {
    return this.argumentDefinitions;
  }
  
  public FormulaValueTypeReference[] getArgumentTypes() {
    return this.argumentTypes;
  }
  
  public boolean isOverridable() {
    return false;
  }
  
  public boolean isSupported(final FormulaInfo.Syntax formulaKind) {
    return false;
  }
  
  public boolean allowCompileTimeEvaluation() {
    return true;
  }
  
  public boolean allowNullArguments() {
    return false;
  }
  
  public boolean isFieldValue() {
    return false;
  }
  
  public boolean isVariableValue() {
    return false;
  }
  
  public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
    return this.returnType;
  }
  
  /**
   * Runs the body with NullFormulaContext.INSTANCE as context, passing the argument symbols and
   * the call's values, and rewraps any FormulaException as FormulaFunctionCallException.
   */
  public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
    final FormulaInfo formulaInfo = this.body.function.getFormulaInfo();
    try {
      return formulaInfo.evaluateCode(this.body.getThirdArgument(), NullFormulaContext.INSTANCE, this.variables, array);
    }
    catch (FormulaException ex) {
      throw new FormulaFunctionCallException(ex);
    }
  }
}
