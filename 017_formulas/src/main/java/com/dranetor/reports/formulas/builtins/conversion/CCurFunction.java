/*
 * Implements CCur, which turns a numeric or string argument into a currency value. Numeric input
 * keeps its amount. String input is read with the client's locale: the locale's currency symbol
 * and a negative sign are stripped, the rest is parsed as a number, and the sign is applied again.
 * If the start of the string cannot be parsed, an argument error is raised on the first argument.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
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

import java.text.ParseException;
import java.util.Locale;

/**
 * Returns a currency
 */
class CCurFunction extends BaseFormulaFunction {

	public CCurFunction(String resource, String name, FormulaFunctionArgumentDefinition[] fadArgDefinitions) {
		super(resource, name, fadArgDefinitions);
	}
	public FormulaValueType validate(FormulaValueReference[] fvrArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
		return FormulaValueType.currency;
	}
	public FormulaValue evaluate(FormulaValueReference[] fvrArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
		FormulaValue fv = fvrArgs[0].getFormulaValue();
		FormulaValueType fvt = fv.getFormulaValueType();
		if (fvt.isNumeric()) {
			// A value that is already of currency type is returned as the same object.
			if (fvt == FormulaValueType.currency) return fv;
			else return CurrencyValue.fromNumberValue((NumberValue)fv);
		} else if (fvt == FormulaValueType.string) {
    	    String s = ((StringValue)fv).getString();
    	    // The locale decides both the currency symbol that is stripped and the number format
    	    // used for parsing.
    	    Locale locale = env.getFormulaClient().getLocale();
    	    // First extract the string part from the s, extract the digits part from the s
    	    String strSymbol = NumberFormatCache.getCurrencyFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
    	    String amount = StringUtil.removeCurrencySymbol(s, strSymbol);
    	    String originalAmount = StringUtil.removeNegativeSymbol(amount);
    	    // The sign comes from whether stripping the negative symbol changed the text. For
    	    // example, if amount is "-12.50" and stripping yields "12.50", the two differ and
    	    // bnegate is true.
    	    boolean bnegate = (originalAmount.compareTo(amount) != 0);
    	    try {
    	        // NumberFormat.parse reads from the start of the text and may stop before its end.
    	        // A parsed 12.5 becomes -12.5 when bnegate is set.
    	        double d = NumberFormatCache.getNumberFormat(locale).parse(originalAmount).doubleValue();
    	        if (bnegate) d = -d;
    	        return CurrencyValue.fromDouble(d);
    	    } catch (ParseException ex) {
    	        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "StringIsNonNumeric", 0);
    	    }
    	} else {
			Assertions.check(false);
			return fv;
		}
	}
}
