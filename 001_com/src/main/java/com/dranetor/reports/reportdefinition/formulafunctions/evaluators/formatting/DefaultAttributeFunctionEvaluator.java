/*
 * Returns the default value of the attribute that the calling formatting formula controls. After
 * argument validation, the result depends on the formula that contains the call, not on any
 * argument. For a conditional group-sort formula it is that formula's stored default attribute.
 * Otherwise the formula is expected to be a format formula, and the value comes from evaluating
 * its FormatProperty. A single shared instance is handed out by getInstance.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.formatting;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.ConditionalGroupSortFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormatProperty;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;

public class DefaultAttributeFunctionEvaluator implements FunctionEvaluator<DefaultAttributeFunctionFactory.DefaultAttributeFunction>{

    private DefaultAttributeFunctionEvaluator()
    {

    }

    private static DefaultAttributeFunctionEvaluator instance = new DefaultAttributeFunctionEvaluator();

    public static DefaultAttributeFunctionEvaluator getInstance()
    {
        return instance;
    }

    public FormulaValue evaluate(FormulaValueReference[] evaluatedArgs, FormulaEnvironment formulaEnv, DefaultAttributeFunctionFactory.DefaultAttributeFunction function) throws FormulaFunctionCallException {
        // Validation runs first, so a bad argument list fails before the enclosing formula is
        // examined.
        function.validate(evaluatedArgs, formulaEnv);
        // The same call therefore yields different results depending on which formula it is
        // written in.
        FormulaDefinitionBase formulaDef = formulaEnv.getFormula(); // where invoked
        if (formulaDef instanceof ConditionalGroupSortFormulaFieldDefinition)
        {
            ConditionalGroupSortFormulaFieldDefinition cgsField = (ConditionalGroupSortFormulaFieldDefinition)formulaDef;
            return cgsField.getDefaultAttribute();
        }
        else
        {
            // Only the two formula kinds are expected here. With assertions disabled, any other
            // kind makes the cast on the next line throw ClassCastException.
            assert(formulaDef instanceof FormatFormulaFieldDefinition);
            FormatFormulaFieldDefinition formatFormulaFieldDefinition = (FormatFormulaFieldDefinition)formulaDef;
            FormatProperty formatProp = formatFormulaFieldDefinition.getFormatProperty();
            try
            {
                // A FormulaClientException from evaluating the property is rewrapped, with its
                // cause kept, as the function-call exception callers expect.
                return formatProp.evaluate();
            }
            catch(FormulaClientException e)
            {
                throw new FormulaFunctionCallException("JRC00002549", "", e);
            }
        }
    }
}
