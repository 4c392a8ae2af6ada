/*
 * Exposes one formula function, DefaultAttribute, which returns the default attribute of the
 * conditional formula being evaluated. validate checks that the environment's client is a
 * ReportFormulaClient and that the formula is a ConditionalFormula with a non-null default
 * attribute, then reports that attribute's value type. evaluate reruns those checks and then asks
 * the attribute to evaluate itself against the current formula context.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.EvaluationException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.FormatProperty;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public final class DefaultAttributeFunctions implements FunctionGroup
{
    private static DefaultAttributeFunctions instance = new DefaultAttributeFunctions();
    /**
     * The group's single definition, also reachable directly as a public constant.
     */
    public final static FormulaFunctionDefinition defaultAttribute = new DefaultAttributeFunction();

    private DefaultAttributeFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return 1;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // The group holds exactly one function, so the index is ignored and every call returns the
        // same definition.
        return defaultAttribute;
    }


    private static class DefaultAttributeFunction extends FormulaFunctionBase
    {
        public DefaultAttributeFunction()
        {
            super("DefaultAttribute",
                    "defaultattribute",
                    CommonArguments.noArguments);
        }

        // Never evaluated at compile time.
        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        public FormulaValueType validate(FormulaValueReference[] input, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // All three failures use the same NoDefaultAttribute message key, so the key alone
            // does not show which check failed.
            if ( !(env.getFormulaClient() instanceof ReportFormulaClient) )
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
            if (!(env.getFormula() instanceof ConditionalFormula))
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
            ConditionalFormula condFormula = (ConditionalFormula)env.getFormula();
            FormatProperty defaultAttribute = condFormula.getDefaultAttribute();
            if (defaultAttribute == null)
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
            // The result type follows the property, so DefaultAttribute type-checks as whatever
            // value type the property holds.
            return defaultAttribute.getValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] input, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Rerunning validate guarantees the cast and the non-null attribute below. Without it,
            // a misplaced call would fail with a ClassCastException or a NullPointerException
            // instead of the function's own error.
            validate(input, env);
            ConditionalFormula condFormula = (ConditionalFormula)env.getFormula();
            FormatProperty defaultAttribute = condFormula.getDefaultAttribute();
            try
            {
                return defaultAttribute.evaluate(condFormula, env.getFormulaContext());
            }
            catch (EvaluationException e)
            {
                // Evaluation errors from the property are rewrapped, so callers only need to
                // handle FormulaFunctionCallException.
                throw new FormulaFunctionCallException(e);
            }
        }
    }
}
