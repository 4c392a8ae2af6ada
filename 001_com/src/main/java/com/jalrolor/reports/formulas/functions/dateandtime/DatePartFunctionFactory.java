/*
 * Supplies three overloads of DatePart, taking two, three or four arguments. Each overload
 * extracts one numeric field of a date-time, chosen by an interval string: year, quarter, month,
 * day of year, day, weekday, week of year, hour, minute or second. All three are the same nested
 * class with a different argument list, so validate and evaluate branch on how many references
 * they get. Validation range-checks the interval, the first-day-of-week option (0 to 7) and the
 * first-week-of-year rule (0 to 3) when these are present. Evaluation runs it again, resolves 0
 * for either option from locale settings in DateTimeUtil, then computes the chosen part, giving
 * zero for null input.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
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

class DatePartFunctionFactory
   implements FormulaFunctionFactory
{

   private DatePartFunctionFactory()
   {
   }

   public static DatePartFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * The index is a position in functions, so 0, 1 and 2 give the two-, three- and four-argument
    * overloads; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      return functions[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static DatePartFunctionFactory instance = new DatePartFunctionFactory();
   /**
    * Each row is the argument list of one overload; the rows share their leading entries, so
    * reference indexes 0 to 3 mean the same argument in every overload.
    */
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
      {
         CommonArguments.intervalType, CommonArguments.inputDateTime
      }, {
         CommonArguments.intervalType, CommonArguments.inputDateTime, CommonArguments.firstDayOfWeek
      }, {
         CommonArguments.intervalType, CommonArguments.inputDateTime, CommonArguments.firstDayOfWeek, CommonArguments.firstWeekOfYear
      }
   };
   private static FormulaFunctionDefinition functions[] = {
      new DatePartFunction(argumentDefinitions[0]), new DatePartFunction(argumentDefinitions[1]), new DatePartFunction(argumentDefinitions[2])
   };

   private static class DatePartFunction extends FormulaFunctionBase
   {

      /**
       * Lets null arguments reach validate and evaluate, which is why each reference is
       * null-checked before it is cast.
       */
      public boolean allowNullArguments()
         {
            return true;
         }

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         if(references[0].getFormulaValue() != null)
         {
            String intervalType = ((StringValue)references[0].getFormulaValue()).getString();
            if(!DateTimeHelper.isDateInterval(intervalType) && !DateTimeHelper.isTimeInterval(intervalType))
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
         }
         // The day option exists only in the three- and four-argument overloads; a value of 0
         // passes here and is resolved to the locale's first day in evaluate.
         if(references.length >= 3 && references[2].getFormulaValue() != null)
         {
            int dayNumber = ((NumberValue)references[2].getFormulaValue()).getInt();
            if(dayNumber < 0 || dayNumber > 7)
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
         }
         // The week-of-year rule exists only in the four-argument overload; 0 passes here and is
         // resolved in evaluate.
         if(references.length == 4 && references[3].getFormulaValue() != null)
         {
            int weekOfYear = ((NumberValue)references[3].getFormulaValue()).getInt();
            if(weekOfYear < 0 || weekOfYear > 3)
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
         }
         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         validate(references, environment);
         // A null interval gives zero before any cast is attempted.
         if(references[0].getFormulaValue() == null)
            return NumberValue.zero;
         String intervalType = ((StringValue)references[0].getFormulaValue()).getString();
         DateTimeValue dateTime = (DateTimeValue)references[1].getFormulaValue();
         // The default of 1 holds whenever the option is absent or null; the same goes for
         // firstWeekOfYear below.
         int firstDayOfWeek = 1;
         if(references.length >= 3 && references[2].getFormulaValue() != null)
         {
            firstDayOfWeek = ((NumberValue)references[2].getFormulaValue()).getInt();
            if(firstDayOfWeek == 0)
               firstDayOfWeek = DateTimeUtil.firstDayOfWeek();
         }
         int firstWeekOfYear = 1;
         if(references.length == 4 && references[3].getFormulaValue() != null)
         {
            firstWeekOfYear = ((NumberValue)references[3].getFormulaValue()).getInt();
            // 0 picks the rule from the minimum number of days DateTimeUtil reports for the first
            // week: 7 gives rule 3, 4 to 6 give rule 2, and fewer give rule 1; for example, a
            // minimum of 4 yields rule 2.
            if(firstWeekOfYear == 0)
            {
               int weekdayWinNTYear = DateTimeUtil.minDaysInFirstWeek();
               if(weekdayWinNTYear == 7)
                  firstWeekOfYear = 3;
               else
               if(weekdayWinNTYear >= 4)
                  firstWeekOfYear = 2;
               else
                  firstWeekOfYear = 1;
            }
         }
         DateValue date = null;
         TimeValue time = null;
         if(dateTime != null)
         {
            date = dateTime.getDateValue();
            time = dateTime.getTimeValue();
         }
         // A missing date part for a date interval, or a missing time part for a time interval,
         // gives zero; a null input date-time leaves both parts null.
         if(date == null && DateTimeHelper.isDateInterval(intervalType) || time == null && DateTimeHelper.isTimeInterval(intervalType))
            return NumberValue.zero;
         double retVal;
         retVal = -1D;
         // compareToIgnoreCase makes the interval case-insensitive, and each test is an exact
         // match, so "ww" never takes the "w" branch.
         if(intervalType.compareToIgnoreCase("yyyy") == 0)
         {
            retVal = date.getYear();
         } else
         if(intervalType.compareToIgnoreCase("q") == 0)
         {
            int month = date.getMonth();
            // Integer division maps months 1 to 3 onto quarter 1, months 4 to 6 onto quarter 2,
            // and so on; month 8 gives (8 - 1) / 3 + 1 = 3.
            retVal = (month - 1) / 3 + 1;
         } else
         if(intervalType.compareToIgnoreCase("m") == 0)
         {
            retVal = date.getMonth();
         } else
         if(intervalType.compareToIgnoreCase("y") == 0)
         {
            int year = date.getYear();
            // Day of year is the difference of the two day serials plus one, so January 1 gives 1
            // and February 1 gives 32.
            retVal = date.getCRDate() - (DateValue.fromYMD(year, 1, 1)).getCRDate() + 1;
         } else
         if(intervalType.compareToIgnoreCase("d") == 0)
            retVal = date.getDay();
         else
         if(intervalType.compareToIgnoreCase("w") == 0)
         {
            // Shifts the date back by firstDayOfWeek days before taking its weekday; the added 7
            // guards the modulus against a negative operand, and the final + 1 puts the result in
            // 1 to 7.
            retVal = (7 + DateTimeUtil.dayOfWeek(date.addNumberToDate(-firstDayOfWeek))) % 7 + 1;
         } else
         if(intervalType.compareToIgnoreCase("ww") == 0)
         {
            int year = date.getYear();
            // Steps back a year while the date falls before the first week of its year
            do
            {
               DateValue yearStart = DateValue.fromYMD(year, 1, 1);
               // firstWeekLength runs from 1 to 7 and counts the days from January 1 up to the day
               // before the next firstDayOfWeek; when January 1 is itself that day, (6 + 0) % 7 +
               // 1 gives 7.
               int firstWeekLength = (6 + firstDayOfWeek - DateTimeUtil.dayOfWeek(yearStart)) % 7 + 1;
               int weekStart = 0;
               switch(firstWeekOfYear)
               {
               case 1:
                  // Rule 1: week 1 is the week that contains January 1, so weekStart is the start
                  // of that week, on or before January 1.
                  weekStart = yearStart.getCRDate() + firstWeekLength - 7;
                  break;

               case 2:
                  // Rule 2: the partial first week counts as week 1 only if it has at least four
                  // days in the new year; otherwise week 1 starts at the next week boundary,
                  // firstWeekLength days after January 1.
                  if(firstWeekLength >= 4)
                     weekStart = yearStart.getCRDate() + firstWeekLength - 7;
                  else
                     weekStart = yearStart.getCRDate() + firstWeekLength % 7;
                  break;

               case 3:
                  // Rule 3: week 1 is the first full week; % 7 turns a full seven-day first week
                  // into an offset of 0, so that week starts on January 1.
                  weekStart = yearStart.getCRDate() + firstWeekLength % 7;
                  break;

               // Validation keeps the rule within 0 to 3 and evaluate resolves 0 above, so this
               // branch covers only other values; the assertion fails and zero is returned.
               default:
                  CrystalAssert.assertTrue(false);
                  return NumberValue.zero;
               }
               // Integer division makes the week that starts at weekStart week 1; a date before
               // weekStart gives 0 or less, and the loop then measures against the previous year's
               // week 1. For example, a date three days before weekStart gives (7 - 3) / 7 = 0.
               retVal = (7 + date.getCRDate() - weekStart) / 7;
            } while(--year > 0 && retVal <= 0D);
         } else
         if(intervalType.compareToIgnoreCase("h") == 0)
            retVal = time.getHours();
         else
         if(intervalType.compareToIgnoreCase("n") == 0)
            retVal = time.getMinutes();
         else
         if(intervalType.compareToIgnoreCase("s") == 0)
            retVal = time.getSeconds();
         // Checks that one of the branches above replaced the initial -1 with a non-negative part.
         CrystalAssert.assertTrue(retVal >= 0D);
         return NumberValue.fromDouble(retVal);
      }

      private FormulaFunctionArgumentDefinition argumentDefinitions[];

      /**
       * All overloads share the same name and identifier; only the argument list differs.
       */
      public DatePartFunction(FormulaFunctionArgumentDefinition argumentDefinitions[])
      {
         super("DatePart", "datepart", argumentDefinitions);
      }
   }

}
