package com.dranetor.reports.formulas.functions.financial;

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
 * Supplies the Yield function with and without a trailing basis argument.
 */
class YieldFactory implements FormulaFunctionFactory
{
    private YieldFactory()
    {
    }

    public static YieldFactory getInstance()
    {
        return instance;
    }

    private static final YieldFactory instance = new YieldFactory();

    private static class YieldFunction extends FormulaFunctionBase
    {

        public YieldFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(YieldFunction.name, yieldIdentifier, argumentDefinitions);
        }

        /**
         * Checks only values already known. Maturity must be strictly after settlement, and the
         * coupon rate must not be negative. Price must be positive, frequency must be 1, 2 or 4,
         * and basis must be 0 to 4. The result type is number, not currency.
         */
        public FormulaValueType validate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            if(arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
            {
                final DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
                final DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
                if(maturityDate.getCRDate() <= settlementDate.getCRDate())
                {
                    final String[] values = {
                        "settlementDate", "maturityDate"
                    };
                    throw new FormulaFunctionArgumentException("JRC00002427", "", FormulaResources.getFactory(), "BadOrder", values, 0);
                }
            }
            if(arguments[2].getFormulaValue() != null)
            {
                final double couponRate = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
                if(couponRate < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002428", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }
            if(arguments[3].getFormulaValue() != null)
            {
                final double price = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
                if(price <= 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002429", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
            }
            if(arguments[5].getFormulaValue() != null)
            {
                final int frequency = ((NumberValue)arguments[5].getFormulaValue()).getInt();
                if(frequency != 1 && frequency != 2 && frequency != 4)
                    throw new FormulaFunctionArgumentException("JRC00002430", "", FormulaResources.getFactory(), "ArgumentOutOfRange",
                        5);
            }
            if(arguments.length == 7 && arguments[6].getFormulaValue() != null)
            {
                final int basis = ((NumberValue)arguments[6].getFormulaValue()).getInt();
                if(basis < 0 || basis > 4)
                    throw new FormulaFunctionArgumentException("JRC00002431", "", FormulaResources.getFactory(), "ArgumentOutOfRange",
                        6);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            validate(arguments, formulaEnvironment);
            final DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
            final DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            final double couponRate = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
            final double price = ((NumericValue)arguments[3].getFormulaValue()).getDouble();
            final double redemptionValue = ((NumericValue)arguments[4].getFormulaValue()).getDouble();
            final int frequency = ((NumberValue)arguments[5].getFormulaValue()).getInt();
            DayCountBasis basis = DayCountBasis.US30360;
            if(arguments.length == 7)
                basis = DayCountBasis.forCode(((NumberValue)arguments[6].getFormulaValue()).getInt());
            // coupon[0] is used as the elapsed fraction of the current coupon period, so accrued
            // interest is lastCoupon * couponRate / frequency. coupon[1] is used as the number of
            // coupons still due.
            final double[] coupon = CouponSchedule.couponPeriodFraction(settlementDate, maturityDate, frequency, basis, false);
            final double lastCoupon = coupon[0];
            final int nScheduledCouponsLeft = (int)coupon[1];
            final double yield;
            // With one coupon left, the yield has a closed form. Price 98, redemption 100, rate
            // 0.06, frequency 2 and fraction 0.5 give (1.00 + 0.03 - 0.98 - 0.015) / (0.98 +
            // 0.015) * 2 / 0.5, about 0.1407.
            if(nScheduledCouponsLeft == 1)
            {
                final double price_per_100 = price / 100D;
                final double redemption_per_100 = redemptionValue / 100D;
                final double coupon_frequency = couponRate / (double)frequency;
                yield = (((redemption_per_100 + coupon_frequency) - price_per_100) - lastCoupon * couponRate / frequency) / (price_per_100 + lastCoupon * couponRate / frequency) * (double)frequency / (1.0D - lastCoupon);
            } else
            {
                final double firstYieldGuess;
                // This counts the years between the dates on a 365-day year, whatever the basis.
                final double couponDuration = (double)(maturityDate.getCRDate() - settlementDate.getCRDate()) / 365D;
                // This is only the starting guess. 5 years, rate 0.05, price 95 and redemption 100
                // give 30 / 486.25, about 0.0617.
                firstYieldGuess = (couponDuration * couponRate * 100D - price + redemptionValue) / (couponDuration * 100D + (couponDuration * (price - redemptionValue)) / 2D + (price - redemptionValue) / 4D);
                final PriceFunctionCalculator bondCashFlows = new PriceFunctionCalculator(lastCoupon, redemptionValue, couponRate, frequency, nScheduledCouponsLeft);
                final SingleParameterFunctionRootSolver solver = new SingleParameterFunctionRootSolver(price, bondCashFlows);
                // 0.0000001 is the tolerance handed to the solver.
                yield = solver.solve(firstYieldGuess, 0.0000001D);
            }
            return NumberValue.fromDouble(yield);
        }

        private static final String name = "Yield";
        private static final String yieldIdentifier = "yield";
    }


    private static final FormulaFunctionArgumentDefinition[][] yieldArguments = { 
        {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.price, CommonArguments.redemptionValue, CommonArguments.frequency
        }, {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.price, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis
        }
    };
    private static final FormulaFunctionDefinition yieldFunctions[] = { 
        new YieldFunction(yieldArguments[0]), new YieldFunction(yieldArguments[1])
    };

    public FormulaFunctionDefinition getFunctionInstance(final int instanceIndex)
    {
        return yieldFunctions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return yieldFunctions.length;
    }

}
