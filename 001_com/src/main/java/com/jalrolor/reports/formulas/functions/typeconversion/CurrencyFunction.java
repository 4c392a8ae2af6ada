/*
 * Implements CCur, converting numbers and text to currency values. Numeric input is rewrapped
 * directly, while strings are parsed against the formula client's locale after its currency symbol
 * and a negative sign are stripped.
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

import java.text.ParseException;
import java.util.Locale;

class CurrencyFunction extends FormulaFunctionBase
{
    public CurrencyFunction(String shortName, String longName, FormulaFunctionArgumentDefinition[] args)
    {
        super(shortName, longName,args);	
    }
    
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
           throws FormulaFunctionCallException
    {
        return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
    {
        FormulaValue inputVal = args[0].getFormulaValue();
        if (inputVal.getFormulaValueType().isNumeric())
        {
            // Input already of currency type is returned itself rather than rebuilt.
            if( inputVal.getFormulaValueType() == FormulaValueType.currency )
            {
                return inputVal;
            }

            NumberValue num = (NumberValue)inputVal;
            return CurrencyValue.fromNumberValue(num);
        }
        
        if (inputVal.getFormulaValueType() == FormulaValueType.string)
        {
            String str = ((StringValue)inputVal).getString().trim();
            
            Locale loc = formulaEnv.getFormulaClient().getLocale();
            // The currency symbol removed is the one from the client locale's currency format, so
            // text carrying another locale's symbol keeps it.
            String withoutCurrency = StringUtil.removeCurrencySymbol(str,FormatterCache.getCurrencyFormat(loc).getDecimalFormatSymbols().getCurrencySymbol());
            String withoutNegSign = StringUtil.removeNegativeSymbol(withoutCurrency);
            // A negative sign was present if stripping it changed the text. For example, if
            // "-12.50" becomes "12.50", the strings differ, isNeg is true, and the parsed 12.5 is
            // negated to -12.5.
            boolean isNeg = withoutNegSign.compareTo(withoutCurrency) != 0;
            double val = 0;
            try
            {
                // The locale number format reads the unsigned text, and the sign is reapplied
                // afterwards from isNeg.
                val = FormatterCache.getNumberFormat(loc).parse(withoutNegSign).doubleValue();
                if (isNeg)
                    val = -val;
                return CurrencyValue.fromDouble(val);
            }
            catch(ParseException ex)
            {
                // A ParseException, raised when no number can be read from the start of the text,
                // is reported as a non-numeric string error against argument 0.
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                        "StringIsNonNumeric", 0);
            }
        }
        
		// Input that is neither numeric nor a string reaches this assertion and is returned
		// unconverted.
		CrystalAssert.assertTrue(false);
        return inputVal;
    }
}
