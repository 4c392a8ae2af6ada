/*
 * Provides the GetIndexOf formula function, in one overload with a group name and a value and
 * another that adds a start index, through a singleton factory. The factory also registers itself
 * with FormulaTextUpdater, offering the same definitions as functions whose argument 0, the row or
 * column name, can be rewritten in formula text. Type checking resolves the group named by
 * argument 0 and requires the value to match that group field's type, with any start index
 * required to be a number. Evaluation passes name, value and start index to the context's
 * getIndexOf and turns an IllegalStateException from it into an ArgumentOutOfRange error.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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

public class GetIndexOfFunctionFactory implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
    /**
     * Must be declared before the static block: static initializers run in textual order, and the
     * block registers whatever getInstance() returns at that moment.
     */
    private static GetIndexOfFunctionFactory instance = new GetIndexOfFunctionFactory();
    static
    {
        // Registration happens once, when this class is initialized.
        FormulaTextUpdater.registerProvider( getInstance() );
    }

    private GetIndexOfFunctionFactory()
    {
    }

    public static GetIndexOfFunctionFactory getInstance()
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
        // The array handed to the text updater is the same one that backs getFunctionInstance, so
        // both see the same definition objects.
        return functionInstances;
    }

    private static class GetIndexOfFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {

        public GetIndexOfFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "GetIndexOf", "getindexof", argumentDefinitions );
        }

        // index of the argument holding the row or column name
        @Override
        protected int getUpdatableArgumentIndex()
        {
            return 0;
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            // getGroupArgument resolves the group named by argument 0; argument 1 must then have
            // that group field's value type, taken through asIntegerField.
            checkArgumentType( args, 1, getGroupArgument( args, 0, fe ).getGroupField().asIntegerField().getFormulaValueType() );
            // Only the three-argument overload has a start index to check.
            if ( args.length > 2 )
            {
                checkArgumentType( args, 2, FormulaValueType.number );
            }

            return FormulaValueType.number;
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            return 2;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            return 3;
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();

            String groupName = ((StringValue)args[0].getFormulaValue()).getString();

            FormulaValue value = args[1].getFormulaValue();

            // A value of -1 means no start index was given and is passed to getIndexOf unchanged.
            int startIndex = -1;
            if ( args.length > 2 )
            {
                // The start index is read as an int from the numeric argument.
                startIndex = ((NumericValue)args[2].getFormulaValue()).getInt();
            }

            // Only IllegalStateException is translated into ArgumentOutOfRange; any other
            // exception from getIndexOf passes through unchanged.
            try
            {
                return NumberValue.fromLong( gfog.getIndexOf( groupName, value, startIndex ) );
            }
            catch ( IllegalStateException e )
            {
                throw new FormulaFunctionCallException( "JRC00002270", "", FormulaResources.getFactory(), "ArgumentOutOfRange" );
            }


        }
    }

    /**
     * Row 0 defines the two-argument form and row 1 the form with a start index, matching the
     * bounds of 2 and 3 arguments.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
                new FormulaFunctionArgumentDefinition[] { CommonArguments.rowOrColumnName,
                                                            CommonArguments.anyValue },
                new FormulaFunctionArgumentDefinition[] { CommonArguments.rowOrColumnName,
                                                            CommonArguments.anyValue,
                                                            CommonArguments.startIndex }
    };

    /**
     * The elements act both as function definitions and as holders of an updatable argument; the
     * array must stay below argumentDefinitions, which the constructors read during static
     * initialization.
     */
    private static final FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments functionInstances[] = {
                new GetIndexOfFunction( argumentDefinitions[0]),
                new GetIndexOfFunction( argumentDefinitions[1])
    };

}
