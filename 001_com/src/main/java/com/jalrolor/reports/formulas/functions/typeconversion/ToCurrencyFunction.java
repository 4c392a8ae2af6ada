/*
 * Implements CCur: validate always reports a currency result, and evaluate converts the first
 * argument. Numbers become currency values, and an existing currency value is passed through
 * unchanged. Strings are parsed using the formula client's locale for both the currency symbol and
 * the number format.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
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

import com.ibm.icu.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

class ToCurrencyFunction extends FormulaFunctionBase {

    public ToCurrencyFunction(String name, String shortName, FormulaFunctionArgumentDefinition[] args) 
	{
        super(name, shortName, args);
		}

    public FormulaValueType validate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
        throws FormulaFunctionCallException 
	{
        return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] argValues, FormulaEnvironment formulaEnv)
        throws FormulaFunctionCallException {

        FormulaValue arg = argValues[0].getFormulaValue();
        if (arg.getFormulaValueType().isNumeric())
        {
			// A currency argument already has the result type, so it is returned as is rather than
			// rebuilt.
			if (arg.getFormulaValueType() == FormulaValueType.currency)
				return arg;
            return CurrencyValue.fromNumberValue((NumberValue)arg);
        }
        else if (arg.getFormulaValueType() == FormulaValueType.string)
        {
            String stringArg = ((StringValue)arg).getString().trim();
			Locale locale = formulaEnv.getFormulaClient().getLocale();
			// The symbol to strip comes from the locale's currency format, so which symbol is
			// removed depends on the client locale.
			String currencySymbol = FormatterCache.getCurrencyFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
			String stringVal;
			boolean bisnegative;
			
			stringVal = StringUtil.removeCurrencySymbol(stringArg,currencySymbol);
			String stringValNoNegative = StringUtil.removeNegativeSymbol(stringVal);
			// The sign is detected by comparing the string before and after the minus sign is
			// stripped. For example, if "-1,234.50" becomes "1,234.50", the two differ,
			// bisnegative is true and the parsed 1234.5 is returned as -1234.5.
			bisnegative = !(stringValNoNegative.compareTo(stringVal) == 0);
			
			
            DecimalFormat formatter = FormatterCache.getDecimalFormat(locale);
            try {
                // Parsing uses the sign-free text with the locale's decimal format, so grouping
                // and decimal separators follow that locale; the sign is applied afterwards.
                Number num = formatter.parse(stringValNoNegative);
                double dbl = num.doubleValue();
                if(bisnegative)
                {
                	dbl = -dbl;
                }
                return CurrencyValue.fromDouble(dbl);
            }
            catch (ParseException e) {
                // A parse failure becomes an argument error for argument 0 with the
                // StringIsNonNumeric message.
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), 
                    "StringIsNonNumeric", 0);
            }
        }
        // An argument that is neither numeric nor a string reaches this assertion, and the
        // argument is then returned.
        CrystalAssert.assertTrue(false);
        return arg;
    }

}
