/*
 * Holds argument definitions that the string functions place in their argument lists, and a range
 * check for numeric mode arguments that works even while an argument's value is still unknown.
 * Most constants are aliases of FormulaFunctionArguments entries, so functions that name the same
 * argument share one definition object. The rest are built here. The class has only static members
 * and cannot be instantiated.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;

/**
 * Argument definitions shared by the string functions, and the range check their resolveType
 * methods make on numeric mode arguments. Where the same name and type already stand in
 * FormulaFunctionArguments, the constant is that one.
 */
public final class StandardArguments
{
    private StandardArguments()
    {
    }

    public static final FormulaFunctionArgumentDefinition stringArgument = FormulaFunctionArguments.stringArgument;
    public static final FormulaFunctionArgumentDefinition inputStringArgument = FormulaFunctionArguments.inputStringArgument;
    public static final FormulaFunctionArgumentDefinition delimiterArgument = FormulaFunctionArguments.delimiterArgument;
    public static final FormulaFunctionArgumentDefinition compareArgument = FormulaFunctionArguments.compareArgument;
    public static final FormulaFunctionArgumentDefinition countArgument = FormulaFunctionArguments.countArgument;
    public static final FormulaFunctionArgumentDefinition lengthArgument = FormulaFunctionArguments.lengthArgument;
    public static final FormulaFunctionArgumentDefinition startArgument = FormulaFunctionArguments.startArgument;
    /**
     * The string-compare names map onto FormulaFunctionArguments' str1 and str2 definitions.
     * strCmpCompareArgument is the very same object as compareArgument.
     */
    public static final FormulaFunctionArgumentDefinition strCmpString1Argument = FormulaFunctionArguments.str1Argument;
    public static final FormulaFunctionArgumentDefinition strCmpString2Argument = FormulaFunctionArguments.str2Argument;
    public static final FormulaFunctionArgumentDefinition strCmpCompareArgument = FormulaFunctionArguments.compareArgument;
    /**
     * textArgument and soundexTextArgument both alias strArgument, so a change to that definition
     * reaches every function that uses either name.
     */
    public static final FormulaFunctionArgumentDefinition textArgument = FormulaFunctionArguments.strArgument;
    public static final FormulaFunctionArgumentDefinition soundexTextArgument = FormulaFunctionArguments.strArgument;
    /**
     * The definitions from here down are new objects, each pairing a name with a number or string
     * value type rather than reusing a FormulaFunctionArguments entry.
     */
    public static final FormulaFunctionArgumentDefinition limitArgument =
        new FormulaFunctionArguments("limit", FormulaValueTypeReference.numberValue);
    public static final FormulaFunctionArgumentDefinition encodeTextArgument =
        new FormulaFunctionArguments("text", FormulaValueTypeReference.stringValue);
    public static final FormulaFunctionArgumentDefinition encodeModeArgument =
        new FormulaFunctionArguments("mode", FormulaValueTypeReference.numberValue);
    public static final FormulaFunctionArgumentDefinition unescapedCharsArgument =
        new FormulaFunctionArguments("unescapedChars", FormulaValueTypeReference.stringValue);
    public static final FormulaFunctionArgumentDefinition escapedCharsArgument =
        new FormulaFunctionArguments("escapedChars", FormulaValueTypeReference.stringValue);
    public static final FormulaFunctionArgumentDefinition charsetArgument =
        new FormulaFunctionArguments("charset", FormulaValueTypeReference.numberValue);
    public static final FormulaFunctionArgumentDefinition plusModeArgument =
        new FormulaFunctionArguments("plusMode", FormulaValueTypeReference.numberValue);

    /**
     * Throws errorKey for argument index when its value is known and lies outside minimum to
     * maximum inclusive. A value not known yet (null) passes, so evaluate can check it later.
     */
    public static void checkRange(FormulaValueReference[] arguments, int index, int minimum, int maximum, String errorKey)
        throws FormulaFunctionArgumentException
    {
        if (arguments[index].getFormulaValue() == null)
        {
            return;
        }
        // The value is cast to NumberValue, so this check is only for arguments of number type. It
        // compares doubles, so fractions count: with minimum 0 and maximum 2, a value of 2.0
        // passes and 2.5 throws.
        double value = ((NumberValue) arguments[index].getFormulaValue()).getDouble();
        if (value < minimum || value > maximum)
        {
            // The exception carries the argument index so the message can point at the argument at
            // fault; errorKey picks the message text from the formula resources.
            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), errorKey, index);
        }
    }
}
