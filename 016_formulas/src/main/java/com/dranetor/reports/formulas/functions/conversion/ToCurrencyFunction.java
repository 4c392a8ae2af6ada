/*
 * Converts a formula value to currency for the CCur overloads. validate always reports currency.
 * evaluate passes currency through unchanged and widens other numeric types. For text, it strips
 * the locale's currency symbol and a negative sign, parses the rest with the locale's decimal
 * formatter, and then reapplies the sign. A parse failure becomes an argument error against
 * argument 0.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

import java.text.ParseException;
import java.util.Locale;

class ToCurrencyFunction
extends FormulaFunctionBase {
    public ToCurrencyFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
        super(name, identifier, arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FormulaValue formulaValue = references[0].getFormulaValue();
        // A value that is already currency is returned as the same object; other numeric types are
        // cast to NumberValue and converted.
        if (formulaValue.getFormulaValueType().isNumeric()) {
            if (formulaValue.getFormulaValueType() == FormulaValueType.currency) {
                return formulaValue;
            }
            return CurrencyValue.fromNumberValue((NumberValue)formulaValue);
        }
        if (formulaValue.getFormulaValueType() == FormulaValueType.string) {
            double doubleValue;
            // Surrounding whitespace is trimmed first, so leading spaces do not stop the symbol
            // removal or the parse.
            String trimmed = ((StringValue)formulaValue).getString().trim();
            // The locale comes from the formula client, so the same text can parse differently
            // under different client locales.
            Locale locale = environment.getFormulaClient().getLocale();
            // The symbol to remove is read from the locale's decimal currency formatter, so only
            // that locale's currency symbol is stripped.
            String withoutCurrencySymbol = StringUtil.removeCurrencySymbol(trimmed, FormatterCache.GetDecimalCurrencyFormatter(locale).getDecimalFormatSymbols().getCurrencySymbol());
            String withoutNegativeSymbol = StringUtil.removeNegativeSymbol(withoutCurrencySymbol);
            // a removed negative symbol marks the value as negative
            boolean negative = withoutNegativeSymbol.compareTo(withoutCurrencySymbol) != 0;
            try {
                // The parser sees only the unsigned text; the sign is applied afterwards, so a
                // parsed 12.5 with the negative flag set yields -12.5.
                doubleValue = FormatterCache.GetDecimalFormatter(locale).parse(withoutNegativeSymbol).doubleValue();
                if (negative) {
                    doubleValue = -doubleValue;
                }
            }
            catch (ParseException parseException) {
                // The message key StringIsNonNumeric is reported against argument index 0, the
                // only argument of the string overload.
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "StringIsNonNumeric", 0);
            }
            return CurrencyValue.fromDouble(doubleValue);
        }
        // Types that are neither numeric nor string reach Assertions.check(false), and the input
        // is then returned as is.
        Assertions.check(false);
        return formulaValue;
    }
}
