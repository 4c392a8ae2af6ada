/*
 * Implements variable declining balance depreciation over a span of periods as "vdb", in four
 * forms: the base five arguments, plus a factor, plus a no-switch flag, or both. A static block
 * builds the argument lists and definitions once, and the provider serves them by index. evaluate
 * runs validate, resolves the factor (default 2) and the no-switch flag (default false), and then
 * takes one of two paths. The first is a closed form: it takes the accumulated declining balance
 * at the whole periods around the start and end and interpolates for fractional periods. The
 * second steps through the periods, switching to straight line, and sums the charges that fall
 * between the start and the end.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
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

class VdbFunctionSet
  implements FormulaFunctionProvider
{
  /**
   * Single shared provider reached through getInstance.
   */
  private static VdbFunctionSet instance = new VdbFunctionSet();
  private static final FormulaFunctionArgumentDefinition[][] vdbArguments;
  private static FormulaFunctionDefinition[] vdbDefinitions;
  static  {
    // Forms 1 and 2 both take six arguments and differ only in the type of the sixth, which
    // evaluate tells apart at run time.
    FormulaFunctionArgumentDefinition[][] argumentLists = {
      { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.lifetimeArgument, FormulaFunctionArguments.startPeriodArgument, FormulaFunctionArguments.endPeriodArgument }, { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.lifetimeArgument, FormulaFunctionArguments.startPeriodArgument, FormulaFunctionArguments.endPeriodArgument, FormulaFunctionArguments.depreciationFactorArgument }, { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.lifetimeArgument, FormulaFunctionArguments.startPeriodArgument, FormulaFunctionArguments.endPeriodArgument, FormulaFunctionArguments.noSwitchArgument }, { FormulaFunctionArguments.costArgument, FormulaFunctionArguments.salvageArgument, FormulaFunctionArguments.lifetimeArgument, FormulaFunctionArguments.startPeriodArgument, FormulaFunctionArguments.endPeriodArgument, FormulaFunctionArguments.depreciationFactorArgument, FormulaFunctionArguments.noSwitchArgument }
    };

    vdbArguments = argumentLists;
    // All four definitions share the name "VDB" and the identifier "vdb"; only their argument
    // lists differ.
    FormulaFunctionDefinition[] definitions = { new VdbFunction(vdbArguments[0]), new VdbFunction(vdbArguments[1]), new VdbFunction(vdbArguments[2]), new VdbFunction(vdbArguments[3]) };
    vdbDefinitions = definitions;
  }

  public static VdbFunctionSet getInstance()
  {
    return instance;
  }

  public FormulaFunctionDefinition getFunction(int position) {
    return vdbDefinitions[position];
  }

  public int getFunctionCount() {
    return vdbDefinitions.length;
  }

  private VdbFunctionSet() {}

  private static class VdbFunction extends BaseFormulaFunction {
    public VdbFunction(FormulaFunctionArgumentDefinition[] arguments) {
      super("VDB", "vdb", arguments);
    }

    /**
     * parmsOK records whether cost, salvage, life and start period are all present. Only then is
     * the end period range-checked against them.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environ) throws FormulaFunctionCallException {
      boolean parmsOK = true;
      if (arguments[0].getFormulaValue() != null) {
        if (((NumericValue)arguments[0].getFormulaValue()).getDouble() < 0.0D) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
        }
      }
      else
      {
        parmsOK = false;
      }

      if (arguments[1].getFormulaValue() != null) {
        if (((NumericValue)arguments[1].getFormulaValue()).getDouble() < 0.0D) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
        }
      }
      else
      {
        parmsOK = false;
      }

      if (arguments[2].getFormulaValue() != null) {
        // Life must be strictly positive because evaluate divides by it.
        if (((NumberValue)arguments[2].getFormulaValue()).getDouble() <= 0.0D) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
        }
      }
      else
      {
        parmsOK = false;
      }

      if (arguments[3].getFormulaValue() != null) {
        if (((NumberValue)arguments[3].getFormulaValue()).getDouble() < 0.0D) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
        }
      }
      else
      {
        parmsOK = false;
      }

      // A six-argument call may carry either a factor or a boolean here, so the range check
      // applies only when the value is numeric.
      if ((arguments.length == 6) && (arguments[5].getFormulaValue() != null)) {
        FormulaValue fv = arguments[5].getFormulaValue();
        if ((fv.getFormulaValueType().isNumeric()) && 
          (((NumberValue)fv).getDouble() < 0.0D)) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
        }
      }

      if (parmsOK)
      {
        double life = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
        double fp = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
        double lp = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
        // Requires start ≤ end ≤ life: with life 5, start 2 and end 6 fail, as do start 3 and end
        // 2.
        if ((lp < fp) || (lp > life)) {
          throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
        }
      }

      return FormulaValueType.currency;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environ) throws FormulaFunctionCallException {
      validate(arguments, environ);

      double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
      double salvage = ((NumericValue)arguments[1].getFormulaValue()).getDouble();
      double life = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
      double fp = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
      double lp = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
      double factor = 2.0D;
      boolean noSwitch = false;

      // A five-argument call keeps the defaults; a six-argument call looks at the sixth value's
      // type to decide whether it is the flag or the factor.
      switch (arguments.length)
      {
      case 6: 
        if (arguments[5].getFormulaValueType() == FormulaValueType.bool) {
          noSwitch = ((BooleanValue)arguments[5].getFormulaValue()).getBoolean();
        } else
          factor = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
        break;
      case 7: 
        factor = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
        noSwitch = ((BooleanValue)arguments[6].getFormulaValue()).getBoolean();
      }

      // An empty span returns zero without further work.
      if (fp == lp) {
        return CurrencyValue.zero;
      }

      // y1 and y2 bracket the start period, and y3 and y4 bracket the end period; each pair is
      // equal when its period is a whole number.
      int y1 = (int)Math.floor(fp);
      int y2 = (int)Math.ceil(fp);
      int y3 = (int)Math.floor(lp);
      int y4 = (int)Math.ceil(lp);
      double ddb1 = 0.0D; double ddb2 = 0.0D;
      double ddb3 = 0.0D; double ddb4 = 0.0D;

      // rate is the fraction of book value kept each period, so cost * (1 - rate^n) is the
      // declining balance accumulated after n periods. For example, factor 2 and life 5 give 0.6.
      double rate = 1.0D - factor / life;
      // switchYear counts the periods until book value reaches salvage. Cost 1000, salvage 100 and
      // rate 0.6 give floor(4.507 + 1) = 5. A salvage of 0 makes the log ratio infinite, so the
      // closed form is used only with noSwitch.
      double switchYear = Math.floor(Math.log(salvage / cost) / Math.log(rate) + 1.0D);
      if ((switchYear < life) || (noSwitch)) {
        // Before switchYear, each bracket value is the accumulated declining balance capped at
        // cost - salvage; at or past it, the asset counts as fully depreciated.
        if (y1 < switchYear) {
          ddb1 = cost * (1.0D - Math.pow(rate, y1));
          ddb2 = cost * (1.0D - Math.pow(rate, y2));
          ddb1 = Math.min(ddb1, cost - salvage);
          ddb2 = Math.min(ddb2, cost - salvage);
        }
        else {
          ddb1 = cost - salvage;
        }
        if (y2 > switchYear) {
          ddb2 = ddb1;
        }
        if (y3 < switchYear) {
          ddb3 = cost * (1.0D - Math.pow(rate, y3));
          ddb4 = cost * (1.0D - Math.pow(rate, y4));
          ddb3 = Math.min(ddb3, cost - salvage);
          ddb4 = Math.min(ddb4, cost - salvage);
        }
        else {
          ddb3 = cost - salvage;
        }
        if (y4 > switchYear) {
          ddb4 = ddb3;
        }

        // interpolate the accumulated depreciation for fractional periods
        ddb3 = (ddb4 - ddb3) * (lp - y3) + ddb3;
        double ddb5;
        // The depreciation at the start comes from the exact power at a fractional start when
        // switching is allowed, or from linear interpolation between y1 and y2 when it is not. The
        // result is the end amount minus the start amount, floored at zero.
        if (!noSwitch) {
          ddb5 = cost * (1.0D - Math.pow(rate, fp));
        }
        else
          ddb5 = (ddb2 - ddb1) * (fp - y1) + ddb1;
        ddb5 = Math.min(ddb5, cost - salvage);
        ddb3 = Math.min(ddb3, cost - salvage);
        return CurrencyValue.fromDouble(Math.max(ddb3 - ddb5, 0.0D));
      }
      // vdb starts as the straight-line charge over the whole life. During declining periods it is
      // recomputed as the remaining book value minus salvage, spread over the remaining periods.
      double vdb = (cost - salvage) / life;
      double diminishing = 0.0D;
      double period = 0.0D;
      double cumulative = 0.0D;
      double charge;

      // period by period, moving to straight line once it exceeds the declining balance charge
      boolean changeToStraightLine = false;
      // Iterates over ceil(lp) periods; iteration i computes the charge for period i + 1.
      for (int i = 0; i < lp; i++)
      {
        if (!changeToStraightLine) {
          diminishing = factor / life * cost * Math.pow(rate, i);
          if (diminishing < vdb) {
            // Once set, the flag stays on, so every later period uses the last straight-line
            // amount.
            changeToStraightLine = true;
          }
        }

        if (!changeToStraightLine)
        {
          vdb = (cost * Math.pow(rate, i + 1) - salvage) / (life - i - 1.0D);
        }

        charge = changeToStraightLine ? vdb : diminishing;

        // allowedCharge keeps cumulative from exceeding cost - salvage.
        double maxAmount = cost - salvage - cumulative;
        double allowedCharge = Math.min(charge, maxAmount);
        cumulative += allowedCharge;
        // Only periods ending after the start contribute. With fp 1.5 and lp 3, iteration 1 adds
        // half its charge, iteration 2 adds it in full, and iteration 0 adds nothing.
        if (fp < i + 1)
        {
          // Start and end fall in the same period: with fp 1.2 and lp 1.7, iteration 1 adds charge
          // * 0.5.
          if (y1 + 1 > lp) {
            period += charge * (lp - fp);
          }
          else if (fp > i) {
            period += allowedCharge * (1.0D - fp + i);
          }
          else if (lp < i + 1) {
            // The final partial period adds the share of its charge before the end period.
            period += charge * (lp - i);
            if (period > cost - salvage) {
              period += (allowedCharge - charge) * (lp - i);
            }
          } else {
            period += allowedCharge;
          }
        }
      }
      return CurrencyValue.fromDouble(period);
    }
  }
}
