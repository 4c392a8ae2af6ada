/*
 * Implements the CBool formula function: validate always reports a boolean result type without
 * looking at the arguments, and evaluate turns a numeric argument into false when it equals zero
 * and true otherwise.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

class CBoolFunction extends FormulaFunctionBase
{

    public CBoolFunction(String name, String uniqueName, FormulaFunctionArgumentDefinition[] arguments)
    {
        super(name, uniqueName, arguments);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return FormulaValueType.bool;
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // Only the first argument is read, which matches the single one-argument overload
        // registered by CBoolFunctionFactory.
        FormulaValue val = arguments[0].getFormulaValue();
        if (val.getFormulaValueType().isNumeric())
        {
            // The comparison is exact against 0.0, so 0.0 gives false while 0.001 or -3 give true.
            if (((NumericValue)val).getDouble() == 0.0D)
                return BooleanValue.fromBoolean(false);
            else
                return BooleanValue.fromBoolean(true);
        }
        // Reached only when the argument is not numeric; after the assertion the original value is
        // returned unchanged.
        CrystalAssert.ASSERT(false);
        return val;
    }
}
