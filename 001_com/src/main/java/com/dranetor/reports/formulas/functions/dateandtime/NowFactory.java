/*
 * Implements the Now formula function, which takes no arguments and returns the current time of
 * day as a locale-formatted string rather than as a time value. The factory is a singleton that
 * exposes exactly one function instance. evaluate reads the clock through TimeValue.now and copies
 * its time fields into a calendar for the formula's locale. It then formats that calendar with the
 * locale's cached time formatter.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

class NowFactory implements FormulaFunctionFactory
{

   private static FormulaFunctionFactory instance = new NowFactory();
   private static FormulaFunctionDefinition function = new NowFunction();

   private NowFactory()
   {
   }

   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      // Only index 0 exists; any other index throws, which matches the instance count of one.
      if (index != 0)
      {
         throw new IndexOutOfBoundsException();
      }

      return function;
   }

   public int getNFunctionInstances()
   {
      return 1;
   }

   private static class NowFunction extends FormulaFunctionBase
   {
      public NowFunction()
      {
         super("Now", "now", CommonArguments.noArguments, true);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // Reports string because evaluate returns formatted text rather than a time value.
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         TimeValue now = TimeValue.now();
         Locale locale = environment.getFormulaContext().getLocale();
         Calendar date = Calendar.getInstance(locale);
         // The date fields are set to 0, and only the time fields below carry values taken from
         // now.
         date.set(Calendar.YEAR, 0);
         date.set(Calendar.MONTH, 0);
         date.set(Calendar.DAY_OF_MONTH, 0);
         date.set(Calendar.HOUR_OF_DAY, now.getHours());
         date.set(Calendar.MINUTE, now.getMinutes());
         date.set(Calendar.SECOND, now.getWholeSeconds());
         // Nanoseconds are cut down to milliseconds by dividing by one million: 123456789 ns gives
         // 123 ms.
         date.set(Calendar.MILLISECOND, (int)(now.getNanoseconds() / 1000000));
         return StringValue.fromString(FormatterCache.GetTimeFormatter(date, locale).format(date));
      }
   }
}
