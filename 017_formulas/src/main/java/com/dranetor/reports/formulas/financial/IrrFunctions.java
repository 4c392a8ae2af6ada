/*
 * Supplies the IRR formula function, the rate at which a series of cash flows discounts to zero,
 * in a one-argument form and a form that adds a starting guess. Validation requires the values
 * array to hold both a positive and a negative flow. Evaluation then wraps the array in
 * NpvPolynomial, whose residual is the discounted sum. It passes the guess, 0.1 by default, to
 * solve, inherited from RootFinder.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class IrrFunctions implements FormulaFunctionProvider
{
    private static IrrFunctions instance;
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static FormulaFunctionDefinition functions[];

    private IrrFunctions()
    {
    }

    public static IrrFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    static 
    {
        instance = new IrrFunctions();
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
            {
                FormulaFunctionArguments.valuesArgument
            }, {
                FormulaFunctionArguments.valuesArgument, FormulaFunctionArguments.guessArgument
            }
        };
        functions = (new FormulaFunctionDefinition[] {
            new IrrFunction(argumentDefinitions[0]), new IrrFunction(argumentDefinitions[1])
        });
    }

    /**
     * One definition per arity; evaluate tells them apart by the number of argument references.
     */
    private static class IrrFunction extends BaseFormulaFunction
    {

        public IrrFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("IRR", "irr", definitions);
        }

        public FormulaValueType validate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            if(formulaValueRef[0].getFormulaValue() != null)
            {
                // Each element is cast to NumericValue, and zeros count as neither sign. An empty
                // array, or one with only one sign, fails with InvalidValuesArray on argument 0.
                FormulaValue values[] = ((ArrayValue)formulaValueRef[0].getFormulaValue()).getArray();
                boolean foundPositive = false;
                boolean foundNegative = false;
                for(int i = 0; i < values.length; i++)
                {
                    double value = ((NumericValue)values[i]).getDouble();
                    // The else branch is reached whenever the first test fails, so a negative
                    // value is still recorded after a positive one has been seen.
                    if(!foundPositive && value > 0.0D)
                        foundPositive = true;
                    else
                    if(!foundNegative && value < 0.0D)
                        foundNegative = true;
                }

                // The cash flows need at least one positive and one negative value
                if(!foundPositive || !foundNegative)
                {
                    String formatArgs[] = {
                        "IRR"
                    };
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidValuesArray", formatArgs, 0);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            validate(formulaValueRef, formulaEnv);
            FormulaValue values[] = ((ArrayValue)formulaValueRef[0].getFormulaValue()).getArray();
            // Default starting guess of 0.1 when only the values argument is given.
            double guess = 0.10000000000000001D;
            if(formulaValueRef.length == 2)
                guess = ((NumberValue)formulaValueRef[1].getFormulaValue()).getDouble();
            NpvPolynomial npvPoly = new NpvPolynomial(values);
            // The guess and 1e-7 go to solve, inherited from RootFinder; the result is returned
            // unscaled.
            return NumberValue.fromDouble(npvPoly.solve(guess, 9.9999999999999995E-08D));
        }
    }

    /**
     * Net present value of the cash flows at a given rate
     */
    private static class NpvPolynomial extends RootFinder
    {

        /**
         * Sums cashflows[i]/(1+x)^(i+1). divisor is multiplied before each use, so even the first
         * flow is discounted one period; that common extra factor 1/(1+x) does not move the zero.
         * Example: flows {−100, 110} at x = 0.1 give −90.909 + 90.909 = 0.
         */
        public double residual(double x)
        {
            double divisor = 1.0D;
            double residual = 0.0D;
            for(int i = 0; i < cashflows.length; i++)
            {
                divisor *= 1.0D + x;
                residual += ((NumericValue)cashflows[i]).getDouble() / divisor;
            }

            return residual;
        }

        NpvPolynomial(FormulaValue cashflows[])
        {
            super();
            this.cashflows = cashflows;
        }

        /**
         * Holds the caller's array as given, read again on every residual call.
         */
        private FormulaValue cashflows[];
    }

}
