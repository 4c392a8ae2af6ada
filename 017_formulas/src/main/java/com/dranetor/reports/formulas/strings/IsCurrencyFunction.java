/*
 * Decides whether a string reads as a currency amount in the formula client's locale. evaluate
 * removes every occurrence of that locale's currency symbol, trims what is left, and passes it to
 * StringUtil.isNumeric together with the locale's grouping and decimal separators, returning the
 * answer as a boolean value. validate always reports a boolean result type without looking at its
 * arguments.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;

class IsCurrencyFunction extends BaseFormulaFunction
{

    /**
     * One string argument, shared by both constructors.
     */
    private static FormulaFunctionArgumentDefinition[] s_argumentDefinitions =
        {FormulaFunctionArguments.stringArgument};


    public IsCurrencyFunction(String name, String identifier)
    {
        super(name, identifier, s_argumentDefinitions);
    }

    public IsCurrencyFunction(String name, String identifier, FormulaInfo.Syntax kind)
    {
        super(name, identifier, s_argumentDefinitions, false, kind);
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return FormulaValueType.bool;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        String inputString = ((StringValue)arguments[0].getFormulaValue()).getString();

        // Get the currency symbol for the current locale.
        
        DecimalFormat formatItem = (DecimalFormat) DecimalFormat.getCurrencyInstance(environment.getFormulaClient().getLocale());
        // The symbols come from a currency format for the client locale, so the separators are the
        // ones used in money amounts there.
        DecimalFormatSymbols dfs = formatItem.getDecimalFormatSymbols();
        String currencySymbol = dfs.getCurrencySymbol();
        char groupingSeparator = dfs.getGroupingSeparator();
        char decimalSeparator = dfs.getDecimalSeparator();
        
        // The symbol is removed anywhere in the string, not only at the front. For example, with a
        // locale whose symbol is "$", "$1,234.50" becomes "1,234.50" before the numeric check. An
        // input made only of the symbol becomes an empty string.
        return BooleanValue.fromBoolean(StringUtil.isNumeric(StringUtil.replace(inputString, currencySymbol, "").trim(), groupingSeparator, decimalSeparator));
    }
}
