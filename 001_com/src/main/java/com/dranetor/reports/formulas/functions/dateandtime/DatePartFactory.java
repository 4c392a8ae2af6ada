/*
 * Implements the DatePart formula function, which extracts one numeric part of a date-time: year,
 * quarter, month, day of year, day, weekday, week, hour, minute or second. Three overloads differ
 * only in how many optional arguments follow the interval type and the date-time: first day of
 * week, then first week of year. validate range-checks whichever of these values are already
 * known. evaluate repeats those checks, fills in defaults and system settings, then picks the part
 * by a case-insensitive match on the interval code. Null arguments are allowed, and a missing
 * interval or a missing date or time half yields 0.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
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

class DatePartFactory implements FormulaFunctionFactory
{
   private static DatePartFactory instance = new DatePartFactory();

   private DatePartFactory()
   {
   }

   public static DatePartFactory getInstance()
   {
      return instance;
   }

   /**
    * The overloads take 2, 3 or 4 arguments, and validate and evaluate rely on arguments.length to
    * know which optional values exist.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentSets = new FormulaFunctionArgumentDefinition[][]
   {
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.intervalType, CommonArguments.inputDateTime
      },
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.intervalType, CommonArguments.inputDateTime, CommonArguments.firstDayOfWeek
      },
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.intervalType, CommonArguments.inputDateTime, CommonArguments.firstDayOfWeek, CommonArguments.firstWeekOfYear
      }
   };

   private static FormulaFunctionDefinition[] functions =
   {
      new DatePartFunction(argumentSets[0]),
      new DatePartFunction(argumentSets[1]),
      new DatePartFunction(argumentSets[2])
   };

   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return functions[index];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static class DatePartFunction extends FormulaFunctionBase
   {
      public DatePartFunction(FormulaFunctionArgumentDefinition[] arguments)
      {
         super("DatePart", "datepart", arguments);
      }

      /**
       * Lets evaluate() receive null values for any or all of its arguments.
       * 
       * @return true, as this function handles null arguments itself.
       */
      public boolean allowNullArguments()
      {
         return true;
      }

      public FormulaValueType validate(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // check interval type
         if (arguments[0].getFormulaValue() != null)
         {
            String intervalType = ((StringValue)arguments[0].getFormulaValue()).getString();

            if (!DateTimeHelper.isDateInterval(intervalType) && !DateTimeHelper.isTimeInterval(intervalType))
               throw new FormulaFunctionArgumentException("JRC00002278", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
         }

         // check first day of week
         if (arguments.length >= 3 && arguments[2].getFormulaValue() != null)
         {
            // The allowed range is 0 to 7, where 0 means the system setting and 1 to 7 are the day
            // constants; anything else is reported against argument 2.
            int firstDayOfWeek = ((NumberValue)arguments[2].getFormulaValue()).getInt();
            if (firstDayOfWeek < 0 || firstDayOfWeek > 7)
               throw new FormulaFunctionArgumentException("JRC00002279", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
         }

         // check first week of year
         if (arguments.length == 4 && arguments[3].getFormulaValue() != null)
         {
            // The allowed range is 0 to 3, where 0 again stands for the system setting; only the
            // four-argument overload reaches this check.
            int firstWeekOfYear = ((NumberValue)arguments[3].getFormulaValue()).getInt();
            if (firstWeekOfYear < 0 || firstWeekOfYear > 3)
               throw new FormulaFunctionArgumentException("JRC00002280", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         validate(arguments, environment);
         // A null interval type yields 0 rather than an error, because allowNullArguments lets
         // nulls reach this point.
         if (arguments[0].getFormulaValue() == null)
            return NumberValue.zero;
         String intervalType = ((StringValue)arguments[0].getFormulaValue()).getString();
         DateTimeValue dateTime = (DateTimeValue)arguments[1].getFormulaValue();

         // Defaults to 1 when the argument is absent or null; a value of 0 is replaced by the
         // system's first day of week.
         int firstDayOfWeek = 1;
         if (arguments.length >= 3 && arguments[2].getFormulaValue() != null)
         {
            // A null value keeps the default, since allowNullArguments lets the value be null.
            firstDayOfWeek = ((NumberValue)arguments[2].getFormulaValue()).getInt();
            if (firstDayOfWeek == 0)
               firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
         }

         // Defaults to 1, which the week-number switch below handles as case 1.
         int firstWeekOfYear = 1;
         if (arguments.length == 4 && arguments[3].getFormulaValue() != null)
         {
            firstWeekOfYear = ((NumberValue)arguments[3].getFormulaValue()).getInt();
            if (firstWeekOfYear == 0)
            {
               // The system's minimal number of days in the first week is folded onto the three
               // rules: 7 gives 3, 4 to 6 give 2, and fewer give 1. For example, a minimum of 4
               // selects rule 2.
               int nDays = DateTimeUtil.getSystemMinimalDaysInFirstWeekOfYear();
               if (nDays == 7)
                  firstWeekOfYear = 3;
               else if (nDays >= 4)
                  firstWeekOfYear = 2;
               else
                  firstWeekOfYear = 1;
            }
         }

         DateValue dateValue = null;
         TimeValue timeValue = null;
         if (dateTime != null)
         {
            dateValue = dateTime.getDateValue();
            timeValue = dateTime.getTimeValue();
         }

         // validate has already ensured the interval is a date or a time interval, so this test
         // catches every case where the needed half of the value is absent, including a null
         // date-time.
         if ((dateValue == null && DateTimeHelper.isDateInterval(intervalType)) ||
             (timeValue == null && DateTimeHelper.isTimeInterval(intervalType)))
         {
            // the part asked for is missing, so return 0
            return NumberValue.zero;
         }
         // -1 is a sentinel: if no branch below matches, the result stays negative and the final
         // assertion fires.
         double result = -1.0;

         if (intervalType.compareToIgnoreCase("yyyy") == 0)
         {
            result = dateValue.getYear();
         }
         else if (intervalType.compareToIgnoreCase("q") == 0)
         {
            // Integer division groups the months three at a time: month 5 gives (5 - 1) / 3 + 1 =
            // 2, and month 12 gives 4.
            result = (dateValue.getMonth() - 1) / 3 + 1;
         }
         else if (intervalType.compareToIgnoreCase("m") == 0)
         {
            result = dateValue.getMonth();
         }
         else if (intervalType.compareToIgnoreCase("y") == 0)
         {
            int year = dateValue.getYear();
            // The day of year comes from the day-number difference to 1 January: 1 January gives
            // 1, and 1 February gives 32.
            result = dateValue.getCRDate() - DateValue.fromYMD(year, 1, 1).getCRDate() + 1;
         }
         else if (intervalType.compareToIgnoreCase("d") == 0)
         {
            result = dateValue.getDay();
         }
         else if (intervalType.compareToIgnoreCase("w") == 0)
         {
            // Shifting the date back by firstDayOfWeek days rebases the weekday on the chosen
            // first day. The + 7 before % 7 keeps the remainder from going negative for small
            // negative values, and the + 1 makes the result 1-based.
            int dayOfWeek = DateTimeUtil.DayOfWeek(dateValue.addNumberToDate(-firstDayOfWeek));
            result = (dayOfWeek + 7) % 7 + 1;
         }
         else if (intervalType.compareToIgnoreCase("ww") == 0)
         {
            int year = dateValue.getYear();
            // Computes the week number against the start of the date's own year. If the date lies
            // before week 1 of that year, the result is 0 and the loop retries with the previous
            // year, so the date counts as the last week of that year. The loop stops once the year
            // reaches 0.
            do
            {
               DateValue first = DateValue.fromYMD(year, 1, 1);

               // dow places 1 January relative to the chosen first day of the week. For example,
               // when DayOfWeek(first) equals firstDayOfWeek, it gives 6 % 7 + 1 = 7.
               int dow = (6 + firstDayOfWeek - DateTimeUtil.DayOfWeek(first)) % 7 + 1;

               int weekStart = 0;
               switch (firstWeekOfYear)
               {
                  case 1:
                     // Rule 1: week 1 is the week that contains 1 January, and it starts dow - 7
                     // days (0 to 6 days) before that date.
                     weekStart = first.getCRDate() + dow - 7;
                     break;
                  case 2:
                     // Rule 2: the week containing 1 January counts as week 1 only if at least 4
                     // of its days (dow of them) fall in the new year. Otherwise week 1 starts at
                     // the next boundary, dow % 7 days after 1 January.
                     weekStart = (dow >= 4) ? (first.getCRDate() + dow - 7) : (first.getCRDate() + dow % 7);
                     break;
                  case 3:
                     // Rule 3: week 1 is the first full week, starting on or after 1 January; a
                     // dow of 7 gives an offset of 0.
                     weekStart = first.getCRDate() + dow % 7 ;
                     break;
                  default:
                     // validate limits the value to 0 to 3 and evaluate maps 0 above, so this
                     // branch acts only as a guard that returns 0.
                     CrystalAssert.ASSERT(false);
                     return NumberValue.zero;
               }

               // The division is done in int before the value is stored as a double. With
               // weekStart on 1 January, 1 January gives 7 / 7 = 1 and 8 January gives 14 / 7 = 2.
               // A date 1 to 6 days before weekStart gives 0.
               result = (7 + (dateValue.getCRDate() - weekStart)) / 7;
            }
            while (--year > 0 && result <= 0);
         }
         else if (intervalType.compareToIgnoreCase("h") == 0)
         {
            result = timeValue.getHours();
         }
         else if (intervalType.compareToIgnoreCase("n") == 0)
         {
            result = timeValue.getMinutes();
         }
         else if (intervalType.compareToIgnoreCase("s") == 0)
         {
            result = timeValue.getSeconds();
         }

         CrystalAssert.ASSERT(result >= 0);
         return NumberValue.fromDouble(result);
      }
   }
}
