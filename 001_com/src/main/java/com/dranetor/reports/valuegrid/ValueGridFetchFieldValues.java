package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;

import java.util.Locale;

/**
* A class that obtains values for field-definitions referenced in the underlying
* grid object, either by querying the value-grid in-memory or by asking another 
* data-request source for values.
*/
public abstract class ValueGridFetchFieldValues implements IHandleDataRequest, RFCReportFormulaContext
{
    // A throw-away FormulaState class which overrides the getVariableValue to 
    // check itself first and then the specified wrapped State. Only used as
    // a place holder for giving Formulae an initial context to evaluate 
    // themselves in.
    private static class FormulaStateWrapper extends FormulaState
    {
        private FormulaState wrappedState;
        private FormulaStateWrapper(FormulaState state)
        {
            // When wrapping another wrapper, its wrapped state and its variables are copied rather
            // than nested, so the chain of delegation stays one level deep however often a wrapper
            // is rewrapped.
            if (state instanceof FormulaStateWrapper)
            {
                FormulaStateWrapper other = (FormulaStateWrapper)state;
                this.wrappedState = other.wrappedState;
                variableValues.putAll(other.variableValues);
            }
            else
            {
                this.wrappedState = state;
            }
        }
        
        public final FormulaValue getVariableValue(FormulaVariable var)
        {
            // Variables set on this wrapper shadow the wrapped state; anything not set here is
            // read from the wrapped state, which is never written to through this path.
            if (this.variableValues.containsKey(var))
                return super.getVariableValue(var);
            else
                return this.wrappedState.getVariableValue(var);
        }
        
    }
    
    /**
     * The main data-structure form which values are fetched.
     */
    protected final IValueGrid valueGrid;
    
    /**
     * The attached grid-object on which this class is defined. This is needed 
     * to access the grid-group object for a given field-definition.
     */
    protected final GridObject gridObject; 
    
    /**
     * Current row/column indexes denoting current cell position.
     */
    protected int currentRow, currentCol;
    
    
    /**
     * Dpom object which will be asked to provide values for field
     * definitions not handled by this context. 
     */
    protected final IHandleDataRequest dataRequestHandler;
    
    /**
     * The FormulaState which was passed in at start, which should be looked up
     * first for variable values.
     */
    private FormulaState initFormulaState = null;
    
    /* The global formula state is cached so that it persists across multiple
     * formula evaluations for as long as this context object lives. It wraps
     * the initFormulaState (or the attached context's global state) so that
     * variables set during evaluation do not change the wrapped state.
     */
    private FormulaStateWrapper globalStateWrapper;
    
    /**
     * Constructor that takes the value-grid, the current cell position, the
     * attached grid-object and the dpom-object as arguments.
     */
    public ValueGridFetchFieldValues(IValueGrid valueGrid,
                                     int currentRow,
                                     int currentCol,
                                     GridObject gridObject,
                                     IHandleDataRequest dataRequestHandler)
    {
        // at least one of them has to be valid.
        CrystalAssert.ASSERT((currentRow != -1 || currentCol != -1));
        // Only the value grid is checked; the grid object and data-request handler may be null
        // here, but later calls dereference them without checks.
        CrystalAssert.ASSERT(valueGrid != null);
        this.valueGrid = valueGrid;
        this.currentRow = currentRow;
        this.currentCol = currentCol;
        this.gridObject = gridObject;
        this.dataRequestHandler = dataRequestHandler;
    }
    
    /**
     * No validation is done here, unlike the constructor; either index may be -1 to mean that
     * dimension is not positioned.
     */
    public void setRowColumnNumber(int currentRow, int currentCol)
    {
        this.currentRow = currentRow;
        this.currentCol = currentCol;
    }
    
    /**
     * Formula fields and grouping fields are resolved in the context of the
     * grid; everything else is passed on to the data-request handler.
     */
    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        // A null field yields a null value rather than an exception.
        if (field == null)
            return null;
        
        // Order matters: formula definitions are tested first, so a field that is both a formula
        // and a grouping field is evaluated as a formula.
        if (field instanceof FormulaDefinition)
        {
            return getFormulaFieldValue(field);
        }
        else if (field instanceof DatabaseFieldDefinition)
        {
            return getDatabaseFieldValue(field);
        }
        
        // Implementing IHandleDataRequest since grouping evaluation needs these.
        if (field instanceof GridGroupingFieldDefinition)
        {
            GridGroupingFieldDefinition gridField = (GridGroupingFieldDefinition) field; 
            return getGroupingFieldValue(gridField);
        }
        
