/*
 * Provides the DDB formula function, which returns one period's depreciation at a
 * declining-balance rate. There is a four-argument form and a five-argument form that adds a
 * factor. Each DdbFunction checks ranges in validate: it rejects negative cost or salvage, a
 * non-positive life, period or factor, and a period past life or a cost below salvage. evaluate
 * always calls validate first, then works in scaled doubles and converts the result back. The
 * factory is a stateless singleton whose two prebuilt function instances are looked up by index.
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

// implements the Ddb function
class DdbFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Private, so the static instance below is the only factory object.
     */
    private DdbFunctionFactory() {}

    /**
     * Created once when the class loads and handed out by getInstance.
     */
    static private final DdbFunctionFactory instance = new DdbFunctionFactory();

    public static DdbFunctionFactory getInstance() { return instance; }

    static private class DdbFunction extends FormulaFunctionBase
    {
        public DdbFunction(FormulaFunctionArgumentDefinition[] p_argumentInfo)
        {
            super("DDB", "ddb", p_argumentInfo);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // Cleared when any of the four required arguments is null, which skips the
            // cross-argument check at the end. The single-argument range checks still run for the
            // arguments that are present.
            boolean argsNotNULL = true;
            if (args[0].getFormulaValue() != null)
            {
                if (((NumericValue)args[0].getFormulaValue()).getDouble() < 0)
                    throw new FormulaFunctionArgumentException("JRC00002343", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        0);
            }
            else argsNotNULL = false;

            if (args[1].getFormulaValue() != null)
            {
                if (((NumericValue)args[1].getFormulaValue()).getDouble() < 0)
                    throw new FormulaFunctionArgumentException("JRC00002344", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        1);
            }
            else argsNotNULL = false;

            if (args[2].getFormulaValue() != null)
            {
                // Life must be strictly positive, because evaluate divides the factor by it.
                if (((NumberValue)args[2].getFormulaValue()).getDouble() <= 0)
                    throw new FormulaFunctionArgumentException("JRC00002345", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        2);
            }
            else argsNotNULL = false;

            if (args[3].getFormulaValue() != null)
            {
                if (((NumberValue)args[3].getFormulaValue()).getDouble() <= 0)
                    throw new FormulaFunctionArgumentException("JRC00002346", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        3);
            }
            else argsNotNULL = false;

            // check optional parameter
            if (args.length == 5)
            {
                // The factor is optional, and a null factor skips its check. Zero or negative
                // factors are rejected like life and period.
                if ((args[4].getFormulaValue() != null) && (((NumberValue)args[4].getFormulaValue()).getDouble() <= 0))
                {
                    throw new FormulaFunctionArgumentException("JRC00002347", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        4);
                }
            }

            if (argsNotNULL)
            {
                // check whether life < period OR cost < salvage
                double cost = ((NumericValue)args[0].getFormulaValue()).getDouble();
                double salvage = ((NumericValue)args[1].getFormulaValue()).getDouble();
                double life = ((NumberValue)args[2].getFormulaValue()).getDouble();
                double period = ((NumberValue)args[3].getFormulaValue()).getDouble();
                // Reached only when all four required values are present. The error carries index
                // 5, which names no single argument because two pairs are involved.
                if (period > life || cost < salvage)
                    throw new FormulaFunctionArgumentException("JRC00002348", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange",
                                        5);
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // Runs first, so out-of-range input throws before any arithmetic.
            validate(args, fenv);

            double cost = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)args[2].getFormulaValue()).getScaledDouble();
            // The period is floored, so a scaled 250 (period 2.5) is used as 200, period 2.
            double period = Math.floor(((NumberValue)args[3].getFormulaValue()).getScaledDouble());
            // Both factor and life are scaled, so their ratio r is unscaled. The default 200
            // therefore acts as a factor of 2.
            double factor = 200; // default value
            if (args.length == 5) 
                factor = Math.floor(((NumberValue)args[4].getFormulaValue()).getScaledDouble());

            // compute the recurring depreciation rate
            double r = factor / life;

            // the period as a plain count (scaled values carry a factor of 100)
            double n = period / 100.0;

            // book value at the start of period n
            double Dk = cost;
            // For the first period (n <= 1) the starting book value is the full cost, with no
            // earlier depreciation removed.
            if (n > 1.0)
            {
                // a rate of 100% or more leaves nothing after the first period
                if (!(r < 1.0))
                    return NumberValue.zero;
                // Worked example: cost 1000, salvage 100, life 5, period 2 and the default factor
                // give r = 200 / 500 = 0.4 and n = 2. Dk is then 100000 * 0.6 = 60000 in scaled
                // units.
                Dk *= Math.pow(1 - r, n - 1);
            }

            // depreciation for period n, never going below salvage
            double excess = Dk - salvage;
            double D = Dk * r;
            double result = 0.0;
            // Continuing the example, excess = 60000 - 10000 = 50000 exceeds D = 60000 * 0.4 =
            // 24000, so the result is 24000 scaled, 240. When the book value is already below
            // salvage, neither branch applies and the result stays 0.
            if (excess > D) 
                result = D;
            else if (excess >= 0) 
                result = excess;

            // The result is still in scaled units, so it goes back through fromScaledDouble.
            return NumberValue.fromScaledDouble(result);
        }
    }

    /**
     * Index 0 is the four-argument list and index 1 adds the factor. The position of each list
     * matches its instance in functionInstances.
     */
    static private final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period },
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.factor }
    };

    // Function instances are static - there is no state in them
    static private final FormulaFunctionDefinition[] functionInstances =
    {
        new DdbFunction(argumentDefinitions[0]),
        new DdbFunction(argumentDefinitions[1])
    };

    /**
     * Returns the prebuilt instance at index nArgs, which can be 0 or 1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nArgs) { return functionInstances[nArgs]; }

    /**
     *
     * @return The number of function instances
     */
    public int getNFunctionInstances() { return functionInstances.length; }
}
