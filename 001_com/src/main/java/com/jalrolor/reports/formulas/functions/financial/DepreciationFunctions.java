/*
 * Registers two depreciation formulas, SLN and SYD, behind one factory singleton that hands out
 * their definitions by index. The static block builds the argument lists first: cost, salvage and
 * life, plus period for SYD. The definitions array is declared after that block and is built from
 * those lists, so the block must stay above it. Both formulas share one function class that picks
 * its computation by identifier. evaluate calls validate before any arithmetic, so range errors
 * surface as argument exceptions.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class DepreciationFunctions implements FormulaFunctionFactory
{
    /**
     * Eager singleton created during class initialization; the private constructor prevents other
     * instances.
     */
    private static DepreciationFunctions instance = new DepreciationFunctions();

    private DepreciationFunctions()
    {
    }

    public static DepreciationFunctions getInstance()
    {
        return instance;
    }

    /**
     * Row 0 holds SLN's three arguments and row 1 holds SYD's four; functionDefinitions reads
     * these rows by position.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    static {
        FormulaFunctionArgumentDefinition[] slnArguments = new FormulaFunctionArgumentDefinition[3];
        slnArguments[0] = CommonArguments.cost;
        slnArguments[1] = CommonArguments.salvage;
        slnArguments[2] = CommonArguments.life;
        FormulaFunctionArgumentDefinition[] sydArguments = new FormulaFunctionArgumentDefinition[4];
        sydArguments[0] = CommonArguments.cost;
        sydArguments[1] = CommonArguments.salvage;
        sydArguments[2] = CommonArguments.life;
        sydArguments[3] = CommonArguments.period;
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { slnArguments, sydArguments };
    }

    private static final String slnName = "sln";
    private static final String sydName = "syd";

    /**
     * Index 0 is SLN and index 1 is SYD, which is the id range getFunctionInstance accepts. Any
     * other id throws ArrayIndexOutOfBoundsException from the array access.
     */
    private static FormulaFunctionDefinition[] functionDefinitions =
    {
        new DepreciationFunction( "SLN", slnName, argumentDefinitions[0] ),
        new DepreciationFunction( "SYD", sydName, argumentDefinitions[1] )
    };

    /**
     *
     * @see FormulaFunctionFactory#getFunctionInstance
     **/
    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return functionDefinitions[id];
    }

    /**
     *
     * @see FormulaFunctionFactory#getNFunctionInstances
     **/
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    // Private Classes

    private static class DepreciationFunction extends FormulaFunctionBase
    {
        public DepreciationFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super( name, identifier, args );
        }

        public FormulaValueType validate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {

            // The SLN branch rejects only a life of exactly zero, the divisor in evaluate; a
            // negative life passes.
            if(getIdentifier() == slnName)
            {

                // life is not 0
                if (inputs[2].getFormulaValue()!= null)
                {
                    if (((NumericValue)inputs[2].getFormulaValue()).getDouble() == 0)
                    throw new FormulaFunctionArgumentException( FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }

            }
            else
            {
                // life is greater than zero
                if (inputs[2].getFormulaValue()!= null)
                {
                    // SYD needs a strictly positive life, so 0 and negative values are both
                    // rejected.
                    if (((NumberValue)inputs[2].getFormulaValue()).getDouble() <= 0)
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }

                // period is greater than zero
                double periodDouble = 0.0;
                if (inputs[3].getFormulaValue()!= null)
                {
                    periodDouble = ((NumberValue)inputs[3].getFormulaValue()).getDouble();
                    if (periodDouble <= 0)
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                }

                // period is not greater than the life; skipped if life is null
                if ((inputs[3].getFormulaValue()!= null) && (inputs[2].getFormulaValue()!= null))
                {
                    // Runs only when both life and period are present, so a period of 5 with a
                    // life of 4 throws, reported against argument index 2.
                    periodDouble = ((NumberValue)inputs[3].getFormulaValue()).getDouble();
                    if (periodDouble > ((NumberValue)inputs[2].getFormulaValue()).getDouble())
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }

            }

            // Null arguments skip their checks, so validation can succeed with missing values; the
            // declared result type is number in every case.
            return FormulaValueType.number;

        }

        public FormulaValue evaluate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // The returned type is discarded; only the exceptions matter here.
            validate(inputs, env);

            // The range checks in validate use getDouble, while the arithmetic below uses
            // getScaledDouble.
            double cost = ((NumericValue)inputs[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)inputs[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)inputs[2].getFormulaValue()).getScaledDouble();

            // SLN example: if the scaled cost, salvage and life are 1000, 100 and 9, the result is
            // (1000 - 100) / 9 = 100.
            if(getIdentifier() == slnName)
                return NumberValue.fromDouble( (cost - salvage) / life );

            // Any identifier that is not SLN must be SYD; the assertion guards this fall-through.
            CrystalAssert.assertTrue(getIdentifier() == sydName);

            double period = ((NumberValue)inputs[3].getFormulaValue()).getScaledDouble();

            // Period enters only through life - period, and life > 0 keeps the divisor life *
            // (life + 100) positive. So, for a positive cost minus salvage, each later period
            // yields a smaller value.
            return NumberValue.fromDouble(
                    ( ( (cost - salvage) / (life*(life+100.0)) ) * (life - period + 100.0) * 2.0 ) );
        }
    }
}
