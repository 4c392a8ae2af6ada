/*
 * Defines the CumIPMT and CumPRINC formula functions, which give the interest part and the
 * principal part paid on a level-payment loan over a range of periods. Both share one six-argument
 * signature: rate, period count, present value, start period, end period and payment type. One
 * eagerly built factory instance serves them from a fixed two-entry array. For each function,
 * validate checks whichever arguments already hold values and reports a currency result. evaluate
 * runs validate first, computes the level payment, then takes the difference of two
 * cumulative-interest values and returns it as a scaled currency value.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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

class CumulativeFunctionFactory implements FormulaFunctionFactory
{
    private static final CumulativeFunctionFactory INSTANCE = new CumulativeFunctionFactory();

    // prevent instantiation
    private CumulativeFunctionFactory() { }

    /**
     * Get the CumulativeFunction factory
     *
     * @return The CumulativeFunction factory
     */
    public static CumulativeFunctionFactory getCumulativeFunctionFactory()
    {
        return INSTANCE;
    }

    /** a CumulativeFunction is either CUMIPMT or CUMPRINC */
    private static class CumulativeFunction extends FormulaFunctionBase
    {
        public CumulativeFunction(String logicalName, String identifier,
                            FormulaFunctionArgumentDefinition[] args)
        {
            super(logicalName, identifier, args);
        }

        /**
         * Null values are skipped, so each check runs only for arguments already known. Rate must
         * be above zero. Period count, present value and start period are floored and must each
         * reach at least 1; for example, a start period of 2.7 is checked as 2.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            if (args[0].getFormulaValue() != null)  // rate
                if (((NumberValue)args[0].getFormulaValue()).getDouble() <= 0.0)
                    throw new FormulaFunctionArgumentException("JRC00002316", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            if (args[1].getFormulaValue() != null)  // numperiods
                if (Math.floor(((NumberValue)args[1].getFormulaValue()).getDouble()) <= 0.0)
                    throw new FormulaFunctionArgumentException("JRC00002317", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            if (args[2].getFormulaValue() != null)  // nplv
                if (Math.floor(((CurrencyValue)args[2].getFormulaValue()).getDouble()) <= 0.0)
                    throw new FormulaFunctionArgumentException("JRC00002318", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            if (args[3].getFormulaValue() != null)  // startperiod
            {
                double startPeriod = Math.floor(((NumberValue)args[3].getFormulaValue()).getDouble());
                if (startPeriod < 1.0)
                    throw new FormulaFunctionArgumentException("JRC00002319", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                // The end period is checked only when the start period is present. After flooring
                // it must not precede the start period, and, when the period count is known, must
                // not exceed it; that last error is reported against argument 1.
                if (args[4].getFormulaValue() != null)
                {
                    double endPeriod = Math.floor(((NumberValue)args[4].getFormulaValue()).getDouble());
                    if (endPeriod < startPeriod)
                    {
                        String[] replacementObject = { "endPeriod", "startPeriod" };
                        throw new FormulaFunctionArgumentException("JRC00002320", "", FormulaResources.getResourcesFactory(), "BadOrder", replacementObject, 4);
                    }
                    if (args[1].getFormulaValue() != null)
                    {
                        double numPeriods = Math.floor(((NumberValue)args[1].getFormulaValue()).getDouble());
                        if (endPeriod > numPeriods)
                        {
                            throw new FormulaFunctionArgumentException("JRC00002321", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
                        }
                    }
                }
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Running validate first makes the range rules hold below; the casts then assume every
            // argument has a value.
            validate(args, env);
            // Every input except rate is floored, and the present value is read in scaled form to
            // match the fromScaledDouble conversion at the end.
            double rate = ((NumberValue)args[0].getFormulaValue()).getDouble()
            ,numperiods = Math.floor (((NumberValue)args[1].getFormulaValue()).getDouble())
            ,nplv = Math.floor (((CurrencyValue)args[2].getFormulaValue()).getScaledDouble())
            ,startperiod = Math.floor (((NumberValue)args[3].getFormulaValue()).getDouble())
            ,endperiod = Math.floor (((NumberValue)args[4].getFormulaValue()).getDouble())
            ,paymenttype = Math.floor (((NumberValue)args[5].getFormulaValue()).getDouble())
            ;
            // pmt_c is the growth over the whole term; for example, rate 0.01 over 12 periods
            // gives about 1.1268. pmt_type is 1 for payment type 0 and 1 + rate for type 1.
            double pmt_c = Math.pow(1.0 + rate,numperiods),
                pmt_type = 1.0 + (rate*paymenttype);

            // Rate is positive after validate, so pmt_c equals 1.0 only when 1 + rate rounds to 1
            // in double precision; this error stands in place of the division by zero that would
            // follow.
            if (pmt_c == 1.0)
                throw new FormulaFunctionCallException("JRC00002322", "", FormulaResources.getResourcesFactory(), "CompoundingInterestRateTooBig");
            // Level payment per period: present value 1000, rate 0.01, 12 periods and type 0 give
            // 1000*1.1268*0.01/0.1268, about 88.85.
            double pmt_per = (nplv*pmt_c*rate)/pmt_type/(pmt_c-1.0);
            double
                apmt_c = nplv*Math.pow(1.0 + rate,endperiod)*rate/pmt_type-pmt_per*(Math.pow(1.0 + rate,endperiod)-1.0),
                bpmt_c = nplv*Math.pow(1.0 + rate,startperiod-1.0)*rate/pmt_type-pmt_per*(Math.pow(1.0 + rate,startperiod-1.0)-1.0),
                fv1, fv2, result;
            // At the final period apmt_c is algebraically zero for both payment types, so fv1 is
            // taken as the exact total interest rather than a rounded residue divided by rate.
            if (endperiod == numperiods)
                fv1 = numperiods*pmt_per-nplv;
            else
                fv1 = apmt_c/rate+endperiod*pmt_per-nplv;
            // For start period 1 with type 1, the general formula would give nplv/(1+rate) - nplv,
            // so fv2 is forced to zero; with type 0 it already yields zero there.
            if (startperiod == 1.0 && paymenttype == 1.0)
                fv2 = 0.0;
            else
                fv2 = bpmt_c/rate+(startperiod-1.0)*pmt_per-nplv;
            // fv1 - fv2 is the interest paid from start through end, so CUMIPMT returns its
            // negative. CUMPRINC also subtracts the payments made, for example 3 of them for
            // periods 3 to 5, giving the negative of principal repaid.
            if (getIdentifier() == CUMIPMT_IDENTIFIER)
                result = fv2 - fv1;
            else
                result = fv1 - fv2 - ((endperiod - startperiod) + 1.0)*pmt_per;

            return CurrencyValue.fromScaledDouble (result);
        }
    }

    /**
     * one entry for each allowable argument signature
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        // double rate, double nper, double nplv, double startPeriod, double endperiod, double paymenttype
        {
            CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue,
            CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.paymentType
        }
    };

    /**
     * These strings are compared against getIdentifier() in evaluate to choose the result formula.
     */
    private static final String CUMIPMT_IDENTIFIER = "cumipmt";
    private static final String CUMPRINC_IDENTIFIER = "cumprinc";

    /** functions in this array use the ARGUMENTS signatures */
    private static final FormulaFunctionDefinition[] functions =
    {
        new CumulativeFunction("CumIPMT", CUMIPMT_IDENTIFIER, ARGUMENTS[0]),
        new CumulativeFunction("CumPRINC", CUMPRINC_IDENTIFIER, ARGUMENTS[0]),
    };

    /**
     * Return the n-th FormulaFunctionDefinition, indexed from zero.
     *
     * @return The FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index 0 is CumIPMT and 1 is CumPRINC; any other index throws
        // ArrayIndexOutOfBoundsException.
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
