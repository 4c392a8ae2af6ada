package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

/**
 * Supplies AmorDEGRC and AmorLINC, each with and without a trailing basis argument, in that order.
 */
class AmortizationFactory implements FormulaFunctionFactory
{
    // private ctor - use getInstance
    private AmortizationFactory()
    { /* nothing */
    }


    public static AmortizationFactory getInstance()
    {
        return instance;
    }


    private static final AmortizationFactory instance = new AmortizationFactory();


    private static class AmortizationFunction extends FormulaFunctionBase
    {
        public AmortizationFunction(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(name, identifier, argumentDefinitions);
        }


        /**
         * Checks only values already known. Cost must not be negative, and the purchase date must
         * not be after the period end. Salvage must not be above cost, and the period must not be
         * negative. The rate must be positive, and below 0.5 for AmorDEGRC. Basis must be 0, 1, 3
         * or 4.
         */
        public FormulaValueType validate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            if(arguments[0].getFormulaValue() != null)
            {
                final double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
                if(cost < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002328", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 0);
            }
            if(arguments[1].getFormulaValue() != null && arguments[2].getFormulaValue() != null)
            {
                final DateValue purchaseDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
                final DateValue periodEndDate = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
                // Equal dates pass, and only a purchase after the period end is rejected.
                if(purchaseDate.getCRDate() > periodEndDate.getCRDate())
                {
                    final String[] values = {
                        "periodDate", "purchaseDate"
                    };
                    throw new FormulaFunctionArgumentException("JRC00002329", "", FormulaResources.getFactory(), "BadOrder", values, 2);
                }
            }
            if(arguments[3].getFormulaValue() != null && arguments[0].getFormulaValue() != null)
            {
                final double salvage = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
                final double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
                final String[] values = {
                    "Cost", "Salvage"
                };
                if(salvage > cost)
                    throw new FormulaFunctionArgumentException("JRC00002330", "", FormulaResources.getFactory(), "BadOrder", values, 0);
            }
            if(arguments[4].getFormulaValue() != null)
            {
                final double period = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
                if(period < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002331", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
            }
            if(arguments[5].getFormulaValue() != null)
            {
                final double rate = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
                // Staying under 0.5 keeps the AmorDEGRC life 1/rate above 2, so floor(life) - 2 in
                // evaluate is not negative.
                if(rate <= 0.0D || this.getIdentifier() == degrcIdentifier && rate >= 0.5D)
                    throw new FormulaFunctionArgumentException("JRC00002332", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 5);
            }
            if(arguments.length == 7 && arguments[6].getFormulaValue() != null)
            {
                final int basis = ((NumberValue)arguments[6].getFormulaValue()).getInt();
                // Basis 2 is not accepted for either amortization function.
                if(basis < 0 || basis > 4 || basis == 2)
                    throw new FormulaFunctionArgumentException("JRC00002333", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 6);
            }
            return FormulaValueType.currency;
        }


        public FormulaValue evaluate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            validate(arguments, formulaEnvironment);
            final double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
            final DateValue purchaseDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            final DateValue periodEndDate = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
            final double salvage = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
            final double period = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
            final double rate = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
            DayCountBasis basis = DayCountBasis.US30360;
            if(arguments.length == 7)
                basis = DayCountBasis.forCode(((NumberValue)arguments[6].getFormulaValue()).getInt());
            // The entries are used below as the days in the first period and the days per year.
            final double[] coupon = CouponSchedule.dayCountAndBasis(purchaseDate, periodEndDate, basis);
            final int nTotalCoupons = (int)coupon[0];
            double baseDays = coupon[1];
            // Actual/actual uses the length of the purchase year instead.
            if(basis == DayCountBasis.ACTUAL_ACTUAL)
                baseDays = (double)DateTimeUtil.NDaysInYear(purchaseDate.getYear());
            // The first period is prorated by days. Later periods take cost * rate until what is
            // left above salvage runs out. Cost 1000, rate 0.1 and 180 of 360 days give 50 for the
            // first period. With salvage 100, period 9 gives 50 and period 10 gives 0.
            if(this.getIdentifier() == linearIdentifier)
            {
                final double depr = (cost * rate * (double)nTotalCoupons) / baseDays;
                if(period == 0.0D)
                    return CurrencyValue.fromDouble(Math.min(depr, cost - salvage));
                return CurrencyValue.fromDouble(Math.max(Math.min(cost * rate, cost - salvage - depr - cost * rate * (period - 1.0D)), 0.0D));
            }
            final double optimalResultsFactor = 1.5D;
            final double bigFactor = 2D;
            final double extraBigFactor = 2.5D;
            double totalDepreciated = 0.0D;
            final double nAssetLifetime = 1.0D / rate;
            final double originalRate = rate;
            double percentDepreciationPerYear;
            // The coefficient depends on the life 1/rate: 1.5 for lives up to 4, 2 for lives above
            // 4 and below 6, and 2.5 from 6 on. A rate of 0.2 (life 5) gives 0.4.
            if(nAssetLifetime <= 4D)
                percentDepreciationPerYear = 1.5D * rate;
            else
            if(nAssetLifetime < 6D)
                percentDepreciationPerYear = 2D * rate;
            else
                percentDepreciationPerYear = 2.5D * rate;
            // The first period is prorated by days, capped at cost minus salvage, and rounded to a
            // whole number. Cost 1000, 0.4 and 180 of 360 days give 200.
            totalDepreciated = (cost * (double)nTotalCoupons / baseDays) * percentDepreciationPerYear;
            totalDepreciated = Math.min(cost - salvage, totalDepreciated);
            totalDepreciated = NumberUtil.roundFractional(totalDepreciated, 2);
            // Nothing is depreciated from period ceil(1/rate) on, so a life of 6.67 stops at
            // period 7.
            if(period >= Math.ceil(nAssetLifetime))
                return CurrencyValue.zero;
            if(period == 0.0D)
                return CurrencyValue.fromDouble(totalDepreciated);
            // This is the depreciation accumulated before this period: the first amount, then a
            // fall in book value by the percentage each period, with the exponent capped at
            // floor(life) - 2. Period 2 above gives 1000 - 800 * 0.6 = 520, so the period amount
            // is 480 * 0.4 = 192.
            double depr = cost - (cost - totalDepreciated) * Math.pow(1.0D - percentDepreciationPerYear, Math.min(period - 1.0D, Math.floor(nAssetLifetime) - 2D));
            double multiplyFactor = percentDepreciationPerYear;
            // The second-to-last period takes half the remaining book value, and the last period
            // takes the other half.
            if(period >= Math.floor(nAssetLifetime) - 1.0D)
                if(period >= Math.floor(nAssetLifetime))
                {
                    depr = depr + (cost - depr) * 0.5D;
                    multiplyFactor = 1.0D;
                } else
                {
                    multiplyFactor = 0.5D;
                }
            // Returns the smaller of that amount and what remains above salvage, each rounded to a
            // whole number, and never a negative value.
            return CurrencyValue.fromDouble(Math.max(0.0D, Math.min(NumberUtil.roundFractional((cost - depr) * multiplyFactor, 2),
                    NumberUtil.roundFractional(cost - salvage - depr, 2))));
        }
    }


