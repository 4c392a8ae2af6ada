/*
 * Supplies named numeric constants for formulas: a use-system value of 0, day-of-week values 1 to
 * 7 starting with crSunday, and first-week-of-year rules 1 to 3. These values fit the ranges that
 * DatePart accepts for its firstDayOfWeek argument (0 to 7) and its firstWeekOfYear argument (0 to
 * 3), where 0 means take the system setting.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

class DateConstantFactory implements FormulaFunctionFactory
{
   private static FormulaFunctionFactory instance = new DateConstantFactory();
   
   /**
    * Values repeat across groups (1.0 is both crSunday and crFirstJan1), so a constant's meaning
    * depends on which argument it is passed to.
    */
   private static final FormulaFunctionDefinition[] constants = new FormulaFunctionDefinition[]
   {
    new NumberConstantFunction("crUseSystem", "crusesystem", 0.0),
    new NumberConstantFunction("crSunday", "crsunday", 1.0),
    new NumberConstantFunction("crMonday", "crmonday", 2.0),
    new NumberConstantFunction("crTuesday", "crtuesday", 3.0),
    new NumberConstantFunction("crWednesday", "crwednesday", 4.0),
    new NumberConstantFunction("crThursday", "crthursday", 5.0),
    new NumberConstantFunction("crFriday", "crfriday", 6.0),
    new NumberConstantFunction("crSaturday", "crsaturday", 7.0),
    new NumberConstantFunction("crFirstJan1", "crfirstjan1", 1.0),
    new NumberConstantFunction("crFirstFourDays", "crfirstfourdays", 2.0),
    new NumberConstantFunction("crFirstFullWeek", "crfirstfullweek", 3.0)
   };

   private DateConstantFactory()
   {
   }

   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }
   
   public int getNFunctionInstances()
   {
      return constants.length;
   }
   
   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return constants[index];
   }

}
