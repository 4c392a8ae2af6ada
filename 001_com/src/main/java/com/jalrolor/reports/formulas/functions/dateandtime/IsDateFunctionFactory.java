/*
 * Supplies IsDate, IsTime and IsDateTime, each in a string overload and a number overload, for six
 * definitions built from one nested class. Every call is declared to return a boolean. A string
 * argument gives true when the DTSParser for the formula client's locale can parse it as a
 * date-time. A number argument gives true when DateValue.isValidOleDate accepts it, and IsTime
 * floors the number first. The identifier matters nowhere else, so all three names give the same
 * answer for the same string.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IsDateFunctionFactory
   implements FormulaFunctionFactory
{

   private IsDateFunctionFactory()
   {
   }

   public static IsDateFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Even indexes take a string and odd indexes a number: 0 and 1 are IsDate, 2 and 3 IsTime, 4
    * and 5 IsDateTime.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      return functions[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static IsDateFunctionFactory instance = new IsDateFunctionFactory();
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
      {
         CommonArguments.string
      }, {
         CommonArguments.number
      }
   };
   private static final String isDateIdentifier = "isdate";
   private static final String isTimeIdentifier = "istime";
   private static final String isDateTimeIdentifier = "isdatetime";
   private static FormulaFunctionDefinition functions[] = {
      new IsDateFunction("IsDate", "isdate", argumentDefinitions[0]), new IsDateFunction("IsDate", "isdate", argumentDefinitions[1]), new IsDateFunction("IsTime", "istime", argumentDefinitions[0]), new IsDateFunction("IsTime", "istime", argumentDefinitions[1]), new IsDateFunction("IsDateTime", "isdatetime", argumentDefinitions[0]), new IsDateFunction("IsDateTime", "isdatetime", argumentDefinitions[1])
   };

   private static class IsDateFunction extends FormulaFunctionBase
   {

      public IsDateFunction(String functionName, String functionId, FormulaFunctionArgumentDefinition argumentDefinitions[])
      {
         super(functionName, functionId, argumentDefinitions);
      }

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
      {
         return FormulaValueType.bool;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         validate(references, environment);
         // With a value type that is neither string nor number, result stays true.
         FormulaValue argument = references[0].getFormulaValue();
         boolean result = true;
         if(argument.getFormulaValueType() == FormulaValueType.string)
         {
            String stringArg = ((StringValue)argument).getString();
            DTSParser dtsParser = DTSParser.getInstance(environment.getFormulaClient().getLocale());
            // Both true flags are passed to parseDateTime unchanged; only a null return counts as
            // not a date.
            if(dtsParser.parseDateTime(stringArg, true, true) == null)
               result = false;
         } else
         if(argument.getFormulaValueType() == FormulaValueType.number)
         {
            double numArg = ((NumberValue)argument).getDouble();
            // The identifier is compared with ==, which matches the interned literal passed in the
            // functions array.
            if(getIdentifier() == "istime")
               numArg = Math.floor(numArg);
            result = DateValue.isValidOleDate(numArg);
         }
         return BooleanValue.fromBoolean(result);
      }
   }

}
