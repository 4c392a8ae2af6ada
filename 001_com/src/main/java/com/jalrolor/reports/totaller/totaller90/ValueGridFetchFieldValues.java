package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaDefinition;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;

/**
 * Per-cell formula context for a grid: evaluates formulas that depend on grid values at the
 * current (rowIndex, colIndex) position, and passes every other request to the grid's own field
 * fetcher.
 */
public abstract class ValueGridFetchFieldValues extends AbstractFetchFieldValues implements ReportFormulaContext
{
    /**
     * The grid whose values are fetched.
     */
    protected final ValueGrid grid;

    /**
     * <code>rowIndex</code> is the current row group index. If there is no current row group, then this is -1.
     */
    protected int rowIndex;

    /**
     * <code>colIndex</code> is the current column group index. If there is no current column group, then this is -1.
     */
    protected int colIndex;

    /**
     * Cached FormulaState object that stores variable values set while a formula is being evaluated and
     * falls back to the global formula state for all other variables.
     */
    private CachedFormulaState cachedState;

    /**
     * Lookups answer from this state's own variable map when it holds the variable, and otherwise
     * from the base state. Clearing the map therefore exposes the base values again.
     */
    private static class CachedFormulaState extends FormulaState
    {
        private FormulaState baseState;

        private CachedFormulaState(FormulaState baseState)
        {
            this.baseState = baseState;
        }

        @Override
        public final FormulaValue getVariableValue(FormulaVariable var)
        {
            if (variableValues.containsKey(var))
            {
                return super.getVariableValue(var);
            }
            else
            {
                return baseState.getVariableValue(var);
            }
        }

        private void clearCache()
        {
            variableValues.clear();
        }
    }

