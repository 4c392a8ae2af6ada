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
 * Provides implementations for the PPmt functions
 */
class PPmtFunctions implements FormulaFunctionProvider
{
    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance always
     * returns this one object.
     */
    private static PPmtFunctions instance = new PPmtFunctions();

    /*
     * Family of the functions: PPmt( )
     */
    private PPmtFunctions()
    {
    }

    /**
     * Returns the only PPmtFunctions instance.
     *
     * @return The single instance of this function provider.
     */
    public static PPmtFunctions getInstance()
    {
      return instance;
    }


    /**
     * Returns one of the declarations of PPmt() that are contained in this class.
     *
     * @param iIndex An integer parameter specifying the overloaded declaration of
     *               PPmt that is requested by the caller.
     *
     * @return A FormulaFunctionDefinition object that describes one of the
     * declarations of PPmt() that are contained in this class.
     *
     * @exception ArrayIndexOutOfBoundsException If the given iIndex is not a valid/supported index
     * of this function provider.
     */
    public FormulaFunctionDefinition getFunction(final int iIndex)
    {
      return definitions[iIndex];
    }


    /**
     * Returns the number of declarations of PPmt() that are contained in this class.
     *
     * @return An integer number that specifies the number of declarations of PPmt() that
     * are supported by this class.
     */
    public int getFunctionCount()
    {
      return definitions.length;
    }


  /**
   * Holds the argument definitions of all different definitions of PPmt
   * that are contained in this class.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    {
      FormulaFunctionArguments.rateArgument,
      FormulaFunctionArguments.periodArgument,
      FormulaFunctionArguments.periodCountArgument,
      FormulaFunctionArguments.presentValueArgument
    },

    {
      FormulaFunctionArguments.rateArgument,
      FormulaFunctionArguments.periodArgument,
      FormulaFunctionArguments.periodCountArgument,
      FormulaFunctionArguments.presentValueArgument,
      FormulaFunctionArguments.futureValueArgument
    },
    {
      FormulaFunctionArguments.rateArgument,
      FormulaFunctionArguments.periodArgument,
      FormulaFunctionArguments.periodCountArgument,
      FormulaFunctionArguments.presentValueArgument,
      FormulaFunctionArguments.futureValueArgument,
      FormulaFunctionArguments.typeArgument
    }


  };

  /**
   * Holds the different definitions of the PPmt functions that
   * are contained in this class.
   */
  private static FormulaFunctionDefinition[] definitions = {
      new PPmtFunction(argumentDefinitions[0]),
      new PPmtFunction(argumentDefinitions[1]),
      new PPmtFunction(argumentDefinitions[2])
  };


  /*
   * Implementation of the PPmt( rate, period, nPeriods, presentValue [, futureValue [, type ]] )
   * function
  */

   private static class PPmtFunction extends BaseFormulaFunction
  {
      public PPmtFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
          super( "PPmt", "ppmt", argumentDefinitions);
      }

      /**
       * The period and the count are read through getIntValue, so a period of 0.5 becomes 0 and is
       * rejected. The count is checked only when the period is present.
       */
      public FormulaValueType validate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // check npayments and period
          if (argumentList[1].getFormulaValue() != null)
          {
              final double period = ((NumberValue)argumentList[1].getFormulaValue()).getInt();

              if (period <= 0.0)
              {
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
              }

              if (argumentList[2].getFormulaValue() != null )
              {
                  final double npayments = ((NumberValue)argumentList[2].getFormulaValue()).getInt();

                  if (npayments <= 0.0)
                  {
                     throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                  }

                  // The period may equal the count but may not exceed it. The error reports
                  // argument 2.
                  if (((NumberValue)argumentList[1].getFormulaValue()).getDouble() > ((NumberValue)argumentList[2].getFormulaValue()).getDouble())
                  {

                     final String[] descriptionTokens = new String[2];
                     descriptionTokens[0] = "nPeriods";
                     descriptionTokens[1] = "period";

                      throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", descriptionTokens, 2);
                  }
              }
          }

          // The type is accepted only as 0 or 1, because evaluate uses it as a multiplier in 1 +
          // rate * type.
          if (argumentList.length == 6 && argumentList[5].getFormulaValue() != null )
          {
              final int  when = ((NumberValue)argumentList[5].getFormulaValue()).getInt();

              if (when != 0 && when != 1)
              {
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
              }

          }

          return FormulaValueType.number;
      }

      public FormulaValue evaluate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          validate(argumentList, env);

          final double rate = ((NumberValue)argumentList[0].getFormulaValue()).getDouble();
          final double period = ((NumberValue)argumentList[1].getFormulaValue()).getDouble();
          final double npayments = ((NumberValue)argumentList[2].getFormulaValue()).getDouble();
          final double presentValue = ((NumericValue)argumentList[3].getFormulaValue()).getDouble();

          // The future value defaults to 0 when omitted, and the type defaults to 0.
          double futureValue = 0.0;
          if (argumentList.length >=5)
          {
             futureValue = ((NumericValue)argumentList[4].getFormulaValue()).getDouble();
          }

          int when = 0;
          if (argumentList.length == 6)
          {
            when = ((NumberValue)argumentList[5].getFormulaValue()).getInt();
          }

          double ppmt;

          // With a zero rate, frate - 1 below would be 0. The principal is therefore split evenly:
          // pv 1000, fv 0 over 4 periods gives -250.
          if (rate == 0)
          {
              ppmt = -(presentValue + futureValue) / npayments;
          }
          else // rate != 0
          {
              final double prate = Math.pow(1 + rate, period -1);
              final double frate = Math.pow(1 + rate, npayments);
              final double rateSum = (1 + rate * when);

              // PMT is the level payment for the whole term. Dividing by rateSum reduces it when
              // payments fall at the start of each period.
              double PMT = -(presentValue * frate + futureValue) * rate / rateSum / (frate - 1);

              // The bracket is the interest part of the payment for this period. With type 1,
              // period 1 carries no interest, so the whole payment is principal. For example, rate
              // 0.1, count 2, pv 1000, period 1: PMT = -576.19, interest = -100, result = -476.19.
              ppmt = PMT - (when == 1 && period == 1 ? 0 : -presentValue * prate * rate / rateSum - PMT * (prate - 1));
           }

           return NumberValue.fromDouble(ppmt);
          }
     }
}
