/*
 * Returns the length of its single string argument as a number value. validate always reports a
 * number type. evaluate counts the Java chars of the string, so a character outside the Basic
 * Multilingual Plane counts as two.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;

class LenFunction extends BaseFormulaFunction
{

    /**
     * One string argument, shared by both constructors.
     */
    private static FormulaFunctionArgumentDefinition[] s_argumentDefinitions =
        {FormulaFunctionArguments.stringArgument};

    public LenFunction(String name, String identifier)
    {
        super(name, identifier, s_argumentDefinitions);
    }

    public LenFunction(String name, String identifier, FormulaInfo.Syntax kind)
    {
        super(name, identifier, s_argumentDefinitions, false, kind);
    }

    public com.dranetor.reports.common.value.FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        StringValue inputString = (StringValue) arguments[0].getFormulaValue();

        // The int length is widened so it can go through fromLong. An empty string gives 0.
        return NumberValue.fromLong((long) inputString.getString().length());
    }
}
