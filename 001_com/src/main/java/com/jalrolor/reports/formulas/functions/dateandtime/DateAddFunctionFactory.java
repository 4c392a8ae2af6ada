/*
 * Supplies the single DateAdd function, which takes an interval-type string, a count and a start
 * date-time, and returns the start shifted by that many intervals. Validation checks only the
 * interval string, against the date and time interval sets that DateTimeHelper recognizes, and
 * declares a date-time result. Evaluation runs that validation again, casts the three arguments in
 * their declared order and passes them to DateTimeHelper.addToDateTimeValue, which does the
 * arithmetic.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DateAddFunctionFactory
   implements FormulaFunctionFactory
{

   private DateAddFunctionFactory()
   {
   }

   public static DateAddFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * The index is ignored: any value, even one outside the reported count of 1, returns the one
    * DateAdd definition.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      return dateAddFunction;
   }

   public int getNFunctionInstances()
   {
      return 1;
   }

   private static DateAddFunctionFactory instance = new DateAddFunctionFactory();
   private static DateAddFunction dateAddFunction = new DateAddFunction();

   private static class DateAddFunction extends FormulaFunctionBase
   {


      public DateAddFunction()
      {
         super("DateAdd", "dateadd", arguments);
      }

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // The interval is checked only when its value is available here; when it is null the
         // check is skipped and the date-time type is still declared.
         if(references[0].getFormulaValue() != null)
         {
            String intervalType = ((StringValue)references[0].getFormulaValue()).getString();
            if(!DateTimeHelper.isDateInterval(intervalType) && !DateTimeHelper.isTimeInterval(intervalType))
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
         }
         return FormulaValueType.dateTime;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // Runs the interval check again on the actual values, so a bad interval throws
         // ArgumentOutOfRange for argument 0 even if an earlier validation saw no value.
         validate(references, environment);
         // The three casts assume the argument order of the arguments array below: interval
         // string, count, start date-time.
         String intervalType = ((StringValue)references[0].getFormulaValue()).getString();
         int numIntervals = ((NumberValue)references[1].getFormulaValue()).getInt();
         DateTimeValue startDateTime = (DateTimeValue)references[2].getFormulaValue();
         return DateTimeHelper.addToDateTimeValue(intervalType, numIntervals, startDateTime);
      }

      /**
       * The order here fixes the reference indexes 0, 1 and 2 used in validate and evaluate.
       */
      private static final FormulaFunctionArgumentDefinition arguments[] = {
         CommonArguments.intervalType, CommonArguments.nIntervals, CommonArguments.startDateTime
      };

   }

}
