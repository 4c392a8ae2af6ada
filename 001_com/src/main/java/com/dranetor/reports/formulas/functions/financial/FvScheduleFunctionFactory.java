package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * <b>Description:</b><br>
 * Factory for the FVSchedule function.<br>
 */
class FvScheduleFunctionFactory implements FormulaFunctionFactory
{
    // singleton
    private FvScheduleFunctionFactory() {}

    /**
     * Get the instance of this class.
     *
     * @return Singleton instance.
     */
    public static FvScheduleFunctionFactory getInstance()
    {
        // The instance is created during class initialization and shared by all callers.
        return _instance;
    }

    // the instance of this class
    private static final FvScheduleFunctionFactory _instance = new FvScheduleFunctionFactory();


    // argument definitions
    private static final FormulaFunctionArgumentDefinition[][] _argumentDefinitions = {
        {
            CommonArguments.value,
            CommonArguments.numberRatesArray
        }
    };

    // functions
    private static final FormulaFunctionDefinition[] _functionInstances =
        {new FvScheduleFunction(_argumentDefinitions[0])};

    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // There is only one overload, so 0 is the only valid index.
        return _functionInstances[index];
    }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances
     */
    @Override
    public int getNFunctionInstances()
    {
        return _functionInstances.length;
    }


    /**
     * <b>Description:</b><br>
     * Returns the future value of an initial principal after applying a series of compound interest rates.
     * <p>
     * <b>Syntax:</b><br>
     * <code>FVSchedule(presentValue:Numeric; rates:|Number|) : Currency</code>
     * <ul>
     *     <li><code>presentValue</code> is a Numeric value that specifies the initial principal.</li>
     *     <li><code>rates</code> is an array of Number values that specifies the interest rates to apply
     *         in sequence.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Algorithm:</b><br>
     * FVSchedule = P * (1 + rates(1)) * (1 + rates(2)) * ... * (1 + rates(n))<br>
     * </p>
     */
    private static class FvScheduleFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments this function takes
         */
        public FvScheduleFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // There is a single overload with no optional arguments.
            super("FVSchedule", "fvschedule", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // returns always a Currency value
            return FormulaValueType.currency;
        }


        /**
         *  Implements the FVSchedule Functions calculation algorithm.
         *  @see FormulaFunctionDefinition#evaluate(FormulaValueReference[],FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // make sure all input arguments are valid.
            validate(inputArguments, environment);

            // value:Numeric <- argument 1
            double presentValue = ((NumericValue) inputArguments[0].getFormulaValue()).getScaledDouble();

            // rates:|Number| <- argument 2
            ArrayValue interestArray = ((ArrayValue) inputArguments[1].getFormulaValue());
            // An empty array skips the loop, so the result equals presentValue.
            FormulaValue[] ratesArray = interestArray.getArray();

            // compound the rates
            for (FormulaValue aRatesArray : ratesArray)
            {
                // The rates are applied in array order as growth factors. For example, 1000 with
                // rates 0.1 and 0.2 gives 1000 * 1.1 * 1.2 = 1320. A rate of -1 brings the result
                // to zero.
                presentValue *= (1 + (((NumberValue) aRatesArray).getDouble()));
            }

            // return FVSchedule
            return CurrencyValue.fromScaledDouble(presentValue);
        }

    }

}
