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
 * YieldDisc( settlementDate, maturityDate, price,
                    redemptionValue [, Basis ] )
 */
class YieldDiscFunctions implements FormulaFunctionProvider
{
     /**
      * Created eagerly when the class loads. The constructor is private, so getInstance always
      * returns this one object.
      */
     private static YieldDiscFunctions instance = new YieldDiscFunctions();
      
    private YieldDiscFunctions()
      {
      }

       /**
     * Returns the only YieldDiscFunctions instance.
     *
     * @return The single instance of this function provider.
     */
    public static YieldDiscFunctions getInstance()
    {
      return instance;
    }


    /**
     * Returns one of the declarations of YieldDisc() that are contained in this class.
     *
     * @param iIndex An integer parameter specifying the overloaded declaration of
     *               YieldDisc that is requested by the caller.
     *
     * @return A FormulaFunctionDefinition object that describes one of the
     * declarations of YieldDisc() that are contained in this class.
     *
     * @exception ArrayIndexOutOfBoundsException If the given iIndex is not a valid/supported index
     * of this function provider.
     */
    public FormulaFunctionDefinition getFunction(final int iIndex)
    {
      return definitions[iIndex];
    }


    /**
     * Returns the number of declarations of YieldDisc() that are contained in this class.
     *
     * @return An integer number that specifies the number of declarations of YieldDisc() that
     * are supported by this class.
     */
    public int getFunctionCount()
    {
      return definitions.length;
    }


  /**
   * Holds the argument definitions of all different definitions of YieldDisc
   * that are contained in this class.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.priceArgument,
      FormulaFunctionArguments.redemptionValueArgument
    },

    {
      FormulaFunctionArguments.settlementDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.priceArgument,
      FormulaFunctionArguments.redemptionValueArgument,
      FormulaFunctionArguments.basisArgument
    }
  };

  /**
   * Holds the different definitions of the YieldDisc functions that
   * are contained in this class.
   */
  private static FormulaFunctionDefinition[] definitions = {
      new YieldDiscFunction(argumentDefinitions[0]),
      new YieldDiscFunction(argumentDefinitions[1])
  };

   /**
   * Instances of this inner class implement the CR YieldDisc function.
   *
   * The formal declaration of CR YieldDisc function is:
   * <PRE><CODE>
   * Function Name: YieldDisc
   * Return Type: number
   *
   * Arguments:
   *       settlementDate - The settlement date
   *       maturityDate - The maturity date
   *       price - Price of the security
   *       redemptionValue - Redemption value of the security
   *       basis Optional - day count basis, 0 to 4 </CODE></PRE>
   */
   private static class YieldDiscFunction extends BaseFormulaFunction
  {

      public YieldDiscFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
          super( "YieldDisc", "yielddisc", argumentDefinitions);
      }



      /**
       * An argument whose value is null skips its check, so only the values present are
       * range-checked. The declared result type is number.
       */
      public FormulaValueType validate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // check settlement/maturity dates
          if (argumentList[0].getFormulaValue() != null && argumentList[1].getFormulaValue() != null)
          {
              final DateValue date1 = ((DateTimeValue)argumentList[0].getFormulaValue()).getDateValue();
              final DateValue date2 = ((DateTimeValue)argumentList[1].getFormulaValue()).getDateValue();

              // Settlement must be strictly before maturity. Equal dates are rejected as well.
              if (date1.getCRDate() >= date2.getCRDate())
              {
                  String[] descriptionTokens = new String[2];
                  descriptionTokens[0] = "maturityDate";
                  descriptionTokens[1] = "settlementDate";
                  // The last argument is the index of the argument being reported, here the
                  // maturity date. The other checks below pass 2, 3 and 4 in the same way.
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", descriptionTokens, 1);
              }
          }

          // Price must be strictly positive because evaluate divides by it.
          if (argumentList[2].getFormulaValue() != null && ((NumericValue)argumentList[2].getFormulaValue()).getDouble() <= 0.00)
          {
            throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
          }

          // The redemption value must also be strictly positive. Zero is rejected.
          if (argumentList[3].getFormulaValue() != null && ((NumericValue)argumentList[3].getFormulaValue()).getDouble() <= 0.00)
          {
            throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
          }

          // The basis exists only in the five-argument declaration. Accepted values are 0 through
          // 4.
          if (argumentList.length == 5)
          {
              if (argumentList[4].getFormulaValue() != null)
              {
                  final int basis = ((NumberValue) argumentList[4].getFormulaValue()).getInt();

                  if (basis < 0 || basis > 4)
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
          final double redemptionValue = ((NumericValue)argumentList[3].getFormulaValue()).getDouble();
          // The four-argument declaration always uses the default day count basis.
          DayCountBasis basis = DayCountBasis.DEFAULT;

          if (argumentList.length == 5)
          {
              basis = DayCountBasis.fromValue(((NumberValue)argumentList[4].getFormulaValue()).getInt());
          }

          // Element 0 is the day count between the two dates. Element 1 is the multiplier in the
          // yield formula.
          final double[] daysAndCpn = DayCountUtils.dayCount(settlementDate, maturityDate, basis);
          // The cast to int truncates any fraction of a day.
          final int dsm = (int)daysAndCpn[0];

          // The yield is (redemption - price) / price * element 1 / days. For example, with
          // redemption 100, price 98, 90 days and 360: 2/98 * 360/90 = 0.0816.
          return NumberValue.fromDouble((redemptionValue - price) / price * daysAndCpn[1] / dsm);
      }
  }
}