    /**
     * This constructor rejects nulls and requires that
     * <code>rowIndex</code> and <code>colIndex</code> are not both -1.
     */
    protected ValueGridFetchFieldValues(ValueGrid grid, int rowIndex, int colIndex)
    {
        CrystalAssert.assertTrue(rowIndex != -1 || colIndex != -1);
        CrystalAssert.assertTrue(grid != null);
        this.grid = grid;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    /**
     * Moving to a new cell has to drop cached variable values. Otherwise a formula evaluated for
     * this cell would read values left over from the previous one.
     */
    public void setPosition(int rowIndex, int colIndex) {
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;

        // make sure to clear the formula cache so that it won't keep stale values
        if (this.cachedState != null)
        {
            this.cachedState.clearCache();
        }
    }

    /**
     * Retrieve the value of the given field.
     *
     * @param field the field to fetch data on
     *
     * @return the CrystalValue of <code>field</code>
     *
     * @throws FieldFetchException if the field value can't be retrieved
     */
    @Override
    public CrystalValue fetchFieldValue(FieldDefinition field) throws FieldFetchException
    {
        if (null == field)
        {
            return null;
        }

        // Formula definitions are tested first, so a field that is both a formula and another kind
        // is always fetched as a formula.
        if (field instanceof FormulaDefinition)
        {
            return fetchFormulaValue(field);
        }

        if (field instanceof DatabaseFieldDefinition)
        {
            return fetchDatabaseValue(field);
        }

        if (field instanceof GridGroupingFieldDefinition)
        {
            return getGroupFieldValue((GridGroupingFieldDefinition)field);
        }

        // Any field that is not a formula, database or grid grouping field is fetched through the
        // grid's shared fetcher, with no regard to the current cell.
        return grid.getFieldFetcher().fetchFieldValue(field);
    }

    /**
     * Returns the value for the specified <code>DataRequest</code> request.
     * @return The value for the given <code>DataRequest</code> request.
     */
    @Override
    public CrystalValue fetchRequestValue(DataRequest request)
    {
        return (grid.getFieldFetcher().fetchRequestValue(request));
    }

    private CrystalValue getGroupFieldValue(GridGroupingFieldDefinition group)
        throws FieldFetchException
    {
        // Fields are matched to groups by identity of the definition object, not by equality.
        ValueGridGroup gridGroup = findGroup(group.getGroupingField());

        // no group is found for a row grouping field outside the row's groups or when no group matches
        if (gridGroup != null)
        {
            return readGroupValue(gridGroup);
        }
        else
        {
            return null;
        }
    }

    /**
     * A format formula needs per-cell evaluation only when its object sits in a grid and the
     * formula sets a background, font or border color, or suppression.
     */
    private static final boolean needsFormatEvaluation(FormulaFieldDefinition formulaField)
    {
        if (formulaField instanceof FormatFormulaFieldDefinition)
        {
            FormatFormulaFieldDefinition formatFormulaField = (FormatFormulaFieldDefinition)formulaField;
            if (formatFormulaField.getReportObjectBeingFormatted().isInGrid() &&
                (formatFormulaField.isBackgroundColorFormula() ||
                 formatFormulaField.isFontColorFormula() ||
                 formatFormulaField.isBorderColorFormula() ||
                 formatFormulaField.isSuppressFormula()))
            {
                return true;
            }
        }
        return false;
    }

    private CrystalValue fetchFormulaValue(FieldDefinition field)
        throws FieldFetchException
    {
        FormulaFieldDefinition formulaField = (FormulaFieldDefinition)field;
        // Only these formulas are evaluated with this object as the context, so their grid
        // references resolve against the current cell. Every other formula is fetched once for the
        // whole grid.
        if (formulaField.usesGridRowColumn() || needsFormatEvaluation(formulaField))
        {
            try
            {
                return ((FormulaDefinition)field).evaluate(this);
            }
            catch(FormulaException caught)
            {
                // Evaluation failures surface to callers as FieldFetchException, the one checked
                // exception fetchFieldValue declares.
                throw new FieldFetchException(caught);
            }
        }
        else
        {
            return grid.getFieldFetcher().fetchFieldValue(field);
        }
    }

    private CrystalValue fetchDatabaseValue(FieldDefinition field)
        throws FieldFetchException
    {
        return grid.getFieldFetcher().fetchFieldValue(field);
    }


    /**
     * Finds the group for the given <code>FieldDefinition</code> field, searching the groups
     * of the current row first and then the groups of the current column.  A row grouping
     * field that is not found among the current row's groups yields <code>null</code>.
     *
     * @return a value group, or null if there is no corresponding group level
     */
    private ValueGridGroup findGroup(FieldDefinition field)
    {
        ValueGridGroup retval = null;

        // rowIndex == -1 means there is no current row, so only the column chain can supply the
        // group.
        if (rowIndex != -1)
        {
            retval = findGroupIn((ValueGridGroup)grid.getGroupByIndex(rowIndex, false), field);
        }

        if (retval != null)
        {
            return retval;
        }

        // a row grouping field that was not found in the row's groups has no group here
        GridObject canx = grid.getGridObject();
        int count = canx.getRowCount();
        for (int irow = 0; irow < count; irow++)
        {
            if (field == canx.getRow(irow).getConditionField())
            {
                return null;
            }
        }

        if (colIndex != -1)
        {
            retval = findGroupIn((ValueGridGroup)grid.getGroup(colIndex, false), field);
        }

        return retval;
    }

    /**
     * Walks from start up through its parents and returns the nearest group whose condition field
     * is this field. Returns null if the top is reached without a match.
     */
    private ValueGridGroup findGroupIn(ValueGridGroup start, FieldDefinition field)
    {
        ValueGridGroup retval = null;
        while (retval == null && start != null)
        {
            if (field == start.getGridGroup(grid.getGridObject()).getConditionField())
            {
                retval = start;
            }
            start = (ValueGridGroup)start.getParent();
        }

        return retval;
    }

    /**
     * Retrieve the grouped value of this group
     *
     * @param group
     *
     * @return the value of group
     */
    private CrystalValue readGroupValue(ValueGridGroup group)
    {
        // A group marked done yields null instead of its value.
        if (group.isLast())
        {
            return null;
        }
        else
        {
            return group.getValue();
        }
    }

    /**
     * Return the evaluated value of this operand field.  Always returns null.
     *
     * @return FormulaValue the value of an operand field.
     * @throws com.jalrolor.reports.formulas.FormulaClientException
     */
    @Override
    public FormulaValue evaluateOperandField(OperandField operandField)
        throws FormulaClientException
    {
        //we don't know how to evaluate operand fields.
        return null;
    }

    /**
     * Fetch the value for this DataRequest.
     *
     * @param dataRequestParam the data request
     *
     * @return FormulaValue the formula value of the data request.
     */
    @Override
    public FormulaValue getCurValue(OperandField dataRequestParam)
        throws FormulaClientException
    {
        // DataRequest is checked before FieldDefinition, so a request is always routed to the
        // grid's request fetcher.
        if (dataRequestParam instanceof DataRequest)
        {
            return (FormulaValue)fetchRequestValue((DataRequest)dataRequestParam);
        }
        else if (!(dataRequestParam instanceof FieldDefinition))
        {
            // An operand that is neither a request nor a field, or a field of unknown type, trips
            // an assertion and evaluates to null.
            CrystalAssert.assertTrue(false);
            return null;
        }
        else if (dataRequestParam.getFormulaValueType() == FormulaValueType.unknown)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        try
        {
            return (FormulaValue)fetchFieldValue((FieldDefinition)dataRequestParam);
        }
        catch (FieldFetchException fieldFetchExceptionparam)
        {
            // Fetch failures are rewrapped as FormulaClientException, the exception this
            // formula-context method declares.
            throw new FormulaClientException(fieldFetchExceptionparam);
        }
    }

    /**
     * Table calculations are not supported in the grid object.
     */
    @Override
    public FormulaValue getOperandValue(OperandField operandField)
        throws FormulaClientException
    {
        return null;
    }

    /**
     * Get the global variable state object that should be used during the
     * evaluation engine run.
     *
     * @return FormulaState the formula state.
     */
    @Override
    public FormulaState getGlobalFormulaState()
    {
        // cache the global formula state here
        if ((this.cachedState == null) && (this.grid.getFormulaContext() != null) && 
            this.grid.getFormulaContext().getGlobalFormulaState() != null)
        {
            // The wrapper is created once and keeps the base state found on the first successful
            // call. While the grid has no context, or no global state, this method returns null
            // and tries again on the next call.
            FormulaState baseState = this.grid.getFormulaContext().getGlobalFormulaState();
            this.cachedState = new CachedFormulaState(baseState);
        }

        return this.cachedState;
    }


    @Override
    public DateTimeValue getDateTime()
    {
        // With no formula context there is no date-time to report, so null is returned.
        if (this.grid.getFormulaContext() == null) {
            return null;
        }
        return this.grid.getFormulaContext().getDateTime();
    }
}
