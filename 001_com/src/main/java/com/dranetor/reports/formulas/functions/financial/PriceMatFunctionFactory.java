/*
 * Provides the PriceMat formula function: a price per 100 of face value from settlement, maturity
 * and issue dates, an interest rate, a yield and an optional day-count basis. validate checks date
 * order and value ranges and declares a currency result. evaluate reruns validate and calls
 * CouponSchedule.dayCountAndBasis for three date spans, each giving a day count and a divisor E.
 * It combines them in one closed-form price. The factory is a stateless singleton holding a
 * five-argument and a six-argument instance.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

// Implements the PRICEMAT function for computing the price of a security.
class PriceMatFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Private, so the static instance below is the only factory object.
     */
    private PriceMatFunctionFactory() {}

    static private final PriceMatFunctionFactory instance = new PriceMatFunctionFactory();

    public static PriceMatFunctionFactory getInstance() { return instance; }

    /** implementation of the financial PriceMat function. */
    static private class PriceMatFunction extends FormulaFunctionBase
    {
        public PriceMatFunction(FormulaFunctionArgumentDefinition[] p_argumentInfo)
        {
            super("PriceMat", "pricemat", p_argumentInfo);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // check settle, maturity, and issue dates  -  must be in order
            if ((args[0].getFormulaValue() != null) && (args[1].getFormulaValue() != null) && (args[2].getFormulaValue() != null))
            {
                // Order is checked only when all three dates are present, comparing getCRDate
                // values. Settlement must fall strictly after issue and strictly before maturity.
                DateValue stlmnt = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
                DateValue mat = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                DateValue issue = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
                // Equal dates fail too, because the test is >=. The exception is raised with
                // argument index 1, the maturity date.
                if (stlmnt.getCRDate() >= mat.getCRDate())
                    throw new FormulaFunctionArgumentException("JRC00002383", "", FormulaResources.getResources(),
                                            "BadOrder", new String[] {"maturityDate", "settlementDate"}, 1);                    
                // An issue date on or after settlement is reported against index 0, the settlement
                // date.
                if (issue.getCRDate() >= stlmnt.getCRDate())
                    throw new FormulaFunctionArgumentException("JRC00002384", "", FormulaResources.getResources(),
                                            "BadOrder", new String[] {"settlementDate", "issueDate"}, 0);                    
            }

            // check rate and yield - both >= 0, basis in range
            if ((args[3].getFormulaValue() != null) && (((NumberValue)args[3].getFormulaValue()).getDouble() < 0))
                throw new FormulaFunctionArgumentException("JRC00002385", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",3);
            // A zero rate or yield passes; only negative values are rejected. A null value skips
            // its check.
            if ((args[4].getFormulaValue() != null) && (((NumberValue)args[4].getFormulaValue()).getDouble() < 0))
                throw new FormulaFunctionArgumentException("JRC00002386", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",4);
            if (args.length == 6)
            {
                if (args[5].getFormulaValue() != null)
                {
                    // The basis is read as an int and must lie from 0 to 4. A null basis, or the
                    // five-argument form, skips this check.
                    int b = ((NumberValue)args[5].getFormulaValue()).getInt();
                    if (b < 0 || b > 4)
                        throw new FormulaFunctionArgumentException("JRC00002387", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange", 5);                    
                }
            }
            // The declared result type is currency, matching the CurrencyValue that evaluate
            // returns.
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // Runs first, so bad order or ranges throw before any day counts are computed.
            validate(args, fenv);

            DateValue stlmnt = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
            DateValue mat = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            DateValue issue = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
            double rage = ((NumberValue)args[3].getFormulaValue()).getDouble();
            double yield = ((NumberValue)args[4].getFormulaValue()).getDouble();
            // Used when no basis argument is given; otherwise forCode maps the validated int code.
            DayCountBasis basis = DayCountBasis.US30360;  // default
            if (args.length == 6) 
                basis = DayCountBasis.forCode(((NumberValue)args[5].getFormulaValue()).getInt());

            // values[0] is the day count for the span and values[1] is the divisor E. Only the
            // settlement-to-maturity count is kept from this call, because the array is replaced
            // next.
            double[] values = CouponSchedule.dayCountAndBasis (stlmnt, mat, basis);
             // the day count is truncated to a whole number
            int count = (int) values[0];

            // get A and E
            values = CouponSchedule.dayCountAndBasis (issue, stlmnt, basis);
            // A is the whole-day count from issue to settlement. E from this call is the divisor
            // used in every term below.
            int A = (int) values[0];
            double E = values[1];

            // get the days from issue to maturity
            values = CouponSchedule.dayCountAndBasis (issue, mat, basis);
            // DSM is cut to whole days by the int cast before it is stored as a double.
            double DSM = (int) values[0];

            // compute the price per 100 face value
            double numerator = 1 + (DSM * rage / E);
            double denominator = 1 + (count * yield / E);
            double total = A * rage / E;
            // Worked example with E = 360, DSM = 360, count = 180, A = 180, and rate and yield
            // both 0.1: numerator 1.1, denominator 1.05 and total 0.05. The result is (1.047619 -
            // 0.05) * 100, about 99.76.
            double result = ((numerator / denominator) - total) * 100.0;

            // Converted from a plain double, since the inputs here were read with getDouble rather
            // than scaled.
            return CurrencyValue.fromDouble(result);
        }
    }

    /**
     * Index 0 is the five-argument list and index 1 adds the basis.
     */
    static private final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield },

        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield, CommonArguments.basis }
    };

    // Function instances are static - there is no state in them
    static private final FormulaFunctionDefinition[] functionInstances =
    {
        new PriceMatFunction(argumentDefinitions[0]),
        new PriceMatFunction(argumentDefinitions[1]),
    };

    /**
     * Returns the prebuilt instance at index nArgs, which can be 0 or 1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nArgs) { return functionInstances[nArgs]; }

    /**
     * The number of function instances provided by this factory.  Generally there is
     * one instance per possible argument list size.
     *
     * @return The number of function instances
     */
    public int getNFunctionInstances() { return functionInstances.length; }
}
