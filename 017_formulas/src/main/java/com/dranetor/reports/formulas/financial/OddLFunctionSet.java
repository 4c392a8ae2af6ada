/*
 * Defines OddLPrice and OddLYield, two formula functions that share one implementation class. Each
 * has a seven-argument form and an eight-argument form that adds a day-count basis. validate
 * checks date order, a non-negative rate and yield, a positive redemption value, a frequency of 1,
 * 2 or 4, and a basis from 0 to 4. evaluate maps the basis and asks
 * DayCountUtils.calculateCouponPeriod for a fraction and a whole count at settlement and at
 * maturity, each against the last interest date. It combines them on a notional of 100 and picks
 * the price or yield formula from the function's identifier; both return currency.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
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
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class OddLFunctionSet implements FormulaFunctionProvider
{
    private static OddLFunctionSet instance                          = new OddLFunctionSet();
    /**
     * The two signatures differ only by the trailing basis: they share indices 0 to 6, and index 7
     * exists only in the second.
     */
    private static final FormulaFunctionArgumentDefinition[][] oddArguments = {
                                                                                                                              {
                                                                                                                                                                              FormulaFunctionArguments.settlementDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.maturityDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.lastInterestDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.rateArgument,
                                                                                                                                                                              FormulaFunctionArguments.yieldArgument,
                                                                                                                                                                              FormulaFunctionArguments.redemptionValueArgument,
                                                                                                                                                                              FormulaFunctionArguments.frequencyArgument },
                                                                                                                              {
                                                                                                                                                                              FormulaFunctionArguments.settlementDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.maturityDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.lastInterestDateArgument,
                                                                                                                                                                              FormulaFunctionArguments.rateArgument,
                                                                                                                                                                              FormulaFunctionArguments.yieldArgument,
                                                                                                                                                                              FormulaFunctionArguments.redemptionValueArgument,
                                                                                                                                                                              FormulaFunctionArguments.frequencyArgument,
                                                                                                                                                                              FormulaFunctionArguments.basisArgument }
                                                                                                                            };

    /**
     * This constant is passed as the canonical use name, and evaluate compares getIdentifier()
     * against it by reference to choose the price formula.
     */
    private static final String oddLPriceName                        = "oddlprice";
    private static final String oddLYieldName                        = "oddlyield";
    /**
     * Four definitions, each name paired with the seven- and eight-argument signatures; the
     * provider's index order is price, price, yield, yield.
     */
    private static FormulaFunctionDefinition[] functions             = {
                                                                                                                                    new OddLFunction( "OddLPrice", oddLPriceName, oddArguments[0] ),
                                                                                                                                    new OddLFunction( "OddLPrice", oddLPriceName, oddArguments[1] ),
                                                                                                                                    new OddLFunction( "OddLYield", oddLYieldName, oddArguments[0] ),
                                                                                                                                    new OddLFunction( "OddLYield", oddLYieldName, oddArguments[1] ) };



    private OddLFunctionSet()
    {

    }



    public static OddLFunctionSet getInstance()
    {
        return instance;
    }



    public FormulaFunctionDefinition getFunction( int index )
    {
        return functions[index];
    }



    public int getFunctionCount()
    {
        return functions.length;
    }

    private static class OddLFunction extends BaseFormulaFunction
    {

        public OddLFunction( String name, String canonicalUseName, FormulaFunctionArgumentDefinition[] arguments )
        {
            super( name, canonicalUseName, arguments );

        }



        public FormulaValueType validate( FormulaValueReference[] helperArgs, FormulaEnvironment helperEnvObj ) throws FormulaFunctionCallException
        {

            // Dates are checked only when all three are known. Both comparisons are strict, so the
            // last coupon date must fall before settlement and settlement before maturity; equal
            // dates are rejected.
            if (helperArgs[0].getFormulaValue() != null && helperArgs[1].getFormulaValue() != null && helperArgs[2].getFormulaValue() != null)
            {

                DateValue settlementDate = ((DateTimeValue) helperArgs[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) helperArgs[1].getFormulaValue()).getDateValue();
                DateValue lastCouponDate = ((DateTimeValue) helperArgs[2].getFormulaValue()).getDateValue();
                if (lastCouponDate.getCRDate() >= settlementDate.getCRDate())
                {
                    String[] runtimeError = {
                                                                    "settlementDate", "lastCouponDate"
                    };
                    // The trailing number is the argument index the error is reported against: 0
                    // for this coupon-before-settlement rule, and 1 below for
                    // settlement-before-maturity.
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", runtimeError, 0 );
                }

                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                {
                    String[] runtimeError = {
                                                                    "maturityDate", "settlementDate"
                    };
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "BadOrder", runtimeError, 1 );
                }

            }

            // Rate and yield may be zero but not negative, whereas the redemption value below must
            // be strictly positive.
            if (helperArgs[3].getFormulaValue() != null && ((NumberValue) helperArgs[3].getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 3 );
            }

            if (helperArgs[4].getFormulaValue() != null && ((NumberValue) helperArgs[4].getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 4 );
            }

            if (helperArgs[5].getFormulaValue() != null && ((NumericValue) helperArgs[5].getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 5 );
            }

            if (helperArgs[6].getFormulaValue() != null)
            {
                int frequency = ((NumberValue) helperArgs[6].getFormulaValue()).getInt();

                // Only 1, 2 and 4 pass, and evaluate divides by frequency, so this also keeps zero
                // out of that divisor.
                if ((frequency != 1) && (frequency != 2) && (frequency != 4))
                {
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 6 );
                }

            }

            // Testing the length first keeps the seven-argument form from reading an eighth
            // element.
            if (helperArgs.length == 8 && helperArgs[7].getFormulaValue() != null)
            {
                int basis = ((NumberValue) helperArgs[7].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "ArgumentOutOfRange", 7 );
                }
            }

            return FormulaValueType.currency;
        }



        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // Rerunning validate checks the actual values, so the arithmetic below sees ordered
            // dates, a frequency of 1, 2 or 4, and a basis from 0 to 4.
            validate( args, env );

            DateValue settlementDate = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            DateValue lastInterestDate = ((DateTimeValue) args[2].getFormulaValue()).getDateValue();

            double rate = ((NumberValue) args[3].getFormulaValue()).getDouble();
            double yield = ((NumberValue) args[4].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) args[5].getFormulaValue()).getDouble();
            int frequency = ((NumberValue) args[6].getFormulaValue()).getInt();
            // Without an eighth argument DayCountBasis.DEFAULT applies, and it then goes through
            // the same switch as a given basis.
            DayCountBasis dayBasis = DayCountBasis.DEFAULT;

            if (args.length == 8)
            {
                dayBasis = DayCountBasis.fromValue( ((NumberValue) args[7].getFormulaValue()).getInt() );
            }

            double notional = 100.0d;

            // For example, rate 0.08 with frequency 2 gives td = 0.04, so notional * td below is
            // 4; the redemption value is used as given, without this scaling.
            double td = rate / (double) frequency;
            // only bases 0 and 4 are used as given; any other basis falls back to ACTUAL
            DayCountBasis defaultBasis;
            switch( dayBasis.getValue() )
            {
                case 0:
                case 4:
                    defaultBasis = dayBasis;
                    break;
                default:
                    defaultBasis = DayCountBasis.ACTUAL;
                    break;
            }
            // Element 0 is kept as a fraction and element 1 is truncated to a whole count. The
            // settlement call passes false whatever the basis.
            double[] settlement = DayCountUtils.calculateCouponPeriod( settlementDate, lastInterestDate, frequency, defaultBasis, false );
            double tSC = settlement[0];
            int df = (int) settlement[1];
            double ttSC = 1.0 - tSC;
            double tMSC;
            int dm;
            // The maturity call depends on the basis: for 0 or 4 it passes true and takes 1 minus
            // element 0, and for ACTUAL it passes false and takes element 0 directly.
            if (defaultBasis != DayCountBasis.ACTUAL)
            {
                double[] maturity = DayCountUtils.calculateCouponPeriod( maturityDate, lastInterestDate, frequency, defaultBasis, true );
                dm = (int) maturity[1];
                tMSC = 1.0 - maturity[0];
            } else
            {
                double[] maturity = DayCountUtils.calculateCouponPeriod( maturityDate, lastInterestDate, frequency, defaultBasis, false );
                tMSC = maturity[0];
                dm = (int) maturity[1];
            }
            // Example: if settlement gives {0.25, 0} and maturity under ACTUAL gives {0.75, 0},
            // then ttSC = 0.75, tMSC = 0.75, reM = 0.75 + 0.75 + (0 + 0 - 1) = 0.5, firstPeriodInt
            // = 1 - 0.75 - 0 = 0.25 and lastPeriodInt = 0.75.
            double reM = tMSC + ttSC + (-dm + df - 1);
            double firstPeriodInt = 1.0 - ttSC - df;
            double lastPeriodInt = tMSC - dm;
            double result;
            // Any identifier other than the oddLPriceName constant takes the yield branch.
            if (getIdentifier() == oddLPriceName)
            {
                // Continuing the example with td 0.04, yield 0.06, frequency 2 and redemption 100:
                // (100 + 0.75*100*0.04) / (1 + 0.5*0.06/2) - 0.25*100*0.04 = 103/1.015 - 1, about
                // 100.48.
                result = (redemptionValue + lastPeriodInt * notional * td) / (1.0 + reM * yield / (double) frequency) - firstPeriodInt * notional * td;
            } else
            {
                // Division and multiplication run left to right, so the bracketed difference is
                // divided by reM and then multiplied by frequency. Here the value read from index
                // 4 is added to the first-period amount in the denominator.
                result = ((redemptionValue + lastPeriodInt * notional * td) / (yield + firstPeriodInt * notional * td) - 1.0) / reM * (double) frequency;
            }

            return CurrencyValue.fromDouble( result );
        }
    }
}
