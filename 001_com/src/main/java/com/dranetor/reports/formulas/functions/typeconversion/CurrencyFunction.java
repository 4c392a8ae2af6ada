/*
 * Converts a numeric or string argument to a currency value for the CCur overloads. A currency
 * value passes through unchanged and other numbers are wrapped. A string is trimmed, stripped of
 * the locale's currency symbol and a negative sign, parsed with the locale's decimal formatter,
 * and negated if a sign was removed. Text the formatter rejects becomes a
 * FormulaFunctionArgumentException.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

class CurrencyFunction extends FormulaFunctionBase
{
    // Constructors
    public CurrencyFunction(String internalName, String localizationMapName,
        FormulaFunctionArgumentDefinition[] arguments)
    {
        // Invoke the superclass constructor
        super(internalName, localizationMapName, arguments);
    }

    // Methods
    public FormulaValueType validate(FormulaValueReference[] arguments,
        FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
        // Currency is reported for every argument list without inspecting the arguments.
        return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        FormulaValue formulaValue = arguments[0].getFormulaValue();

        if (formulaValue.getFormulaValueType().isNumeric())
        {
            if (formulaValue.getFormulaValueType() == FormulaValueType.currency)
            {
                // The same object is returned.
                return formulaValue;
            }
            // Any other numeric type is cast to NumberValue before conversion.
            return CurrencyValue.fromNumberValue((NumberValue)formulaValue);
        }
        else if (formulaValue.getFormulaValueType() == FormulaValueType.string)
        {
            String argString = ((StringValue)formulaValue).getString().trim();
            // The currency symbol and number format follow the formula context's locale, not the
            // JVM default.
            Locale locale = formulaEnvironment.getFormulaContext().getLocale();
            // Detect the negative indicator
            // If a negative sign was detected, then the Value returned will be negative
            String noCurr = StringUtil.removeCurrencySymbol(argString,
                FormatterCache.GetDecimalCurrencyFormatter(locale).getDecimalFormatSymbols().getCurrencySymbol());
            String noNeg = StringUtil.removeNegativeSymbol(noCurr);
            // The sign is detected by comparing the strings before and after removal. For example,
            // if noCurr is "-12.50" and noNeg is "12.50", they differ, so isNegative is true and
            // the result below is -12.5.
            boolean isNegative = noNeg.compareTo(noCurr) != 0;

            try
            {
                NumberFormat numberFormatter = (NumberFormat)FormatterCache.GetDecimalFormatter(locale);
                // The formatter parses the text with the sign removed, and the sign recorded above
                // is applied afterwards.
                double returnDouble = numberFormatter.parse(noNeg).doubleValue();
                if (isNegative)
                {
                    returnDouble = -returnDouble;
                }
                return CurrencyValue.fromDouble(returnDouble);
            }
            catch (ParseException formatException)
            {
                // The ParseException is not chained; the caller receives only the
                // StringIsNonNumeric resource message.
                throw new FormulaFunctionArgumentException("JRC00002500", "",
                    FormulaResources.getResources(), "StringIsNonNumeric", 0);
            }
        }
        else
        {
            // The argument is expected to be numeric or a string
            CrystalAssert.ASSERT(false);
            // For any other type the assertion fires and the argument is returned unchanged, so
            // the result is not a currency value.
            return formulaValue;
        }
    }
}
