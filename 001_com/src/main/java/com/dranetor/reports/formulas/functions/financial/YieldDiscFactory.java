/*
 * Computes the annualized yield of a discounted security, (redemption − price) / price scaled by
 * basis year length over days held, as two YieldDisc overloads for the formula engine.
 * YieldDiscFactory is a singleton that serves two YieldDiscFunction definitions by index, one
 * without and one with a day-count basis. validate enforces that settlement comes strictly before
 * maturity and that price, redemption and basis are in range. evaluate reruns validate, then takes
 * the day count and year length from CouponSchedule.dayCountAndBasis. The result differs from DISC
 * only in dividing by price instead of redemption.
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
 * Static initialization runs top to bottom. The empty constructor lets INSTANCE come first, and
 * FUNCTIONS must follow ARGUMENT_DEFINITIONS because it reads that array. Only indexes 0 and 1 are
 * valid for getFunctionInstance.
 */
class YieldDiscFactory implements FormulaFunctionFactory
{
    /**
     * Singleton instance.
     */
    private static final YieldDiscFactory INSTANCE = new YieldDiscFactory();

    /**
     * Private constructor to enforce Singleton.
     */
    private YieldDiscFactory()  {}

    /**
     * Gets the single instance of this factory.
     * @return      the Singleton instance of this factory.
     */
    public static YieldDiscFactory getInstance() {  return INSTANCE;  }

    /**
     * Definitions of the arguments for the function instances.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS  =
    {
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionValue },

        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionValue, CommonArguments.basis },
    };

    /**
     * Definitions of the function instances.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new YieldDiscFunction(ARGUMENT_DEFINITIONS[0]),
        new YieldDiscFunction(ARGUMENT_DEFINITIONS[1]),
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
     * Implementation of the YIELDDISC financial function.
     */
    private static class YieldDiscFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments (inputs) for the function.
         */
        public YieldDiscFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // The two overloads share these names, and evaluate picks the basis branch solely from
            // an argument count of five.
            super("YieldDisc", "yielddisc", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Each check is skipped when its values are null. The date order is tested only when
            // both dates are present.
            if (argumentValues[0].getFormulaValue() != null && argumentValues[1].getFormulaValue() != null)
            {
                DateValue adate = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
                DateValue adate1 = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
                // Settlement on or after maturity is rejected, so the same date twice fails too.
                // The inserts name maturity first and settlement second.
                if (adate.getCRDate() >= adate1.getCRDate())
                {
                    String[] asInserts = new String[2];
                    asInserts[0] = "maturityDate";
                    asInserts[1] = "settlementDate";
                    throw new FormulaFunctionArgumentException("JRC00002338","",FormulaResources.getResources(),"BadOrder",asInserts,1);
                }
            }
            // Price must be strictly positive, which also keeps the division by price in evaluate
            // away from zero. Redemption must be positive as well.
            if (argumentValues[2].getFormulaValue() != null && ((NumericValue)argumentValues[2].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002339","",FormulaResources.getResources(),"ArgumentOutOfRange",2);  }
            if (argumentValues[3].getFormulaValue() != null && ((NumericValue)argumentValues[3].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002340","",FormulaResources.getResources(),"ArgumentOutOfRange",3);  }
            // Only the five-argument overload carries a basis, and its integer value must be in
            // 0..4.
            if (argumentValues.length == 5 && argumentValues[4].getFormulaValue() != null)
            {
                int i = ((NumberValue)argumentValues[4].getFormulaValue()).getInt();
                if (i < 0 || i > 4)  {  throw new FormulaFunctionArgumentException("JRC00002341","",FormulaResources.getResources(),"ArgumentOutOfRange",4);  }
            }
            // The result type is number because the value is a yield rate.
            return FormulaValueType.number;
        }

        /**
         * @see FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // validate runs before the casts, so the dates are ordered and both amounts positive
            // when they are used.
            validate(argumentValues, environment);
            DateValue adate = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
            DateValue adate1 = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
            // Price and redemption are both read scaled, so a shared scale cancels in their ratio.
            double d = ((NumericValue)argumentValues[2].getFormulaValue()).getScaledDouble();
            double d1 = ((NumericValue)argumentValues[3].getFormulaValue()).getScaledDouble();
            // US30360 is used unless a fifth argument supplies a basis code.
            DayCountBasis daycountbasis = DayCountBasis.US30360;
            if (argumentValues.length == 5)  {  daycountbasis = DayCountBasis.forCode(((NumberValue)argumentValues[4].getFormulaValue()).getInt());  }
            double ad[] = CouponSchedule.dayCountAndBasis(adate, adate1, daycountbasis);
            // The day count is truncated to int before it becomes the divisor.
            int i = (int)ad[0];
            // Example: price 97, redemption 100, 90 days on a 360-day basis gives 3 / 97 × 360 /
            // 90 ≈ 0.1237. DISC on the same inputs gives 0.12 because it divides by redemption.
            double d2 = (d1 - d) / d * ad[1] / (double)i;
            return NumberValue.fromDouble(d2);
        }
    }
}
