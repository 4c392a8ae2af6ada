/*
 * Exposes the GetColumnPathIndexOf formula function through a singleton factory that hands out the
 * three overloads built from the static tables at the end of the class. Each argument is a value
 * for one column group of the cross-tab, in group order. Type checking pairs argument i with
 * column group i and requires the argument to match that group field's value type. Evaluation
 * collects the argument values into an array and asks the formula context, a
 * ValueGridFetchFieldValues, for their column path index, which it returns as a number.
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

public class GetColumnPathIndexOfFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created eagerly while the class initializes; the empty constructor reads no other static, so
     * it does not matter that functionInstances is initialized further down.
     */
    private static GetColumnPathIndexOfFunctionFactory instance = new GetColumnPathIndexOfFunctionFactory();

    private GetColumnPathIndexOfFunctionFactory()
    {
    }

    public static GetColumnPathIndexOfFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * There is no range check; an index outside 0 to getNFunctionInstances() - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance( int functionInstanceIndex )
    {
        return functionInstances[functionInstanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

    /**
     * A single definition class serves all three overloads; only the argument definitions passed
     * to the constructor differ.
     */
    private static class GetColumnPathIndexOfFunction extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {

        public GetColumnPathIndexOfFunction( FormulaFunctionArgumentDefinition argumentDefinitions[] )
        {
            super( "GetColumnPathIndexOf", "getcolumnpathindexof", argumentDefinitions );
        }

        @Override
        protected int getMinArguments( FormulaEnvironment fe )
        {
            // Zero is allowed, so a call with no values reaches evaluate with an empty argument
            // array.
            return 0;
        }

        @Override
        protected int getMaxArguments( FormulaEnvironment fe )
        {
            CrossTabDefinition xtabDef = getCrossTabDefinition( fe );
            // The upper bound follows the cross-tab, so a grid with three column groups accepts up
            // to three values.
            return xtabDef.getGroupColumnCount();
        }

        @Override
        protected FormulaValueType getReturnType( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            CrossTabDefinition xtabDef = getCrossTabDefinition( fe );
            // Position decides the group: for (a, b), a is checked against column group 0 and b
            // against column group 1.
            for ( int i = 0; i < args.length; i++ )
            {
                GridGroup gridGroup = xtabDef.getGroupColumn( i );
                // A position with no matching column group is reported as GroupNotFound, carrying
                // the failing index i.
                if ( gridGroup == null )
                {
                    throw new FormulaFunctionArgumentException( "JRC99999999", "",
                                                                ValueGridResources.getFactory(),
                                                                "GroupNotFound", i );
                }
                // The expected type is the formula value type of the group field seen through
                // asIntegerField.
                checkArgumentType( args, i, gridGroup.getGroupField().asIntegerField().getFormulaValueType() );
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference args[], FormulaEnvironment fe ) throws FormulaFunctionCallException
        {
            // Every argument is evaluated up front, so the context receives plain values rather
            // than references.
            FormulaValue[] cellValues = new FormulaValue[args.length];
            for ( int i = 0; i < args.length; i++ )
                cellValues[i] = args[i].getFormulaValue();
            ValueGridFetchFieldValues gfog = (ValueGridFetchFieldValues)fe.getFormulaContext();
            // Boolean.FALSE selects the column axis; the row variant passes Boolean.TRUE to the
            // same method.
            return NumberValue.fromLong( gfog.getRowColPathIndexOf( cellValues, Boolean.FALSE ) );
        }
    }

    /**
     * The three shapes declare one value, two values, or two values followed by remaining values;
     * the actual count is still bounded by getMaxArguments.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
                new FormulaFunctionArgumentDefinition[] { CommonArguments.firstColumnValue },
                new FormulaFunctionArgumentDefinition[] { CommonArguments.firstColumnValue,
                                                            CommonArguments.secondColumnValue },
                new FormulaFunctionArgumentDefinition[] { CommonArguments.firstColumnValue,
                                                            CommonArguments.secondColumnValue,
                                                            CommonArguments.remainingValues }
    };

    /**
     * This field must stay below argumentDefinitions, because static fields initialize in textual
     * order and these constructors index into that array.
     */
    private static final FormulaFunctionDefinition functionInstances[] = {
                new GetColumnPathIndexOfFunction( argumentDefinitions[0]),
                new GetColumnPathIndexOfFunction( argumentDefinitions[1]),
                new GetColumnPathIndexOfFunction( argumentDefinitions[2])
    };

}
