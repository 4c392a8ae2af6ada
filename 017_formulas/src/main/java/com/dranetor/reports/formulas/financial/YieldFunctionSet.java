/*
 * Computes a bond yield as "yield", in a six-argument form and a seven-argument form that adds a
 * day-count basis. A static block builds the argument lists and definitions once, and the provider
 * serves them by index. evaluate validates, reads the arguments, and gets coupon-period figures
 * from DayCountUtils.calculateCouponPeriod. With one remaining period the yield has a closed form.
 * Otherwise an approximate first guess seeds an IterativeRateSolver over a BondState, solved to a
 * tolerance of 1e-7. The result is a plain number value.
 */
package com.dranetor.reports.formulas.financial;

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

class YieldFunctionSet
  implements FormulaFunctionProvider
{
  /**
   * Single shared provider reached through getInstance.
   */
  private static YieldFunctionSet instance = new YieldFunctionSet();
  private static final FormulaFunctionArgumentDefinition[][] yieldArguments;
  private static FormulaFunctionDefinition[] yieldDefinitions;
  static  {
    // Positions are 0 settlement, 1 maturity, 2 coupon rate, 3 price, 4 redemption and 5
    // frequency; the second list adds 6 basis.
    FormulaFunctionArgumentDefinition[][] argumentLists = {
      { FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.couponRateArgument, FormulaFunctionArguments.priceArgument, FormulaFunctionArguments.redemptionValueArgument, FormulaFunctionArguments.frequencyArgument }, { FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.couponRateArgument, FormulaFunctionArguments.priceArgument, FormulaFunctionArguments.redemptionValueArgument, FormulaFunctionArguments.frequencyArgument, FormulaFunctionArguments.basisArgument }
    };

    yieldArguments = argumentLists;
    FormulaFunctionDefinition[] definitions = { new YieldFunction(yieldArguments[0]), new YieldFunction(yieldArguments[1]) };
    yieldDefinitions = definitions;
  }

  public static YieldFunctionSet getInstance() {
    return instance;
  }

  public FormulaFunctionDefinition getFunction(int position) {
    return yieldDefinitions[position];
  }

  public int getFunctionCount() {
    return yieldDefinitions.length;
  }

  private YieldFunctionSet() {}

  /**
   * Validation uses result type number, not currency, because a yield is a rate.
   */
  private static class YieldFunction extends BaseFormulaFunction {
    public YieldFunction(FormulaFunctionArgumentDefinition[] arguments) {
      super("Yield", "yield", arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environ)
      throws FormulaFunctionCallException
    {
      // Maturity must fall strictly after settlement, so equal dates are rejected.
      if ((arguments[0].getFormulaValue() != null) && (arguments[1].getFormulaValue() != null)) {
        DateValue foo = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
        int Serial1 = foo.getCRDate();
        foo = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
        int Serial2 = foo.getCRDate();
        if (Serial2 <= Serial1) {
          String[] substitutions = { "settlementDate", "maturityDate" };
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", substitutions, 0);
        }
      }

      // A coupon rate of zero is accepted; only negative rates fail.
      if ((arguments[2].getFormulaValue() != null) && 
        (((NumberValue)arguments[2].getFormulaValue()).getDouble() < 0.0D)) {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
      }

      // Price must be strictly positive; the closed form below divides by an expression built from
      // it.
      if ((arguments[3].getFormulaValue() != null) && (((NumericValue)arguments[3].getFormulaValue()).getDouble() <= 0.0D))
      {
        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
      }

      if (arguments[5].getFormulaValue() != null) {
        int freq = ((NumberValue)arguments[5].getFormulaValue()).getInt();
        // Only annual, semiannual and quarterly frequencies (1, 2 and 4) are accepted.
        if ((freq != 1) && (freq != 2) && (freq != 4)) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
        }
      }

      if ((arguments.length == 7) && (arguments[6].getFormulaValue() != null)) {
        int basisInt = ((NumberValue)arguments[6].getFormulaValue()).getInt();
        // Bases 0 through 4 are accepted here.
        if ((basisInt < 0) || (basisInt > 4)) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 6);
        }
      }

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environ) throws FormulaFunctionCallException {
      validate(arguments, environ);

      DateValue settlement = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
      DateValue maturity = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
      double rate = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
      double pr = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
      double redeem = ((NumericValue)arguments[4].getFormulaValue()).getDouble();
      int freq = ((NumberValue)arguments[5].getFormulaValue()).getInt();

      DayCountBasis basis = DayCountBasis.DEFAULT;
      if (arguments.length == 7) {
        basis = DayCountBasis.fromValue(((NumberValue)arguments[6].getFormulaValue()).getInt());
      }
      // The first element is used below as E and the second, truncated to an int, as the period
      // count A that picks the method.
      double[] ai_nstep2 = DayCountUtils.calculateCouponPeriod(settlement, maturity, freq, basis, false);
      double E = ai_nstep2[0];
      int A = (int)ai_nstep2[1];

      int P = 100;
      double yield;
      // a single remaining coupon period has a closed form; otherwise solve iteratively
      if (A == 1) {
        // Example with redeem 100, coupon 0.06, frequency 2, price 98 and E 0.5: (1 + 0.03 - 0.98
        // - 0.015) / (0.98 + 0.015) ≈ 0.035176, times 2 ≈ 0.070352, divided by 0.5 ≈ 0.1407.
        yield = (redeem / 100.0D + rate / freq - pr / 100.0D - E * rate / freq) / (pr / 100.0D + E * rate / freq);
        yield *= freq;
        yield /= (1.0D - E);
      }
      else
      {
        double current = maturity.getCRDate();
        double settle = settlement.getCRDate();
        // RdB is the distance between the serial dates in 365-day years, used only for the
        // starting guess.
        double B = 365.0D;
        double RdB = (current - settle) / B;

        // The first guess is a closed approximation on a par of 100; it seeds the solver and is
        // not the answer.
        double guess1 = (rate * RdB * P - pr + redeem) / (RdB * P + RdB * (pr - redeem) / 2.0D + (pr - redeem) / 4.0D);
        BondState bondState = new BondState(E, redeem, rate, freq, A);
        IterativeRateSolver solver = new IterativeRateSolver(pr, bondState);
        // The solver is given the price, the bond state and a tolerance of 1e-7, and its result is
        // returned as the yield.
        yield = solver.solve(guess1, 1.0E-7D);
      }
      return NumberValue.fromDouble(yield);
    }
  }
}
