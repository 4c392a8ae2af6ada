/*
 * Exposes one function, GridRowColumnValue, which resolves a row or column name to a cell value in
 * the grid of the conditional formula being evaluated. As an OperandFieldFunction it hands back
 * the cell itself as an operand field rather than computing a value. Any failure to find the grid
 * or the name raises the NoGrid error.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.FunctionArgument;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.Grid;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class GridFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new GridFunctions();
    public final static FormulaFunctionDefinition gridRowColumnValue = new GridRowColumnValueFunction();


    private GridFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return 1;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // The group holds exactly one function, so the index is ignored.
        return gridRowColumnValue;
    }


    private static class GridRowColumnValueFunction extends OperandFieldFunction
    {
        /**
         * There is one string argument naming the row or column, with a default written as formula
         * text.
         */
        private final static FormulaFunctionArgumentDefinition[] arguments =
        {
            new FunctionArgument("rowOrColumnName", FormulaValueTypeReference.stringValue, "\"\"")
        };

        public GridRowColumnValueFunction()
        {
            super("GridRowColumnValue", "gridrowcolumnvalue", arguments);
        }

        public OperandField getOperandField(FormulaValueReference[] input, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The cast relies on the argument's declared string type.
            String rcName = ((StringValue)input[0].getFormulaValue()).getString();
            // A formula that is not a ReportFormula fails here with a ClassCastException, before
            // the NoGrid check is reached.
            ReportFormula formula = (ReportFormula)env.getFormula();
            if (formula instanceof ConditionalFormula)
            {
                Grid grid = ((ConditionalFormula)formula).getGrid();
                // A missing grid, an invalid grid and a name with no matching cell all fall
                // through to the same NoGrid throw below, so the error does not distinguish
                // between them.
                if (grid != null && grid.isValid())
                {
                    CellValue cellValue = grid.getCellValues().getCellValue(rcName);
                    if (cellValue != null)
                    {
                        return cellValue;
                    }
                }
            }
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoGrid");
        }
    }
}
