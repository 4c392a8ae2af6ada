/*
 * Provides four rounding formula functions: RoundUp, which rounds to a number of decimal places,
 * and MRound, Ceiling and Floor, which round to a multiple. RoundUp follows the same
 * validate-then-scale path as Round but calls NumberUtil.ceilToScale. MRound, Ceiling and Floor
 * share RoundingBase.calculate and differ only in the mode constant their evaluate passes in.
 * calculate divides the value's magnitude by the multiple, rounds the quotient, multiplies back
 * and restores the sign. Every result keeps the first argument's type, number or currency.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class RoundingFunctions implements FormulaFunctionFactory
{
   static private RoundingFunctions instance;
   /**
    * RoundUp overloads: a number or currency value, with or without a decimal-places argument.
    */
   static private final FormulaFunctionArgumentDefinition[][] ROUND_ARGS = {
      { CommonArguments.numX },
      { CommonArguments.currX },
      { CommonArguments.numX, CommonArguments.nPlaces },
      { CommonArguments.currX, CommonArguments.nPlaces },
   };
   /**
    * Overloads for the multiple-based functions; a currency value may take a number or a currency
    * multiple, while a number value takes only a number multiple.
    */
   static private final FormulaFunctionArgumentDefinition[][] MULTIPLE_ARGS = {
      { CommonArguments.numX },
      { CommonArguments.currX },
      { CommonArguments.numX, CommonArguments.multipleNum },
      { CommonArguments.currX, CommonArguments.multipleNum },
      { CommonArguments.currX, CommonArguments.multipleCurr },
   };
   /**
    * This initializer must come after ROUND_ARGS and MULTIPLE_ARGS, because static field
    * initializers run in textual order and would otherwise read null rows. The array holds 4
    * RoundUp entries, then 5 each for MRound, Ceiling and Floor, 19 in all.
    */
   static private final FormulaFunctionDefinition[] DEFINITIONS = {
      new RoundUpDefinition(ROUND_ARGS[0]),
      new RoundUpDefinition(ROUND_ARGS[1]),
      new RoundUpDefinition(ROUND_ARGS[2]),
      new RoundUpDefinition(ROUND_ARGS[3]),

      new MRoundDefinition(MULTIPLE_ARGS[0]),
      new MRoundDefinition(MULTIPLE_ARGS[1]),
      new MRoundDefinition(MULTIPLE_ARGS[2]),
      new MRoundDefinition(MULTIPLE_ARGS[3]),
      new MRoundDefinition(MULTIPLE_ARGS[4]),
      new CeilingDefinition(MULTIPLE_ARGS[0]),
      new CeilingDefinition(MULTIPLE_ARGS[1]),
      new CeilingDefinition(MULTIPLE_ARGS[2]),
      new CeilingDefinition(MULTIPLE_ARGS[3]),
      new CeilingDefinition(MULTIPLE_ARGS[4]),
      new FloorDefinition(MULTIPLE_ARGS[0]),
      new FloorDefinition(MULTIPLE_ARGS[1]),
      new FloorDefinition(MULTIPLE_ARGS[2]),
      new FloorDefinition(MULTIPLE_ARGS[3]),
      new FloorDefinition(MULTIPLE_ARGS[4]),
   };

   private RoundingFunctions()
   {
   }

   public static RoundingFunctions getInstance()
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

   abstract private static class RoundingBase extends FormulaFunctionBase
   {
      /**
       * These selectors are passed from each subclass's evaluate to calculate; MRound uses
       * MODE_ROUND.
       */
      public static final int MODE_ROUND = 0;
      public static final int MODE_CEILING = 1;
      public static final int MODE_FLOOR = 2;

      public RoundingBase( String formulaFormName, String keyword, FormulaFunctionArgumentDefinition[] args )
      {
         super(formulaFormName, keyword, args);
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // The result type follows the first argument, whatever the type of the multiple.
         return args[0].getFormulaValueType();
      }

      public FormulaValue calculate( FormulaValueReference[] args, FormulaEnvironment env, int roundMode ) throws FormulaFunctionCallException
      {
         validate(args, env);

         boolean currencyType = (args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency);

         // Used when only the value is given; it is combined with the scaled argValue as it
         // stands, so the one-argument forms round to a multiple of 100 in those scaled units.
         double multiple = 100;
         double argValue = ((NumericValue)(args[0].getFormulaValue())).getScaledDouble();

         if ( args.length == 2 )
         {
            // the argument "multiple" should be taken as abs value
            multiple = Math.abs(((NumericValue)(args[1].getFormulaValue())).getScaledDouble());

            // a zero multiple is handled separately
            if (multiple == 0.0)
            {
               if ( roundMode == MODE_CEILING || roundMode == MODE_ROUND )
               {
                  // MRound and Ceiling with a zero multiple give zero
                  if ( currencyType )
                  {
                     return CurrencyValue.fromScaledDouble(0.0);
                  }
                  else
                  {
                     return NumberValue.fromScaledDouble(0.0);
                  }
               }
               else if ( roundMode == MODE_FLOOR )
               {
                  // floor(3,0) should be checked as DIV 0
                  if (argValue == 0)
                  {
                     // floor(0,0) will be changed to 0
                     if ( currencyType )
                     {
                        return CurrencyValue.fromScaledDouble(0.0);
                     }
                     else
                     {
                        return NumberValue.fromScaledDouble(0.0);
                     }
                  }
                  else
                  {
                     // A nonzero value with a zero multiple is reported as a call exception keyed
                     // DivisionByZero, not as an argument exception.
                     FormulaFunctionCallException exception = new FormulaFunctionCallException("JRC00002459", //$NON-NLS-1$
                           "", FormulaResources.getResourcesFactory(), "DivisionByZero"); //$NON-NLS-1$ //$NON-NLS-2$
                     throw exception;
                  }
               }
               else
               {
                  // Reached only when a mode other than the three constants is passed in.
                  CrystalAssert.ASSERT(false);
               }
            }
         }

         // The sign is taken before dividing, so the rounding below works on the magnitude and the
         // sign is restored at the end. For Floor(-7, 3), 7/3 = 2.333 floors to 2, giving -6.
         // Because the multiple was made positive, Floor(7, -3) is 6.
         boolean isNegative = (argValue < 0);
         double dblValue = argValue / multiple;

         if (isNegative)
         {
            dblValue = -dblValue;
         }

         if ( roundMode == MODE_ROUND )
         {
            // The quotient times 100 is rounded at scale 0 (to hundreds), so the quotient is rounded
            // to a whole number: with multiple 3 and value 10, 3.3333 becomes 3, so the result is 9.
            dblValue = NumberUtil.roundFractional(dblValue * 100, 0) / 100;
         }
         else if ( roundMode == MODE_CEILING )
         {
            // The quotient here is never negative, so for a negative value Ceiling moves away from
            // zero: Ceiling(-7, 3) gives 3 and then -9.
            dblValue = Math.ceil(dblValue);
         }
         else if ( roundMode == MODE_FLOOR )
         {
            // Likewise Floor moves a negative value toward zero rather than downward.
            dblValue = Math.floor(dblValue);
         }
         else
         {
            CrystalAssert.ASSERT(false);
         }

         // Multiplying the rounded quotient by the multiple lands the result on a multiple of it:
         // Ceiling(7, 3) gives 2.333, then 3, then 9.
         dblValue *= multiple;
         if (isNegative)
         {
            dblValue = -dblValue;
         }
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

   private static class FloorDefinition extends RoundingBase
   {
      public FloorDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("Floor", "floor", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         return super.calculate(args, env, RoundingBase.MODE_FLOOR);
      }
   }

   private static class CeilingDefinition extends RoundingBase
   {
      public CeilingDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("Ceiling", "ceiling", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         return super.calculate(args, env, RoundingBase.MODE_CEILING);
      }
   }

   private static class MRoundDefinition extends RoundingBase
   {
      public MRoundDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("MRound", "mround", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         return super.calculate(args, env, RoundingBase.MODE_ROUND);
      }
   }

   private static class RoundUpDefinition extends FormulaFunctionBase
   {
      public RoundUpDefinition( FormulaFunctionArgumentDefinition[] args )
      {
         super("RoundUp", "roundup", args); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }

      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Same rule as Round: a known non-integer places value is refused, while a null value
         // passes until evaluate calls validate again.
         if (args.length == 2
               && args[1].getFormulaValue() != null
               && !((NumberValue)args[1].getFormulaValue()).isIntegerValue())
         {
            FormulaFunctionArgumentException exception = new FormulaFunctionArgumentException("JRC00002458", "", //$NON-NLS-1$ //$NON-NLS-2$
                  FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1); //$NON-NLS-1$
            throw exception;
         }
         return args[0].getFormulaValueType();
      }

      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Runs again so the places argument is checked before getInt reads it.
         validate(args, env);

         double dblValue = ((NumericValue)(args[0].getFormulaValue())).getScaledDouble();
         // The one-argument overloads round up to 0 places.
         int nPlaces = 0;
         if ( args.length == 2 )
         {
            nPlaces = ((NumberValue)(args[1].getFormulaValue())).getInt();
         }
         boolean currencyType = (args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency);
         // The scaled double passes into and out of ceilToScale, so it must be rebuilt with
         // fromScaledDouble.
         dblValue = NumberUtil.ceilToScale(dblValue, nPlaces);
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
      // Only the singleton is created here; the argument and definition arrays come from their
      // field initializers, which run before this block.
      instance = new RoundingFunctions();
   }
}