    private static final FormulaFunctionArgumentDefinition[][] amortizationArguments = { 
        new FormulaFunctionArgumentDefinition[] { 
            CommonArguments.cost, CommonArguments.purchaseDate, CommonArguments.firstPeriodEndDate, CommonArguments.salvage, CommonArguments.period, CommonArguments.rate
        }, new FormulaFunctionArgumentDefinition[] { 
            CommonArguments.cost, CommonArguments.purchaseDate, CommonArguments.firstPeriodEndDate, CommonArguments.salvage, CommonArguments.period, CommonArguments.rate, CommonArguments.basis
        }
    };

    private static final String degrcIdentifier = "amordegrc";
    private static final String linearIdentifier = "amorlinc";
    private static final FormulaFunctionDefinition[] amortizationFunctions = { 
        new AmortizationFunction("AmorDEGRC", degrcIdentifier, amortizationArguments[0]), new AmortizationFunction("AmorDEGRC", degrcIdentifier, amortizationArguments[1]),
        new AmortizationFunction("AmorLINC", linearIdentifier, amortizationArguments[0]), new AmortizationFunction("AmorLINC", linearIdentifier, amortizationArguments[1])
    };

    public FormulaFunctionDefinition getFunctionInstance(final int instanceIndex)
    {
        return amortizationFunctions[instanceIndex];
    }


    public int getNFunctionInstances()
    {
        return amortizationFunctions.length;
    }

}