        // Any field type not handled above goes to the data-request handler, which must therefore
        // be non-null for such fields.
        return dataRequestHandler.getValue(field);
    }   
    
    /**
     * A generic entry point that is used to make an actual data request. In this 
     * case, calling the same functionality at the dpom object that was used to 
     * consolidate values on to the value-grid.
     */
    public CrystalValue handleDataRequest(DataRequest dataRequest) 
    throws FieldFetchException
    {
        return dataRequestHandler.handleDataRequest(dataRequest);
    }
    
    /**
     * Gets value for a group(row or column) field. The current method of this is to find 
     * the group-path for that group-level in the group-path corresponding to the 
     * current row/col indices and return its associated attribute.
     */
    private CrystalValue getGroupingFieldValue(GridGroupingFieldDefinition gridField)
    {
        // Now we have to get the group-path from the groupValueGrid.
        FieldDefinition groupField = gridField.getWrapped(); 
        GroupPath gPath = null;
        // The row dimension is searched first; a column match is only tried when the field is not
        // found on the current row path.
        if (currentRow != -1)
        {
            gPath = findGroupPathForField(groupField, 
                                          this.valueGrid.getRowGroupPath(currentRow),
                                          true);
        }
        // Found into a row - group path. Return the value for that level.
        if (gPath != null)
            return getGroupPathValue(gPath, true);
        
        // Test against the grid's groups to decide whether we should be
        // looking further.
        int nRowGroups = this.gridObject.getRowCount();
        // If the field belongs to one of the grid's groups and was not found on the row path, null
        // is returned without looking at the column path.
        for (int i = 0; i < nRowGroups; i++)
        {
            if (groupField == this.gridObject.getRowAt(i).getCondition().getGroupField())
            {
                return null;
            }
        }
        
        // A column index of -1 means no column is positioned, so the column path is skipped and
        // null results.
        if (currentCol != -1)
        {
            gPath = findGroupPathForField(groupField, 
                                          this.valueGrid.getColumnGroupPath(currentCol),
                                          false);
        }
        // Found into a column - group path. Return the value for that level.
        if (gPath != null)
            return getGroupPathValue(gPath, false);
        
        return null;        

    }
    
    private static final boolean needsFormatEvaluation(FormulaFieldDefinition formulaField)
    {
        // Only format formulas on objects that have a Text property and that format display
        // string, text, tool tip or hyperlink text need grid-context evaluation.
        if (formulaField instanceof FormatFormulaFieldDefinition)
        {
            FormatFormulaFieldDefinition formatField = (FormatFormulaFieldDefinition) formulaField;
            ReportObject roFormatted = formatField.getReportObjectBeingFormatted();
            if (roFormatted == null)
                return false;
            if (!roFormatted.hasTextProperty())
                return false;
            // OK, we actually have a report-object that has a "Text" property.
            if ((formatField.formatsDisplayString() || formatField.formatsText() || formatField.formatsToolTipText()
                 || formatField.formatsHyperlinkText()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Evaluates a formula field in the context of this object if it has to be
     * evaluated here; otherwise the request is passed on to the data-request
     * handler.
     */
    private CrystalValue getFormulaFieldValue(IField field) throws FieldFetchException
    {
        FormulaFieldDefinition ffd = (FormulaFieldDefinition)field;
        // A formula reading the current cell (GridRowColumnValue, CurrentFieldValue: the cell's
        // value, not the section's) is evaluated here; the others by the handler, in its context.
        if (ffd.isEvaluatedInGridContext() || ffd.usesCurrentFieldValue() ||
            needsFormatEvaluation(ffd))
        {
            try
            {
                FormulaDefinition formula = (FormulaDefinition)field;
                return formula.evaluate(this);
            }
            catch (FormulaException e)
            {
                // Formula failures are rethrown as FieldFetchException with the original exception
                // as the cause.
                throw new FieldFetchException("JRC00003418", null, e);
            }
        }
        else
        {
            return dataRequestHandler.getValue(field);
        }
    }
    
    /**
     * Gets value for a database field by deferring to the attached
     * data-request handler.
     */
    private CrystalValue getDatabaseFieldValue(IField field) throws FieldFetchException
    {
        return dataRequestHandler.getValue(field);
    }
    
    /* Utility method that walks up a group-path towards its parents and
     * attempts to see whether we have a hit on the given field. If we do,
     * returns the corresponding group-path. Else, a hit is not found and 
     * null is returned. 
     */ 
    private GroupPath findGroupPathForField(FieldDefinition groupField,
                                            GroupPath groupPath,
                                            boolean firstList)
    {
        // Level 0 is the root and holds no group, so the walk stops there; a null path or null
        // field also ends the search with null.
        if (groupPath != null &&
            groupPath.getGroupLevel() >= 1 && 
            groupField != null)
        {
            // Get corresponding group and see if the field matches
            GridGroup group =
                gridObject.getGridGroup(groupPath.getGroupLevel(), firstList);
            // Fields are matched by identity, not equals, so an equal but distinct definition
            // never matches.
            if (groupField == group.getCondition().getGroupField())
            {
                // Got match
                return groupPath;
            }

            // no match found at this level - go to the parent path.
            return findGroupPathForField(groupField, groupPath.getParentGroupPath(), firstList);
        }
        else
            return null;
    }
    
    /**
     * Actually get the value of this path. This is useful in supplying the values
     * of grouping names.
     */
    protected CrystalValue getGroupPathValue(GroupPath gPath, boolean isRow)
    {
        Object value = this.valueGrid.fetchAssociatedAttribute(gPath, isRow);
        // Any associated attribute that is not a CrystalValue, including null, is reported as
        // null.
        if (value instanceof CrystalValue)
            return (CrystalValue)value;
        else
            return null;
    }
    
    /**
     * Gets the current value of the passed in operand.
     */
    public FormulaValue getCurValue(OperandField operand) throws FormulaClientException
    {
        try
        {
            if (operand instanceof DataRequest)
            {
                return (FormulaValue)handleDataRequest((DataRequest)operand);
            }
            // Operands that are neither data requests nor field definitions are not supported and
            // produce null.
            if (!(operand instanceof FieldDefinition))
            {
                CrystalAssert.ASSERT(false);
                return null;
            }
            
            // A field with an unknown formula value type cannot be evaluated, so null is returned.
            if (operand.getFormulaValueType() == FormulaValueType.unknown)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }
            return (FormulaValue)getValue((FieldDefinition)operand);
        }
        catch (FieldFetchException e)
        {
            throw new FormulaClientException("JRC00003419", null, e);
        }
    }
    
    /**
     * Is the return value of a call to getCurValue() null on the
     * specific field argument?
     */
    public boolean isCurValueNull(OperandField operand) throws FormulaClientException
    {
        try
        {
            if (operand instanceof DataRequest)
            {
                return handleDataRequest((DataRequest)operand) == null;
            }
            // The cast throws ClassCastException for operands that are neither data requests nor
            // field definitions.
            return getValue((FieldDefinition)operand) == null; 
        }
        catch (FieldFetchException e)
        {
            throw new FormulaClientException("JRC00003420", null, e);
        }
    }
    
    /**
     * Treating NULL as a non-NULL value. We pass it up to the
     * FieldDefinition and believe that the FieldDefinition
     * knows what it’s doing. 
     */
    public boolean treatNullAsNonNull(OperandField operand)
    {
        if (operand instanceof FieldDefinition == false)
            return false;
            
        return ((FieldDefinition)operand).isNullConvertedToDefault();
    }
    
    /**
     * Previous values are not available in the grid context.
     */
    public CrystalValue getPrevValue(OperandField operand) throws FormulaClientException
    {
        return null;
    }
    
    /**
     * Next values are not available in the grid context.
     */
    public CrystalValue getNextValue(OperandField operand) throws FormulaClientException
    {
        return null;
    }

    public boolean hasPrevValue()
    {
        return false;
    }

    public boolean hasNextValue()
    {
        return false;
    }

    /**
     * API to get the global formula state. This uses the init formula state,
     * or else the global formula state of the attached evaluator context, if
     * any, to provide the global state. 
     */
    public FormulaState getGlobalFormulaState()
    {
        FormulaContext ctxt = getFormulaContext();
        // The wrapper is built once and reused, so variables set by one formula stay visible to
        // later formulas evaluated through this object. Setting the init state after this call has
        // no effect.
        if (this.globalStateWrapper == null)
        {
            // The init formula state takes precedence over the global state of the attached
            // context.
            if (this.initFormulaState != null)
            {
                // This means that we need to make a new copy since this formula
                // state could be changed by a formula while another is evaluating.
                this.globalStateWrapper =
                    new FormulaStateWrapper(this.initFormulaState);
            }
            else
            {
                if (ctxt != null &&
                    ctxt.getGlobalFormulaState() != null)
                {
                    FormulaState externState = ctxt.getGlobalFormulaState();
                    this.globalStateWrapper = new FormulaStateWrapper(externState);
                }
            }
        }
        // May return null when there is no init state and no attached context global state.
        return this.globalStateWrapper; 
    }
    
    /**
     * Gets date-time object that had been set by the attached evaluator.
     */
    public DateTimeValue getDateTime()
    {
        FormulaContext ctxt = getFormulaContext();
        return ctxt == null ? null : ctxt.getDateTime();
    }
    
    /**
     * Gets locale object that had been set by the attached evaluator.
     */
    public java.util.Locale getLocale()
    {
        FormulaContext ctxt = getFormulaContext();
        // Without an attached formula context the JVM default locale is used.
        return ctxt == null ? Locale.getDefault() : ctxt.getLocale();
    }
        
    /**
     * Gets string comparison object that had been set by the attached 
     * evaluator.
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        FormulaContext ctxt = getFormulaContext();
        // Without an attached formula context, strings compare case-insensitively.
        return ctxt == null ? StringComparisonMethod.caseInsensitive 
                            : ctxt.getStringComparisonMethod();
    }
    
    /**
     * Utility method to get attached dpom object's formula context.
     */
    protected FormulaContext getFormulaContext()
    {
        if (this.dataRequestHandler instanceof FormulaContext)
            return (FormulaContext)this.dataRequestHandler;
        return null;
    }
    
    protected CrystalValue replaceSpecialValue(CrystalValue value, IField field)
    {
        // Special marker values are compared by identity; only these five are replaced.
        if (value == SpecialCrystalValue.NOCHANGE ||
            value == SpecialCrystalValue.NOTFOUND ||
            value == SpecialCrystalValue.NOTREADY ||
            value == SpecialCrystalValue.NULL ||
            value == SpecialCrystalValue.UNINITIALIZED)
        {
            if (field == null)
                return null;
            
            // Numeric fields get a zero of matching kind; non-numeric fields keep the special
            // value unchanged.
            if (field.getValueType().isNumeric())
            {
                // 7 denotes a currency field
                if (field.getValueType().value() == 7)
                    return CurrencyValue.zero;
                else
                    return NumberValue.zero;
            }
            // else pass on same value. Risky, but best for now.
        }
        return value;
    }

    /** 
     * Currently used for passing a global formula state to this context object
     * which will be handed off to Formulae.
     */
    public void setInitFormulaState(FormulaState state)
    {
        this.initFormulaState = state;
    }
    
    /**
     * Gets summary value at this row/column index from the value-grid.
     */
    public CrystalValue getGridCellValue(int row, int col, int summaryIndex)
    {
        return (CrystalValue) this.valueGrid.fetchCellValue(row, col, summaryIndex);
    }

    /** 
     * @return number of columns in the grid.
     */ 
    public int getNumColumns()
    {
        return this.valueGrid.getNColumns();
    }

    /**
     * @return number of rows in the grid.
     */ 
    public int getNumRows()
    {
        return this.valueGrid.getNRows();
    }

    /**
     * @return number of summaries in the grid.
     */ 
    public int getNumSummaries()
    {
        // As in getCurrentSummaryIndex, the summaries are the cross tab's; the cast fails for grid
        // objects that are not cross-tabs.
        return ((CrossTabObject)this.gridObject).getSummaryCount();
    }

    /**
     * @return number of column groups in the grid.
     */ 
    public int getNumColumnGroups()
    {
        return gridObject.getColumnGroupCount();
    }
    
    /**
     * @return number of row groups in the grid.
     */ 
    public int getNumRowGroups()
    {
        return gridObject.getRowGroupCount();
    }

    /**
     * @return current row index. 
     */ 
    public int getCurrentRow()
    {
        return this.currentRow;
    }

    /**
     * @return current column index. 
     */ 
    public int getCurrentCol()
    {
        return this.currentCol;
    }    

    /**
     * For a specific summary field, find the position in the 
     * underlying grid.
     */
    public int getCurrentSummaryIndex(FormulaFieldDefinition summ)
    {
        // The cast fails for grid objects that are not cross-tabs; -1 results when the summary is
        // not in the list.
        assert (summ != null);
        final CrossTabObject crossTab = (CrossTabObject)this.gridObject;
        for (int i = 0; i < crossTab.getSummaryCount(); i++)
        {
            if (summ.equals(crossTab.getSummaryField(i)))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * @return The GridGroup field associated with a named group. 
     */ 
    public FieldDefinition getGroupField(String groupName)
    {
        final GridGroup group = getGroupByName(groupName);
        return group != null ? group.getGroupField() : null;
    }

    /**
     * @return The GridGroup associated with a named group. 
     */ 
    public GridGroup getGroupByName(String groupName)
    {
        if (groupName != null)
        {
            for (GridGroup group : gridObject.getGroupList().getGroups())
            {
                if (groupName.equals(group.getName()))
                {
                    return group;
                }
            }
        }
        return null;
    }
    
    /**
     * @return Gets the column/row GridGroup associated with index passed in.
     *         Index has to be within the range 0-numRows(or cols). 
     */ 
    public GridGroup getNthGridGroup(int index, boolean isRowGroup)
    {
        GridGroup group = null;
        final int numGroups = isRowGroup ? getNumRowGroups() : getNumColumnGroups(); 
        // Valid indexes run from 0 up to, but not including, the group count for that dimension.
        if (index < 0 || index >= numGroups)
            throw new IllegalArgumentException("Must provide valid index value.");
        group = isRowGroup ? gridObject.getRowGroup(index) 
                                         : gridObject.getColumnGroup(index);
        assert group != null: "If index is within row/col limit, there should be associated group.";
        return group;
    }
    
    /**
     * @return Gets the group level of the path that the row/col index
     *         corresponds to, or -1 if the index is out of range. 
     */ 
    public int getRowColGroupIndexOf(int rowColIndex, boolean isRow)
    {
        if (rowColIndex < 0)
            return -1;
        // An index equal to the row or column count is out of range, so -1 is returned.
        if ((isRow && rowColIndex >= valueGrid.getNRows()) || 
                (!isRow && rowColIndex >= valueGrid.getNColumns()))
            return -1;
        return isRow ? valueGrid.getRowGroupPath(rowColIndex).getGroupLevel() : 
               valueGrid.getColumnGroupPath(rowColIndex).getGroupLevel();
    }

    /**
     * @return Gets the row/col index corresponding to the passed in path of actual
     *         data-values. Return -1 if no index exists. 
     */ 
    public int getRowColPathIndexOf(FormulaValue[] pathOfValues, Boolean isRow)
    {
        // The walk starts at the root and descends one level per value, so pathOfValues[0] selects
        // a top-level group and the last value selects the target path.
        GroupPath matchedPath = GroupPath.ROOT_GROUP_PATH;
        for (int i = 0; i < pathOfValues.length; i++)
        {
            FormulaValue currentValue = pathOfValues[i];
            // The same unboxed flag chooses the dimension at every level; a null Boolean throws
            // NullPointerException.
            matchedPath = findMatchingChild(matchedPath, isRow.booleanValue(), (CrystalValue)currentValue);
            if (matchedPath == null)
                return -1;
        }
        return isRow.booleanValue() ? valueGrid.getRowIndex(matchedPath) : valueGrid.getColumnIndex(matchedPath);
    }

    /**
     * @return Get the row/col index corresponding to an instance of the value
     *         for the group name passed in. With a negative start index the
     *         siblings of the current row/col path are searched; otherwise a
     *         linear search starts at the start index. Returns -1 if no match.
     */ 
    public int getIndexOf(String groupName, CrystalValue value, int startIndex)
    {
        int matchIndex = -1;
        GridGroup group = getGroupByName(groupName);
        // get index of the group.
        int groupPathLevel = getGroupIndex(group) + 1;
        final boolean isRow = group.isRowGroup();
        // A negative start index searches only under the parent of the current path, so only the
        // sibling groups at this level are considered.
        if (startIndex < 0)
        {
            GroupPath unsyncedPath, subGroupingUnsyncedPath;
            unsyncedPath = isRow ? this.getRowPath(this.getCurrentRow()) : this.getColumnPath(this.getCurrentCol());  
            // Now, search among the 'siblings' of this path for possible matches and return the 
            // first(only) match.
            subGroupingUnsyncedPath = unsyncedPath.getLevelGroupPath(groupPathLevel - 1);
            // The first child whose value is equivalent is taken; later duplicates are not found.
            subGroupingUnsyncedPath = findMatchingChild(subGroupingUnsyncedPath, isRow, value);
            if (subGroupingUnsyncedPath != null)
            {
                int matchedPathIndex = isRow ? valueGrid.getRowIndex(subGroupingUnsyncedPath) 
                                         : valueGrid.getColumnIndex(subGroupingUnsyncedPath);
                return matchedPathIndex;
            }
            return -1;
        }
       
        // O(n) brute force linear search for the next occurrence of the value.
        matchIndex = findMatchingIndex(startIndex, isRow, groupPathLevel, value);
        return matchIndex; 
    }

    /**
     * @return Get the path-object corresponding to the row index. 
     *         Throws an <b>IllegalArgumentException</b> exception if index is 
     *         invalid.
     */ 
    public GroupPath getRowPath(int rowIndex)
    {
        if (rowIndex < 0 || rowIndex >= this.valueGrid.getNRows())
            throw new IllegalArgumentException("Must provide valid rowIndex value ");
        return valueGrid.getRowGroupPath(rowIndex);
    }

    /**
     * @return Get the path-object corresponding to the column index. 
     *         Throws an <b>IllegalArgumentException</b> exception if index is 
     *         invalid.
     */ 
    public GroupPath getColumnPath(int colIndex)
    {
        if (colIndex < 0 || colIndex >= this.valueGrid.getNColumns())
            throw new IllegalArgumentException("Must provide valid colIndex value ");
        return valueGrid.getColumnGroupPath(colIndex);
    }

    /**
     * @return Gets group value at row/col group level.
     */ 
    public FormulaValue getGroupIndexedValue(String groupName, int rowColIndex)
    {
        IValueGrid internalGrid;
        GridGroup group = getGroupByName(groupName);
        if (group == null)
            return null;
        final int groupNo = getGroupIndex(group);
        internalGrid =  this.valueGrid;
        // we need a group path. We get one by changing the last index
        // of an existing group path.
        GroupPath referencePath = internalGrid.getGroupPath(group.isRowGroup() ? getCurrentRow() : getCurrentCol(), group.isRowGroup()).getLevelGroupPath(groupNo + 1);
        // A negative index keeps the grid's reference path; otherwise its last level index is
        // replaced, e.g. indexes {2,0} with index 5 become {2,5}.
        if (rowColIndex >= 0)
        {
            int[] levelIndexes = referencePath.getLevelIndexes();
            levelIndexes[levelIndexes.length - 1] = rowColIndex;
            GroupPath newPath = new GroupPath(levelIndexes);
            referencePath = newPath;
        }
        return (FormulaValue)getGroupPathValue(referencePath, group.isRowGroup());
    }
    
    /**
     * Gets value from row/column cell indexed with given row/col index
     * (depending on the row/col flag).
     *  
     * @param groupName
     * @param rowColIndex
     *  
     * @return
     */
    public FormulaValue getRowColIndexedValue(String groupName, int rowColIndex)
    {
        IValueGrid internalGrid;
        GridGroup group = getGroupByName(groupName);
        
        final int dimension = group.isRowGroup() ? valueGrid.getNRows() : 
                                                                      valueGrid.getNColumns();
        // Invalid row or column indexes throw IllegalArgumentException; the group name must
        // resolve, since a null group throws before this check.
        if (rowColIndex < 0 || rowColIndex >= dimension)
            throw new IllegalArgumentException("Must provide valid row/col index value ");
        internalGrid =  this.valueGrid;
        // we need a group path. This path now needs to be a 'top-level' detail path
        if (group.isRowGroup())
        {
            GroupPath referencePath = internalGrid.getRowGroupPath(rowColIndex);
            return (FormulaValue)getGroupPathValue(referencePath, group.isRowGroup());
        }
        else
        {
            GroupPath referencePath = internalGrid.getColumnGroupPath(rowColIndex);
            return (FormulaValue)getGroupPathValue(referencePath, group.isRowGroup());
        }
    }

    /**
     * @return Gets the grouping value corresponding to group name and position. If
     *         the grid has no value of the expected type, the group-condition value
     *         is returned instead.
     *         Throws an <b>IllegalArgumentException</b> if row/col index is invalid.
     */ 
    public CrystalValue getGroupLabel(String groupName, int rowColIndex) 
    throws IllegalStateException, FormulaException
    {
        // Get corresponding group object and get the instance that corresponds to this
        // row index.
        GridGroup group = getGroupByName(groupName);
        
        // which dimension are we talking?
        final boolean isRow;
        
        GroupPath unsyncedPath;
                
        isRow = group.isRowGroup();
        unsyncedPath = isRow ? this.getRowPath(rowColIndex) : this.getColumnPath(rowColIndex);
        
        // Build a new path from this one to this instance and evaluate on it.
        GroupPath subGroupingUnsyncedPath = unsyncedPath.getLevelGroupPath(getGroupIndex(group) + 1);
        CrystalValue value = (CrystalValue) this.valueGrid.fetchAssociatedValue(subGroupingUnsyncedPath, isRow);
        ValueType expectedValueType = CrossTabObject.getGroupValueType(group);
        // A missing, special or wrongly typed associated value falls back to the group-condition
        // attribute.
        if (value == null || 
            value instanceof SpecialCrystalValue || 
            ! value.getValueType().equals(expectedValueType))
        {
            // Fall back to the group-condition value.
            return getGroupConditionValue(groupName, rowColIndex);
        }
        else
        {
            return value;
        }
    }

    /**
     * @return Same thing as above except that we use the GridGroup record itself
     *         instead of the group-name, and the value is returned formatted. 
     */ 
    public CrystalValue getGroupValueForFormatting(GridGroup group, int rowColIndex) 
            throws IllegalStateException
    {
        // which dimension are we talking?
        final boolean isRow = group.isRowGroup();
        GroupPath unsyncedPath = isRow ? this.getRowPath(rowColIndex) : this.getColumnPath(rowColIndex);
        
        // Build a new path from this one to this instance and evaluate on it.
        GroupPath subGroupingUnsyncedPath = unsyncedPath.getLevelGroupPath(getGroupIndex(group) + 1);
        
        CrystalValue value = (CrystalValue) this.valueGrid.fetchAssociatedValue(subGroupingUnsyncedPath, isRow);
            
        if (value == null || value instanceof SpecialCrystalValue)
        {
            // Fall back to the group-condition value.
            value = getGroupConditionValue(group, rowColIndex);
        }
        
        // Format the value and return it.
        IGroupOptions groupOptions = ((CrossTabGroupCondition)group.getCondition()).getGroupOptions();
        // Passing a null field means special values are passed through unchanged rather than
        // replaced with zero.
        value = FormattedFieldValue.formatAsString(replaceSpecialValue(value, null), 
                                     groupOptions, true, group.getFieldObject().getFieldProperties(), gridObject.getReportDefinition().getLocale());
        return value;
    }

    /**
     * @return Returns the group-condition value corresponding to the passed in row/column
     *         index for the group name passed in. 
     */ 
    public CrystalValue getGroupConditionValue(String groupName, int rowColIndex) throws IllegalStateException
    {
        // Get corresponding group object and get the instance that corresponds to this
        // row index.
        GridGroup group = getGroupByName(groupName);
        return getGroupConditionValue(group, rowColIndex);
    }

    /**
     * @return Returns the group-condition value corresponding to the passed in row/column
     *         index for the group passed in. 
     */ 
    public CrystalValue getGroupConditionValue(GridGroup group, int rowColIndex) throws IllegalStateException
    {
        boolean isRow = group.isRowGroup();
        FormulaValueType expectedType = CrossTabObject.getGroupDefaultValueType(group).
                                                 convertToFormulaValueType();
        GroupPath unsyncedPath = isRow ? this.getRowPath(rowColIndex) 
                                       : this.getColumnPath(rowColIndex);
        
        // Build a new path from this one to this instance and evaluate on it.
        GroupPath subGroupingUnsyncedPath = unsyncedPath.getLevelGroupPath(getGroupIndex(group) + 1);
        
        CrystalValue value = (CrystalValue) this.valueGrid.fetchAssociatedAttribute(subGroupingUnsyncedPath, isRow);
        if (value == null || value instanceof SpecialCrystalValue)
        {
            // No value found.
            return null;
        }
        else
        {
            // Values already of the expected formula type are returned as they are; only string
            // expectations on cross-tab conditions are converted by formatting.
            if (value.getValueType().convertToFormulaValueType().equals(expectedType))
                return value;
            else
            {
                if (group.getCondition() instanceof CrossTabGroupCondition
                        && expectedType.equals(FormulaValueType.string))
                {
                    // A string is expected, so the value is converted by
                    // formatting it with the group options.
                    value = FormattedFieldValue.formatAsString(value, 
                                    ((CrossTabGroupCondition)group.getCondition()).getGroupOptions(), 
                                    true, group.getFieldObject().getFieldProperties(), gridObject.getReportDefinition().getLocale()); 
                    return value;
                }
                else
                {
                    // Type mismatch that cannot be converted.
                    return null;
                }
            }
        }
    } 
    
    /**
     * @return Get the total in the form of a CrystalValue for the group-name passed in
     *         retrieving it from the current column/row whichever is appropriate. 
     */ 
    public CrystalValue getTotalFor(String groupName, int summaryIndex)
    {
        // First get the group associated with this group-name.
        GridGroup group = getGroupByName(groupName);

        // Get groupPath of current row/column part of the path.
        boolean isRow = group.isRowGroup();
        // Here the zero-based group index is used as the level, so the target is the parent level
        // of the group, whose row or column holds the group's total.
        int groupPathIndex = getGroupIndex(group);
        GroupPath unsyncedPath = isRow ? this.getRowPath(this.getCurrentRow()) : 
                                                                                      this.getColumnPath(this.getCurrentCol());
        
        // get the value-path corresponding to this level.
        GroupPath targetPath = unsyncedPath.getLevelGroupPath(groupPathIndex);
        
        // Get the value that we need from the grid.
        if (isRow)
        {
            int rowIndex = valueGrid.getRowIndex(targetPath);
            return getGridCellValue(rowIndex, getCurrentCol(), summaryIndex);
        }
        else
        {
            int colIndex = valueGrid.getColumnIndex(targetPath);
            return getGridCellValue(getCurrentRow(), colIndex, summaryIndex);
        }
    }
    
    /** 
     * This method returns the index value of the group from the relative
     * position of the group object in the list relevant to
     * the isRow flag. Currently has a 'brute force linear search'
     * implementation.<br>
     * @param group The grid group to look up.
     * 
     * @return The index value for this group-object in the 
     * row/column list depending on the isRow value.
     */ 
    private int getGroupIndex(GridGroup group)
    {
        // As a check, do linear search to determine index
        GridGroup crossTabGroup = null;
        final int numGroups = group.isRowGroup() ? getNumRowGroups() 
                                                         : getNumColumnGroups();
        for (int idx = 0; idx < numGroups; ++idx) 
        {
            crossTabGroup = group.isRowGroup() ? gridObject.getRowGroup(idx) 
                                                       : gridObject.getColumnGroup(idx);
            // Groups are matched by equality, not identity; a group not in its dimension's list
            // throws IllegalArgumentException.
            if (EqualsUtil.areEqual(group, crossTabGroup))
            {
                return idx;
            }
        }
        throw new IllegalArgumentException("Programming problem: Any " +
                                           "non-null group should find a valid index.");
    }

    /**
     * Brute-force method to start from a given row/column index and look for 
     * a row/column index whose path is at the given group level and whose
     * value matches the given value.
     *  
     * @param startIndex 
     * @param isRow 
     * @param groupPathLevel 
     * @param match 
     * @return the matching index, or -1 if none is found
     */
    private int findMatchingIndex(int startIndex, boolean isRow, int groupPathLevel,
            CrystalValue match)
    {
        assert (startIndex >= 0);
        // Guards negative starts when assertions are disabled.
        if (startIndex < 0)
            return -1;
        final int lastIndex = isRow ? getNumRows() : getNumColumns(); 
        for (int i = startIndex; i < lastIndex; i ++)
        {
            GroupPath currentPath = isRow ? getRowPath(i) : getColumnPath(i); 
            // Is the group level same?
            if (currentPath.getGroupLevel() == groupPathLevel)
            {
                CrystalValue currentCandidate = getGroupPathValue(currentPath, isRow);
                if (EqualsUtil.areEquivalentValues(match, currentCandidate))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Brute-force method to find a direct child of the search root whose
     * value matches the specified value. Looks through the children from the
     * first to the last one.
     *  
     * @param searchRoot 
     * @param searchFirstDimension 
     * @param value 
     * @return the matching child path, or null if none is found
     */
    private GroupPath findMatchingChild(GroupPath searchRoot, 
                                        boolean searchFirstDimension, 
                                        CrystalValue value)
    {
        GroupPath searchPos, lastPath;
        lastPath = valueGrid.getLastChild(searchRoot, searchFirstDimension);
        // A root without children has no last child, so the search ends at once.
        if (lastPath == null)
            return null;
        
        searchPos = valueGrid.getFirstChild(searchRoot, searchFirstDimension);
        
        while (searchPos != null)
        {
            CrystalValue currentCandidate = getGroupPathValue(searchPos, searchFirstDimension);
            if (EqualsUtil.areEquivalentValues(value, currentCandidate))
                return searchPos;
            
            // Iteration stops after the last child so that siblings beyond the root's children are
            // never visited.
            if (searchPos.equals(lastPath))
                break;
            
            searchPos = searchPos.getNextSiblingGroupPath();
        }
        return null;
    }
}
