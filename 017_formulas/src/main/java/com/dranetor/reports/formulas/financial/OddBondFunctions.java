/*
 * Prices a bond whose first coupon period is odd, and solves for a rate with the same price model.
 * The static block registers four definitions: OddFPrice and OddFYield, each with eight arguments
 * and again with a ninth day-count basis. validate checks date order and value ranges for whatever
 * arguments are present. evaluate turns the dates into whole and fractional coupon periods through
 * DayCountUtils.calculateCouponPeriod and builds a BondPriceCalculator from them. For price it
 * evaluates the calculator at argument 5; for yield it hands argument 5 and the calculator to
 * IterativeRateSolver with a starting guess.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.diagnostics.Assertions;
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

/**
 * This class implements the ODDFPRICE and ODDFYIELD finance functions.
 */
class OddBondFunctions implements FormulaFunctionProvider
{
    /**
     * Created once in the static block and returned by getInstance.
     */
    private static OddBondFunctions g_instance;
    private static final FormulaFunctionArgumentDefinition[][] g_argumentTable;
    private static FormulaFunctionDefinition[] g_functionDefinitions;
    private static final String g_oddfPriceName = "oddfprice";
    private static final String g_oddfYieldName = "oddfyield";

    private OddBondFunctions()
    {
    }

    static
    {
        g_instance = new OddBondFunctions();
        // Row 0 is settlement, maturity, issue, first coupon, rate, argument 5, redemption and
        // frequency; row 1 appends the basis at index 8.
        g_argumentTable = new FormulaFunctionArgumentDefinition[][]
        {
            {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.issueDateArgument, FormulaFunctionArguments.firstCouponDateArgument, FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.yieldArgument,
                FormulaFunctionArguments.redemptionValueArgument,
                FormulaFunctionArguments.frequencyArgument
            }, {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.issueDateArgument, FormulaFunctionArguments.firstCouponDateArgument, FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.yieldArgument,
                FormulaFunctionArguments.redemptionValueArgument,
                FormulaFunctionArguments.frequencyArgument, FormulaFunctionArguments.basisArgument
            }
        };
        // Index order is price/8, price/9, yield/8, yield/9; both price entries share one
        // identifier, as do both yield entries.
        g_functionDefinitions = new FormulaFunctionDefinition[]
            {
                new OddBondFunctions.OddBondFunction("OddFPrice", "oddfprice", 
                    OddBondFunctions.g_argumentTable[0]),
                new OddBondFunctions.OddBondFunction("OddFPrice", "oddfprice", 
                    OddBondFunctions.g_argumentTable[1]),
                new OddBondFunctions.OddBondFunction("OddFYield", "oddfyield", 
                    OddBondFunctions.g_argumentTable[0]),
                new OddBondFunctions.OddBondFunction("OddFYield", "oddfyield", 
                    OddBondFunctions.g_argumentTable[1])
            };
    }

    public static OddBondFunctions getInstance()
    {
        return g_instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return g_functionDefinitions[index];
    }

    public int getFunctionCount()
    {
        return g_functionDefinitions.length;
    }

