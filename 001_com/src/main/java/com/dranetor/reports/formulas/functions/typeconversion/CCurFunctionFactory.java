/*
 * Registers two CCur overloads, one taking a currency argument and one taking a string, both
 * backed by CCurFunction, and exposes them through a singleton that callers go through by index.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CCurFunctionFactory
   implements FormulaFunctionFactory
{

   private CCurFunctionFactory()
   {
   }

   public static CCurFunctionFactory getInstance()
   {
      return instance;
   }

   @Override
   public FormulaFunctionDefinition getFunctionInstance(int i)
   {
      // Index i must lie between 0 and getNFunctionInstances() - 1; any other value makes the
      // array access throw ArrayIndexOutOfBoundsException.
      return functionDefinitions[i];
   }

   @Override
   public int getNFunctionInstances()
   {
      return functionDefinitions.length;
   }

   private static CCurFunctionFactory instance = new CCurFunctionFactory();
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = 
   {
       new FormulaFunctionArgumentDefinition[] {
          CommonArguments.currency }
       , new FormulaFunctionArgumentDefinition[] {
          CommonArguments.string }
   };
   /**
    * Both entries share the name CCur, and only their argument lists tell them apart;
    * CCurFunction.evaluate chooses its path from the runtime type of the value.
    */
   private static FormulaFunctionDefinition functionDefinitions[] = 
   {
       new CCurFunction("CCur", "ccur", argumentDefinitions[0]) //$NON-NLS-1$
       , new CCurFunction("CCur", "ccur", argumentDefinitions[1])  //$NON-NLS-2$
   };

}
