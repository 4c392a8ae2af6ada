/*
 * Defines a function whose result is typed as a number but computed elsewhere, by a
 * FunctionEvaluator that the RFCFormulaClient supplies under the key GroupingLevelFunctions.class.
 * Both the compile-time check and evaluate cast the environment's formula client to
 * RFCFormulaClient and look up that evaluator.
 */
package com.priterio.reportformulacomponent.formulafunctions.documentproperty;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.RFCFormulaClient;

/**
 * Grouping level function; its evaluation is delegated to the function evaluator of the formula client.
 */
public class GroupingLevelFunctions extends FormulaFunctionBase 
{
  public GroupingLevelFunctions(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
  {
    super(name, identifier, arguments);
  }

  public boolean allowCompileTimeEvaluation(FormulaValueReference[] references, FormulaEnvironment environment)
  {
    // The cast requires the environment's formula client to be an RFCFormulaClient; any other
    // client type throws ClassCastException.
    RFCFormulaClient formulaClient = (RFCFormulaClient) environment.getFormulaClient();
    // Compile-time evaluation is allowed only when the client has an evaluator registered for this
    // class.
    return (FunctionEvaluator) formulaClient.getFunctionEvaluator(GroupingLevelFunctions.class) != null;
  }

  public boolean allowNullArguments()
  {
    return false;
  }

  public boolean isFieldValue()
  {
    return false;
  }

  public boolean isVariableValue()
  {
    return false;
  }

  public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
  {
    return FormulaValueType.number;
  }

  public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
  {
    RFCFormulaClient formulaClient = (RFCFormulaClient) environment.getFormulaClient();
    FunctionEvaluator evaluator = formulaClient.getFunctionEvaluator(GroupingLevelFunctions.class);
    // The evaluator receives the argument references, the environment and this function object,
    // and its result is returned unchanged.
    return evaluator.evaluate(references, environment, this);
  }
}
