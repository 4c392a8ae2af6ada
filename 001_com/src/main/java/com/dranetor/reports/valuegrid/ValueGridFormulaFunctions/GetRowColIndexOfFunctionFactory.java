/*
 * Supplies two one-argument formula functions, GetColumnGroupIndexOf and GetRowGroupIndexOf, from
 * a singleton factory. Both check that their single argument is a number, read it as an int, and
 * pass it to the context's getRowColGroupIndexOf, returning the result as a number. The only
 * difference is the flag: false selects the column axis and true the row axis. Unlike the sibling
 * factories, the function list is an instance field, so it is built when the singleton is
 * constructed.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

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
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;

public class GetRowColIndexOfFunctionFactory implements FormulaFunctionFactory
{

    /**
     * Building this instance runs the instance initializer for functions, so both definitions
     * exist once class initialization finishes.
     */
    private static GetRowColIndexOfFunctionFactory instance = new GetRowColIndexOfFunctionFactory();

    private GetRowColIndexOfFunctionFactory()
    {
        // Do nothing
    }

    public static GetRowColIndexOfFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Index 0 yields the column function and index 1 the row function; other indices throw
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance( int functionInstanceIndex )
    {
        return functions[functionInstanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /**
     * Takes exactly one numeric column index and asks the context for the group index on the
     * column axis.
     */
    private static class GetColumnGroupIndexOfFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {
        /**
         * Static, so the single-element argument list is built once and shared by every instance
         * of this definition.
         */
        private static final FormulaFunctionArgumentDefinition[] columnIndexArguments = new FormulaFunctionArgumentDefinition[]
        {
            CommonArguments.columnIndex
        };

        public GetColumnGroupIndexOfFunction()
        {
            super( "GetColumnGroupIndexOf", "getcolumngroupindexof", columnIndexArguments );
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            return 1;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            return 1;
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            // Checking argument 0 for the number type lets evaluate cast it to NumericValue
            // without a further test.
            checkArgumentType( args, 0, FormulaValueType.number );
            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();
            int index = ((NumericValue)args[0].getFormulaValue()).getInt();
            // The false flag selects columns; the row function below passes true to the same
            // method.
            return NumberValue.fromLong( gfog.getRowColGroupIndexOf( index, false ) );
        }
    }


    /**
     * Mirrors the column function in every respect except the argument definition and the axis
     * flag.
     */
    private static class GetRowGroupIndexOfFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {
        private static final FormulaFunctionArgumentDefinition[] rowIndexArguments = new FormulaFunctionArgumentDefinition[]
        {
            CommonArguments.rowIndex
        };

        public GetRowGroupIndexOfFunction()
        {
            super( "GetRowGroupIndexOf", "getrowgroupindexof", rowIndexArguments );
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            return 1;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            return 1;
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            checkArgumentType( args, 0, FormulaValueType.number );
            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();
            int index = ((NumericValue)args[0].getFormulaValue()).getInt();
            // The true flag selects the row axis.
            return NumberValue.fromLong( gfog.getRowColGroupIndexOf( index, true ) );
        }
    }
    /**
     * Order fixes the instance indices: 0 is the column function and 1 the row function. The field
     * is not static, but because the constructor is private only the single instance ever builds
     * it.
     */
    private FormulaFunctionBase functions[] = { new GetColumnGroupIndexOfFunction(),
                                                            new GetRowGroupIndexOfFunction()
                                                        };
}
