/*
 * Provides the PPmt formula function in overloads of four, five or six arguments. evaluate reruns
 * validate and computes the level payment per period and the interest in the wanted period. It
 * returns their difference, using a separate linear formula when the rate is zero. A missing
 * future value and payment type default to 0, and amounts are read and returned as scaled doubles.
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

class PrincipalPaymentFunctionFactory implements FormulaFunctionFactory {
    private static final PrincipalPaymentFunctionFactory instance = new PrincipalPaymentFunctionFactory();
    private PrincipalPaymentFunctionFactory() {}
    public static PrincipalPaymentFunctionFactory getInstance() { return instance;}

    /**
     * Rows grow by one trailing argument, so evaluate reads futureValue and paymentType according
     * to arguments.length.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
        {
            CommonArguments.rate,
            CommonArguments.period,
            CommonArguments.nPeriods,
            CommonArguments.presentValue
        },
        {
            CommonArguments.rate,
            CommonArguments.period,
            CommonArguments.nPeriods,
            CommonArguments.presentValue,
            CommonArguments.futureValue
        },
        {
            CommonArguments.rate,
            CommonArguments.period,
            CommonArguments.nPeriods,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType
        }
    };

    /**
     * Implements the PPmt function :
     * <pre>
     * PPmt(rate: Number, period: Number, nPeriods: Number, presentValue: Number, futureValue: Number, paymentType: Number) : Number
     * </pre>
     */
    private static class PrincipalPaymentFunction extends FormulaFunctionBase
    {
        public PrincipalPaymentFunction(FormulaFunctionArgumentDefinition[] _argumentList)
        {
            super("PPmt","ppmt",_argumentList);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Here numberOfPeriods holds arguments[1], the period, and period holds arguments[2],
            // nPeriods; both must be positive, and the second check runs only when the first value
            // is present.
            if (arguments[1].getFormulaValue() != null)
            {
                double numberOfPeriods = ((NumberValue) arguments[1].getFormulaValue()).getInt();
                if (numberOfPeriods <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002434", "", FormulaResources.getFactory(),"ArgumentOutOfRange",1);
                }
                if (arguments[2].getFormulaValue() != null)
                {
                    double period = ((NumberValue) arguments[2].getFormulaValue()).getInt();
                    if (period <= 0)
                    {
                        throw new FormulaFunctionArgumentException("JRC00002435", "", FormulaResources.getFactory(),"ArgumentOutOfRange",2);
                    }
                    // The wanted period may not come after the last one; equality passes, e.g. 12
                    // of 12 passes and 13 of 12 fails. This comparison uses getDouble, while the
                    // positivity checks use getInt.
                    if (((NumberValue) arguments[1].getFormulaValue()).getDouble() > ((NumberValue) arguments[2].getFormulaValue()).getDouble())
                    {
                        String[] argumentNames = {"nPeriods","period"};
                        throw new FormulaFunctionArgumentException("JRC00002436", "", FormulaResources.getFactory(),"BadOrder",argumentNames,2);
                    }
                }
            }
            // Only the six-argument overload has paymentType.
            if (arguments.length == 6)
            {
                if (arguments[5].getFormulaValue() != null)
                {
                    int paymentTiming = ((NumberValue) arguments[5].getFormulaValue()).getInt();
                    if ((paymentTiming != 0) && (paymentTiming != 1))
                    {
                        throw new FormulaFunctionArgumentException("JRC00002437", "", FormulaResources.getFactory(),"ArgumentOutOfRange",5);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate (arguments,environment);

            double numberOfPeriods, jthPeriodWanted, nPeriods;
            int paymentPeriodic = 0;
            double principalPayment;
            double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            jthPeriodWanted = ((NumberValue)arguments[1].getFormulaValue()).getDouble();
            nPeriods = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
            // numberOfPeriods receives arguments[3], which the argument list defines as
            // presentValue, and every formula below uses it as the present value.
            numberOfPeriods = ((NumericValue)arguments[3].getFormulaValue()).getScaledDouble();
            double futureValue = 0;
            if (arguments.length >= 5)
            {
                futureValue = ((NumericValue) arguments[4].getFormulaValue()).getScaledDouble();
            }
            if (arguments.length == 6)
            {
                paymentPeriodic = ((NumberValue) arguments[5].getFormulaValue()).getInt();
            }
            // With no interest each period repays an equal share of present plus future value,
            // e.g. 1200 over 12 periods gives -100; this also avoids dividing by rate and by
            // factor2 - 1, which are zero here.
            if (rate == 0)
            {
                principalPayment = -(numberOfPeriods + futureValue)/nPeriods;
            }
            else
            {
                double denominator = 1 + rate;
                double factor1 = Math.pow (denominator,(jthPeriodWanted-1));
                double factor2 = Math.pow (denominator,(nPeriods));
                // Level payment per period that retires the present value grown over nPeriods plus
                // the future value; type 1 divides by 1 + rate, moving each payment one period
                // earlier.
                double paymentPerPeriod = -(numberOfPeriods*factor2 + futureValue)*rate/(1+(rate*paymentPeriodic))/(factor2-1);
                double interestPerPeriod;
                // With payment at the start, the first payment falls before any interest accrues,
                // so it is all principal.
                if ((jthPeriodWanted == 1) && (paymentPeriodic == 1))
                {
                    // When paymentType == 1 and jthPeriodWanted == 1.
                    interestPerPeriod = 0;
                }
                else
                {
                    // Interest for period j is rate times the balance just before it: the present
                    // value grown j-1 periods, reduced by the j-1 payments made, negated to match
                    // the payment sign.
                    interestPerPeriod = -(numberOfPeriods*factor1*rate)/(1+rate*paymentPeriodic)-paymentPerPeriod*(factor1-1);
                }
                // Example: rate 0.1, period 1 of 2, present value 1000, type 0: factor2 1.21,
                // payment -121/0.21 ≈ -576.19, interest -100, principal ≈ -476.19.
                principalPayment = paymentPerPeriod - interestPerPeriod;
            }
            return NumberValue.fromScaledDouble(principalPayment);
        } //evaluate
    }

    /**
     * Declared after argumentList as static initialization order requires; indices 0 to 2 take
     * four to six arguments.
     */
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
        new PrincipalPaymentFunction (argumentList[0]),
        new PrincipalPaymentFunction (argumentList[1]),
        new PrincipalPaymentFunction (argumentList[2])
    };

    /**
     * Return the i-th formula definition instance for the PPmt function.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return overloads[index];
    }

    /**
     * Returns the number of overloaded instances of this function.
     */
    public int getNFunctionInstances()
    {
        return overloads.length;
    }
}
