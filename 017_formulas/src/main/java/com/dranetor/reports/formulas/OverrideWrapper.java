/*
 * Makes functions with trailing optional arguments callable with fewer arguments. createOverloads
 * returns the original definition followed by one wrapper per optional argument, and each wrapper
 * exposes a shorter prefix of the argument list. When a wrapper is validated or evaluated, it pads
 * the supplied values with defaults up to the full list and delegates to the wrapped function. All
 * other queries go straight to the target.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

class OverrideWrapper implements FormulaFunction, FormulaDefinition
{
  FormulaFunction target;
  private FormulaFunctionArgumentDefinition[] argumentDefinitions;
  private FormulaValueTypeReference[] argumentTypes;
  
  /**
   * Keeps the first n argument definitions and types of the target; both of the target's arrays
   * must hold at least n entries.
   */
  private OverrideWrapper(final FormulaFunction formulaFunction, final int n) {
    this.target = formulaFunction;
    this.argumentDefinitions = new FormulaFunctionArgumentDefinition[n];
    System.arraycopy(formulaFunction.getArguments(), 0, this.argumentDefinitions, 0, n);
    this.argumentTypes = new FormulaValueTypeReference[n];
    System.arraycopy(formulaFunction.getArgumentTypes(), 0, this.argumentTypes, 0, n);
  }
    
  /**
   * Example: for arguments (a, b?, c?), two are optional, which gives [original, wrapper of 2,
   * wrapper of 1]. The definition must also be a FormulaFunction, as the cast requires.
   */
  public static FormulaFunctionDefinition[] createOverloads(final FormulaFunctionDefinition formulaFunctionDefinition) {
    final FormulaFunctionArgumentDefinition[] array = formulaFunctionDefinition.getArguments();
    final int countOptionalArguments = countOptionalArguments(array);
    final FormulaFunctionDefinition[] array2 = new FormulaFunctionDefinition[countOptionalArguments + 1];
    array2[0] = formulaFunctionDefinition;
    for (int i = 1; i <= countOptionalArguments; ++i) {
      array2[i] = new OverrideWrapper((FormulaFunction)formulaFunctionDefinition, array.length - i);
    }
    return array2;
  }
  
  /**
   * Counts only the trailing run of optional arguments and stops at the first required one from
   * the end, so (a?, b, c?) gives 1.
   */
  private static int countOptionalArguments(final FormulaFunctionArgumentDefinition[] array) {
    int n = 0;
    for (int n2 = array.length - 1; n2 >= 0 && array[n2] instanceof OptionalFormulaFunctionArgumentDefinition; --n2) {
      ++n;
    }
    return n;
  }
  
  public FormulaFunctionArgumentDefinition[] getArguments() {
    return this.argumentDefinitions;
  }
  
  public FormulaValueTypeReference[] getArgumentTypes() {
    return this.argumentTypes;
  }
  
  /**
   * Every padded position must be optional. So the array may not be shorter than the arguments
   * before the trailing optional run, nor longer than the target's full list.
   */
  public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
    final FormulaFunctionArgumentDefinition[] arguments = this.target.getArguments();
    final FormulaValueReference[] array2 = new FormulaValueReference[arguments.length];
    System.arraycopy(array, 0, array2, 0, array.length);
    // Omitted trailing arguments take their default values.
    for (int i = array.length; i < arguments.length; ++i) {
      array2[i] = ((OptionalFormulaFunctionArgumentDefinition)arguments[i]).getDefaultValue();
    }
    return this.target.evaluate(array2, formulaEnvironment);
  }
  
  /**
   * Uses the target's display name when it has one, otherwise its identifier.
   */
  public String getName() {
    if (this.target instanceof FormulaDefinition) {
      return ((FormulaDefinition)this.target).getName();
    }
    return this.target.getIdentifier();
  }
    
  public String getIdentifier() {
    return this.target.getIdentifier();
  }
    
  public FormulaInfo.Syntax getSyntax() {
    return this.target.getSyntax();
  }
  
  public boolean isOverridable() {
    return this.target.isOverridable();
  }
  
  /**
   * Returns false unless the target is a FormulaDefinition that supports the syntax.
   */
  public boolean isSupported(final FormulaInfo.Syntax formulaKind) {
    return this.target instanceof FormulaDefinition && ((FormulaDefinition)this.target).isSupported(formulaKind);
  }
  
  public boolean allowCompileTimeEvaluation() {
    return this.target.allowCompileTimeEvaluation();
  }
  
  public boolean allowNullArguments() {
    return this.target.allowNullArguments();
  }
  
  public boolean isFieldValue() {
    return this.target.isFieldValue();
  }
  
  public boolean isVariableValue() {
    return this.target.isVariableValue();
  }
  
  /**
   * Pads exactly as evaluate does, so type checking sees the same full argument list the call will
   * use.
   */
  public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
    final FormulaFunctionArgumentDefinition[] arguments = this.target.getArguments();
    final FormulaValueReference[] array2 = new FormulaValueReference[arguments.length];
    System.arraycopy(array, 0, array2, 0, array.length);
    for (int i = array.length; i < arguments.length; ++i) {
      array2[i] = ((OptionalFormulaFunctionArgumentDefinition)arguments[i]).getDefaultValue();
    }
    return this.target.validate(array2, formulaEnvironment);
  }
}