    private static class OddBondFunction extends BaseFormulaFunction
    {
        public OddBondFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        /**
         * The date order is checked only when all four dates are present. It must run strictly
         * issue < settlement < first coupon < maturity.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null && arguments[2].getFormulaValue() != null && arguments[3].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
                DateValue issueDate = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
                DateValue firstCouponDate = ((DateTimeValue)arguments[3].getFormulaValue()).getDateValue();
                if (issueDate.getCRDate() >= settlementDate.getCRDate())
                {
                    String[] names = new String[] {"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", names, 0);
                }

                if (settlementDate.getCRDate() >= firstCouponDate.getCRDate())
                {
                    String[] names = new String[] {"firstCouponDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", names, 3);
                }

                if (firstCouponDate.getCRDate() >= maturityDate.getCRDate())
                {
                    String[] names = new String[] {"maturityDate", "firstCouponDate"};
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", names, 1);
                }
            }

            if (arguments[4].getFormulaValue() != null)
            {
                // Rate and argument 5 may be zero but not negative; redemption below must be
                // strictly positive.
                if (((NumberValue)arguments[4].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
                }
            }

            if (arguments[5].getFormulaValue() != null)
            {
                if (((NumberValue)arguments[5].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
                }
            }

            if (arguments[6].getFormulaValue() != null)
            {
                if (((NumericValue)arguments[6].getFormulaValue()).getDouble() <= 0.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 6);
                }
            }

            if (arguments[7].getFormulaValue() != null)
            {
                int frequency = ((NumberValue)arguments[7].getFormulaValue()).getInt();
                // Only annual, semiannual and quarterly coupon frequencies, 1, 2 and 4, are
                // accepted.
                if (frequency != 1 && frequency != 2 && frequency != 4)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 7);
                }
            }

            // The basis is checked only in the nine-argument form and must be 0 to 4.
            if (arguments.length == 9 && arguments[8].getFormulaValue() != null)
            {
                int basis = ((NumberValue)arguments[8].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 8);
                }
            }

            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Validation runs first; the reads that follow assume every argument has a value.
            this.validate(arguments, environment);
            DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            DateValue issueDate = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
            DateValue firstCouponDate = ((DateTimeValue)arguments[3].getFormulaValue()).getDateValue();
            double rate = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
            double yield = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
            double redemption = ((NumericValue)arguments[6].getFormulaValue()).getDouble();
            int frequency = ((NumberValue)arguments[7].getFormulaValue()).getInt();
            DayCountBasis basis = DayCountBasis.DEFAULT;
            if (arguments.length == 9)
            {
                // Without a ninth argument the day count uses DayCountBasis.DEFAULT.
                basis = DayCountBasis.fromValue(((NumberValue)arguments[8].getFormulaValue()).getInt());
            }

            // Per-period coupon rate; for example, rate 0.05 with frequency 2 gives 0.025.
            double couponAmount = rate / (double)frequency;
            double[] maturityPeriod = DayCountUtils.calculateCouponPeriod(firstCouponDate, maturityDate, frequency, basis, false);
            double maturityFraction = maturityPeriod[0];
            // Element 0 of the array is a period fraction and element 1 a period count.
            int maturityPeriods = (int)maturityPeriod[1];
            // the period from the first coupon to maturity must be made of whole coupon periods
            if (maturityFraction != 1.0D && maturityFraction != 0.0D)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
            else
            {
                // Adds one to the whole-period count before it is passed to the calculator as
                // wholeCoupons.
                ++maturityPeriods;
                double[] issuePeriod = DayCountUtils.calculateCouponPeriod(issueDate, firstCouponDate, frequency, basis, true);
                double issueFraction = issuePeriod[0];
                int issuePeriods = (int)issuePeriod[1];
                double[] settlementPeriod = DayCountUtils.calculateCouponPeriod(settlementDate, firstCouponDate, frequency, basis, true);
                double settlementFraction = settlementPeriod[0];
                int settlementPeriods = (int)settlementPeriod[1];
                // Issue lies before settlement, so it must be at least as many periods before the
                // first coupon, and further by fraction when the counts are equal.
                Assertions.check(issuePeriods >= settlementPeriods);
                Assertions.check(issuePeriods != settlementPeriods || issueFraction > settlementFraction);
                --settlementPeriods;
                // For example, settlement 2 periods and fraction 0.5 (1 after the decrement) with
                // issue 2 periods and fraction 0.8 give fractionalCoupon 0.5, accruedDaysTerm 1.8
                // and accruedDaysIssue 0.8 - 1 - 0.5 + 2 - 1 = 0.3.
                OddBondFunctions.BondPriceCalculator calculator = new OddBondFunctions.BondPriceCalculator(redemption, frequency, maturityPeriods, couponAmount, (double)(settlementPeriods - 1) + settlementFraction, (double)(issuePeriods - 1) + issueFraction, issueFraction - 1.0D - settlementFraction + issuePeriods - settlementPeriods);
                double result;
                if (this.getIdentifier() == "oddfprice")
                {
                    // The price form evaluates the calculator directly at argument 5.
                    result = calculator.value(yield);
                }
                else
                {
                    Assertions.check(this.getIdentifier() == "oddfyield");
                    // The solver receives argument 5 and the calculator, and solve is called with
                    // a starting guess and a tolerance of 1e-7.
                    IterativeRateSolver solver = new IterativeRateSolver(yield, calculator);
                    // Years between settlement and maturity, counting 365.25 days per year.
                    double years = (double)(maturityDate.getCRDate() - settlementDate.getCRDate()) / 365.25D;
                    // Starting estimate built from the coupon rate and the gap between argument 5
                    // and redemption. With rate 0.05, 2 years, 98 and 100, it gives (10 + 2)/(200
                    // - 2 - 0.5), about 0.0608.
                    double guess = (rate * years * 100.0D - (yield - redemption)) / (years * 100.0D + years * (yield - redemption) / 2.0D + (yield - redemption) / 4.0D);
                    result = solver.solve(guess, 1.0E-007D);
                }

                // Both forms return a currency value, matching the type that validate reports.
                return CurrencyValue.fromDouble(result);
            }
        }
    }

    /**
     * Price of a bond with an odd first period as a function of its yield.
     */
    private static class BondPriceCalculator implements RealFunction
    {
        /**
         * Every field is set once in the constructor, so value has no side effects and can be
         * called repeatedly with different yields.
         */
        private double m_redemptionValue;
        private double m_couponAmount;
        private double m_fractionalCoupon;
        private double m_accruedDaysTerm;
        private double m_accruedDaysIssue;
        private int m_couponFrequency;
        /**
         * N in the series below; the number of regular coupons after the odd first one.
         */
        private int m_wholeCoupons;

