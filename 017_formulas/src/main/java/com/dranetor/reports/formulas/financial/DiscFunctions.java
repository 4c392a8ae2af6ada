package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * Implements the function supported by Crystal Reports.
 *
 * Disc( settlementDate, maturityDate, price,
                    redemptionPrice [, Basis ] )
 */
class DiscFunctions implements FormulaFunctionProvider
{
   /**
    * Created eagerly when the class loads. The constructor is private, so getInstance always
    * returns this one object.
    */
   private static DiscFunctions instance = new DiscFunctions();
      
    private DiscFunctions()
      {
      }

       /**
     * Returns the only DiscFunctions instance.
     *
     * @return The single instance of this function provider.
     */
    public static DiscFunctions getInstance()
    {
      return instance;
    }


    /**
     * Returns one of the declarations of Disc() that are contained in this class.
     *
     * @param iIndex An integer parameter specifying the overloaded declaration of
     *               Disc that is requested by the caller.
     *
     * @return A FormulaFunctionDefinition object that describes one of the
     * declarations of Disc() that are contained in this class.
     *
     * @exception ArrayIndexOutOfBoundsException If the given iIndex is not a valid/supported index
     * of this function provider.
     */
    public FormulaFunctionDefinition getFunction(final int iIndex)
    {
      return definitions[iIndex];
    }


    /**
     * Returns the number of declarations of Disc() that are contained in this class.
     *
     * @return An integer number that specifies the number of declarations of Disc() that
     * are supported by this class.
     */
    public int getFunctionCount()
    {
      return definitions.length;
    }


  /**
   * Holds the argument definitions of all different definitions of Disc
   * that are contained in this class.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.priceArgument,
      FormulaFunctionArguments.redemptionPriceArgument
    },

    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.priceArgument,
      FormulaFunctionArguments.redemptionPriceArgument,
      FormulaFunctionArguments.basisArgument
    }
  };

  /**
   * Holds the different definitions of the Disc functions that
   * are contained in this class.
   */
  private static FormulaFunctionDefinition[] definitions = {
      new DiscFunction(argumentDefinitions[0]),
      new DiscFunction(argumentDefinitions[1])
  };

 private static class DiscFunction extends BaseFormulaFunction
  {

      public DiscFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
          super( "DISC", "disc", argumentDefinitions);
      }

      /**
       * An argument whose value is null skips its check. The declared result type is number.
       */
      public FormulaValueType validate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          if (argumentList[0].getFormulaValue() != null && argumentList[1].getFormulaValue() != null)
          {
              // Here date1 holds the maturity date (argument 1) and date2 holds the settlement
              // date (argument 0). This is the reverse of the names used in YieldDisc.
              final DateValue date1 = ((DateTimeValue)argumentList[1].getFormulaValue()).getDateValue();
              final DateValue date2 = ((DateTimeValue)argumentList[0].getFormulaValue()).getDateValue();

              // Maturity on or before settlement is rejected, so the two dates can never be equal.
              if (date1.getCRDate() <= date2.getCRDate())
              {
                  String[] descriptionTokens = new String[2];
                  descriptionTokens[0] = "maturityDate";
                  descriptionTokens[1] = "interestDate";
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", descriptionTokens, 1);
              }
          }

          // Price must be strictly positive.
          if (argumentList[2].getFormulaValue() != null && ((NumericValue)argumentList[2].getFormulaValue()).getDouble() <= 0.00)
          {
              throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
          }

          // The redemption price must be strictly positive because evaluate divides by it.
          if (argumentList[3].getFormulaValue() != null && ((NumericValue)argumentList[3].getFormulaValue()).getDouble() <= 0.00)
          {
              throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
          }

          // The basis is checked only in the five-argument declaration. Accepted values are 0
          // through 4.
          if (argumentList.length == 5)
          {
              if (argumentList[4].getFormulaValue() != null )
              {
                  final int iBasis = ((NumberValue) argumentList[4].getFormulaValue()).getInt();
                  if (iBasis < 0 || iBasis > 4)
                  {
                      throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
                  }
              }
          }

          return FormulaValueType.number;
      }

      public FormulaValue evaluate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // Runs validation again so that out-of-range values throw before any arithmetic is done.
          validate(argumentList, env);

          final DateValue settlementDate = ((DateTimeValue)argumentList[0].getFormulaValue()).getDateValue();
          final DateValue maturityDate = ((DateTimeValue)argumentList[1].getFormulaValue()).getDateValue();
          final double price = ((NumericValue)argumentList[2].getFormulaValue()).getDouble();
          final double redemptionPrice = ((NumericValue)argumentList[3].getFormulaValue()).getDouble();
          DayCountBasis basis = DayCountBasis.DEFAULT;

          if (argumentList.length == 5)
          {
              basis = DayCountBasis.fromValue(((NumberValue)argumentList[4].getFormulaValue()).getInt());
          }

          final double[] nbrofDays = DayCountUtils.dayCount(settlementDate, maturityDate, basis);
          // The cast to int truncates the day count from element 0.
          final int dsm = (int)nbrofDays[0];

          // The discount rate is (redemption - price) / redemption * element 1 / days. For
          // example, with 100, 98, 90 days and 360: 0.02 * 4 = 0.08.
          return NumberValue.fromDouble((redemptionPrice - price) / redemptionPrice * nbrofDays[1] / dsm);

      }

  }
}
