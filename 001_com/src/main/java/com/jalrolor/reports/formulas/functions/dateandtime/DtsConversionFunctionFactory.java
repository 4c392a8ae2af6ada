/*
 * Supplies three functions that convert a date-time string with a fixed layout. DTSToTimeString
 * returns the text from offset 11 on, DTSToDate parses a date, and DTSToDateTime parses a date and
 * a time. All three are instances of one nested class that share a one-string argument list. Both
 * validate and evaluate choose their behavior by comparing the function identifier with the
 * literal names. Parsing reads each field at a fixed offset: the year at 0-3, month at 5-6, day at
 * 8-9, then hour, minute and second at 11-12, 14-15 and 17-18.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DtsConversionFunctionFactory
   implements FormulaFunctionFactory
{

   private DtsConversionFunctionFactory()
   {
   }

   public static DtsConversionFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Indexes 0, 1 and 2 give DTSToTimeString, DTSToDate and DTSToDateTime; any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      return functions[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static DtsConversionFunctionFactory instance = new DtsConversionFunctionFactory();
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
      {
         CommonArguments.dateTimeString
      }
   };
   private static final String dtsToTimeStringIdentifier = "dtstotimestring";
   private static final String dtsToDateIdentifier = "dtstodate";
   private static final String dtsToDateTimeIdentifier = "dtstodatetime";
   /**
    * The identifiers are passed as literals, and validate and evaluate compare them with ==. That
    * matches because equal string literals are interned to one object; an identifier built at run
    * time would not match.
    */
   private static FormulaFunctionDefinition functions[] = {
      new DtsConversionFunction("DTSToTimeString", "dtstotimestring", argumentDefinitions[0]), new DtsConversionFunction("DTSToDate", "dtstodate", argumentDefinitions[0]), new DtsConversionFunction("DTSToDateTime", "dtstodatetime", argumentDefinitions[0])
   };

   private static class DtsConversionFunction extends FormulaFunctionBase
   {

      public DtsConversionFunction(String functionName, String functionId, FormulaFunctionArgumentDefinition argumentDefinitions[])
      {
         super(functionName, functionId, argumentDefinitions);
      }

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // The result type follows the identifier: string for the time-string function, date-time
         // for the date-time function, and date for anything else.
         if(getIdentifier() == "dtstotimestring")
            return FormulaValueType.string;
         if(getIdentifier() == "dtstodatetime")
            return FormulaValueType.dateTime;
         else
            return FormulaValueType.date;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         validate(references, environment);

         // The cast assumes the single argument holds a string value.
         StringValue dts = (StringValue)references[0].getFormulaValue();
         String dtsStr = dts.getString();

         // Returns everything from offset 11 on; a string shorter than 11 characters gives
         // null.
         if(getIdentifier() == "dtstotimestring")
            return dtsStr.length() < 11 ? null : StringValue.fromString(dtsStr.substring(11));

         if(getIdentifier() == "dtstodate" || getIdentifier() == "dtstodatetime")
            try
            {
               // The characters at offsets 4 and 7 are never examined; only the digit fields are
               // parsed.
               int year = Integer.parseInt(dtsStr.substring(0, 4));
               int month = Integer.parseInt(dtsStr.substring(5, 7));
               int day = Integer.parseInt(dtsStr.substring(8, 10));
               if(getIdentifier() == "dtstodatetime")
               {
                  // The time fields need at least 19 characters; a shorter string gives null here,
                  // whereas a string too short for the date fields throws.
                  if (dtsStr.length() < 19)
                     return null;
                  int hour = Integer.parseInt(dtsStr.substring(11, 13));
                  int minute = Integer.parseInt(dtsStr.substring(14, 16));
                  int second = Integer.parseInt(dtsStr.substring(17, 19));
                  // The date part is built from the same year, month and day that DTSToDate would
                  // use, then joined with the parsed time.
                  return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), TimeValue.fromHMS(hour, minute, second));
               } else
               {
                  return DateValue.fromYMD(year, month, day);
               }
            }
            catch(NumberFormatException e)
            {
               // Non-numeric fields give null instead of an error; a string too short for the
               // date offsets still throws.
               return null;
            }

        // Reached only when an identifier matches none of the three branches; the assertion fails
        // and null is returned.
        CrystalAssert.assertTrue(false);
        return null;
      }
   }

}
