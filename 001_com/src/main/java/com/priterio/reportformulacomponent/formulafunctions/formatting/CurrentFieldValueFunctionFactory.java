/*
 * Exposes one no-argument formula function, CurrentFieldValue, through a singleton factory that
 * reports a single function instance. When the function is evaluated, it asks the formula
 * environment for the formula being evaluated. If that formula is a format formula with a field
 * being formatted, it returns that field definition as the operand. In every other case it raises
 * a FormulaFunctionCallException.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormatFormulaFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

public class CurrentFieldValueFunctionFactory implements FormulaFunctionFactory
{
    private static CurrentFieldValueFunctionFactory instance = new CurrentFieldValueFunctionFactory();
    /**
     * Built once during class initialisation, so every call to getFunctionInstance hands out this
     * same object.
     */
    public final static FormulaFunctionDefinition currentFieldValueFunction = new CurrentFieldValueFunction();

    private CurrentFieldValueFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (1);
    }

    /**
     * instanceNum is not read, so any index returns the shared function, including indexes outside
     * the single slot that getNFunctionInstances reports.
     */
    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
       return(currentFieldValueFunction);
    }


    private static class CurrentFieldValueFunction extends FieldFormulaFunctionBase
    {
        public CurrentFieldValueFunction()
        {
            super("CurrentFieldValue", "currentfieldvalue", CommonArguments.noArguments);
        }

        @Override
        public OperandField evaluateField(FormulaValueReference[] arguments, FormulaEnvironment currentEnv)
        throws FormulaFunctionCallException
        {
            // The result depends on which formula is being evaluated, not on any argument, because
            // the function is declared with no arguments.
            FormulaDefinitionBase currentFormula = currentEnv.getFormula();
            
            // Only format formulas carry a field being formatted. Any other formula kind, or a
            // null formula (instanceof is false for null), falls through to the exception below.
            if(currentFormula instanceof RFCFormatFormulaFieldDefinition)
            {
                RFCFieldDefinition currentField = ((RFCFormatFormulaFieldDefinition)currentFormula).getFieldDefinitionBeingFormatted();
                
                // A format formula with no attached field is handled like a non-format formula and
                // ends in the exception.
                if (currentField != null)
                {
                    return(currentField);
                }
            }
            
            throw new FormulaFunctionCallException("RCIRFC00000006", "", FormulaFunctionResources.getFactory(), "NoCurrentField");
        }
    }

}
