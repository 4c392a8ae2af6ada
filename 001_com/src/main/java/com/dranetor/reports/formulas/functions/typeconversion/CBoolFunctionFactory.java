/*
 * Registers CBool as one overload taking a single currency argument and exposes it through a
 * singleton; callers count definitions with getNFunctionInstances and fetch each one by index with
 * getFunctionInstance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CBoolFunctionFactory
   implements FormulaFunctionFactory
{

   private CBoolFunctionFactory()
   {
   }

   public static CBoolFunctionFactory getInstance()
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

   /**
    * Static fields initialise in textual order, so instance is built before both arrays exist;
    * this is harmless because the private constructor reads neither array.
    */
   private static CBoolFunctionFactory instance = new CBoolFunctionFactory();
   private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = 
   {
      new FormulaFunctionArgumentDefinition[] {
          CommonArguments.currency }
   };
   private static FormulaFunctionDefinition functionDefinitions[] = 
   {
      new CBoolFunction("CBool", "cbool", argumentDefinitions[0])  //$NON-NLS-2$
   };

}
