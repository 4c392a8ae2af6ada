/*
 * Supplies the formula function Int in two overloads, one for a number argument and one for a
 * currency argument, both built from the same definition class. The evaluator reaches them through
 * the singleton, using getNFunctionInstances for the count and getFunctionInstance for each entry.
 * The static block fills both arrays when the class initializes, before either method can be
 * called. Evaluation floors the argument and keeps its type, so the result is currency exactly
 * when the input is.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.CurrencyValue;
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

class IntFunctions implements FormulaFunctionFactory
{
   static private IntFunctions instance;
   static private final FormulaFunctionArgumentDefinition[][] ARGS;
   static private final FormulaFunctionDefinition[] DEFINITIONS;

   private IntFunctions()
   {
   }

   public static IntFunctions getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance( int functionIndex )
   {
      // Valid indexes run from 0 to getNFunctionInstances() - 1; any other index throws
      // ArrayIndexOutOfBoundsException.
      return DEFINITIONS[functionIndex];
   }

   public int getNFunctionInstances()
   {
      return DEFINITIONS.length;
   }

   private static class IntDefinition extends FormulaFunctionBase
   {
      public IntDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("Int", "int", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // The result type is the single argument's type, so a currency call yields currency and a
         // number call yields number.
         return args[0].getFormulaValueType();
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Math.floor rounds down, not toward zero, so Int(2.7) is 2 but Int(-2.7) is -3.
         double argValue = ((NumericValue)(args[0].getFormulaValue())).getDouble();
         boolean currencyType = (args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency);

         if ( currencyType )
         {
            // fromDouble takes the plain double, matching the getDouble read above.
            return CurrencyValue.fromDouble(Math.floor(argValue));
         }
         else
         {
            return NumberValue.fromDouble(Math.floor(argValue));
         }
      }
   }

   static
   {
      instance = new IntFunctions();
      ARGS = new FormulaFunctionArgumentDefinition[][] {
         { CommonArguments.numX },
         { CommonArguments.currX },
      };
      DEFINITIONS = new FormulaFunctionDefinition[] {
         new IntDefinition(ARGS[0]),
         new IntDefinition(ARGS[1]),
      };
   }
}
