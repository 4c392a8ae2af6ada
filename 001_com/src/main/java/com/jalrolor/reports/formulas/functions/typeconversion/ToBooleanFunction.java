/*
 * Implements CBool for a numeric argument. validate reports a Boolean result type without looking
 * at the arguments, and evaluate reads the first argument and maps it to a BooleanValue.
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

class ToBooleanFunction extends FormulaFunctionBase
{
    public ToBooleanFunction(String name, String shortName, FormulaFunctionArgumentDefinition[] args) 
	{
        super(name, shortName, args);
		}

		public FormulaValueType validate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
			throws FormulaFunctionCallException 
	{
        return FormulaValueType.bool;        
    }

    /**
     * CBool(number)
     */
    public FormulaValue evaluate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
        throws FormulaFunctionCallException 
	{

        FormulaValue arg = argValues[0].getFormulaValue();
        // The factory that builds this function declares one currency argument, so the value is
        // expected to be numeric and is read as a NumericValue.
        if (arg.getFormulaValueType().isNumeric())
        {
            double value = ((NumericValue)arg).getDouble();
            // The comparison with zero is exact: 0 and -0.0 give false, while any other value,
            // even 0.0001, gives true.
            if (value == 0)
                return BooleanValue.fromBoolean(false);
            else
                return BooleanValue.fromBoolean(true);
        }
        // Only a non-numeric argument gets here; after the assertion the argument itself is
        // returned.
        CrystalAssert.assertTrue(false);
        return arg;
	  }

}
