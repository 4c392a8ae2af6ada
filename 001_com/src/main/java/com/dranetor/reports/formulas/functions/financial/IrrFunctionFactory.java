/*
 * Implements the IRR formula function, which finds the periodic rate at which a series of cash
 * flows has zero net present value. The factory is a singleton that exposes two definitions, one
 * taking only the values array and one that adds a starting guess. IrrFunction checks that the
 * array contains at least one positive and one negative value. It then wraps the array in an
 * NpvFunction and calls the inherited CashFlowFunction solve with the guess and a 1e-7 tolerance.
 * NpvFunction keeps no state apart from the array it is given, and a new one is built on every
 * evaluation.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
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

class IrrFunctionFactory
    implements FormulaFunctionFactory
{
    /**
     * NPV of the cash flows at rate d. The CashFlowFunction solver searches for the rate where this value is
     * zero.
     */
    private static class NpvFunction extends CashFlowFunction
    {

        @Override
        public double npv(double d)
        {
            // pwr is multiplied by (1 + d) before each division, so the first flow is already
            // discounted by one full period. For flows -100 and 110 at d = 0.1, the sum is -100 /
            // 1.1 + 110 / 1.21, which equals 0, so 0.1 is the root.
            double pwr = 1.0D;
            double sum = 0.0D;
            FormulaValue values[] = cashFlows;
            int i = 0;
            for(int j = values.length; i < j; i++)
            {
                FormulaValue cashFlow = values[i];
                pwr *= 1.0D + d;
                // Each element is cast to NumericValue. This works because validate has already
                // cast every element the same way.
                sum += ((NumericValue)cashFlow).getDouble() / pwr;
            }

            return sum;
        }

        NpvFunction(FormulaValue cashFlows[])
        {
            this.cashFlows = cashFlows;
        }

        private FormulaValue cashFlows[];
    }

    private static class IrrFunction extends FormulaFunctionBase
    {

        public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // If the array value is null, the sign check is skipped and the method still reports a
            // number result type.
            if(references[0].getFormulaValue() != null)
            {
                FormulaValue values[] = ((ArrayValue)references[0].getFormulaValue()).getArray();
                boolean foundPositiveValue = false;
                boolean foundNegativeValue = false;
                FormulaValue checkedValues[] = values;
                int i = 0;
                for(int j = checkedValues.length; i < j; i++)
                {
                    FormulaValue value = checkedValues[i];
                    double d = ((NumericValue)value).getDouble();
                    // The continue only skips the negative test for a value already found
                    // positive, because a single value cannot be both. Zeros count as neither
                    // positive nor negative.
                    if(!foundPositiveValue && d > 0.0D)
                    {
                        foundPositiveValue = true;
                        continue;
                    }
                    if(!foundNegativeValue && d < 0.0D)
                    {
                        foundNegativeValue = true;
                    }
                }

                // A series whose flows all have one sign, or are all zero, has no rate at which
                // the NPV is zero. For example, {-100, 0, 0} is rejected here, with argument index
                // 0.
                if(!foundPositiveValue || !foundNegativeValue)
                {
                    throw new FormulaFunctionArgumentException("JRC00002375", "", FormulaResources.getResourcesFactory(), "InvalidValuesArray", new String[] {
                        "IRR"
                    }, 0);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(references, environment);
            FormulaValue cashFlows[] = ((ArrayValue)references[0].getFormulaValue()).getArray();
            // When no guess argument is given, the solver starts at 0.1, which is the value this
            // literal denotes as a double.
            double guessRate = 0.10000000000000001D;
            // Only the two-argument definition carries a guess, so the argument count decides
            // whether the default is replaced.
            if(references.length == 2)
            {
                NumberValue guessRateValue = (NumberValue)references[1].getFormulaValue();
                guessRate = guessRateValue.getDouble();
            }
            NpvFunction npvFunction = new NpvFunction(cashFlows);
            return NumberValue.fromDouble(npvFunction.solve(guessRate, 1.0000000000000001E-007D));
        }

        public IrrFunction(FormulaFunctionArgumentDefinition definitions[])
        {
            super("IRR", "irr", definitions);
        }
    }


    private IrrFunctionFactory()
    {
    }

    public static IrrFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static final IrrFunctionFactory INSTANCE = new IrrFunctionFactory();
    /**
     * Static fields initialize in textual order, so this table must be declared before
     * functionDefinitions, which reads from it.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currencyValuesArray
        }, new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currencyValuesArray, CommonArguments.guess
        }
    };
    private static final FormulaFunctionDefinition functionDefinitions[] = {
        new IrrFunction(IrrFunctionFactory.argumentDefinitions[0]), new IrrFunction(IrrFunctionFactory.argumentDefinitions[1])
    };

}
