/*
 * Provides the Round formula function in four overloads: number or currency, each with or without
 * a decimal-places argument. Each overload is a RoundDefinition bound to one row of ARGS, and the
 * factory hands them out by index. Evaluation validates the places argument, rounds the scaled
 * double with NumberUtil.roundToScale, and rebuilds a value of the argument's own type.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class RoundFunctions implements FormulaFunctionFactory
{
   static private RoundFunctions instance;
   static private final FormulaFunctionArgumentDefinition[][] ARGS;
   static private final FormulaFunctionDefinition[] DEFINITIONS;

   private RoundFunctions()
   {
   }

   public static RoundFunctions getInstance()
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

   private static class RoundDefinition extends FormulaFunctionBase
   {
      public RoundDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("Round", "round", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // The places value is checked only once it is known: a null value skips the check here,
         // and evaluate runs validate again once values exist. A non-integer count such as 1.5 is
         // refused with an InvalidNumberOfDecimalPlaces argument error.
         if (args.length == 2
               && args[1].getFormulaValue() != null
               && !((NumberValue)args[1].getFormulaValue()).isIntegerValue())
         {
            FormulaFunctionArgumentException exception = new FormulaFunctionArgumentException("JRC00002462", "", //$NON-NLS-1$ //$NON-NLS-2$
                  FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1); //$NON-NLS-1$
            throw exception;
         }
         return args[0].getFormulaValueType();
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Repeated here so that a non-integer places argument is refused before getInt converts
         // it.
         validate(args, env);

         double dblValue = ((NumericValue)(args[0].getFormulaValue())).getScaledDouble();
         // The one-argument overloads round to 0 places.
         int nPlaces = 0;
         if ( args.length == 2 )
         {
            nPlaces = ((NumberValue)(args[1].getFormulaValue())).getInt();
         }
         boolean currencyType = (args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency);
         // Both the input and the output of roundToScale are scaled doubles, which is why the
         // result is rebuilt with fromScaledDouble and not fromDouble.
         dblValue = NumberUtil.roundToScale(dblValue, nPlaces);
         if ( currencyType )
         {
            return CurrencyValue.fromScaledDouble(dblValue);
         }
         else
         {
            return NumberValue.fromScaledDouble(dblValue);
         }
      }
   }

   static
   {
      instance = new RoundFunctions();
      ARGS = new FormulaFunctionArgumentDefinition[][] {
         { CommonArguments.numX },
         { CommonArguments.numX, CommonArguments.nPlaces },
         { CommonArguments.currX },
         { CommonArguments.currX, CommonArguments.nPlaces },
      };
      // The definitions follow ARGS row by row, so the index given to getFunctionInstance selects
      // the overload.
      DEFINITIONS = new FormulaFunctionDefinition[] {
         new RoundDefinition(ARGS[0]),
         new RoundDefinition(ARGS[1]),
         new RoundDefinition(ARGS[2]),
         new RoundDefinition(ARGS[3]),
      };
   }
}
