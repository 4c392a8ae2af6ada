/*
 * Computes the principal part of one period's payment on a loan or annuity as three PPmt overloads
 * for the formula engine. PpmtFactory is a singleton that hands out PpmtFunction definitions by
 * index, each with four, five or six arguments, so future value and payment timing are optional.
 * validate checks period, period count and payment type, and evaluate reruns it before computing.
 * The principal is found by computing the full level payment and then subtracting that period's
 * interest. A zero rate switches to a straight split of present plus future value over the period
 * count.
 */
package com.dranetor.reports.formulas.functions.financial;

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
 * ARGUMENT_DEFINITIONS must stay above FUNCTIONS, since FUNCTIONS indexes into it during class
 * initialization. INSTANCE comes first safely because its constructor does nothing.
 * getFunctionInstance accepts indexes 0..2 only.
 */
class PpmtFactory implements FormulaFunctionFactory
{
    /**
     * Singleton instance.
     */
    private static final PpmtFactory INSTANCE = new PpmtFactory();

    /**
     * Private constructor to enforce Singleton.
     */
    private PpmtFactory()  {}

    /**
     * Gets the single instance of this factory.
     * @return      the Singleton instance of this factory.
     */
    public static PpmtFactory getInstance() {  return INSTANCE;  }

    /**
     * Definitions of the arguments for the function instances.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS  =
    {
        { CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods, CommonArguments.presentValue },

        { CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue },

        { CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue, CommonArguments.paymentType },
    };

    /**
     * Definitions of the function instances.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new PpmtFunction(ARGUMENT_DEFINITIONS[0]),
        new PpmtFunction(ARGUMENT_DEFINITIONS[1]),
        new PpmtFunction(ARGUMENT_DEFINITIONS[2]),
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
     * Implementation of the PPMT financial function.
     */
    private static class PpmtFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments     the arguments (inputs) for the function.
         */
        public PpmtFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // All three overloads share the same names. evaluate reads future value when at least
            // five values arrive and payment type when exactly six arrive.
            super("PPmt", "ppmt", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Period and nPeriods are checked for zero by their integer parts and ordered by their
            // full values. nPeriods is checked only when period is also present.
            if (argumentValues[1].getFormulaValue() != null)
            {
                // getInt's result is stored in a double and compared with zero, so a period whose
                // integer part is 0 or below is rejected at position 1.
                double d = ((NumberValue)argumentValues[1].getFormulaValue()).getInt();
                if (d <= 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002434","",FormulaResources.getResources(),"ArgumentOutOfRange",1);
                // nPeriods is checked only inside this branch, so a null period leaves nPeriods
                // unchecked.
                if (argumentValues[2].getFormulaValue() != null)
                {
                    double d1 = ((NumberValue)argumentValues[2].getFormulaValue()).getInt();
                    if (d1 <= 0.0D)
                        throw new FormulaFunctionArgumentException("JRC00002435","",FormulaResources.getResources(),"ArgumentOutOfRange",2);
                    // The order test uses full double values. A period greater than nPeriods is
                    // rejected, and an equal one passes, for example period 12 of 12.
                    if (((NumberValue)argumentValues[1].getFormulaValue()).getDouble() > ((NumberValue)argumentValues[2].getFormulaValue()).getDouble())
                    {
                        String as[] = new String[2];
                        as[0] = "nPeriods";
                        as[1] = "period";
                        throw new FormulaFunctionArgumentException("JRC00002436","",FormulaResources.getResources(),"BadOrder",as,2);
                    }
                }
            }
            // Payment type exists only in the six-argument overload. Its integer value must be
            // exactly 0 or 1, and any other value is reported at position 5.
            if (argumentValues.length == 6 && argumentValues[5].getFormulaValue() != null)
            {
                int i = ((NumberValue)argumentValues[5].getFormulaValue()).getInt();
                if (i != 0 && i != 1)  {  throw new FormulaFunctionArgumentException("JRC00002437","",FormulaResources.getResources(),"ArgumentOutOfRange",5);  }
            }
            // The result is a plain number type.
            return FormulaValueType.number;
        }

        /**
         * @see FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Running validate first means period and nPeriods already have a positive integer
            // part when they are used below.
            validate(argumentValues, environment);
            double d = ((NumberValue)argumentValues[0].getFormulaValue()).getDouble();
            double d1 = ((NumberValue)argumentValues[1].getFormulaValue()).getDouble();
            double d2 = ((NumberValue)argumentValues[2].getFormulaValue()).getDouble();
            // Rate, period and nPeriods are read as plain doubles, while present and future value
            // are scaled. The result is built back with fromScaledDouble, so it carries the scale
            // of those amounts.
            double d3 = ((NumericValue)argumentValues[3].getFormulaValue()).getScaledDouble();
            // Future value defaults to 0 and payment type defaults to 0 when their overloads are
            // not used.
            double d4 = 0.0D;
            if (argumentValues.length >= 5)
                d4 = ((NumericValue)argumentValues[4].getFormulaValue()).getScaledDouble();
            int i = 0;
            if (argumentValues.length == 6)  {  i = ((NumberValue)argumentValues[5].getFormulaValue()).getInt();  }
            double d5 = 0.0D;
            if (d == 0.0D) {
                // With no interest, every payment is principal. For example, pv 1200, fv 0 and 12
                // periods give −(1200 + 0) / 12 = −100.
                d5 = -(d3 + d4) / d2;
                }
            else
            {
                // d6 is the growth factor to the start of the requested period, and d7 is the
                // growth over the whole term.
                double d6 = Math.pow(1.0D + d, d1 - 1.0D);
                double d7 = Math.pow(1.0D + d, d2);
                // d8 is 1 for payments at period end and 1 + rate for payments at the start. It
                // divides both the payment and the interest term.
                double d8 = 1.0D + d * (double)i;
                // d5 first holds the full level payment for the term. Its sign is the opposite of
                // the present and future value.
                d5 = -((d3 * d7) + d4) * d / d8 / (d7 - 1.0D);
                // d9 is the interest part of this period's payment. With type 1, the first
                // period's payment falls at the start, so no interest has accrued and d9 is 0.
                double d9 = (i != 1 || d1 != 1.0D) ? -(d3 * d6) * d / d8 - d5 * (d6 - 1.0D) : 0.0D;
                // Example: rate 0.1, period 1, nPeriods 2, pv 1000, type 0. The payment is −1210 ×
                // 0.1 / 0.21 ≈ −576.19 and the interest is −100, so the principal is ≈ −476.19.
                d5 -= d9;
            }
            return NumberValue.fromScaledDouble(d5);
        }
    }
}
