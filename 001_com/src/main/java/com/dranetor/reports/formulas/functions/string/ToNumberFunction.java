package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.BooleanValue;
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
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

/**
 * Returns a number from this string/boolean value
 *
 * <p>A basic example of the function usage:<br>
 *
 * <p>ToNumber(0), ToNumber(false) will return 0.0;<br>
 * ToNumber(2.1), ToNumber(true), ToNumber("2.1") will return 2.1 </p>
 *
 */
class ToNumberFunction extends FormulaFunctionBase
{
  public ToNumberFunction(String functionName, String languageName, FormulaFunctionArgumentDefinition[] argumentDefinitions)
  {
    super(functionName, languageName, argumentDefinitions);
  }

  public FormulaValueType validate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
  {
    return FormulaValueType.number;
  }

  public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
  {
      // The value is used without a null check, so it is expected to be known by the time evaluate
      // runs.
      FormulaValue value = formulaValueReferences[0].getFormulaValue();

      if (value.getFormulaValueType().isNumeric())
      {
        if (value instanceof CurrencyValue)
        {
          // Currency values are turned into plain numbers so the result matches the declared
          // number type.
          return NumberValue.fromCurrencyValue((CurrencyValue)value);
        }
        else
        {
          // Other numeric values are returned unchanged.
          return value;
        }
      }
      else if (value.getFormulaValueType() == FormulaValueType.bool)
      {
        if (((BooleanValue)value).getBoolean())
        {
          return NumberValue.one;
        }
        else
        {
          return NumberValue.zero;
        }
      }
      else if (value.getFormulaValueType() == FormulaValueType.string)
      {
    	String s;
        Locale locale = formulaEnvironment.getFormulaContext().getLocale();
        NumberFormat numberFormatter = FormatterCache.GetDecimalFormatter(locale);

          // normalize
          s = ((StringValue)value).getString().trim();

          // this is for handling correctly-formatted strings with currency symbols, but using our current
        // decimal formatter (which may not recognize the currency symbol)
        DecimalFormat currencyFormaterWithCorrectCurrencySymbol = FormatterCache.GetDecimalCurrencyFormatter(locale);
        // The currency symbol comes from the locale's currency formatter, because the plain
        // decimal formatter may not recognise it.
        DecimalFormatSymbols decimalFormatSymbols = currencyFormaterWithCorrectCurrencySymbol.getDecimalFormatSymbols();
        String locCurSymbol = decimalFormatSymbols.getCurrencySymbol();

          // remove any explicitly-entered locale currency symbol
          s = StringUtil.removeCurrencySymbol(s,locCurSymbol);

          // remove the negative symbol so the rest can be parsed by the <code>parse</code> method;
          // the sign is applied again after parsing.
        String s2 = StringUtil.removeNegativeSymbol(s);
        // If removing the minus sign changed the string, the value was negative. For example,
        // "-2.5" becomes "2.5", which is parsed and then negated to -2.5.
        boolean isNegative = (s2.compareTo(s) != 0);

        try
        {
          // NumberFormat.parse reads only a leading number, so trailing text after it does not
          // cause a ParseException.
          double d = numberFormatter.parse(s2).doubleValue();
          if (isNegative)
          {
           d = -d;
          }
          return NumberValue.fromDouble(d);
        }
        catch (ParseException e)
        {
          // The error names argument 0, the string being converted.
          throw new FormulaFunctionArgumentException("JRC00002489","",FormulaResources.getResources(), "StringIsNonNumeric", 0);
        }
    }

    // shouldn't happen: the argument is expected to be numeric, boolean or string
    CrystalAssert.ASSERT(false);
    // Any other type reaches here only after the assertion; the value is then returned unchanged.
    return value;
  }
}
