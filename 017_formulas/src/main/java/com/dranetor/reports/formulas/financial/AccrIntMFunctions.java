package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * AccrIntM(issueDate,maturityDate,rate,parValue [,basis])
 *
 */
class AccrIntMFunctions implements FormulaFunctionProvider
{

     /**
      * Created eagerly when the class loads. The constructor is private, so getInstance always
      * returns this one object.
      */
     private static AccrIntMFunctions instance = new AccrIntMFunctions();

    /*
     * Family of the functions: AccrIntM()
     */
    private AccrIntMFunctions()
    {
    }

     /**
     * Returns the only AccrIntMFunctions instance.
     *
     * @return The single instance of this function provider.
     */
    public static AccrIntMFunctions getInstance()
    {
      return instance;
    }


    /**
     * Returns one of the declarations of AccrIntM() that are contained in this class.
     *
     * @param iIndex An integer parameter specifying the overloaded declaration of
     *               AccrIntM that is requested by the caller.
     *
     * @return A FormulaFunctionDefinition object that describes one of the
     * declarations of AccrIntM() that are contained in this class.
     *
     * @exception ArrayIndexOutOfBoundsException If the given iIndex is not a valid/supported index
     * of this function provider.
     */
    public FormulaFunctionDefinition getFunction(final int iIndex)
    {
      return definitions[iIndex];
    }


    /**
     * Returns the number of declarations of AccrIntM() that are contained in this class.
     *
     * @return An integer number that specifies the number of declarations of AccrIntM() that
     * are supported by this class.
     */
    public int getFunctionCount()
    {
      return definitions.length;
    }


  /**
   * Holds the argument definitions of all different definitions of AccrIntM
   * that are contained in this class.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    {
      FormulaFunctionArguments.issueDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.rateArgument,
      FormulaFunctionArguments.parValueArgument
    },
    {
      FormulaFunctionArguments.issueDateArgument,
      FormulaFunctionArguments.maturityDateArgument,
      FormulaFunctionArguments.rateArgument,
      FormulaFunctionArguments.parValueArgument,
      FormulaFunctionArguments.basisArgument
    }
  };

  /**
   * Holds the different definitions of the AccrIntM function that
   * are contained in this class.
   */
  private static FormulaFunctionDefinition[] definitions = {
      new AccrIntMFunction(argumentDefinitions[0]),
      new AccrIntMFunction(argumentDefinitions[1])
  };


  /*
   * Implementation of the  AccrIntM(issueDate,maturityDate,rate,parValue [,basis])
   * function
   */
  private static class AccrIntMFunction extends BaseFormulaFunction
  {

      public AccrIntMFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
          super( "ACCRINTM", "accrintm", argumentDefinitions);
      }

      /**
       * An argument whose value is null skips its check.
       */
      public FormulaValueType validate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // check issue/maturity dates
          if (argumentList[0].getFormulaValue() != null && argumentList[1].getFormulaValue() != null)
          {
              final DateValue date1 = ((DateTimeValue)argumentList[0].getFormulaValue()).getDateValue();
              final DateValue date2 = ((DateTimeValue)argumentList[1].getFormulaValue()).getDateValue();

              // Maturity before issue is rejected. Equal dates pass, unlike in Disc, and give a
              // zero day count.
              if (date2.getCRDate() < date1.getCRDate())
              {
                  final String[] descriptionTokens = new String[2];
                  descriptionTokens[0] = "maturityDate";
                  descriptionTokens[1] = "issueDate";
                  throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", descriptionTokens, 1);
              }
          }

          // Both the rate and the par value must be strictly positive.
          if (argumentList[2].getFormulaValue() != null && ((NumberValue)argumentList[2].getFormulaValue()).getDouble() <= 0.00)
          {
              throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
          }

          if (argumentList[3].getFormulaValue() != null && ((NumberValue)argumentList[3].getFormulaValue()).getDouble() <= 0.00)
          {
              throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
          }

          // The basis is checked only in the five-argument declaration. Accepted values are 0
          // through 4.
          if (argumentList.length == 5)
          {
              if (argumentList[4].getFormulaValue() != null)
              {
                  final int basis = ((NumberValue)argumentList[4].getFormulaValue()).getInt();

                  if (basis < 0 || basis > 4)
                  {
                      throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
                  }
              }
          }

          // The declared type is currency, matching the CurrencyValue that evaluate returns.
          return FormulaValueType.currency;
      }

      public FormulaValue evaluate(final FormulaValueReference[] argumentList, final FormulaEnvironment env) throws FormulaFunctionCallException
      {
          // Runs validation again so that out-of-range values throw before any arithmetic is done.
          validate(argumentList, env);

          final DateValue issueDate = ((DateTimeValue)argumentList[0].getFormulaValue()).getDateValue();
          final DateValue maturityDate = ((DateTimeValue)argumentList[1].getFormulaValue()).getDateValue();
          final double rate = ((NumberValue)argumentList[2].getFormulaValue()).getDouble();
          final double parValue = ((NumberValue)argumentList[3].getFormulaValue()).getDouble();
          DayCountBasis basis = DayCountBasis.DEFAULT;

          if (argumentList.length == 5)
          {
              basis = DayCountBasis.fromValue(((NumberValue)argumentList[4].getFormulaValue()).getInt());
          }

          // Days are counted from the issue date to maturity. Element 1 serves as the year length
          // in the formula.
          final double[] daysAndCpn = DayCountUtils.dayCount(issueDate, maturityDate, basis);
          // The cast to int truncates any fraction of a day.
          final int days = (int)daysAndCpn[0];
          final double dsy = daysAndCpn[1];

          // The rate is used as given, so 5% is passed as 0.05.
          final double div = rate;
          final double intDays = days;

          // Accrued interest is par * rate * days / year length. For example, 1000 * 0.05 * 180 /
          // 360 = 25.
          return CurrencyValue.fromDouble(parValue * div * intDays / dsy);
      }
  }
}