        /**
         * Parameter order must match the call in evaluate: redemption, frequency, whole coupons,
         * coupon amount, then the three period offsets.
         */
        BondPriceCalculator(double redemptionValue, int couponFrequency, int wholeCoupons, double couponAmount, double fractionalCoupon, double accruedDaysTerm, double accruedDaysIssue)
        {
            this.m_redemptionValue = redemptionValue;
            this.m_couponFrequency = couponFrequency;
            this.m_wholeCoupons = wholeCoupons;
            this.m_couponAmount = couponAmount;
            this.m_fractionalCoupon = fractionalCoupon;
            this.m_accruedDaysTerm = accruedDaysTerm;
            this.m_accruedDaysIssue = accruedDaysIssue;
        }

        public double value(double yield)
        {
            // Per-period discount base; yield 0.06 with frequency 2 gives 1.03.
            double base = 1.0D + yield / (double)this.m_couponFrequency;
            // The result has four terms. First, the redemption value discounted over wholeCoupons
            // + fractionalCoupon periods. Second, the odd first coupon scaled by accruedDaysTerm.
            // Third, the regular coupons. Fourth, minus interest accrued from issue to settlement.
            // With v = 1/base and N = m_wholeCoupons, the bracket is the geometric sum v^0 + ... +
            // v^N less its first two terms, which leaves v^2 + ... + v^N. At base 1 the sum is N + 1.
            double series = base == 1.0D ? (double)this.m_wholeCoupons + 1.0D : (1.0D - Math.pow(1.0D / base, (double)this.m_wholeCoupons + 1.0D)) / (1.0D - 1.0D / base);
            // The coupon amount is a per-period rate, so multiplying it by 100 gives the coupon on
            // 100 face: 0.025 becomes 2.5 per period.
            return this.m_redemptionValue / Math.pow(base, (double)this.m_wholeCoupons + this.m_fractionalCoupon) + 100.0D * this.m_couponAmount * this.m_accruedDaysTerm / Math.pow(base, this.m_fractionalCoupon + 1.0D) + 100.0D * this.m_couponAmount * Math.pow(base, -this.m_fractionalCoupon) * (series - 1.0D - 1.0D / base) - 100.0D * this.m_couponAmount * this.m_accruedDaysIssue;
        }
    }
}
