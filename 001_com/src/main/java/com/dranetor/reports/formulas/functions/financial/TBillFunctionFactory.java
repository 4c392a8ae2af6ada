package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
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
 * Supplies TBILLEQ and TBILLPRICE, which take a discount rate, and TBILLYIELD, which takes a
 * price.
 */
class TBillFunctionFactory implements FormulaFunctionFactory
{
    private static final TBillFunctionFactory INSTANCE = new TBillFunctionFactory();

    // prevent instantiation
    private TBillFunctionFactory() { }

    /**
     * Get the TBillFunction factory
     *
     * @return The TBillFunction factory
     */
    public static TBillFunctionFactory getTBillFunctionFactory()
    {
        return INSTANCE;
    }

    /** a TBillFunction is one of {TBILLEQ, TBILLPRICE, TBILLYIELD} */
    private static class TBillFunction extends FormulaFunctionBase
    {
        public TBillFunction(String logicalName, String identifier,
                          FormulaFunctionArgumentDefinition[] args)
        {
            super(logicalName, identifier, args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Settlement must be strictly before maturity, and maturity may be no later than one
            // year after settlement.
            if (args[0].getFormulaValue() != null)      // settlementDate, maturityDate
            {
                if (args[1].getFormulaValue() != null)
                {
                    DateValue d1 = ((DateTimeValue)args[0].getFormulaValue()).getDateValue(),
                        d2 = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                    if (d1.getCRDate() >= d2.getCRDate()) {
                        String[] replacementObjects = { "maturityDate", "settlementDate" };
                        throw new FormulaFunctionArgumentException("JRC00002449", "", FormulaResources.getResourcesFactory(), "BadOrder", replacementObjects, 1);
                    }

                    // if the d2 comes after d1 + 1 year, it's an error
                    int year1 = d1.getYear(),
                        month1 = d1.getMonth(),
                        day1 = d1.getDay();
                    // The one year limit keeps the day of month but clamps it to the length of
                    // that month in the following year, so a start on February 29 does not build
                    // an invalid date.
                    DateValue dl = DateValue.fromYMD(year1+1, month1,
                                                       Math.min(day1, DateTimeUtil.NDaysInMonth(year1+1,month1-1)));
                    // Maturity falling exactly on the anniversary is allowed.
                    if (dl.getCRDate() < d2.getCRDate())
                        throw new FormulaFunctionArgumentException("JRC00002450", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
                }
            }
            if (args[2].getFormulaValue() != null)      // price or discount
            {
                if (((NumericValue)args[2].getFormulaValue()).getDouble() <= 0.0)
                    throw new FormulaFunctionArgumentException("JRC00002451", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }
            // TBILLPRICE produces a currency value, and the other two produce numbers.
            return getIdentifier() == TBILLPRICE_IDENTIFIER ? FormulaValueType.currency : FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            validate(args, env);
            DateValue d1 = ((DateTimeValue)args[0].getFormulaValue()).getDateValue(),
                    d2 = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            // Holds the discount rate for TBILLEQ and TBILLPRICE and the price for TBILLYIELD. The
            // constants below must stay consistent with getScaledDouble on input and
            // fromScaledDouble on output.
            double price = ((NumericValue)args[2].getFormulaValue()).getScaledDouble();
            // This is the actual calendar day difference, not a 360 day count.
            double daysLeft = d2.getCRDate() - d1.getCRDate();
            // TBILLEQ  is the bond equivalent yield 365*A/(360-A*t)
            //      for t = number of days (<=182), or
            //        -2*Y + 2*sqrt(Y^2 - (2*Y - 1)*(A*t)/(A*t - 360))
            //    y = ------------------------------------------
            //                    2*Y - 1
            //      where
            //          Y = t/365
            //          A = yearly discount as a percentage
            //
            // TBILLPRICE   is the price of a 100 discount on a 360 basis: 100 * (1 - A * t/360)
            // TBILLYIELD   is the yield (A) given the price P:
            //      A = ((100 - P)/P)*(360/t)

            double result;

            if (getIdentifier() == TBILLEQ_IDENTIFIER)
            {
                // Up to 182 days the simple formula is used. From 183 days on, y exceeds 0.5
                // (183/365 is about 0.5014), so the divisor 2y - 1 in the long formula is
                // positive; at 182 days it would be about -0.0027.
                final int switchPoint = 182;
                // returns bond equivalent yield
                if (daysLeft > switchPoint)
                {
                    //calculate the formula above
                    double y = daysLeft/365.0;
                    result = (-2.0*y + 2.0*Math.sqrt(y*y -
                                (2.0*y-1.0)*price/100.0*daysLeft/(price/100.0 * daysLeft-360.0))) /
                                (2.0*y-1.0) * 100.0;
                }
                else
                    result = 365.0 * price / (360.0-price/100.0*daysLeft);
            }
            else if (getIdentifier() == TBILLYIELD_IDENTIFIER)
            {
                result = (10000.0-price)/price*360.0/daysLeft * 100.0;
            }
            else if (getIdentifier() == TBILLPRICE_IDENTIFIER)
            {
                // Returns currency directly instead of the NumberValue built at the end.
                return CurrencyValue.fromScaledDouble (100.0 * (100.0 - price * daysLeft/360.0));
            }
            else
            {
                // Not reached for the three registered identifiers.
                CrystalAssert.ASSERT(false);
                return null;
            }
            return NumberValue.fromScaledDouble(result);
        }

    }

    /**
     * one entry for each allowable argument signature
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        // DateValue settlementDate, DateValue maturityDate, double discount
        {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate
        },
        // DateValue settlementDate, DateValue maturityDate, double price
        {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price
        }
    };

    private static final String TBILLEQ_IDENTIFIER = "tbilleq";
    private static final String TBILLPRICE_IDENTIFIER = "tbillprice";
    private static final String TBILLYIELD_IDENTIFIER = "tbillyield";

    /** functions in this array use the ARGUMENTS signatures */
    private static final FormulaFunctionDefinition[] functions =
    {
        new TBillFunction("TBillEq", TBILLEQ_IDENTIFIER, ARGUMENTS[0]),
        new TBillFunction("TBillPrice", TBILLPRICE_IDENTIFIER, ARGUMENTS[0]),
        new TBillFunction("TBillYield", TBILLYIELD_IDENTIFIER, ARGUMENTS[1]),
    };


    /**
     * Return the n-th FormulaFunctionDefinition, indexed from zero.
     *
     * @return The FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index 0 is TBILLEQ, 1 is TBILLPRICE and 2 is TBILLYIELD.
        return functions[i];
    }

    /**
     * Get the number of function instances in this factory
     *
     * @return The number of function instances in this factory
     */
    public int getNFunctionInstances()
    {
        return functions.length;
    }
}
