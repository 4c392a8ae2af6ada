/*
 * Provides the no-argument DefaultAttribute formula function through a singleton factory that
 * reports one instance. Validation picks the function's result type from the kind of formula being
 * compiled: number for a conditional group sort formula, and the required value type for a format
 * formula. Any other formula kind raises an exception. Compile-time evaluation is refused, so the
 * value is produced only at run time, by an evaluator that the formula client looks up under this
 * function's class.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCConditionalGroupSortFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

public final class DefaultAttributeFunctionFactory implements FormulaFunctionFactory  
{
  private static DefaultAttributeFunctionFactory instance = new DefaultAttributeFunctionFactory();  

  private DefaultAttributeFunctionFactory()
  {
  }

  public static FormulaFunctionFactory getInstance()
  {
    return (instance);
  }

  public int getNFunctionInstances()
  {
     return(1);
  }


  public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
  {
    // instanceNum is not read, so every index yields the same shared function object.
    return(defaultAttributeFunction);
  }
  
  /**
   * Static initialisers run in source order, so the factory instance above is created before this
   * field is set. The factory's empty constructor does not read this field.
   */
  public final static FormulaFunctionDefinition defaultAttributeFunction = new DefaultAttributeFunction();
 
    
  public static class DefaultAttributeFunction extends FormulaFunctionBase
  {
    public DefaultAttributeFunction()
    {
      super("DefaultAttribute", "defaultattribute", CommonArguments.noArguments);
    }

    /**
     * Returning false means a call is never folded into a constant at compile time, so each use
     * reaches evaluate.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments, FormulaEnvironment currentEnv)
    {
      return(false);
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment currentEnv)
    throws FormulaFunctionCallException
    {
        FormulaDefinitionBase currentFormula = currentEnv.getFormula();
        
        // This test runs before the format-formula test, so a formula matching both types would be
        // typed as a number.
        if (currentFormula instanceof RFCConditionalGroupSortFormulaFieldDefinition)
        {
           return(FormulaValueType.number);
        }
        
        if (currentFormula instanceof RFCFormatFormulaFieldDefinition)
        {
      	  // The result type follows whatever the format formula reports as required, so the same
      	  // function can be a number in one formula and another type elsewhere.
      	  return(((RFCFormatFormulaFieldDefinition)currentFormula).getRequiredFormulaValueType());
        }
        
        // This is reached for any other formula kind, and also when getFormula returns null,
        // because instanceof is false for null.
        throw new FormulaFunctionCallException("RCIRFC00000007", "", FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
    }

    public FormulaValue evaluate(FormulaValueReference[] params, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // The cast requires the environment's formula client to be an RFCFormulaClient, and any
        // other client throws ClassCastException. The evaluator is looked up by
        // DefaultAttributeFunction.class and is passed this function as its last argument.
        return((RFCFormulaClient)env.getFormulaClient()).getFunctionEvaluator(DefaultAttributeFunction.class).evaluate(params, env, this);
    }    
  }
}
