package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;

/**
 * Returns the length of its single string argument as a number.
 */
class LenFunction extends FormulaFunctionBase
{
    /**
     * The only argument that the len function can accept.
     */
    private static FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.strX
    };

    /**
     * Constructor to create the new Len function.
     */
    public LenFunction(String name, String defaultAlias)
    {
        super (name, defaultAlias, argumentDefinitions);
        return;
    }

    /**
     * This overload restricts the function to one formula syntax. LenFunctionFactory uses it with
     * basic syntax.
     */
    public LenFunction(String name, String defaultAlias, 
            FormulaInfo.Syntax syntax)
    {
        super (name, defaultAlias, argumentDefinitions, false, syntax );
        return;
    }

    /**
     * This is the validate function for the len function. It reports the
     * numeric return type of the function.
     * 
     * @param arguments An array of FormulaValueReference objects that provide
     *            access to the actual values the function will use
     * @param environment Env object with all the data we need
     * @return A FormulaValueType object that explains the return type of the
     *         function.
     * @exception FormulaFunctionCallException Declared by the function interface.
     */
    @Override
    public FormulaValueType validate(FormulaValueReference[] arguments,
            FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // The result is always numeric. No argument value is examined during validation.
        return FormulaValueType.number;
    }

    /**
     * This is the evaluate function for the len function.
     * 
     * @param arguments An array of FormulaValueReference objects that provide
     *            access to the actual values the function will use
     * @param environment Env object with all the data we need
     * @return A NumberValue object with the length of the string
     * @exception FormulaFunctionCallException Declared by the function interface.
     */
    @Override
    public FormulaValue evaluate(FormulaValueReference[] arguments,
            FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        StringValue sv = (StringValue) arguments[0].getFormulaValue();
        String str = sv.getString();

        // This counts UTF-16 chars, including spaces, with no trimming. An empty string gives 0,
        // and a character outside the Basic Multilingual Plane counts as 2.
        return NumberValue.fromLong(str.length());
    }
}
