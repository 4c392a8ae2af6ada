/*
 * Provides the Yield function for a bond, in a six-argument form and a form with a trailing basis.
 * validate checks date order, coupon rate, price, frequency and basis for whichever values are
 * present, and reports a number result. evaluate gets two figures from
 * BondDateHelper.getCouponInfo and uses a closed formula when the period count is 1. Otherwise it
 * wraps a YieldPriceFunction in OffsetYieldFunction and solves for the yield numerically from a
 * rough starting estimate.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

/**
 * This class is used to create the Yield function.
 */
class YieldFunctionFactory implements FormulaFunctionFactory
{
    private static YieldFunctionFactory instance = new YieldFunctionFactory();

    private YieldFunctionFactory() {}

    public static YieldFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 omits basis and row 1 adds it; validate and evaluate check args.length == 7 to tell
     * the two apart.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
        {
            { CommonArguments.settlementDate,
               CommonArguments.maturityDate,
               CommonArguments.couponRate,
               CommonArguments.price,
               CommonArguments.redemptionValue,
               CommonArguments.frequency
            },
            { CommonArguments.settlementDate,
              CommonArguments.maturityDate,
              CommonArguments.couponRate,
              CommonArguments.price,
              CommonArguments.redemptionValue,
              CommonArguments.frequency,
              CommonArguments.basis }
        };

    private static class YieldFunction extends FormulaFunctionBase
    {
        public YieldFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super("Yield", "yield", args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            if ( args[0].getFormulaValue() != null &&
                 args[1].getFormulaValue() != null )
            {
                DateValue seD = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
                DateValue maD = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                // Maturity must be strictly after settlement, so equal dates are rejected too.
                if ( maD.getCRDate() <= seD.getCRDate() )
                {
                    String[] err = { "settlementDate", "maturityDate" };
                    throw new FormulaFunctionArgumentException(
                                      FormulaResources.getResources(), "BadOrder",err, 0 );
                }
            }

            if ( args[2].getFormulaValue() != null &&
                ((NumberValue)args[2].getFormulaValue()).getDouble() < 0 )
                    throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(), "ArgumentOutOfRange", 2 );

            // Price must be strictly positive, while a coupon rate of zero passes the check above.
            if ( args[3].getFormulaValue() != null &&
                            ((NumericValue)args[3].getFormulaValue()).getDouble() <= 0 )
                throw new FormulaFunctionArgumentException(
                    FormulaResources.getResources(), "ArgumentOutOfRange", 3 );

            if ( args[5].getFormulaValue() != null )
            {
                int freq = ((NumberValue)args[5].getFormulaValue()).getInt();
                // Only frequencies 1, 2 and 4 pass.
                if ( freq != 1 && freq != 2 && freq != 4 )
                    throw new FormulaFunctionArgumentException(
                        FormulaResources.getResources(), "ArgumentOutOfRange", 5 );
            }

            if ( args.length == 7 && args[6].getFormulaValue() != null )
            {
                int basis = ((NumberValue)args[6].getFormulaValue()).getInt();
                // Basis codes 0 through 4 are all accepted here.
                if ( basis < 0 || basis > 4 )
                    throw new FormulaFunctionArgumentException(
                                  FormulaResources.getResources(), "ArgumentOutOfRange", 6);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            validate( args, env );
            DateValue settlement = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            double couponRate = ((NumberValue)args[2].getFormulaValue()).getDouble();
            double price = ((NumericValue)args[3].getFormulaValue()).getDouble();
            double redemption = ((NumericValue)args[4].getFormulaValue()).getDouble();

            double yieldValue;

            int frequency = ((NumberValue)args[5].getFormulaValue()).getInt();

            // Without a seventh argument the US 30/360 basis is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if ( args.length == 7 )
            {
                basis = DayCountBasis.fromValue(
                     ((NumberValue)args[6].getFormulaValue()).getInt() );
            }

            // Element 0 is used as ddd, and element 1, truncated to int, is the period count that
            // chooses the branch below.
            double[] periodFractions = BondDateHelper.getCouponInfo(
                                                settlement, maturity, frequency, basis, false);
            double ddd = periodFractions[0];
            int totalPeriods = (int)periodFractions[1];
            if ( totalPeriods == 1 )
            {
                // A single remaining coupon period has a closed-form yield.
                double frequencyDouble =  frequency;
                // Price and redemption are taken per 100 of face value. Example: redemption 100,
                // coupon 0.06, frequency 2, price 99 and ddd 0.5 give (1 + 0.03 - 0.99 - 0.015) /
                // (0.99 + 0.015) * 2 / 0.5 ≈ 0.0995.
                yieldValue = ( (redemption / 100) + (couponRate/frequencyDouble)
                                                -(price/100) - (ddd*couponRate/frequencyDouble) ) /
                        ( (price/100) + ddd*couponRate/frequencyDouble )
                        * frequencyDouble / (1 - ddd);
            }
            else
            {
                // Here we need to solve this function numerically:
                // find the yield at which the bond's price equals the given price.
                double datenum = maturity.getCRDate() - settlement.getCRDate();
                // The getCRDate difference is divided by 365 to give nYears, which is used only in
                // the starting estimate. Example: coupon 0.06, nYears 5, price 95 and redemption
                // 100 give 35 / 486.25 ≈ 0.072.
                double yearDays = 365;
                double nYears = datenum / yearDays;

                // Initial estimate for the yield.
                double yieldstart =
                 (couponRate*nYears*100-price+redemption) /
                  ((nYears*100)+nYears*(price-redemption)/2+(price-redemption)/4);

                // The fifth constructor slot, named basis in YieldPriceFunction, receives
                // totalPeriods here.
                YieldPriceFunction critFun = new YieldPriceFunction(
                    ddd, redemption, couponRate, frequency, totalPeriods );
                // OffsetYieldFunction pairs the target price with the price function, and
                // solveRate is seeded with yieldstart.
                OffsetYieldFunction yieldRoot = new OffsetYieldFunction( price, critFun );
                yieldValue = yieldRoot.solveRate(yieldstart, .0000001 );
            }

            return NumberValue.fromDouble(yieldValue);
        }
    }

    /**
     * Index 0 is the form without basis and index 1 the form with it.
     */
    private static FormulaFunctionDefinition[] functions = {
        new YieldFunction(argumentDefinitions[0]),
        new YieldFunction(argumentDefinitions[1])
    };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
}
