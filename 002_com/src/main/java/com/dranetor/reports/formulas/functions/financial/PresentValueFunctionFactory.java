/*
 * Provides the PV formula function in three overloads of three, four or five arguments. validate
 * rejects a non-positive period count and a payment type other than 0 or 1. evaluate reruns it,
 * fills a missing future value and payment type with 0, and applies the present-value annuity
 * formula, with its own branch for a zero rate. Amounts are read and returned as scaled values.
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

class PresentValueFunctionFactory implements FormulaFunctionFactory {
    private static final PresentValueFunctionFactory instance = new PresentValueFunctionFactory();
    private PresentValueFunctionFactory() {}
    public static PresentValueFunctionFactory getInstance() { return instance;}

    /**
     * Each row extends the previous one by a trailing argument, so evaluate identifies the
     * overload by arguments.length alone.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment
        },
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.futureValue
        },
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.futureValue,
            CommonArguments.paymentType
        }
    };

    /**
     * Implements the PV function :
     * <pre>
     * PV(rate: Number, nPeriods: Number, payment: Number, futureValue: Number, paymentType: Number) : Number
     * </pre>
     */
    private static class PresentValueFunction extends FormulaFunctionBase
    {
        public PresentValueFunction(FormulaFunctionArgumentDefinition[] _argumentList)
        {
            super("PV","pv",_argumentList);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The check is skipped while the value is null.
            if (arguments[1].getFormulaValue() != null)
            {
                if (((NumberValue)arguments[1].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002432", "", FormulaResources.getFactory(),"ArgumentOutOfRange",1);
                }
            }
            // paymentType exists only in the five-argument overload.
            if (arguments.length == 5)
            {
                if (arguments[4].getFormulaValue() != null)
                {
                    int paymentTiming = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                    if ((paymentTiming != 0) && (paymentTiming != 1))
                    {
                        throw new FormulaFunctionArgumentException("JRC00002433", "", FormulaResources.getFactory(),"ArgumentOutOfRange",4);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate (arguments,environment);

            double presentValue;
            // Stays 0, payment at period end, when paymentType is absent.
            int paymentTiming = 0;

            double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            double NPeriods = ((NumberValue)arguments[1].getFormulaValue()).getDouble();
            // Payment and future value are read as scaled doubles to match fromScaledDouble on
            // return; rate and nPeriods stay plain.
            double payment = ((NumericValue)arguments[2].getFormulaValue()).getScaledDouble();
            double futureValue = 0;
            if (arguments.length >= 4)
            {
              futureValue = ((NumericValue) arguments[3].getFormulaValue()).getScaledDouble();
            }
            if (arguments.length == 5)
            {
              paymentTiming = ((NumberValue)arguments[4].getFormulaValue()).getInt();
            }
            // Needed because the general formula divides by rate; with no interest, PV is simply
            // the negated sum of all payments and the future value.
            if (rate == 0)
            {
              presentValue = ((- payment)*NPeriods) - (futureValue);
            }
            else
            {
              // factor is growth over the whole term; (factor - 1)/rate sums the payments grown to
              // the end, (1 + rate*type) shifts them a period earlier for type 1, and dividing by
              // factor discounts to today. Example: rate 0.1, 2 periods, payment -100: factor
              // 1.21, type 0 gives 1000 * 0.21 / 1.21 ≈ 173.55, type 1 gives 1100 * 0.21 / 1.21 ≈
              // 190.91.
              double factor = Math.pow ((1 + rate), NPeriods);
              presentValue = ((- payment*(1 + rate*paymentTiming)/rate)*(factor - 1) - futureValue)/factor;
            }
            return NumberValue.fromScaledDouble(presentValue);
        } //evaluate
    }

    /**
     * Declared after argumentList as static initialization order requires; indices 0 to 2 take
     * three to five arguments.
     */
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
        new PresentValueFunction (argumentList[0]),
        new PresentValueFunction (argumentList[1]),
        new PresentValueFunction (argumentList[2])
    };

    /**
     * Return the i-th formula definition instance for the PV function.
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
