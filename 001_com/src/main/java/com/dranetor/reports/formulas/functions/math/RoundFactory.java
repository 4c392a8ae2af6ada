/*
 * Implements the Round formula function for number and currency values, with an optional count of
 * decimal places, through a single shared factory instance with four overloads. validate rejects a
 * place count that is not an integer. evaluate repeats that check, takes the first argument's
 * scaled double and rounds it with NumberUtil.roundToScale. It then rebuilds a value of the
 * input's kind from the scaled result.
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

class RoundFactory implements FormulaFunctionFactory
{
  private static RoundFactory INSTANCE = new RoundFactory();
  private RoundFactory()
  {
  }
  public static RoundFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    return FUNCTIONS[index];
  }

  public int getNFunctionInstances()
  {
    return FUNCTIONS.length;
  }

  private static class RoundFunction extends FormulaFunctionBase
  {
    public RoundFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Round","round",arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Only the two-argument overloads carry a place count, and a null place value is let through
      // here.
      if (args.length==2)
      {
        if (args[1].getFormulaValue()!=null)
        {
          // A place count such as 1.5 fails here with an argument error.
          if (!((NumberValue)args[1].getFormulaValue()).isIntegerValue())
            throw new FormulaFunctionArgumentException("JRC00002462", "", FormulaResources.getResources()
                                                                                         , "InvalidNumberOfDecimalPlaces", 1);
        }
      }

      return args[0].getFormulaValueType();
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // The check is repeated so that evaluate rejects a bad place count even when it is called
      // without a prior validate.
      validate(args,env);

      double value = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
      // With one argument the value is rounded to 0 places.
      int numPlaces = 0;
      if (args.length==2)
      {
        numPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
      }

      boolean isCurrency = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
      double rounded = NumberUtil.roundToScale(value,numPlaces);
      // The input's type decides the result type, which matches what validate reported, so a
      // currency input stays currency.
      return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(rounded) : NumberValue.fromScaledDouble(rounded);
    }
  }

  /**
   * The order pairs with FUNCTIONS: index 0 is number without places, 1 is number with places, and
   * 2 and 3 are the same pair for currency. This array must stay above FUNCTIONS because static
   * initializers run in text order.
   */
  private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS = new FormulaFunctionArgumentDefinition[][] {
    { CommonArguments.numX },
    { CommonArguments.numX, CommonArguments.nPlaces },
    { CommonArguments.currX },
    { CommonArguments.currX, CommonArguments.nPlaces },
  };
  private static final FormulaFunctionDefinition[] FUNCTIONS = new FormulaFunctionDefinition[] {
    new RoundFunction(ARGUMENT_DEFINITIONS[0]),
    new RoundFunction(ARGUMENT_DEFINITIONS[1]),
    new RoundFunction(ARGUMENT_DEFINITIONS[2]),
    new RoundFunction(ARGUMENT_DEFINITIONS[3])
  };

}
