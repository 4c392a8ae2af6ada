/*
 * Provides the formula function GridRowColumnValue in two forms: one takes only a row-or-column
 * group name, and the other also takes an index. The singleton factory registers with
 * FormulaTextUpdater so that the group-name argument can be rewritten in formula text. During type
 * checking, the return type follows the named group's value type. At evaluation, it finds the
 * group in the cross-tab definition and uses the given index, or else the value grid's current row
 * or column. It checks that index against the grid size and returns the group's condition value at
 * that position.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.ValueGridResources;

public class GridRowColumnValueFunctionFactoryNew implements FormulaFunctionFactory, FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
    private GridRowColumnValueFunctionFactoryNew()
    {
    }

    /**
     * Each row is one signature: name only, or name plus index. The two rows give the 1 and 2
     * argument bounds returned below.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
        {
            {CommonArguments.rowOrColumnName},
            {CommonArguments.rowOrColumnName, CommonArguments.rowOrColumnIndex},
        };

    /**
     * The order matches argumentDefinitions, and getFunctionInstance indexes this array directly,
     * so instance 0 is the name-only form.
     */
    private FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] functionDefinitions =
        {
            new GridRowColumnValueFunctionValueGrid(argumentDefinitions[0]),
            new GridRowColumnValueFunctionValueGrid(argumentDefinitions[1])
        };

    private static class GridRowColumnValueFunctionValueGrid extends ValueGridObjectFunctionFactory.ValueGridObjectFunctions
    {
        public GridRowColumnValueFunctionValueGrid(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray)
        {
            super("GridRowColumnValue", "gridrowcolumnvalue",formulaFunctionArgumentDefinitionArray);
        }

        @Override
        protected int getMinArguments(FormulaEnvironment inFe)
        {
            return 1;
        }

        @Override
        protected int getMaxArguments(FormulaEnvironment inFe)
        {
            return 2;
        }

        @Override
        protected FormulaValueType getReturnType(FormulaValueReference[] inFvra, FormulaEnvironment inFe) throws FormulaFunctionCallException
        {
            // Argument 0 is resolved to a group first; only the optional second argument must then
            // be numeric.
            GridGroup gg = getGroupArgument(inFvra,0,inFe);
            if(inFvra.length > 1)
            {
                checkArgumentType(inFvra,1,FormulaValueType.number);
            }
            try
            {
                // A failure to compile the group's name formula surfaces here as a
                // FormulaException.
                return CrossTabObject.getGroupValueType(gg).convertToFormulaValueType();
            }
            catch (FormulaException e)
            {
                // As GridLabelAt does: a group name formula that fails to compile is reported
                // against the group name argument, 0.
                throw new FormulaFunctionArgumentException( "JRC99999999", "", ValueGridResources.getFactory(),
                    "GroupNameFormulaCompilationError", new String[] { ((StringValue)inFvra[0].getFormulaValue()).getString() }, e, 0);
            }
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] inFvra, FormulaEnvironment inFe)
            throws FormulaFunctionCallException
        {
            // The formula context must be a ValueGridFetchFieldValues, or this cast throws
            // ClassCastException.
            ValueGridFetchFieldValues vgffv = (ValueGridFetchFieldValues) inFe.getFormulaContext();
            String name = ((StringValue)inFvra[0].getFormulaValue()).getString();
            GridGroup gg = getCrossTabDefinition(inFe).findGroupByName(name);
            // The value -1 means no index was given. An explicit negative index is treated the
            // same way: for example, GridRowColumnValue("g", -3) on a row group uses the current
            // row.
            int index=-1;
            if(inFvra.length > 1)
            {
                index = ((NumberValue)inFvra[1].getFormulaValue()).getInt();
            }
            if(index < 0)
            {
                if(gg.isRowGroup())
                {
                    index = vgffv.getCurrentRow();
                }
                else
                {
                    index = vgffv.getCurrentCol();
                }
            }
            
            // Row groups are checked against the row count and column groups against the column
            // count. Both errors name argument 1, even when the index came from the current
            // position.
            if(gg.isRowGroup())
            {
                // row groups
                if((index < 0) || (index >= vgffv.getNumRows()))
                {
                    throw new FormulaFunctionArgumentException( "JRC99999999", "", ValueGridResources.getFactory(),
                        "InvalidRowIndex",1);
                }
            }
            else
            {
                // col groups
                if((index < 0) || (index >= vgffv.getNumColumns()))
                {
                    throw new FormulaFunctionArgumentException( "JRC99999999", "", ValueGridResources.getFactory(),
                        "InvalidColIndex",1);
                }
            }

            try
            {
                return (FormulaValue)vgffv.getGroupConditionValue(name, index);
            }
            catch (IllegalStateException e)
            {
                // An IllegalStateException from the lookup is reported as a generic
                // ArgumentOutOfRange call error.
                throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "ArgumentOutOfRange");
            }
        }

        @Override
        protected int getUpdatableArgumentIndex()
        {
            // Only argument 0, the group name, is offered to FormulaTextUpdater for rewriting.
            return 0;
        }
    }

    /**
     * instance for this class
     */
    private static GridRowColumnValueFunctionFactoryNew instance = new GridRowColumnValueFunctionFactoryNew();

    /**
     * static constructor
     */
    static
    {
        // Static initialisers run in textual order, so instance is already set when it is
        // registered here.
        FormulaTextUpdater.registerProvider(getInstance());
    }

    /**
     * @return instance of this class
     */
    public static GridRowColumnValueFunctionFactoryNew getInstance()
    {
        return instance;
    }

    /*--------------------- Implementation of methods of FormulaFunctionFactory aa follows ------------------------*/
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Valid values of i are 0 and 1; any other value throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    @Override
    public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo()
    {
        // This returns the same array used for function lookup, so both views share one set of
        // definitions.
        return functionDefinitions;
    }
}
