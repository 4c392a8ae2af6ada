package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies DAYS360 in two signatures: start and end date, optionally followed by a method flag.
 */
class Days360FunctionFactory implements FormulaFunctionFactory
{
    private static final Days360FunctionFactory INSTANCE = new Days360FunctionFactory();

    // prevent instantiation
    private Days360FunctionFactory() { }

    /**
     * Get the Days360Function factory
     *
     * @return The Days360Function factory
     */
    public static Days360FunctionFactory getDays360FunctionFactory()
    {
        return INSTANCE;
    }

    /** this function is the only function in its factory */
    private static class Days360Function extends FormulaFunctionBase
    {
        /**
         * Both instances share the name and identifier; only the argument list differs.
         */
        public Days360Function(FormulaFunctionArgumentDefinition[] args)
        {
            super("Days360", "days360", args);
        }

        /**
         * Accepts any arguments without checks, so an end date before the start date goes straight
         * to the day count.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            validate(args, env);
            DateValue d1 = ((DateTimeValue)args[0].getFormulaValue()).getDateValue(),
                      d2 = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();

            // The two argument form uses US 30/360. A true third argument selects European 30/360,
            // and false keeps US.
            boolean hasEuropeanBasis = false;
            if (args.length == 3)
                hasEuropeanBasis = ((BooleanValue)args[2].getFormulaValue()).getBoolean();
            // Only the day count in element 0 of the returned array is used.
            double difference = CouponSchedule.dayCountAndBasis(d1, d2, hasEuropeanBasis ? DayCountBasis.EUROPEAN30360 : DayCountBasis.US30360)[0];
            return NumberValue.fromDouble(difference);
        }
    }

    /**
     * one entry for each allowable argument signature
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        // DateValue startDate, DateValue endDate
        {
            CommonArguments.startDate, CommonArguments.endDate
        },

        // DateValue startDate, DateValue endDate, boolean method
        {
            CommonArguments.startDate, CommonArguments.endDate, CommonArguments.method
        }
    };

    /** functions in this array correspond to the ARGUMENTS signatures */
    private static final FormulaFunctionDefinition[] functions =
    {
        new Days360Function(ARGUMENTS[0]),
        new Days360Function(ARGUMENTS[1]),
    };


    /**
     * Return the FormulaFunctionDefinition corresponding to the n-th
     * argument signature, indexed from zero.
     *
     * @return The FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index 0 is the two argument form and 1 is the three argument form.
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
