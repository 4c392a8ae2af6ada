/*
 * Provides the OddLPrice and OddLYield formula functions, each in a seven-argument form and an
 * eight-argument form that adds a day-count basis; all four are backed by one
 * OddPriceYieldFunction class. The factory exposes them by index through its shared instance. Both
 * functions share one validate routine that checks date order and argument ranges. Evaluate reruns
 * that check and then measures the coupon periods around settlement and maturity through
 * DataContext.couponPeriods. The same intermediate quantities then feed either the price formula
 * or the yield formula, chosen by the function's identifier.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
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

class OddPriceYieldFactory implements FormulaFunctionFactory
{

    private OddPriceYieldFactory()
    {
    }

    public static OddPriceYieldFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int n1)
    {
        // Indices 0 and 1 give OddLPrice without and with basis, and 2 and 3 give OddLYield
        // likewise; any other index throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[n1];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static OddPriceYieldFactory instance = new OddPriceYieldFactory();
    /**
     * Declared before functionDefinitions because static fields initialize in textual order. Both
     * function names reuse these same two argument lists.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
    { 
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.lastInterestDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency },
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.lastInterestDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis }
    };

    /**
     * These names are shared by the definitions below and by evaluate, which checks each
     * function's identifier against the price name to pick its formula.
     */
    private static final String oddLPriceName = "oddlprice";
    private static final String oddLYieldName = "oddlyield";

    private static FormulaFunctionDefinition[] functionDefinitions = 
    {
        new OddPriceYieldFunction("OddLPrice", oddLPriceName, argumentDefinitions[0]),
        new OddPriceYieldFunction("OddLPrice", oddLPriceName, argumentDefinitions[1]),
        new OddPriceYieldFunction("OddLYield", oddLYieldName, argumentDefinitions[0]),
        new OddPriceYieldFunction("OddLYield", oddLYieldName, argumentDefinitions[1])
    };

    private static class OddPriceYieldFunction extends FormulaFunctionBase
    {
        public OddPriceYieldFunction(String name, String uniqueIdentifier, FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(name, uniqueIdentifier, argumentDefinitions);
        }
        public FormulaValueType validate (FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Date order is checked only when all three dates are present. lastDate must fall
            // strictly before settlement, and settlement strictly before maturity.
            if(argumentValues[0].getFormulaValue() != null && argumentValues[1].getFormulaValue() != null && argumentValues[2].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue) argumentValues[0].getFormulaValue()).getDateValue();
                DateValue maturityDate   = ((DateTimeValue) argumentValues[1].getFormulaValue()).getDateValue();
                DateValue lastDate       = ((DateTimeValue) argumentValues[2].getFormulaValue()).getDateValue();

                if(!(lastDate.getCRDate() < settlementDate.getCRDate()))
                {
                    String[] args = new String[] { "settlementDate", "lastCouponDate" };
                    // The trailing number matches the position of the argument reported: 0 for
                    // settlement here and 1 for maturity below.
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", args, 0);
                }
                if(!(settlementDate.getCRDate() < maturityDate.getCRDate()))
                {
                    String[] args = new String[] { "maturityDate", "settlementDate" };
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", args, 1);
                }
            }
            // Rate and yield are compared through getDouble, so a negative fraction is rejected.
            if(argumentValues[3].getFormulaValue() != null && ((NumberValue) argumentValues[3].getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }
            if(argumentValues[4].getFormulaValue() != null && ((NumberValue) argumentValues[4].getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }
            // Rate and yield may be zero, but redemption must be strictly positive.
            if(argumentValues[5].getFormulaValue() != null && ((NumericValue) argumentValues[5].getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 5);
            }
            if(argumentValues[6].getFormulaValue() != null)
            {
                int frequency = ((NumberValue) argumentValues[6].getFormulaValue()).getInt();
                // Only 1, 2 or 4 is accepted, so values such as 3 or 12 fail as out of range.
                if(!(frequency == 1 || frequency == 2 || frequency == 4))
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 6);
                }
            }
            // The basis argument exists only in the eight-argument form and must lie between 0 and
            // 4.
            if(argumentValues.length == 8 && argumentValues[7].getFormulaValue() != null)
            {
                int basis = ((NumberValue) argumentValues[7].getFormulaValue()).getInt();
                if(!(basis >= 0 && basis <= 4))
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 7);
                }
            }
            return FormulaValueType.currency;
        }
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(argumentValues, environment);
            DateValue settlementDate  = ((DateTimeValue) argumentValues[0].getFormulaValue()).getDateValue();
            DateValue maturityDate    = ((DateTimeValue) argumentValues[1].getFormulaValue()).getDateValue();
            DateValue lastDate        = ((DateTimeValue) argumentValues[2].getFormulaValue()).getDateValue();
            double couponRate               = ((NumberValue)   argumentValues[3].getFormulaValue()).getDouble();
            double yield                    = ((NumberValue)   argumentValues[4].getFormulaValue()).getDouble();
            double redemptionValue          = ((NumericValue)  argumentValues[5].getFormulaValue()).getDouble();
            int frequency                   = ((NumberValue)   argumentValues[6].getFormulaValue()).getInt();
            // The seven-argument form falls back to this basis.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if(argumentValues.length == 8)
            {
                basis = DayCountBasis.fromValue(((NumberValue)   argumentValues[7].getFormulaValue()).getInt());
            }

            // This is the per-period coupon rate: 0.06 with frequency 2 gives 0.03.
            double rate = couponRate / (double) frequency;
            // only basis codes 0 and 4 are used as given for the coupon periods
            DayCountBasis couponsBasis;
            switch(basis.getValue())
            {
                case 0:
                case 4:
                    couponsBasis = basis;
                    break;
                default:
                    // Every basis code other than 0 and 4 maps to this value, which also sends the
                    // maturity measurement into the else branch below.
                    couponsBasis = DayCountBasis.couponFallback;
                    break;
            }
            // Each call returns a period fraction in element 0 and a whole-period count in element
            // 1. This first call relates settlement to lastDate.
            double[] timeInfo = DataContext.couponPeriods(settlementDate, lastDate, frequency, couponsBasis, false);
            double firstCouponTime = timeInfo[0];
            int firstCouponDays = (int) timeInfo[1];
            double firstCouponSpace = 1.0 - firstCouponTime;
            int lastCouponDays;
            double lastCouponSpace;
            // For bases 0 and 4, the maturity call passes true and its fraction is taken as a
            // complement. For the fallback basis it passes false and the fraction is used
            // directly.
            if(couponsBasis != DayCountBasis.couponFallback)
            {
                timeInfo = DataContext.couponPeriods(maturityDate, lastDate, frequency, couponsBasis, true);
                double lastCouponSpaceComplement = timeInfo[0];
                lastCouponDays = (int) timeInfo[1];
                lastCouponSpace = 1.0 - lastCouponSpaceComplement;
            }
            else
            {
                timeInfo = DataContext.couponPeriods(maturityDate, lastDate, frequency, couponsBasis, false);
                lastCouponSpace = timeInfo[0];
                lastCouponDays = (int) timeInfo[1];
            }
            
            // A worked trace with rate 0.03: if the settlement call gives fraction 0.25 and count
            // 0, firstCouponSpace is 0.75. If the maturity call under basis 0 gives 0.5 and 0,
            // lastCouponSpace is 0.5. Then nEffectiveCoupons = 1.25 + (0 - 0 - 1) = 0.25,
            // accruedInterest = 0.25*100*0.03 = 0.75, and lastCouponAdjustment = 0.5*100*0.03 =
            // 1.5.
            double nEffectiveCoupons = (lastCouponSpace + firstCouponSpace) + (firstCouponDays - lastCouponDays - 1);
            double accruedInterest = (1.0 - firstCouponSpace - firstCouponDays) * 100.0 * rate;
            double lastCouponAdjustment = (lastCouponSpace - lastCouponDays) * 100.0 * rate;
            double result;
            // The price name selects the price formula; any other identifier, here oddlyield,
            // takes the yield branch.
            if(getIdentifier() == OddPriceYieldFactory.oddLPriceName)
            {
                // Continuing the trace with redemption 100, yield 0.04 and frequency 2: 101.5 / (1
                // + 0.25*0.04/2) - 0.75 = 101.5/1.005 - 0.75, which is about 100.245.
                result = (redemptionValue + lastCouponAdjustment) / (1.0 + nEffectiveCoupons * yield / (double) frequency) - accruedInterest;
            }
            else
            {
                // This branch reuses the same three intermediates as the price branch. The
                // adjusted redemption divided by argument 4 plus accruedInterest, minus 1, is
                // divided by nEffectiveCoupons and then multiplied by frequency.
                result = ((redemptionValue + lastCouponAdjustment) / (yield + accruedInterest) - 1.0) / nEffectiveCoupons * (double) frequency;
            }
            // Both branches wrap their result as a currency value, matching the type that validate
            // reports.
            return CurrencyValue.fromDouble(result);
        }
    }
}
