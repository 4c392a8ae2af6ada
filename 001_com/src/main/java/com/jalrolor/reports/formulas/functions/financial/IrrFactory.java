/*
 * Provides the IRR formula function, which finds the rate at which a series of cash flows has zero
 * net present value. validate requires at least one positive and one negative flow. evaluate
 * reruns validate, wraps the flows in NpvFunction and returns the root that the inherited
 * solveRate finds for it. The search starts from a guess of 0.1 unless the two-argument variant
 * supplies one.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IrrFactory implements FormulaFunctionFactory
{
    private IrrFactory()
    {
    }

    private static IrrFactory instance = new IrrFactory();

    public static IrrFactory getInstance()
    {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] =
    {
        { CommonArguments.currencyValuesArray },
        { CommonArguments.currencyValuesArray,
          CommonArguments.guess }
    };

    private static FormulaFunctionDefinition functionDefinitions[] =
    {
        new IrrFunction( argumentDefinitions[0] ),
        new IrrFunction( argumentDefinitions[1] )
    };

    @Override
    public FormulaFunctionDefinition getFunctionInstance( int index )
    {
        return functionDefinitions[ index ];
    }


    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }



    private static class IrrFunction extends FormulaFunctionBase
    {
        public IrrFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "IRR",
                   "irr",
                   argumentDefinitions );
        }


        @Override
        public FormulaValueType validate(FormulaValueReference args[],
                                         FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // must have one negative and one positive value in the array

            if (args[0].getFormulaValue()!=null)
            {
                FormulaValue[] array =
                    ((ArrayValue) args[0].getFormulaValue() ).getArray();

                // Zero flows set neither flag, so an array of only zeros, or of flows of only one
                // sign, is rejected with InvalidValuesArray on argument 0.
                boolean foundNegative=false,foundPositive=false;

                for (int i=0;i<array.length;i++)
                {
                    double currency = ((NumericValue)array[i]).getDouble();
                    // Once a flag is set, its test is skipped, and a value of the other sign falls
                    // through to the else branch, so the order of the flows does not matter.
                    if ( !foundPositive && currency>0.0 )
                        foundPositive=true;
                    else if ( !foundNegative && currency<0.0 )
                        foundNegative=true;
                }

                if (!foundPositive || !foundNegative)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                               "InvalidValuesArray",
                                                               new String[] {"IRR"},
                                                               0);
            }
            return FormulaValueType.number;

        }


        @Override
        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
        {
            validate( args, formulaEnvironment );

            // fetch arguments
            FormulaValue[] array =((ArrayValue) args[0].getFormulaValue() ).getArray();

            double guess = 0.1;
            if (args.length==2)
                guess = ((NumberValue)args[1].getFormulaValue()).getDouble();

            BrentRootSolver fcn = new NpvFunction(array);
            // The tolerance is fixed at 1e-07. How the search proceeds, and what it returns when
            // it does not converge, is decided inside solveRate.
            return NumberValue.fromDouble(fcn.solveRate( guess, 1e-07));
        }

    }

    /**
     * Holds the flow values passed in and recomputes their net present value for each rate the
     * solver tries.
     */
    private static class NpvFunction extends BrentRootSolver
    {
        private FormulaValue[] values;

        NpvFunction(FormulaValue[] values)
        {
            this.values=values;
        }

        @Override
        public double valueAt(double rate)
        {
            // x accumulates (1+rate)^(i+1) by multiplying before each division, so even the first
            // flow is discounted by one period.
            double x = 1.0;
            double npv = 0.0;
            for (int i=0;i<values.length;i++)
            {
                x *= 1.0 + rate;
                npv += ((NumericValue)values[i]).getDouble() / x;
            }

            // Example: flows -100 and 110 at rate 0.1 give -100/1.1 + 110/1.21 = -90.909 + 90.909
            // = 0, so 0.1 is the root.
            return npv;
        }

    }

}
