/*
 * Computes a discount rate, (redemption − price) / redemption scaled by basis year length over
 * days held, as two DISC overloads for the formula engine. DiscFactory is a singleton that serves
 * two DiscFunction definitions by index: four arguments at index 0, and the same plus a day-count
 * basis at index 1. validate enforces that maturity falls after settlement and that price,
 * redemption and basis are in range. evaluate reruns validate before it casts the arguments, then
 * gets the day count and year length from CouponSchedule.dayCountAndBasis.
 */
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
 * INSTANCE is created before ARGUMENT_DEFINITIONS and FUNCTIONS, which is fine only because the
 * constructor is empty. FUNCTIONS must stay below ARGUMENT_DEFINITIONS because it reads that array
 * while the class initializes. getFunctionInstance accepts only 0 or 1, and any other index throws
 * ArrayIndexOutOfBoundsException.
 */
class DiscFactory implements FormulaFunctionFactory
{
    /**
     * Singleton instance.
     */
    private static final DiscFactory INSTANCE = new DiscFactory();

    /**
     * Private constructor to enforce Singleton.
     */
    private DiscFactory()  {}

    /**
     * Gets the single instance of this factory.
     * @return      the Singleton instance of this factory.
     */
    public static DiscFactory getInstance() {  return INSTANCE;  }

    /**
     * Definitions of the arguments for the function instances.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS  =
    {
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionPrice },

        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionPrice, CommonArguments.basis },
    };

    /**
     * Definitions of the function instances.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new DiscFunction(ARGUMENT_DEFINITIONS[0]),
        new DiscFunction(ARGUMENT_DEFINITIONS[1]),
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance(int)
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionIndex)  {  return FUNCTIONS[functionIndex];  }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances()
     */
    @Override
    public int getNFunctionInstances()  {  return FUNCTIONS.length;  }

    /**
     * Implementation of the DISC financial function.
     */
    private static class DiscFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments (inputs) for the function.
         */
        public DiscFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // The two overloads register under the same names. evaluate tells them apart only by
            // whether five argument values arrive.
            super("DISC", "disc", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // A check runs only when its values are present, and null arguments are skipped. The
            // dates are compared only when both settlement and maturity are present.
            if (argumentValues[0].getFormulaValue() != null && argumentValues[1].getFormulaValue() != null)
            {
                // adate holds maturity (argument 1) and adate1 holds settlement (argument 0),
                // which is the reverse of the order used in evaluate.
                DateValue adate = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
                DateValue adate1 = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
                // The comparison is strict, so a maturity on the same date as settlement is
                // rejected as well as an earlier one.
                if (adate.getCRDate() <= adate1.getCRDate())
                {
                    String[] asInserts = new String[2];
                    asInserts[0] = "maturityDate";
                    asInserts[1] = "interestDate";
                    throw new FormulaFunctionArgumentException("JRC00002444","",FormulaResources.getResources(),"BadOrder",asInserts,1);
                }
            }
            // Price and redemption are read through NumericValue and must be strictly positive. A
            // zero or negative value is reported at position 2 or 3.
            if (argumentValues[2].getFormulaValue() != null && ((NumericValue)argumentValues[2].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002445","",FormulaResources.getResources(),"ArgumentOutOfRange",2);  }
            if (argumentValues[3].getFormulaValue() != null && ((NumericValue)argumentValues[3].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002446","",FormulaResources.getResources(),"ArgumentOutOfRange",3);  }
            // The basis exists only in the five-argument overload, and its integer value must be
            // in 0..4.
            if (argumentValues.length == 5 && argumentValues[4].getFormulaValue() != null)
            {
                int i = ((NumberValue)argumentValues[4].getFormulaValue()).getInt();
                if (i < 0 || i > 4)  {  throw new FormulaFunctionArgumentException("JRC00002447","",FormulaResources.getResources(),"ArgumentOutOfRange",4);  }
            }
            // The result is a plain number, not currency, because the function returns a rate.
            return FormulaValueType.number;
        }

        /**
         * @see FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Running validate first means the casts below meet dates already in order and
            // positive amounts.
            validate(argumentValues, environment);
            DateValue adate = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
            DateValue adate1 = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
            // Both amounts are read in scaled form, so any scale they share cancels in the ratio
            // below.
            double d = ((NumericValue)argumentValues[2].getFormulaValue()).getScaledDouble();
            double d1 = ((NumericValue)argumentValues[3].getFormulaValue()).getScaledDouble();
            // US30360 applies when no basis argument is given. Otherwise the checked code picks
            // the basis.
            DayCountBasis daycountbasis = DayCountBasis.US30360;
            if (argumentValues.length == 5)  {  daycountbasis = DayCountBasis.forCode(((NumberValue)argumentValues[4].getFormulaValue()).getInt());  }
            double ad[] = CouponSchedule.dayCountAndBasis(adate, adate1, daycountbasis);
            // The day count is truncated to int before it divides, and the year length ad[1] stays
            // a double.
            int i = (int)ad[0];
            // Example: price 97, redemption 100, 90 days on a 360-day basis gives (100 − 97) / 100
            // × 360 / 90 = 0.03 × 4 = 0.12.
            double d2 = (d1 - d) / d1 * ad[1] / (double)i;
            return NumberValue.fromDouble(d2);
        }
    }
}
