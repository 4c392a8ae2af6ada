/*
 * Implements two depreciation formulas under the identifiers "amordegrc" and "amorlinc", and
 * registers each in a six-argument form and in a seven-argument form that adds a day-count basis.
 * A static block builds the two argument lists and the four function definitions once. The
 * provider hands them out by index through getFunction and getFunctionCount. Each function's
 * evaluate first runs validate, then gets the first period's day count and year length from
 * DayCountUtils. It then branches on the identifier: a linear charge for "amorlinc", or a
 * degressive charge with a life-dependent rate multiplier for "amordegrc".
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class AmorFunctionSet
  implements FormulaFunctionProvider
{
  /**
   * Single shared provider; the private constructor means callers must go through getInstance.
   */
  private static AmorFunctionSet instance = new AmorFunctionSet();
  private static final FormulaFunctionArgumentDefinition[][] amorArguments;
  private static FormulaFunctionDefinition[] amorDefinitions;
  static  {
    // Index 0 is the six-argument form and index 1 appends the basis. This order fixes the
    // positions that validate and evaluate read: 0 cost, 1 purchase date, 2 first period end, 3
    // salvage, 4 period, 5 rate, 6 basis.
    FormulaFunctionArgumentDefinition[][] argumentLists = {
      { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.purchaseDateArgument, FormulaFunctionArguments.firstPeriodEndDateArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.periodArgument, FormulaFunctionArguments.rateArgument }, { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.purchaseDateArgument, FormulaFunctionArguments.firstPeriodEndDateArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.periodArgument, FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.basisArgument }
    };

    amorArguments = argumentLists;

    String amordegrcName = "amordegrc";

    String amorlincName = "amorlinc";

    // Both forms of a function share one identifier, and it is the identifier, not the display
    // name, that selects the computation branch in evaluate and the tighter rate cap in validate.
    FormulaFunctionDefinition[] definitions = { new AmorFunction("AmorDEGRC", amordegrcName, amorArguments[0]), new AmorFunction("AmorDEGRC", amordegrcName, amorArguments[1]), new AmorFunction("AmorLINC", amorlincName, amorArguments[0]), new AmorFunction("AmorLINC", amorlincName, amorArguments[1]) };

    amorDefinitions = definitions;
  }

  public static AmorFunctionSet getInstance() {
    return instance;
  }

  /**
   * Valid positions run from 0 to getFunctionCount() - 1, which is 3 here; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunction(int position) {
    return amorDefinitions[position];
  }

  public int getFunctionCount() {
    return amorDefinitions.length;
  }

  private AmorFunctionSet() {}

  private static class AmorFunction extends BaseFormulaFunction {
    public AmorFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
      super(name, identifier, arguments);
    }

    /**
     * Each check runs only when the values it needs are present, so absent values pass here. A
     * failure throws FormulaFunctionArgumentException carrying the index of the argument blamed.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environ) throws FormulaFunctionCallException {
      if ((arguments[0].getFormulaValue() != null) && 
        (((NumericValue)arguments[0].getFormulaValue()).getDouble() < 0.0D)) {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
      }

      // The dates are compared as serial numbers from getCRDate, so equal dates are accepted.
      if ((arguments[1].getFormulaValue() != null) && (arguments[2].getFormulaValue() != null)) {
        DateValue pd = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
        DateValue fpd = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();

        int pdserial = pd.getCRDate();
        int fpdserial = fpd.getCRDate();
        if (pdserial > fpdserial) {
          String[] substitutions = { "periodDate", "purchaseDate" };
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", substitutions, 2);
        }
      }

      if ((arguments[3].getFormulaValue() != null) && (arguments[0].getFormulaValue() != null))
      {
        double salvage = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
        double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
        String[] substitutions = { "Cost", "Salvage" };
        // Salvage equal to cost is accepted, which gives a zero depreciable amount.
        if (salvage > cost) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", substitutions, 0);
        }
      }

      double rate;
      if ((arguments[4].getFormulaValue() != null) && 
        (((NumberValue)arguments[4].getFormulaValue()).getDouble() < 0.0D)) {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
      }

      if (arguments[5].getFormulaValue() != null) {
        rate = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
        // The rate must be positive, and for "amordegrc" it must also stay below 0.5: for example,
        // 0.4 passes and 0.5 is rejected.
        if ((rate <= 0.0D) || ((getIdentifier() == "amordegrc") && (rate >= 0.5D))) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
        }
      }

      if ((arguments.length == 7) && (arguments[6].getFormulaValue() != null)) {
        int basisInt = ((NumberValue)arguments[6].getFormulaValue()).getInt();
        // The accepted bases are 0, 1, 3 and 4; 2 is rejected along with anything outside 0..4.
        if ((basisInt < 0) || (basisInt > 4) || (basisInt == 2)) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 6);
        }
      }

      return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environ) throws FormulaFunctionCallException {
      // Validation runs first so that range and order errors surface as argument exceptions before
      // any arithmetic.
      validate(arguments, environ);

      double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
      DateValue fpd = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
      DateValue pd = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
      double salvage = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
      double per = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
      double rate = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
      // Without a seventh argument the default basis applies.
      DayCountBasis basis = DayCountBasis.DEFAULT;
      if (arguments.length == 7) {
        basis = DayCountBasis.fromValue(((NumberValue)arguments[6].getFormulaValue()).getInt());
      }
      // Element 0 is the day count, truncated to an int below, and element 1 is the year length
      // used as the divisor.
      double[] numdays = DayCountUtils.dayCount(fpd, pd, basis);
      int days = (int)numdays[0];
      double year = numdays[1];
      // Under the ACTUAL basis, the divisor becomes the length of the calendar year of the date
      // read from argument 1, for example 366 in a leap year.
      if (basis == DayCountBasis.ACTUAL) {
        int yr1 = fpd.getYear();
        fpd.getMonth();
        fpd.getDay();
        year = DateUtils.getDaysInYear(yr1);
      }

      if (getIdentifier() == "amorlinc") {
        // First-period charge prorated by days: cost 1000, rate 0.1, days 180, year 360 gives amt
        // 50. For period 0 it is capped at cost - salvage.
        double amt = cost * rate * days / year;
        if (per == 0.0D)
          return CurrencyValue.fromDouble(Math.min(amt, cost - salvage));
        // A later period charges a full year's cost * rate, limited to what remains after the
        // first-period charge and per - 1 full charges, and floored at zero. With cost 1000,
        // salvage 100, rate 0.1 and amt 50: per 9 gives min(100, 50) = 50, and per 10 gives
        // min(100, -50), clamped to 0.
        double total = cost * rate;
        total = Math.min(total, cost - salvage - amt - (per - 1.0D) * cost * rate);
        total = Math.max(total, 0.0D);
        return CurrencyValue.fromDouble(Math.max(total, 0.0D));
      }

      double mult1 = 1.5D; double mult2 = 2.0D; double mult3 = 2.5D; double mult4 = 0.5D; double mult5 = 1.0D;
      // crit_val_1 is the life in years implied by the rate. A life of at most 4 years uses a 1.5x
      // multiplier, under 6 uses 2x, and otherwise 2.5x; for example, rate 0.2 gives life 5 and a
      // depreciation rate of 0.4.
      double crit_val_1 = 1.0D / rate;
      double depreciationRate = rate;
      if (crit_val_1 <= 4.0D) {
        depreciationRate = mult1 * rate;
      } else if (crit_val_1 < 6.0D) {
        depreciationRate = mult2 * rate;
      }
      else {
        depreciationRate = mult3 * rate;
      }
      // The first period is prorated by days/year, rounded to a whole number and capped at cost-salvage.
      double firstPeriodAmount = NumberUtil.roundFractional(Math.min(cost - salvage, cost * days / year * depreciationRate), 2);

      // Periods at or past the rounded-up life charge nothing: rate 0.3 gives 3.33, so every
      // period from 4 on returns zero.
      if (per >= Math.ceil(crit_val_1))
        return CurrencyValue.zero;
      if (per == 0.0D) {
        return CurrencyValue.fromDouble(firstPeriodAmount);
      }
      // The value depreciated so far is the first-period charge plus per - 1 declining-balance
      // periods. The exponent is capped at floor(life) - 2 so that growth stops where the halving
      // periods begin.
      double remainingAmount = cost - firstPeriodAmount;
      // Example: cost 1000, first period 200, rate 0.4, life 5, per 2 gives 1000 - 800 * 0.6 =
      // 520, and the charge is (1000 - 520) * 0.4 = 192.
      double depreciatedAmount = cost - remainingAmount * Math.pow(1.0D - depreciationRate, Math.min(per - 1.0D, Math.floor(crit_val_1) - 2.0D));
      double pcnt = depreciationRate;
      // the last two periods each take half of the remaining value
      if (per >= Math.floor(crit_val_1) - 1.0D)
      {
        // In the final period, half of the remainder is added to the depreciated value and pcnt is
        // 1, so the charge is the other half. In the period before it, pcnt 0.5 charges half: with
        // life 5, per 4 gives 1000 - 800 * 0.6^3 = 827.2 and a charge of 86.4.
        if (per >= Math.floor(crit_val_1)) {
          depreciatedAmount += (cost - depreciatedAmount) * 0.5D;
          pcnt = 1.0D;
        }
        else {
          pcnt = 0.5D;
        }
      }

      // pcnt is the share of the undepreciated value charged this period.
      double total = (cost - depreciatedAmount) * pcnt;
      // The charge is rounded to a whole number and clamped between zero and what remains above salvage.
      return CurrencyValue.fromDouble(Math.max(0.0D, Math.min(NumberUtil.roundFractional(total, 2), NumberUtil.roundFractional(cost - salvage - depreciatedAmount, 2))));
    }
  }
}
