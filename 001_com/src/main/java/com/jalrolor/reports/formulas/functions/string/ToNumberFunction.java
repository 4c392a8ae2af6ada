/*
 * Implements a formula function that converts one argument to a number. evaluate branches on the
 * argument's value type. Numeric values pass through, and currency values are converted with
 * NumberValue.fromCurrencyValue. Booleans map to 1 or 0. Strings are trimmed, stripped of the
 * locale's currency symbol and of a negative sign, then parsed with the client locale's number
 * format. validate does no checks.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormatterCache;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

class ToNumberFunction extends FormulaFunctionBase
{
    /**
     * The names and the argument list come from the caller rather than being fixed here.
     */
    public ToNumberFunction(String functionName, String functionName2, FormulaFunctionArgumentDefinition[] arguments)
    {
        super(functionName, functionName2, arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
    {
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
    {
        FormulaValue val = args[0].getFormulaValue();
        if (val.getFormulaValueType().isNumeric())
        {
            // A currency value also counts as numeric, so it is caught here and turned into a
            // plain number instead of being returned as a currency value.
            if (val instanceof CurrencyValue)
            {
                CurrencyValue curVal = (CurrencyValue)val;
                return NumberValue.fromCurrencyValue(curVal);
            }
            else
            {
                return val;
            }
        }
        else if (val.getFormulaValueType() == FormulaValueType.bool)
        {
            boolean b = ((BooleanValue)val).getBoolean();
            if (b)
            {
                return NumberValue.one;
            }
            else
            {
                return NumberValue.zero;
            }
        }
        else if (val.getFormulaValueType() == FormulaValueType.string)
        {
            String str = ((StringValue)val).getString();
            // Trimming first means surrounding whitespace never reaches the parser.
            str = str.trim();
            Locale loc = env.getFormulaClient().getLocale();
            NumberFormat f = FormatterCache.getNumberFormat(loc);

            // Get Currency Symbol
            String currSymbol = FormatterCache.getDecimalFormat(loc).getDecimalFormatSymbols().getCurrencySymbol();

            // The currency symbol comes from the locale's decimal format symbols, so only that
            // locale's symbol is removed.
            String nonCurrencyStr = StringUtil.removeCurrencySymbol(
                    str, currSymbol);

            // If string represents a negative value,
            // we need to take the negative symbol out.
            String nonNegativeStr = StringUtil.removeNegativeSymbol(nonCurrencyStr);
            boolean bNegativeSymbolWasRemoved = false;
            // Any difference between the two strings means a negative sign was removed, and the
            // sign is reapplied after parsing; for example, if "-12.5" becomes "12.5", the parse
            // gives 12.5 and the result is -12.5.
            if (nonNegativeStr.compareTo(nonCurrencyStr) != 0)
            {
                bNegativeSymbolWasRemoved = true;
            }

            try
            {
                // Parsing uses the locale's NumberFormat from FormatterCache, so separators follow
                // the client locale.
                double dval = f.parse(nonNegativeStr).doubleValue();
                if (bNegativeSymbolWasRemoved == true)
                {
                    dval = -dval;
                }
                return NumberValue.fromDouble(dval);
            }
            catch (ParseException pe)
            {
                // A parse failure is reported against argument index 0 under the
                // StringIsNonNumeric resource key.
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                        "StringIsNonNumeric",
                        0);
            }
        }
        // Reached only for a value type that is not numeric, bool or string; the assertion is
        // passed false and the value is returned unchanged.
        CrystalAssert.check(false);
        return val;
    }
}
