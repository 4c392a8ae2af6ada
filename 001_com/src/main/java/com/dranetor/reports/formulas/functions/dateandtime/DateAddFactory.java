/*
 * Registers a single DateAdd formula function that shifts a date-time by a count of intervals. The
 * factory is a singleton that holds one shared, stateless function object. validate checks the
 * interval-type string when it is already known and fixes the result type as date-time. evaluate
 * re-runs that check, reads the three arguments in order (interval type, count, start), and hands
 * the arithmetic to DateTimeHelper.addInterval.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DateAddFactory implements FormulaFunctionFactory
{
   private static DateAddFactory instance = new DateAddFactory();

   private DateAddFactory()
   {
   }

   public static DateAddFactory getInstance()
   {
      return instance;
   }

   private static DateAddFunction function = new DateAddFunction();

   /**
    * The index is ignored: with only one instance, every index yields the same function object.
    */
   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return function;
   }

   public int getNFunctionInstances()
   {
      return 1;
   }

   private static class DateAddFunction extends FormulaFunctionBase
   {
      /**
       * Positional order matters: evaluate reads the interval type from slot 0, the count from
       * slot 1 and the start date-time from slot 2.
       */
      private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.intervalType,
         CommonArguments.nIntervals,
         CommonArguments.startDateTime
      };

      public DateAddFunction()
      {
         super("DateAdd", "dateadd", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // The interval value can be null at validation time, so the check runs only when a value
         // is present; an unrecognised interval is reported against argument 0.
         if (arguments[0].getFormulaValue() != null)
         {
            String intervalType = ((StringValue)arguments[0].getFormulaValue()).getString();

            if (!DateTimeHelper.isDateInterval(intervalType) && !DateTimeHelper.isTimeInterval(intervalType))
               throw new FormulaFunctionArgumentException("JRC00002275", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
         }

         return FormulaValueType.dateTime;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // Running validate first means an unrecognised interval type throws before the casts and
         // the helper call below.
         validate(arguments, environment);
         String intervalType = ((StringValue)arguments[0].getFormulaValue()).getString();
         int nIntervals = ((NumberValue)arguments[1].getFormulaValue()).getInt();
         DateTimeValue startDateTime = (DateTimeValue)arguments[2].getFormulaValue();
         return DateTimeHelper.addInterval(intervalType, nIntervals, startDateTime);
      }
   }
}
