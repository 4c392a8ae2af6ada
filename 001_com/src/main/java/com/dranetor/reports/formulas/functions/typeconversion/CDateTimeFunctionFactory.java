/*
 * Registers six CDateTime overloads that all share the same name and unique name and are all
 * backed by DateTimeConstructorFunction, so only their argument lists tell them apart. The
 * overloads take a number, a string, a date, a date and a time, year-month-day numbers, or
 * year-month-day-hour-minute-second numbers. Callers go through the overloads by index using the
 * singleton.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CDateTimeFunctionFactory
   implements FormulaFunctionFactory
{

   private CDateTimeFunctionFactory()
   {
   }

   public static CDateTimeFunctionFactory getInstance()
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

   private static CDateTimeFunctionFactory instance = new CDateTimeFunctionFactory();
   /**
    * Row k of this table is the argument list of entry k in functionDefinitions, so adding or
    * reordering a row means updating the matching entry there as well.
    */
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = 
   {
       new FormulaFunctionArgumentDefinition[] {
          CommonArguments.number }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.string }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.date }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.date, CommonArguments.time }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD, CommonArguments.numberHH, CommonArguments.numberMMin, CommonArguments.numberSS 
      }
       };
   /**
    * Static initialisers run in textual order, so argumentDefinitions is already filled when these
    * constructors read its rows; moving this field above it would pass null argument lists.
    */
   private static FormulaFunctionDefinition functionDefinitions[] = 
   {
       new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[0]) //$NON-NLS-1$
       , new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[1]) //$NON-NLS-1$
       , new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[2]) //$NON-NLS-1$
       , new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[3]) //$NON-NLS-1$
       , new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[4]) //$NON-NLS-1$
       , new DateTimeConstructorFunction("CDateTime", "cdatetime", argumentDefinitions[5])  //$NON-NLS-2$
   };

}
