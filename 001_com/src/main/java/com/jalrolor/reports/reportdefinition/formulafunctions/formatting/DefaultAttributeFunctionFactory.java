/*
 * Provides one no-argument formula function, DefaultAttribute, whose factory reports a count of 1
 * and returns it for any index. In a conditional group sort formula it yields the formula's sort
 * value. In a format formula it evaluates the formula of that formula's FormatProperty in the
 * current formula context. Validation fixes the result type: number for the sort formula, and
 * getRequiredFormulaValueType for the format formula. It rejects any other formula, or a client
 * that is not a ReportFormulaClient, with NoDefaultAttribute. Because evaluate calls validate
 * first, the same checks guard every evaluation.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaDefinitionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.ConditionalGroupSortFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormatProperty;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public final class DefaultAttributeFunctionFactory implements FormulaFunctionFactory
{
    private static DefaultAttributeFunctionFactory instance = new DefaultAttributeFunctionFactory();

    public static final FormulaFunctionDefinition defaultAttributeFunction = new DefaultAttributeFunction();

    private DefaultAttributeFunctionFactory()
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
        return defaultAttributeFunction;
    }

    private static class DefaultAttributeFunction extends FormulaFunctionBase
    {
        public DefaultAttributeFunction()
        {
            super("DefaultAttribute", "defaultattribute", CommonArguments.noArguments);
        }

        /**
         * Returns false because the value depends on the running formula and its context, which
         * evaluate reads from the FormulaEnvironment.
         */
        @Override
        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        @Override
        public FormulaValueType validate(
            FormulaValueReference [] argumentValues,
            FormulaEnvironment fe
        ) throws FormulaFunctionCallException
        {
            // The client check comes first, so a non-report client fails with NoDefaultAttribute
            // before the formula type is inspected.
            if (!(fe.getFormulaClient() instanceof ReportFormulaClient))
                throw new FormulaFunctionCallException(
                    FormulaFunctionResources.getFactory(),
                    "NoDefaultAttribute");

            FormulaDefinitionBase fd = fe.getFormula();
            FormulaValueType fvt;
            // A ConditionalGroupSortFormulaFieldDefinition always gets number, and a
            // FormatFormulaFieldDefinition gets whatever type it requires. Any other formula,
            // including null, throws.
            if (fd instanceof ConditionalGroupSortFormulaFieldDefinition)
                fvt = FormulaValueType.number;
            else
            {
                if (!(fd instanceof FormatFormulaFieldDefinition))
                    throw new FormulaFunctionCallException(
                        FormulaFunctionResources.getFactory(),
                        "NoDefaultAttribute");

                fvt = ((FormatFormulaFieldDefinition)fd).getRequiredFormulaValueType();
            }
            return fvt;
        }

        @Override
        public FormulaValue evaluate(
            FormulaValueReference [] argumentValues,
            FormulaEnvironment fe
        ) throws FormulaFunctionCallException
        {
            FormulaValue fv;
            // Called for its checks, so a wrong client or formula type throws before any value is
            // read.
            validate(argumentValues, fe);
            FormulaDefinitionBase fd = fe.getFormula();
            if (fd instanceof ConditionalGroupSortFormulaFieldDefinition)
            {
                ConditionalGroupSortFormulaFieldDefinition cgsffd =
                    (ConditionalGroupSortFormulaFieldDefinition)fd;
                fv = cgsffd.getSortValue();
            }
            else
            {
                // validate has already rejected every other formula type, so this assertion holds
                // on this path.
                CrystalAssert.assertTrue(fd instanceof FormatFormulaFieldDefinition);
                FormatFormulaFieldDefinition fffd =
                    (FormatFormulaFieldDefinition)fd;
                FormatProperty fp = fffd.getFormatProperty();
                try
                {
                    // A FormulaClientException from this call is rewrapped below as a
                    // FormulaFunctionCallException, the only checked exception evaluate declares.
                    fv = fp.evaluateFormula(
                        fffd, fe.getFormulaContext());
                }
                catch (FormulaClientException sce)
                {
                    throw new FormulaFunctionCallException(sce);
                }
            }
            return fv;
        }
    }
}
