/*
 * Implements CBool: validation always reports a boolean result, and evaluation maps a numeric
 * argument to false when it equals zero and to true otherwise.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;

class BooleanFunction extends FormulaFunctionBase
{
    public BooleanFunction(String shortName, String longName, FormulaFunctionArgumentDefinition[] args)
    {
        super(shortName, longName, args);	
    }
    
    /**
     * The result type is fixed; the arguments are not inspected here.
     */
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
    {
        return FormulaValueType.bool;
    }

    /**
     * Only args[0] is read, and only an exact == 0.0 test decides the result: 0 and -0.0 give
     * false, while 2.5, -1 and NaN give true.
     */
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
    {
        FormulaValue inputVal = args[0].getFormulaValue();
        if (inputVal.getFormulaValueType().isNumeric())
        {
            double num = ((NumericValue)inputVal).getDouble();
            if (num == 0.0)
            {
                return BooleanValue.fromBoolean(false);
            }
            return BooleanValue.fromBoolean(true);
        }
		// Non-numeric input falls through to this assertion, after which the input is returned
		// unconverted.
		CrystalAssert.assertTrue(false);
        return inputVal;
    }
}
