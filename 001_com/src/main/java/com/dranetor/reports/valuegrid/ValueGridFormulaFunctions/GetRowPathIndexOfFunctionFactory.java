/*
 * Exposes the GetRowPathIndexOf formula function, in three overloads, through a singleton factory.
 * Each argument supplies a value for one row group of the cross-tab, in group order, and the
 * argument count is limited by the number of row groups. Type checking requires argument i to
 * match the value type of row group i and fails with GroupNotFound when that group is missing.
 * Evaluation gathers the values and asks the formula context for their row path index, returned as
 * a number.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.ValueGridResources;

public class GetRowPathIndexOfFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Eager singleton; its constructor reads no static field, so initializing functionInstances
     * later in the file is harmless.
     */
    private static GetRowPathIndexOfFunctionFactory instance = new GetRowPathIndexOfFunctionFactory();

    private GetRowPathIndexOfFunctionFactory()
    {
    }

    public static GetRowPathIndexOfFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * An index outside the array bounds throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance( int functionInstanceIndex )
    {
        return functionInstances[functionInstanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

    private static class GetRowPathIndexOfFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {

        public GetRowPathIndexOfFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "GetRowPathIndexOf", "getrowpathindexof", argumentDefinitions );
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            // With no arguments, evaluate passes an empty value array to the context.
            return 0;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            CrossTabDefinition xtabDef = getCrossTabDefinition( fe );
            // For a cross-tab with two row groups, at most two values are accepted.
            return xtabDef.getGroupRowCount();
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            CrossTabDefinition xtabDef = getCrossTabDefinition( fe );
            // Argument i is checked against row group i: for (a, b, c), a matches row group 0, b
            // row group 1 and c row group 2.
            for ( int i = 0; i < args.length; i++ )
            {
                GridGroup gridGroup = xtabDef.getGroupRow( i );
                // A missing row group is reported as GroupNotFound together with its position i.
                if ( gridGroup == null )
                {
                    throw new FormulaFunctionArgumentException( "JRC99999999", "",
                                                                ValueGridResources.getFactory(),
                                                                "GroupNotFound", i );
                }
                // The required type comes from the group field viewed through asIntegerField.
                checkArgumentType( args, i, gridGroup.getGroupField().asIntegerField().getFormulaValueType() );
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            // The values are copied out of their references before the lookup.
            FormulaValue[] cellValues = new FormulaValue[args.length];
            for ( int i = 0; i < args.length; i++ )
                cellValues[i] = args[i].getFormulaValue();
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();
            // Boolean.TRUE selects the row axis; the column variant passes Boolean.FALSE.
            return NumberValue.fromLong( gfog.getRowColPathIndexOf( cellValues, Boolean.TRUE ) );
        }
    }

    /**
     * The declarations cover one value, two values, or two values plus remaining values;
     * getMaxArguments still caps the real count.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
                new FormulaFunctionArgumentDefinition[] { CommonArguments.firstRowValue },
                new FormulaFunctionArgumentDefinition[] {
                    CommonArguments.firstRowValue,
                    CommonArguments.secondRowValue
                },
                new FormulaFunctionArgumentDefinition[] {
                    CommonArguments.firstRowValue,
                    CommonArguments.secondRowValue,
                    CommonArguments.remainingValues
                }
    };

    /**
     * Must follow argumentDefinitions, because the constructors read that array while static
     * fields initialize in textual order.
     */
    private static final FormulaFunctionDefinition functionInstances[] = {
                new GetRowPathIndexOfFunction( argumentDefinitions[0]),
                new GetRowPathIndexOfFunction( argumentDefinitions[1]),
                new GetRowPathIndexOfFunction( argumentDefinitions[2])
    };

}
