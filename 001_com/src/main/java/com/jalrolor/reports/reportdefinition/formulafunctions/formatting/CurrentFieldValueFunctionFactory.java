/*
 * Provides one formula function, CurrentFieldValue, which takes no arguments and yields the field
 * definition returned by getFieldDefinitionBeingFormatted on the running format formula. The
 * factory reports a count of 1 and hands back the same shared function object. Evaluation reads
 * the formula from the FormulaEnvironment. It fails with a FormulaFunctionCallException when that
 * formula is not a format formula or has no field being formatted.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FieldFormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class CurrentFieldValueFunctionFactory implements FormulaFunctionFactory
{
    private static CurrentFieldValueFunctionFactory instance = new CurrentFieldValueFunctionFactory();

    public static final FormulaFunctionDefinition function = new CurrentFieldValueFunction();

    private CurrentFieldValueFunctionFactory()
    {
        super();
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public int getNFunctionInstances()
    {
        return 1;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // The index is ignored, so any value of i, even one past the reported count of 1, returns
        // the single function.
        return function;
    }

    private static class CurrentFieldValueFunction extends FieldFormulaFunctionBase
    {
        public CurrentFieldValueFunction()
        {
            super("CurrentFieldValue", "currentfieldvalue",
                CommonArguments.noArguments);
        }

        // Returns the field currently being formatted by the enclosing format formula.
        @Override
        public OperandField evaluate(FormulaValueReference [] argumentValues,
            FormulaEnvironment fe) throws FormulaFunctionCallException
        {
            // A null formula passes this cast and then fails the instanceof test below, which ends
            // in the NoCurrentField error.
            FormulaFieldDefinitionBase formula = (FormulaFieldDefinitionBase)fe.getFormula();
            FieldDefinition fd;
            if (formula instanceof FormatFormulaFieldDefinition)
            {
                FormatFormulaFieldDefinition fff = (FormatFormulaFieldDefinition)formula;
                fd = fff.getFieldDefinitionBeingFormatted();
                if (fd != null)
                {
                    return fd;
                }
            }
            // Reached both when the formula is not a FormatFormulaFieldDefinition and when its
            // field being formatted is null, so callers see one error for either case.
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(),
                "NoCurrentField");
        }
    }
}
