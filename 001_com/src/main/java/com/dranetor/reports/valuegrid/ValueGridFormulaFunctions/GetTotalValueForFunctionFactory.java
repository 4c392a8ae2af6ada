/*
 * Provides the GetTotalValueFor formula function, taking a row or column name and an optional
 * summary index, from a singleton factory that also registers with FormulaTextUpdater so that the
 * name in argument 0 can be rewritten in formula text. The return type is that of the summary
 * chosen either by argument 1 or by getSummaryIndex for the current environment. Evaluation
 * resolves the index the same way, except that any negative index falls back to that default. It
 * then returns the context's getTotalFor result, translating an IllegalStateException into
 * ArgumentOutOfRange.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;

public class GetTotalValueForFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
    /**
     * Declared ahead of the static block, so registration receives the constructed instance rather
     * than null.
     */
    private static GetTotalValueForFunctionFactory instance = new GetTotalValueForFunctionFactory();
    static
    {
        // Runs once, during class initialization.
        FormulaTextUpdater.registerProvider( getInstance() );
    }

    private GetTotalValueForFunctionFactory()
    {
    }

    public static GetTotalValueForFunctionFactory getInstance()
    {
        return instance;
    }

    // FormulaFunctionFactory
    public FormulaFunctionDefinition getFunctionInstance( int functionInstanceIndex )
    {
        return functionInstances[functionInstanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

    // FunctionArgumentUpdateInfoProvider
    public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
    {
        // Returns the same array that getFunctionInstance reads from.
        return functionInstances;
    }

    private static class GetTotalValueForFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {

        public GetTotalValueForFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "GetTotalValueFor", "gettotalvaluefor", argumentDefinitions );
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            return 1;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            return 2;
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            // Called only to validate that argument 0 names a group; its result is not needed
            // here.
            getGroupArgument( args, 0, fe );
            if ( args.length > 1 )
            {
                // With an explicit index, the type comes from getSummaryArgumentType applied to
                // argument 1.
                return getSummaryArgumentType( args, 1, fe );
            }
            else
            {
                // Without an index, the type is that of the summary field at the environment's
                // default summary index.
                return getCrossTabDefinition( fe ).getSummaryField( getSummaryIndex( fe ) ).getFormulaValueType();
            }
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();
            String valueName = ((StringValue)args[0].getFormulaValue()).getString();
            int index = -1;
            if ( args.length > 1 )
            {
                // The index argument is read as an int from the numeric argument.
                index = ((NumberValue)args[1].getFormulaValue()).getInt();
            }

            // Any negative index, including the -1 used when the argument is omitted, falls back
            // to the default; GetTotalValueFor(name, -1) therefore behaves like
            // GetTotalValueFor(name).
            if ( index < 0 )
            {
                index = getSummaryIndex( fe );
            }

            try
            {
                // The object from getTotalFor is cast to FormulaValue; any other type fails with
                // ClassCastException.
                return (FormulaValue)gfog.getTotalFor( valueName, index );
            }
            catch ( IllegalStateException e )
            {
                throw new FormulaFunctionCallException( "JRC00002270", "", FormulaResources.getFactory(), "ArgumentOutOfRange" );
            }
        }

        // index of the argument holding the row or column name
        @Override
        protected int getUpdatableArgumentIndex()
        {
            return 0;
        }
    }

    /**
     * The one-argument and two-argument forms match the bounds of 1 and 2 returned above.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
                new FormulaFunctionArgumentDefinition[] { CommonArguments.rowOrColumnName },
                new FormulaFunctionArgumentDefinition[] { CommonArguments.rowOrColumnName,
                                                            CommonArguments.rowOrColumnIndex }
                };

    /**
     * The elements serve both as function definitions and as updatable-argument holders, and must
     * come after argumentDefinitions for static initialization to find that array filled.
     */
    private static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments functionInstances[] = {
                new GetTotalValueForFunction( argumentDefinitions[0]),
                new GetTotalValueForFunction( argumentDefinitions[1])
    };
}
