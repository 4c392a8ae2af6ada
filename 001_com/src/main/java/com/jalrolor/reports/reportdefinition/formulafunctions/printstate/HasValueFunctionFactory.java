/*
 * Provides one formula function, HasValue, through a singleton factory that exposes it at index 0.
 * Its single field argument must resolve to a parameter field. validate checks this and declares a
 * boolean result. evaluate repeats the check, asks the formula context for the parameter's current
 * value, and returns true when that value is non-null.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * Supplies HasValue, which tells whether a parameter field has a value (an optional parameter given
 * no value has none), as the com.dranetor engine's function of that name does for a new report.
 */
public class HasValueFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new HasValueFunctionFactory();

    private static FormulaFunctionDefinition hasValueFunction = new HasValueFunction();

    private HasValueFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Only index 0 exists, matching the count of 1 reported by getNFunctionInstances; any
        // other index throws.
        if (i != 0)
        {
            throw new IndexOutOfBoundsException();
        }
        return hasValueFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class HasValueFunction extends FormulaFunctionBase
    {
        /**
         * anyField lets the formula parser accept any field here, so the narrower parameter-only
         * rule is enforced later by getParameterField.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = {CommonArguments.anyField};

        private HasValueFunction()
        {
            super("HasValue", "hasvalue", arguments);
        }

        /** The parameter's value is read when the formula is evaluated, not when it is compiled. */
        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        private ParameterFieldDefinition getParameterField(FormulaValueReference[] arguments)
            throws FormulaFunctionArgumentException
        {
            // The cast relies on the anyField argument definition delivering a field reference in
            // position 0.
            OperandField field = ((OperandFieldReference) arguments[0]).getOperandField();
            if (field instanceof ParameterFieldDefinition)
            {
                return (ParameterFieldDefinition) field;
            }
            // The error carries the resource key ParameterFieldRequiredHere and points at argument
            // 0; both validate and evaluate raise it for a non-parameter field.
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "ParameterFieldRequiredHere", 0);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // This call is made only for its check; the returned field is ignored, and the result
            // is boolean whatever the parameter's value type.
            getParameterField(arguments);
            return FormulaValueType.bool;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            ParameterFieldDefinition parameter = getParameterField(arguments);
            try
            {
                // A null current value counts as no value, so an optional parameter given nothing
                // yields false, while any non-null value yields true.
                return BooleanValue.fromBoolean(environment.getFormulaContext().getCurValue(parameter) != null);
            }
            catch (FormulaClientException e)
            {
                // A client failure while reading the value is rethrown as an argument error on
                // argument 0, wrapping the original exception.
                throw new FormulaFunctionArgumentException(e, 0);
            }
        }
    }
}
