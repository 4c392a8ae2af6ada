/*
 * Registers six definitions backed by TimeConstructorFunction and exposes them by index through a
 * singleton. Four are CTime overloads taking a number, a string, a date-time, or hour, minute and
 * second numbers; the other two are DateTimeToTime and DTSToTimeField.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CTimeFunctionFactory
   implements FormulaFunctionFactory
{

   private CTimeFunctionFactory()
   {
   }

   public static CTimeFunctionFactory getInstance()
   {
      return instance;
   }

   @Override
   public FormulaFunctionDefinition getFunctionInstance(int i)
   {
      return functionDefinitions[i];
   }

   @Override
   public int getNFunctionInstances()
   {
      return functionDefinitions.length;
   }

   private static CTimeFunctionFactory instance = new CTimeFunctionFactory();
   /**
    * The string row and the date-time row are each shared by two definitions, so changing either
    * row changes both the CTime overload and the named function that reuses it.
    */
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = 
   {
       new FormulaFunctionArgumentDefinition[] {
          CommonArguments.number }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.string }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.dateTime }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.numberHour, CommonArguments.numberMin, CommonArguments.numberSec }
   };
   /**
    * DateTimeToTime reuses the date-time argument list at index 2 and DTSToTimeField reuses the
    * string list at index 1, each under its own name and unique name.
    */
   private static FormulaFunctionDefinition functionDefinitions[] = 
   {
       new TimeConstructorFunction("CTime", "ctime", argumentDefinitions[0]), new TimeConstructorFunction("CTime", "ctime", argumentDefinitions[1]), new TimeConstructorFunction("CTime", "ctime", argumentDefinitions[2]), new TimeConstructorFunction("CTime", "ctime", argumentDefinitions[3]), new TimeConstructorFunction("DateTimeToTime", "datetimetotime", argumentDefinitions[2]), new TimeConstructorFunction("DTSToTimeField", "dtstotimefield", argumentDefinitions[1])  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
   };

}
