/*
 * Provides the IsDate, IsTime and IsDateTime formula functions, each with a string overload and a
 * number overload, and all of them answer with a boolean. The factory holds six instances of one
 * DateCheckFunction class, and each instance tells its variant apart only by the identifier it was
 * built with. Strings are tested by whether the locale-aware DTSParser can read them. Numbers are
 * tested with DateValue.isValidOleDate, and an argument of any other type is reported as true.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DateCheckFactory implements FormulaFunctionFactory
{
   private static DateCheckFactory instance = new DateCheckFactory();

   private DateCheckFactory()
   {
   }

   public static DateCheckFactory getInstance()
   {
      return instance;
   }

   /**
    * Set 0 takes one string and set 1 takes one number; each name below is registered once with
    * each set, which gives six instances in pairs.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentSets = new FormulaFunctionArgumentDefinition[][]
   {
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.string
      },
      new FormulaFunctionArgumentDefinition[]
      {
         CommonArguments.number
      }
   };

   private static final String isDateName = "isdate";
   private static final String isTimeName = "istime";
   private static final String isDateTimeName = "isdatetime";

   private static FormulaFunctionDefinition[] functions =
   {
      new DateCheckFunction("IsDate", isDateName, argumentSets[0]),
      new DateCheckFunction("IsDate", isDateName, argumentSets[1]),
      new DateCheckFunction("IsTime", isTimeName, argumentSets[0]),
      new DateCheckFunction("IsTime", isTimeName, argumentSets[1]),
      new DateCheckFunction("IsDateTime", isDateTimeName, argumentSets[0]),
      new DateCheckFunction("IsDateTime", isDateTimeName, argumentSets[1])
   };

   /**
    * Valid indexes are 0 to 5, in the order of the array above; any other index makes the array
    * access throw ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return functions[index];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   private static class DateCheckFunction extends FormulaFunctionBase
   {
      public DateCheckFunction(String name,
                               String identifier,
                               FormulaFunctionArgumentDefinition[] arguments)
      {
         super(name, identifier, arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment)
      {
         return FormulaValueType.bool;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         validate(arguments, environment);
         FormulaValue value = arguments[0].getFormulaValue();
         // Starts as true, so only a failed check turns it false; a value that is neither a string
         // nor a number passes unchanged.
         boolean result = true;

         if (value.getFormulaValueType() == FormulaValueType.string)
         {
            String valueString = ((StringValue)value).getString();
            // The same parse call serves all three variants, so a string is judged only by whether
            // DTSParser returns a result for the formula's locale.
            if (DTSParser.parse(environment.getFormulaContext().getLocale(), valueString, true, true) == null)
               result = false;
         }
         else if (value.getFormulaValueType() == FormulaValueType.number)
         {
            double dValue = ((NumberValue)value).getDouble();
            // For IsTime only the whole-number part is range-checked: 1.75 becomes 1.0 before the
            // test, so the fractional part cannot change the outcome.
            if (getIdentifier() == isTimeName)
               dValue = Math.floor(dValue);
            if (!DateValue.isValidOleDate(dValue))
               result = false;
         }

         return BooleanValue.fromBoolean(result);
      }
   }
}
