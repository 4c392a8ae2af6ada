/*
 * Converts fixed-layout date-time strings into a time string, a date or a date-time for the
 * DTSToTimeString, DTSToDate and DTSToDateTime formula functions. The three instances share one
 * class and one single-string argument set. They branch on their identifier both in validate,
 * which reports the matching result type, and in evaluate. Fields are read by fixed character
 * positions rather than by parsing separators, and unreadable fields become 0 instead of raising
 * an error.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DtsConversionFactory implements FormulaFunctionFactory
{
   private static DtsConversionFactory instance = new DtsConversionFactory();

   private DtsConversionFactory()
   {
   }

   public static DtsConversionFactory getInstance()
   {
      return instance;
   }

   private static final FormulaFunctionArgumentDefinition[][] argumentSets = new FormulaFunctionArgumentDefinition[][]
   {
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.dateTimeString
      }
   };

   private static final String dtsToTimeStringName = "dtstotimestring";
   private static final String dtsToDateName = "dtstodate";
   private static final String dtsToDateTimeName = "dtstodatetime";

   /**
    * The index order is 0 for DTSToTimeString, 1 for DTSToDate and 2 for DTSToDateTime.
    */
   private static FormulaFunctionDefinition[] functions =
   {
      new DtsConversionFunction("DTSToTimeString", dtsToTimeStringName, argumentSets[0]),
      new DtsConversionFunction("DTSToDate", dtsToDateName, argumentSets[0]),
      new DtsConversionFunction("DTSToDateTime", dtsToDateTimeName, argumentSets[0]),
   };

   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return functions[index];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static class DtsConversionFunction extends FormulaFunctionBase
   {
      public DtsConversionFunction(String name,
                                   String identifier,
                                   FormulaFunctionArgumentDefinition[] arguments)
      {
         super(name, identifier, arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         if (getIdentifier() == dtsToTimeStringName)
            return FormulaValueType.string;
         else if (getIdentifier() == dtsToDateTimeName)
            return FormulaValueType.dateTime;
         else
            return FormulaValueType.date;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         validate(arguments, environment);
         String origString = ((StringValue)arguments[0].getFormulaValue()).getString();

         if (getIdentifier() == dtsToTimeStringName)
         {
            try
            {
               // Everything from position 11 on is treated as the time part: for 2004/06/15
               // 13:45:30 this returns 13:45:30, and a string of exactly 11 characters gives an
               // empty string.
               String timeString = origString.substring(11);
               return StringValue.fromString(timeString);
            }
            catch (IndexOutOfBoundsException e)
            {
               // A string shorter than 11 characters makes substring throw, and the function then
               // answers with an empty string instead of failing.
               return StringValue.empty;
            }
         }
         else if (getIdentifier() == dtsToDateName || getIdentifier() == dtsToDateTimeName)
         {
            // The fields sit at fixed positions: year at 0 to 3, month at 5 to 6 and day at 8 to
            // 9, so the characters at 4 and 7 are never checked. For example, 2004/06/15 gives
            // 2004, 6 and 15.
            int year = parseIntPart(origString, 0, 4);
            int month = parseIntPart(origString, 5, 7);
            int day = parseIntPart(origString, 8, 10);

            if (getIdentifier() == dtsToDateTimeName)
            {
               // The time fields sit at 11 to 12, 14 to 15 and 17 to 18: 13:45:30 after the date
               // gives 13, 45 and 30, and a date-only string leaves all three at 0.
               int hour = parseIntPart(origString, 11, 13);
               int minute = parseIntPart(origString, 14, 16);
               int second = parseIntPart(origString, 17, 19);
               DateValue date = toDateValue(year, month, day);
               return DateTimeValue.fromDateAndTimeValues(date, TimeValue.fromHMS(hour, minute, second));
            }
            else
               return toDateValue(year, month, day);
         }
         else
            assert false;

         return null;
      }

      /**
       * Returns the integer in the range [begin, end), or 0 when the string is too short or the
       * slice is not a number, so a missing field reads as 0 rather than stopping the conversion.
       */
      private static int parseIntPart(String origString, int begin, int end)
      {
         try
         {
            return Integer.parseInt(origString.substring(begin, end));
         }
         catch (IndexOutOfBoundsException e )
         {
            return 0;
         }
         catch (NumberFormatException e )
         {
            return 0;
         }
      }

      /**
       * Returns null instead of throwing when DateValue.fromYMD rejects the combination with
       * IllegalArgumentException, so the caller receives null for an unusable date.
       */
      private static DateValue toDateValue(int year, int month, int day)
      {
         try
         {
            return DateValue.fromYMD(year, month, day);
         }
         catch (IllegalArgumentException e)
         {
            return null;
         }
      }
   }
}
