package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormatterCache;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.ibm.icu.text.DecimalFormatSymbols;

/**
 * Reports whether a string argument is numeric. The test uses the separators and currency symbol
 * of the client locale's currency format.
 */
class IsNumericFunction extends FormulaFunctionBase
{
    /** The only argument that the IsNumeric function can accept */
    private static FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.strX
    };

    public IsNumericFunction(String name, String defaultAlias)
    {
        super (name, defaultAlias, argumentDefinitions);
        return;
    }

    /**
     * This overload limits the function to one formula syntax. The other overload takes the base
     * class default.
     */
    public IsNumericFunction(String name, String defaultAlias,
            FormulaInfo.Syntax syntax)
    {
        super (name, defaultAlias, argumentDefinitions, false, syntax);
        return;
    }

    /**
     * This is the validate function for the IsNumeric function. It reports the
     * boolean return type of the function.
     * 
     * @param arguments An array of FormulaValueReference objects that provide access
     *            to the actual values the function will use
     * @param environment Env object with all the data we need
     * @return A FormulaValueType object that explains the return type of the function.
     * @exception FormulaFunctionCallException Declared by the function interface.
     */
    @Override
    public FormulaValueType validate(FormulaValueReference[] arguments,
            FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // The result is always boolean. No argument values are checked here, so a malformed string
        // never fails validation; it only makes evaluate return false.
        return FormulaValueType.bool;
    }

    /**
     * This is the evaluate function for the IsNumeric function.
     * 
     * @param arguments An array of FormulaValueReference objects that provide access
     *            to the actual values the function will use
     * @param environment Env object with all the data we need
     * @return A BooleanValue object telling the caller if the string is a number.
     * @exception FormulaFunctionCallException Declared by the function interface.
     */
    @Override
    public FormulaValue evaluate(FormulaValueReference[] arguments,
            FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        // Convert the value into an StringValue
        String str = ((StringValue) arguments[0].getFormulaValue()).getString();

        // Get the current locale's formatting symbols
        DecimalFormatSymbols symbols = FormatterCache
                .getCurrencyFormat(environment.getFormulaClient().getLocale())
                .getDecimalFormatSymbols();

        // Get the necessary locale symbols
        String currencySymbol = symbols.getCurrencySymbol();
        // The grouping and decimal characters come from the currency format, not the plain number
        // format. A string is therefore judged by the same separators that match the currency
        // symbol being removed.
        char groupChar = symbols.getGroupingSeparator();
        char decimalChar = symbols.getDecimalSeparator();

        // Remove all currency symbols from the string.
        str = StringUtil.removeCurrencySymbol(str, currencySymbol);
        // The currency symbol is removed first and the negative sign second. isNumeric sees only
        // what is left. Reassigning str does not alter the argument's value, because Java strings
        // are immutable.
        str = StringUtil.removeNegativeSymbol(str);

        // Analyze the string to determine if it is numeric
        boolean ret = StringUtil.isNumeric(str, groupChar, decimalChar);

        // Empty or unparsable input gives false rather than an error. Nothing is thrown from this
        // method.
        return BooleanValue.fromBoolean(ret);
    }
}
