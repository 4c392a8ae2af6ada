/*
 * Registers one constant formula function whose value is Math.PI, so the factory reports exactly
 * one instance.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

class PiFunctions implements FormulaFunctionFactory
{
   static private FormulaFunctionFactory instance;
   static private final FormulaFunctionDefinition PI_FUNCTION;

   private PiFunctions()
   {
   }

   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }

   public int getNFunctionInstances()
   {
      return 1;
   }

   public FormulaFunctionDefinition getFunctionInstance( int functionInstanceIndex )
   {
      // The index is ignored, so every index, even one out of range, returns the same constant
      // definition.
      return PI_FUNCTION;
   }

   static
   {
      instance = new PiFunctions();
      PI_FUNCTION = new NumberConstantFunction("crPi", "crpi", Math.PI); //$NON-NLS-1$ //$NON-NLS-2$
   }
}
