/*
 * Implements the CCur formula function, which always reports a currency result type and converts
 * its argument at evaluation time. Numeric arguments pass through when already currency and are
 * converted from a number otherwise. Strings are stripped of the locale's currency symbol and a
 * negative marker, parsed with the locale's decimal formatter, and then given their sign again.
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

class CCurFunction extends FormulaFunctionBase
{

   public CCurFunction(String name, String uniqueName,
                       FormulaFunctionArgumentDefinition[] arguments)
   {
      super(name, uniqueName, arguments);
   }

   @Override
   public FormulaValueType validate(FormulaValueReference[] arguments,
      FormulaEnvironment environment) throws FormulaFunctionCallException
   {
      return FormulaValueType.currency;
   }

   @Override
   public FormulaValue evaluate(FormulaValueReference[] arguments,
                                FormulaEnvironment environment)
      throws FormulaFunctionCallException
   {
      FormulaValue val = arguments[0].getFormulaValue();
      if(val.getFormulaValueType().isNumeric())
      {
         // A currency argument is returned as the same object, not as a new value.
         if(val.getFormulaValueType() == FormulaValueType.currency)
         {
            return val;
         }
         // Every numeric type other than currency is cast to NumberValue here, so it must be one
         // for this conversion to succeed.
         return CurrencyValue.fromNumberValue((NumberValue) val);
      }
      if(val.getFormulaValueType() == FormulaValueType.string)
      {
         String rawStr = ((StringValue) val).getString().trim();
         Locale locale = environment.getFormulaContext().getLocale();
         // The symbol to strip comes from the currency formatter for the formula context's locale,
         // so only that locale's symbol is removed.
         String str = StringUtil.removeCurrencySymbol(rawStr,
            FormatterCache.GetDecimalCurrencyFormatter(
               locale).getDecimalFormatSymbols().getCurrencySymbol());
         String temp = StringUtil.removeNegativeSymbol(str);
         // The sign is found by comparison rather than by parsing: if removing the negative marker
         // changed the string, the parsed magnitude is negated. For example, if "-12.50" becomes
         // "12.50", parsing gives 12.5 and the result is -12.5.
         boolean isNegativeAroundNumber = (temp.compareTo(str) != 0);
         {
            try
            {
               NumberFormat format = (NumberFormat)
                  FormatterCache.GetDecimalFormatter(locale);
               double val1 = format.parse(temp).doubleValue();
               if(isNegativeAroundNumber)
               {
                  val1 = -val1;
               }
               return CurrencyValue.fromDouble(val1);
            }
            catch(ParseException e)
            {
               // Text that cannot be parsed is reported as an argument error using the
               // StringIsNonNumeric resource.
               throw new FormulaFunctionArgumentException(
                  "JRC00002500",                         //$NON-NLS-1$
                  "",
                  FormulaResources.getResources(),
                  "StringIsNonNumeric",                  //$NON-NLS-1$
                  0);
            }
         }
      }
      CrystalAssert.ASSERT(false);
      return val;

   }

}
