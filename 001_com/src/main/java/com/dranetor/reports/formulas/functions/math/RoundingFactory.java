/*
 * Implements RoundUp, MRound, Ceiling and Floor for number and currency values behind one shared
 * factory instance that lists nineteen overloads. RoundUp works like Round: it checks for an
 * integer place count and then calls NumberUtil.ceilToScale. The other three share
 * RoundingFunctionBase.evaluateRounding, which divides the scaled value by a multiple and rounds
 * the quotient in the mode its subclass passes. It then multiplies the quotient back by the
 * multiple. Each function reports the first argument's type as its result and rebuilds a value of
 * that kind.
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

class RoundingFactory implements FormulaFunctionFactory
{
  private static RoundingFactory INSTANCE = new RoundingFactory();
  private RoundingFactory()
  {
  }
  public static RoundingFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // Indexes 0 to 3 are RoundUp, 4 to 8 MRound, 9 to 13 Ceiling and 14 to 18 Floor; any other
    // index throws ArrayIndexOutOfBoundsException.
    return FUNCTIONS[index];
  }

  public int getNFunctionInstances()
  {
    return FUNCTIONS.length;
  }

  private static class RoundUpFunction extends FormulaFunctionBase
  {
    public RoundUpFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("RoundUp","roundup",arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      if (args.length==2)
      {
        // A null place value skips the integer check, while a value such as 2.5 raises the
        // argument error.
        if (args[1].getFormulaValue()!=null)
        {
          if (!((NumberValue)args[1].getFormulaValue()).isIntegerValue())
            throw new FormulaFunctionArgumentException("JRC00002458", "", FormulaResources.getResources()
                                                                                         , "InvalidNumberOfDecimalPlaces", 1);
        }
      }

      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // The check is repeated so that evaluate rejects a place count that is not an integer even
      // when called on its own.
      validate(args,env);

      double value = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      int numPlaces = 0;
      if (args.length==2)
      {
        // Without a place count the value is raised to 0 places.
        numPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
      }

      boolean isCurrency = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
      double rounded = NumberUtil.ceilToScale(value,numPlaces);
      return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(rounded) : NumberValue.fromScaledDouble(rounded);
    }
  }

  /**
   * Holds the shared logic for rounding to a multiple; each subclass only chooses a mode constant
   * and passes it to evaluateRounding.
   */
  private abstract static class RoundingFunctionBase extends FormulaFunctionBase
  {
    public RoundingFunctionBase(String internalName,String name,FormulaFunctionArgumentDefinition[] arguments)
    {
      super(internalName,name,arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return args[0].getFormulaValueType();
    }

    public static final int MODE_NEAREST = 0;
    public static final int MODE_CEILING = 1;
    public static final int MODE_FLOOR = 2;
    public FormulaValue evaluateRounding(FormulaValueReference[] args, FormulaEnvironment env,int roundingMode) throws FormulaFunctionCallException
    {
      validate(args,env);

      boolean isCurrency = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );

      // With one argument the multiple stays 100, in the same scaled units as the value.
      double multiple = 100;
      double value = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      if (args.length==2)
      {
        multiple = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
        // Taking the absolute value makes a negative multiple act like its positive counterpart,
        // so -5 and 5 give the same result.
        multiple = Math.abs(multiple);
        // A zero multiple cannot be divided by. MRound and Ceiling yield 0, while Floor yields 0
        // only for a zero value and otherwise throws a division-by-zero error.
        if (multiple==0.0)
        {
          if (roundingMode == MODE_NEAREST || roundingMode == MODE_CEILING)
            return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(0.0) : NumberValue.fromScaledDouble(0.0);
          else if (roundingMode == MODE_FLOOR)
          {
            if (value==0.0)
              return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(0.0) : NumberValue.fromScaledDouble(0.0);
            else
            {
              throw new FormulaFunctionCallException("JRC00002459", "", FormulaResources.getResources(), "DivisionByZero");
            }
          }
          else
            CrystalAssert.ASSERT(false);
        }
      }

      // Rounding is applied to the magnitude and the sign is restored afterwards, so for negative
      // values Ceiling moves away from zero and Floor moves toward zero.
      boolean negativeNumber = (value<0);

      double rounded = value / multiple;

      if (negativeNumber)
        rounded = -rounded;

      // With value 250 and multiple 100 the quotient is 2.5, so Ceiling gives 3 and then 300, and
      // Floor gives 2 and then 200. For -250 the magnitude is rounded, so Ceiling gives -300 and
      // Floor gives -200.
      if (roundingMode==MODE_NEAREST)
        rounded = NumberUtil.roundFractional(rounded * 100, 0) / 100.0;
      else if (roundingMode==MODE_CEILING)
        rounded = Math.ceil(rounded);
      else if (roundingMode==MODE_FLOOR)
        rounded = Math.floor(rounded);
      else
        CrystalAssert.ASSERT(false);

      // Multiplying back returns the rounded quotient to the units of the multiple; for example, 3
      // times 100 gives 300.
      rounded = rounded * multiple;

      if (negativeNumber)
        rounded = -rounded;

      return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(rounded) : NumberValue.fromScaledDouble(rounded);
    }
  }

  /**
   * MRound passes MODE_NEAREST, and Ceiling and Floor below differ only in the mode constant they
   * pass.
   */
  private static class MRoundFunction extends RoundingFunctionBase
  {
    public MRoundFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("MRound","mround",arguments);
    }
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return super.evaluateRounding(args,env,MODE_NEAREST);
    }
  }

  private static class CeilingFunction extends RoundingFunctionBase
  {
    public CeilingFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Ceiling","ceiling",arguments);
    }
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return super.evaluateRounding(args,env,MODE_CEILING);
    }
  }

  private static class FloorFunction extends RoundingFunctionBase
  {
    public FloorFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Floor","floor",arguments);
    }
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return super.evaluateRounding(args,env,MODE_FLOOR);
    }
  }

  /**
   * This must precede FUNCTIONS, which indexes it during static initialization; the forms are
   * number or currency alone, or either one with a place count.
   */
  private static final FormulaFunctionArgumentDefinition[][] ROUNDUP_ARGUMENTS = new FormulaFunctionArgumentDefinition[][] {
    { CommonArguments.numX },
    { CommonArguments.currX },
    { CommonArguments.numX, CommonArguments.nPlaces },
    { CommonArguments.currX, CommonArguments.nPlaces },
  };

  /**
   * Holds the five forms shared by MRound, Ceiling and Floor. A currency value may take either a
   * number or a currency multiple, but a number value takes only a number multiple.
   */
  private static final FormulaFunctionArgumentDefinition[][] ROUNDING_ARGUMENTS = new FormulaFunctionArgumentDefinition[][] {
      { CommonArguments.numX },
      { CommonArguments.currX },
      { CommonArguments.numX, CommonArguments.multipleNum },
      { CommonArguments.currX, CommonArguments.multipleNum },
      { CommonArguments.currX, CommonArguments.multipleCurr },
    };

  /**
   * Each overload is a separate instance of its function class and differs only in the argument
   * list it was given.
   */
  private static final FormulaFunctionDefinition[] FUNCTIONS = new FormulaFunctionDefinition[] {
    new RoundUpFunction(ROUNDUP_ARGUMENTS[0]),
    new RoundUpFunction(ROUNDUP_ARGUMENTS[1]),
    new RoundUpFunction(ROUNDUP_ARGUMENTS[2]),
    new RoundUpFunction(ROUNDUP_ARGUMENTS[3]),

    new MRoundFunction(ROUNDING_ARGUMENTS[0]),
    new MRoundFunction(ROUNDING_ARGUMENTS[1]),
    new MRoundFunction(ROUNDING_ARGUMENTS[2]),
    new MRoundFunction(ROUNDING_ARGUMENTS[3]),
    new MRoundFunction(ROUNDING_ARGUMENTS[4]),

    new CeilingFunction(ROUNDING_ARGUMENTS[0]),
    new CeilingFunction(ROUNDING_ARGUMENTS[1]),
    new CeilingFunction(ROUNDING_ARGUMENTS[2]),
    new CeilingFunction(ROUNDING_ARGUMENTS[3]),
    new CeilingFunction(ROUNDING_ARGUMENTS[4]),

    new FloorFunction(ROUNDING_ARGUMENTS[0]),
    new FloorFunction(ROUNDING_ARGUMENTS[1]),
    new FloorFunction(ROUNDING_ARGUMENTS[2]),
    new FloorFunction(ROUNDING_ARGUMENTS[3]),
    new FloorFunction(ROUNDING_ARGUMENTS[4]),
  };
}
