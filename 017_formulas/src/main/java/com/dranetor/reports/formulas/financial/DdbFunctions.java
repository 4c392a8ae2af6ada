package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;

/**
 * Implements the functions supported by Crystal Reports.
 *
 */
class DdbFunctions implements FormulaFunctionProvider
{
    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance always
     * returns this one object.
     */
    private static DdbFunctions instance = new DdbFunctions();

    /*
     * Family of the functions: DDB( )
     */
    private DdbFunctions()
    {
    }

    /**
     * Returns the only DdbFunctions instance.
     *
     * @return The single instance of this function provider.
     */
    public static DdbFunctions getInstance()
    {
      return instance;
    }


    /**
     * Returns one of the declarations of DDB() that are contained in this class.
     *
     * @param iIndex An integer parameter specifying the overloaded declaration of
     *               DDB that is requested by the caller.
     *
     * @return A FormulaFunctionDefinition object that describes one of the
     * declarations of DDB() that are contained in this class.
     *
     * @exception ArrayIndexOutOfBoundsException If the given iIndex is not a valid/supported index
     * of this function provider.
     */
    public FormulaFunctionDefinition getFunction(final int iIndex)
    {
      return definitions[iIndex];
    }


    /**
     * Returns the number of declarations of DDB() that are contained in this class.
     *
     * @return An integer number that specifies the number of declarations of DDB() that
     * are supported by this class.
     */
    public int getFunctionCount()
    {
      return definitions.length;
    }


  /**
   * Holds the argument definitions of all different definitions of DDB
   * that are contained in this class.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    {
      FormulaFunctionArguments.costArgument,
      FormulaFunctionArguments.salvageArgument,
      FormulaFunctionArguments.lifeArgument,
      FormulaFunctionArguments.periodArgument
    },

    {
      FormulaFunctionArguments.costArgument,
      FormulaFunctionArguments.salvageArgument,
      FormulaFunctionArguments.lifeArgument,
      FormulaFunctionArguments.periodArgument,
      FormulaFunctionArguments.factorArgument
    }
  };

  /**
   * Holds the different definitions of the DDB functions that
   * are contained in this class.
   */
  private static FormulaFunctionDefinition[] definitions = {
      new DdbFunction(argumentDefinitions[0]),
      new DdbFunction(argumentDefinitions[1])
  };

  /*
   * Implementation of the DDB( cost, salvage, life, period [, factor ] )
   * function
  */

  private static class DdbFunction extends BaseFormulaFunction
  {
     public DdbFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
          super( "DDB", "ddb", argumentDefinitions);
      }

      public FormulaValueType validate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // Stays true only if all four required values are present. The cross-argument check
          // below runs only in that case.
          boolean valid = true;

          if (argumentList[0].getFormulaValue() != null)
          {
                // Cost and salvage may be zero but not negative.
                if (((NumericValue)argumentList[0].getFormulaValue()).getDouble() < 0.0)
                {
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
                }
          }
          else
          {
                valid = false;
          }

          if (argumentList[1].getFormulaValue() != null)
          {
              if (((NumericValue)argumentList[1].getFormulaValue()).getDouble() < 0.0)
              {
                 throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
              }
          }
          else
          {
              valid = false;
          }

          if (argumentList[2].getFormulaValue() != null )
          {
              // Life must be strictly positive because evaluate divides by it.
              if (((NumberValue)argumentList[2].getFormulaValue()).getDouble() <= 0.0)
              {
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
              }
          }
          else
          {
              valid = false;
          }

          if (argumentList[3].getFormulaValue() != null)
          {
                // The period must be strictly positive.
                if (((NumberValue)argumentList[3].getFormulaValue()).getDouble() <= 0.0)
                {
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
                }
          }
          else
          {
              valid = false;
          }

          // When the factor is given, it must be strictly positive.
          if (argumentList.length == 5 && argumentList[4].getFormulaValue() != null)
          {
              if (((NumberValue)argumentList[4].getFormulaValue()).getDouble() <= 0.0)
              {
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
              }
          }

          if (valid)
          {
              //does this fall within actual lifetime
              final double cost = ((NumericValue)argumentList[0].getFormulaValue()).getDouble();
              final double salvage = ((NumericValue)argumentList[1].getFormulaValue()).getDouble();
              final double life = ((NumberValue)argumentList[2].getFormulaValue()).getDouble();
              final double intend = ((NumberValue)argumentList[3].getFormulaValue()).getDouble();

              // A period beyond the life, or a salvage above the cost, is rejected. The error
              // reports index 5, which lies past the last argument, because no single argument is
              // at fault.
              if (intend > life || cost < salvage)
              {
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
              }
          }

           return FormulaValueType.number;
      }

      public FormulaValue evaluate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          validate(argumentList, env);

          final double cost = ((NumericValue)argumentList[0].getFormulaValue()).getScaledDouble();
          final double salvage = ((NumericValue)argumentList[1].getFormulaValue()).getScaledDouble();
          final double life = ((NumberValue)argumentList[2].getFormulaValue()).getScaledDouble();
          // Amounts, life, period and factor are read scaled by 100; the period is floored in
          // those units, so 2.7 stays 2.7 (270) and only digits past the hundredths drop.
          final double period = Math.floor(((NumberValue)argumentList[3].getFormulaValue()).getScaledDouble());

          // The factor defaults to 200, that is 2 scaled. A supplied factor is floored when scaled,
          // so 1.5 stays 1.5.
          double factor = 200;
          if (argumentList.length == 5)
          {
              factor = Math.floor(((NumberValue)argumentList[4].getFormulaValue()).getScaledDouble());
          }

          // Both are scaled, so the ratio is plain: the default factor with life 5 gives 0.4.
          final double rate = factor / life;

          final double lastPeriodFraction = period / 100.0;

          double previous;

          // When lastPeriodFraction is above 1 and the rate is 1 or more, the result is always 0.
          if (lastPeriodFraction > 1)
          {
              if (rate < 1)
              {
                  // Reduces the cost geometrically by (1 - rate) once for each step of
                  // lastPeriodFraction beyond 1.
                  previous = cost * Math.pow((1 - rate), lastPeriodFraction - 1);
              }
              else
              {
                  return NumberValue.zero;
              }
          }
          else
          {
              // When lastPeriodFraction is 1 or less, the full cost is the starting value. This
              // covers every period up to 100.
              previous = cost;
          }

          // The slope is the amount still above salvage. The result never takes the value below
          // salvage.
          final double slope = previous - salvage;
          final double current = previous * rate;

          // The result stays 0 when the slope is negative. Otherwise it is the smaller of current
          // and slope.
          double result = 0.0;
          if (slope > current)
          {
              result = current;
          }
          else if(slope >= 0.0)
          {
              result = slope;
          }

          return NumberValue.fromScaledDouble(result);

      }
  }
}
