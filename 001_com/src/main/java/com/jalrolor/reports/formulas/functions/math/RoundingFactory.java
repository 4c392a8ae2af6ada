/*
 * Groups four rounding formula functions. RoundUp rounds up to a number of decimal places, while
 * MRound, Ceiling and Floor round to a multiple given by a second argument. All nineteen overloads
 * sit in one static array served by the singleton factory. RoundUp has its own validate and
 * evaluate; the other three share RoundingFunctionBase and differ only in the mode they pass to
 * computeRounding. Each function works on scaled doubles and returns a currency value when the
 * first argument is currency, otherwise a number.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class RoundingFactory implements FormulaFunctionFactory
{
  private static RoundingFactory S_instance;
  /**
   * Place-count signatures for RoundUp. Both this array and S_modeArgDefinitions must stay above
   * S_functions, which reads them, because static fields initialize in textual order.
   */
  private static final FormulaFunctionArgumentDefinition[][] S_roundArgDefinitions = { { CommonArguments.numX }, { CommonArguments.currX }, { CommonArguments.numX, CommonArguments.nPlaces }, { CommonArguments.currX, CommonArguments.nPlaces } };

  /**
   * Multiple signatures for MRound, Ceiling and Floor. A currency first argument may take a number
   * or a currency multiple; a number first argument takes only a number multiple.
   */
  private static final FormulaFunctionArgumentDefinition[][] S_modeArgDefinitions = { { CommonArguments.numX }, { CommonArguments.currX }, { CommonArguments.numX, CommonArguments.multipleNum }, { CommonArguments.currX, CommonArguments.multipleNum }, { CommonArguments.currX, CommonArguments.multipleCurr } };

  /**
   * Indices 0-3 are RoundUp, 4-8 MRound, 9-13 Ceiling and 14-18 Floor, each group following its
   * signature array in order. getFunctionInstance returns entries by this position and throws for
   * an index outside 0-18.
   */
  private static final FormulaFunctionDefinition[] S_functions = { new RoundUpFunction(S_roundArgDefinitions[0]), new RoundUpFunction(S_roundArgDefinitions[1]), new RoundUpFunction(S_roundArgDefinitions[2]), new RoundUpFunction(S_roundArgDefinitions[3]), new MRoundFunction(S_modeArgDefinitions[0]), new MRoundFunction(S_modeArgDefinitions[1]), new MRoundFunction(S_modeArgDefinitions[2]), new MRoundFunction(S_modeArgDefinitions[3]), new MRoundFunction(S_modeArgDefinitions[4]), new CeilingFunction(S_modeArgDefinitions[0]), new CeilingFunction(S_modeArgDefinitions[1]), new CeilingFunction(S_modeArgDefinitions[2]), new CeilingFunction(S_modeArgDefinitions[3]), new CeilingFunction(S_modeArgDefinitions[4]), new FloorFunction(S_modeArgDefinitions[0]), new FloorFunction(S_modeArgDefinitions[1]), new FloorFunction(S_modeArgDefinitions[2]), new FloorFunction(S_modeArgDefinitions[3]), new FloorFunction(S_modeArgDefinitions[4]) };

  private RoundingFactory() {}

  public static RoundingFactory getInstance()
  {
    return S_instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    return S_functions[functionInstanceIndex];
  }

  public int getNFunctionInstances()
  {
    return S_functions.length;
  }

  static { S_instance = new RoundingFactory();
  }

  private static class RoundUpFunction
    extends FormulaFunctionBase
  {
    public RoundUpFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("RoundUp", "roundup", argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      if (args.length == 2)
      {
        // Skips the check when the place count value is null; a known fractional count such as 1.5
        // raises InvalidNumberOfDecimalPlaces for argument index 1.
        if (args[1].getFormulaValue() != null)
        {
          NumberValue nPlacesN = (NumberValue)args[1].getFormulaValue();
          if (!nPlacesN.isIntegerValue())
          {
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1);
          }
        }
      }

      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      // Repeats the check on this call's values before the place count is read with getInt.
      validate(args, formulaEnvironment);

      NumericValue xV = (NumericValue)args[0].getFormulaValue();
      double x = xV.getScaledDouble();

      int nPlaces = 0;

      if (args.length == 2)
      {
        NumberValue nPlacesN = (NumberValue)args[1].getFormulaValue();
        nPlaces = nPlacesN.getInt();
      }

      boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;

      // Same flow as Round in RoundFactory, except that NumberUtil.ceilToScale replaces
      // roundToScale; the place count defaults to 0 with one argument.
      double result = NumberUtil.ceilToScale(x, nPlaces);

      if (isCurrency)
      {
        return CurrencyValue.fromScaledDouble(result);
      }

      return NumberValue.fromScaledDouble(result);
    }
  }

  private static abstract class RoundingFunctionBase
    extends FormulaFunctionBase
  {
    /**
     * Mode codes passed to computeRounding: nearest for MRound, ceiling for Ceiling, floor for
     * Floor. computeRounding compares against the literals 0, 1 and 2, so these values must not
     * change.
     */
    public static final int MODE_NEAREST = 0;

    public static final int MODE_CEILING = 1;

    public static final int MODE_FLOOR = 2;

    public RoundingFunctionBase(String fullName, String shortName, FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super(fullName, shortName, argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      // The result type is the first argument's type; the multiple's type plays no part.
      return args[0].getFormulaValueType();
    }

    // Rounds the first argument to a multiple of the absolute second argument (100.0 scaled when absent).
    public FormulaValue computeRounding(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment, int mode) throws FormulaFunctionCallException
    {
      validate(args, formulaEnvironment);

      boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;

      double x = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      double multiple = 100.0D;
      if (args.length == 2)
      {
        multiple = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
        // Taking the absolute value makes the multiple's sign irrelevant: a multiple of -5 rounds
        // exactly as 5 does.
        multiple = Math.abs(multiple);
        if (multiple == 0.0D)
        {
          // A zero multiple cannot be divided by, so nearest and ceiling return zero of the
          // input's type, whatever the first argument is.
          if ((mode == 0) || (mode == 1))
          {
            if (isCurrency)
            {
              return CurrencyValue.fromScaledDouble(0.0D);
            }

            return NumberValue.fromScaledDouble(0.0D);
          }
          // Floor with a zero multiple returns zero only when the first argument is also zero; any
          // other value raises DivisionByZero.
          if (mode == 2)
          {
            if (x == 0.0D)
            {
              if (isCurrency)
              {
                return CurrencyValue.fromScaledDouble(0.0D);
              }

              return NumberValue.fromScaledDouble(0.0D);
            }

            throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "DivisionByZero");
          }

          CrystalAssert.assertTrue(false);
        }
      }

      // The sign is set aside and the quotient made positive, so ceil and floor act on the
      // magnitude. A quotient of -3.5 becomes 3.5, ceil gives 4, and the result is -4 times the
      // multiple. So Ceiling moves negatives away from zero and Floor moves them toward it.
      boolean isNegative = x < 0.0D;

      x /= multiple;
      if (isNegative)
        x = -x;
      double result; if (mode == 0)
      {
        // The quotient is rounded to a whole number (scale 0 of the quotient times 100), half away
        // from zero: 7/2 = 3.5 gives 4, so the result is 8.
        result = NumberUtil.roundToScale(100.0D * x, 0) / 100.0D;
      }
      else if (mode == 1)
      {
        result = Math.ceil(x);
      }
      else if (mode == 2)
      {
        result = Math.floor(x);
      }
      else
      {
        CrystalAssert.assertTrue(false);
        result = x;
      }

      // Multiplying back by the multiple turns the rounded quotient into a multiple; with no
      // second argument that multiple is 100.0 in scaled units.
      result *= multiple;

      if (isNegative)
        result = -result;
      if (isCurrency)
      {
        return CurrencyValue.fromScaledDouble(result);
      }

      return NumberValue.fromScaledDouble(result);
    }
  }

  private static class MRoundFunction
    extends RoundingFactory.RoundingFunctionBase
  {
    public MRoundFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("MRound", "mround", argDefinitions);
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return super.computeRounding(args, formulaEnvironment, 0);
    }
  }

  private static class CeilingFunction
    extends RoundingFactory.RoundingFunctionBase
  {
    public CeilingFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("Ceiling", "ceiling", argDefinitions);
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return super.computeRounding(args, formulaEnvironment, 1);
    }
  }

  private static class FloorFunction
    extends RoundingFactory.RoundingFunctionBase
  {
    public FloorFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
    {
      super("Floor", "floor", argDefinitions);
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return super.computeRounding(args, formulaEnvironment, 2);
    }
  }
}
