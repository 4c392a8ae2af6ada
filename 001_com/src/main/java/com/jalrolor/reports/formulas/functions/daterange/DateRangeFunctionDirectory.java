/*
 * Publishes the date-range formula functions under the identifier "Date Ranges"; the static block
 * builds the singleton and a one-element factory array holding DateRangeFunctionFactory's
 * singleton, which getFactories returns.
 */
package com.jalrolor.reports.formulas.functions.daterange;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class DateRangeFunctionDirectory extends FunctionDirectoryWithFactories
{
   public String getIdentifier()
   {
      return "Date Ranges";
   }

   public FormulaFunctionFactory[] getFactories()
   {
      return factories;
   }

   private DateRangeFunctionDirectory()
   {
   }

   public static DateRangeFunctionDirectory getInstance()
   {
      return instance;
   }

   private static DateRangeFunctionDirectory instance;

   private static FormulaFunctionFactory[] factories;

   static
   {
      instance = new DateRangeFunctionDirectory();
      factories = new FormulaFunctionFactory[] {
      DateRangeFunctionFactory.getInstance()};
   }
}
