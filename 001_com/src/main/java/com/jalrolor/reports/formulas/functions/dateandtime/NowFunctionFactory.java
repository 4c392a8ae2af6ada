/*
 * Supplies the no-argument Now function, which returns the current time of day as a string rather
 * than as a date-time value. Evaluation reads TimeValue.now() and copies its hours, minutes, whole
 * seconds and a sub-second part into an ICU Calendar for the formula client's locale. It then
 * formats that calendar with the locale's time format from FormatterCache, so the text follows the
 * locale's time layout.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.FormatterCache;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

class NowFunctionFactory
   implements FormulaFunctionFactory
{

   private NowFunctionFactory()
   {
   }

   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Only index 0 is valid; any other index throws IndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      if(functionIndex != 0)
         throw new IndexOutOfBoundsException();
      else
         return nowFunction;
   }

   public int getNFunctionInstances()
   {
      return 1;
   }

   private static FormulaFunctionFactory instance = new NowFunctionFactory();
   private static FormulaFunctionDefinition nowFunction = new NowFunction();

   private static class NowFunction extends FormulaFunctionBase
   {

      public NowFunction()
      {
         super("Now", "now", CommonArguments.noArguments, true);
      }

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // The declared type is string, matching the formatted text that evaluate returns.
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // The time is read once, so every field copied below comes from the same instant.
         TimeValue now = TimeValue.now();
         Locale locale = environment.getFormulaClient().getLocale();
         Calendar calendar = Calendar.getInstance(locale);
         // The date fields are set to zeros, and only the hour, minute and second come from now.
         calendar.set(0, 0, 0, now.getHours(), now.getMinutes(), now.getWholeSeconds());
         // The nanosecond count is scaled down and cast to int for the calendar's sub-second
         // field.
         calendar.set(14, (int)(now.getNanoseconds() / 0xf4240L));
         // Formatting uses the cached time format for the same locale the calendar was built with.
         String s = FormatterCache.getTimeFormat(locale).format(calendar);
         return StringValue.fromString(s);
      }
   }

}
