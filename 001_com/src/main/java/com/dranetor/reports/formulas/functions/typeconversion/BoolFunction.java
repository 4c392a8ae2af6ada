/*
 * Converts a numeric formula argument to a Boolean. validate always reports a Boolean result, and
 * evaluate reads only the first argument, mapping zero to false and any other number to true.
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

class BoolFunction extends FormulaFunctionBase
{

    // Constructors
    public BoolFunction(String internalName, String localizationMapName,
        FormulaFunctionArgumentDefinition[] arguments)
    {
        // Invoke the superclass constructor
        super(internalName, localizationMapName, arguments);
    }

    // Methods
    public FormulaValueType validate(FormulaValueReference[] arguments,
        FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
        // The result type is Boolean for every argument list, and no argument is inspected here.
        return FormulaValueType.bool;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        FormulaValue formulaValue = arguments[0].getFormulaValue();

        if (formulaValue.getFormulaValueType().isNumeric())
        {
            NumericValue numericValue = (NumericValue)formulaValue;
            // The test compares the double value, so 0 and -0.0 give false, while 3, -2.5 and NaN
            // give true because NaN never equals zero.
            return (numericValue.getDouble() == 0) ? BooleanValue.fromBoolean(false)
                : BooleanValue.fromBoolean(true);
        }
        else
        {
            // The argument is expected to be numeric
            CrystalAssert.ASSERT(false);
            // For a non-numeric argument the assertion fires and the argument itself is returned,
            // so in that case the result is not Boolean.
            return formulaValue;
        }
    }
}
