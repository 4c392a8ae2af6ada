/*
 * Provides the Sgn formula function as a single overload that takes a currency argument. validate
 * fixes the result type to number. evaluate maps the argument's double to 1, -1 or 0 and returns
 * it as a whole number. The factory serves its one definition through the same singleton and index
 * lookup as the other math factories.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class SgnFunctions implements FormulaFunctionFactory
{
   static private SgnFunctions instance;
   static private final FormulaFunctionArgumentDefinition[][] ARGS;
   static private final FormulaFunctionDefinition[] DEFINITIONS;

   private SgnFunctions()
   {
   }

   public static SgnFunctions getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance( int functionIndex )
   {
      return DEFINITIONS[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return DEFINITIONS.length;
   }

   private static class SgnDefinition extends FormulaFunctionBase
   {
      public SgnDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("Sgn", "sgn", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Always number, even though the declared argument is currency.
         return FormulaValueType.number;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         double argValue = ((NumericValue)(args[0].getFormulaValue())).getDouble();
         // This stays 0 unless one of the comparisons below succeeds, so 0, -0.0 and NaN all give
         // 0.
         int result  = 0;

         if (argValue > 0)
         {
            result  = 1;
         }
         else if (argValue < 0)
         {
            result  = -1;
         }
         // For example, -12.5 gives -1 and 0.01 gives 1; the value comes back as a number, not
         // currency.
         return NumberValue.fromLong(result);
      }
   }

   static
   {
      instance = new SgnFunctions();
      ARGS = new FormulaFunctionArgumentDefinition[][] {
         { CommonArguments.currX },
      };
      DEFINITIONS = new FormulaFunctionDefinition[] {
         new SgnDefinition(ARGS[0]),
      };
   }
}
