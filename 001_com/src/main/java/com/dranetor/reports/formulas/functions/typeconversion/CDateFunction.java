/*
 * Implements a date conversion function that always reports a date result type. Three arguments
 * are read as year, month and day, checked through DateTimeHelper.validateDate and built with
 * DateValue.fromYMD. A single argument is converted according to its runtime type: from an OLE
 * date number, from a parsed string, or by taking the date part of a date-time. Because evaluate
 * calls validate first, the same year, month and day check runs at both stages.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

class CDateFunction extends FormulaFunctionBase
{

   public CDateFunction(String name, String uniqueName,
                        FormulaFunctionArgumentDefinition[] arguments)
   {
      super(name, uniqueName, arguments);
   }

   /**
    * Passes the description and syntax to FormulaFunctionBase together with fixed false and true
    * flags.
    */
   public CDateFunction(String name, String description,
                        FormulaFunctionArgumentDefinition[] arguments,
                        FormulaInfo.Syntax syntax)
   {
      super(name, description, arguments, false, syntax, true);
   }

   @Override
   public FormulaValueType validate(FormulaValueReference[] arguments,
      FormulaEnvironment environment) throws FormulaFunctionCallException
   {
      // The check is skipped while any of the three values is null, so year, month and day are
      // validated only once all three are available.
      if(arguments.length == 3
         && arguments[0].getFormulaValue() != null
         && arguments[1].getFormulaValue() != null
         && arguments[2].getFormulaValue() != null)
      {
         int i = ((NumberValue) arguments[0].getFormulaValue()).getInt();
         int j = ((NumberValue) arguments[1].getFormulaValue()).getInt();
         int k = ((NumberValue) arguments[2].getFormulaValue()).getInt();
         {
            // The all-zero triple is exempt from validation; evaluate maps it to a null result.
            if(i == 0 && j == 0 && k == 0)
            {
            }
            else
            {
               DateTimeHelper.validateDate(i, j, k);
            }
         }
      }
      return FormulaValueType.date;
   }

   @Override
   public FormulaValue evaluate(FormulaValueReference[] arguments,
                                FormulaEnvironment environment)
      throws FormulaFunctionCallException
   {
      validate(arguments, environment);
      if(arguments.length == 3)
      {
         final int year = ((NumberValue) arguments[0].getFormulaValue()).getInt();
         final int month = ((NumberValue) arguments[1].getFormulaValue()).getInt();
         final int day = ((NumberValue) arguments[2].getFormulaValue()).getInt();
         {
            // 0, 0, 0 produces null instead of a date, so callers of evaluate must accept a null
            // result.
            if(year == 0 && month == 0 && day == 0)
            {
               return null;
            }
            return DateValue.fromYMD(year, month, day);
         }
      }
      FormulaValue val = arguments[0].getFormulaValue();
      if(val.getFormulaValueType() == FormulaValueType.number)
      {
         // Only the whole part of the number is used, and floor rounds toward negative infinity,
         // so 3.9 becomes 3.0 and -0.5 becomes -1.0.
         double oledate = Math.floor(((NumberValue) val).getDouble());
         try
         {
            return DateValue.fromOleDate(oledate);
         }
         catch(IllegalArgumentException e)
         {
            throw new FormulaFunctionArgumentException(
               "JRC00002501",                         //$NON-NLS-1$
               "",
               FormulaResources.getResources(),
               "DateYearOutOfRange",                  //$NON-NLS-1$
               0);
         }
      }
      if(val.getFormulaValueType() == FormulaValueType.string)
      {
         String str = ((StringValue) val).getString();
         // An empty string gives a null date rather than a parse error; a string made only of
         // spaces is not caught here and goes on to the parser.
         if(str.length() == 0)
         {
            return null;
         }
         DateTimeValue dtval = DTSParser.parse(environment.
            getFormulaContext().getLocale(), str, true, false);
         {
            // A null parse result is reported as BadDateTimeString; otherwise only the date part
            // of the parsed value is kept.
            if(dtval == null)
            {
               throw new FormulaFunctionArgumentException(
                  "JRC00002502",                        //$NON-NLS-1$
                  "",
                  FormulaResources.getResources(),
                  "BadDateTimeString",                  //$NON-NLS-1$
                  0);
            }
            return dtval.getDateValue();
         }
      }
      if(val.getFormulaValueType() == FormulaValueType.dateTime)
      {
         return ((DateTimeValue) val).getDateValue();
      }
      CrystalAssert.ASSERT(false);
      return val;
   }
}
