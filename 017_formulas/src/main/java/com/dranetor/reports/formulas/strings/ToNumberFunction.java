/*
 * Converts a formula value to a plain number. Numbers pass through, currency is converted,
 * booleans become 1 or 0, and strings are parsed in the client's locale. validate accepts any
 * argument and always declares a number result, so failures surface only in evaluate, where a
 * non-numeric string fails with StringIsNonNumeric. String parsing first removes the locale's
 * currency symbol and any negative symbol, then restores the sign on the parsed value.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.NumberFormatCache;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

class ToNumberFunction extends BaseFormulaFunction
{
    public ToNumberFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] arg)
    {
        super(displayName, identifier, arg);
    }


    /*-----------------------------------------------------------------------------
      validate method
    -----------------------------------------------------------------------------*/
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        return FormulaValueType.number;
    }


    /*-----------------------------------------------------------------------------
      evaluate method
    -----------------------------------------------------------------------------*/
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
        throws FormulaFunctionCallException
    {
        FormulaValue arg = args[0].getFormulaValue();
        // Currency counts as numeric here, so the instanceof test separates it from plain numbers,
        // which are returned as the same object.
        if (arg.getFormulaValueType().isNumeric())
        {
            if (arg instanceof CurrencyValue)
            {
                return NumberValue.fromCurrencyValue((CurrencyValue) arg);
            }
            return arg;
        }
        // True maps to 1 and false to 0.
        if (arg.getFormulaValueType() == FormulaValueType.bool)
        {
            if (((BooleanValue) arg).getBoolean())
            {
                return NumberValue.one;
            }
            return NumberValue.zero;
        }
        // Any type other than number, currency, boolean or string is unexpected; if the assertion
        // returns, the argument comes back unchanged, whatever its type.
        if (arg.getFormulaValueType() != FormulaValueType.string) {
            Assertions.check(false);
            return arg;
        }
        
        // Strip the currency symbol from the string argument.
        String s = ((StringValue) arg).getString();
        Locale locale = env.getFormulaClient().getLocale();

        // Both formats come from NumberFormatCache for the client's locale; the currency format
        // only supplies the symbol to strip, while the plain number format does the parsing.
        NumberFormat numberFormat = NumberFormatCache.getNumberFormat(locale);
        String currencySymbol = NumberFormatCache.getCurrencyFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
        s = StringUtil.removeCurrencySymbol(s, currencySymbol);

        // Parse the value without its negative sign and negate the result
        // afterwards if a sign was removed.
        String ss = StringUtil.removeNegativeSymbol(s);
        // True when removing negative symbols changed the string, meaning it carried a sign. If s
        // becomes "12.5" after removal, the parse gives 12.5 and the flag turns it into -12.5.
        boolean flag = ss.compareTo(s) != 0;

        try
        {
            double result = numberFormat.parse(ss).doubleValue();
            if (flag)
            {
                result = -result;
            }
            return NumberValue.fromDouble(result);
        }
        catch (ParseException ignoredEx)
        {
            // A parse failure is reported against argument 0, the string being converted.
            throw new FormulaFunctionArgumentException(
                ErrorMessages.getResources(), "StringIsNonNumeric", 0);
        }
    }
}
