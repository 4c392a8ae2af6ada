package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.IFetchAggregateValue;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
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
import com.dranetor.reports.common.value.StringValue;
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
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IValueGridContextNode;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.hierarchy.GroupInstanceValue;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.hierarchy.HierarchyDataRequest;
import com.priterio.reportformulacomponent.formulafunctions.hierarchy.GroupField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class ValueGridFetchFieldValues implements IHandleDataRequest, IValueGridFormulaContext
{
    /**
     * Only partially implemented on top of FormulaState: variables set locally are read from this
     * state, all others are forwarded to the wrapped FormulaState.
     */
    private static class FormulaStateWrapper extends FormulaState
    {
        private FormulaStateWrapper( FormulaState wrappedState )
        {
            // Flattens the chain: the new wrapper takes the inner wrapper's target state and a
            // copy of its local variables, so lookups never go through more than one wrapper.
            if (wrappedState instanceof FormulaStateWrapper)
            {
                // in order to avoid nested wrappers, if wrappedState is also a wrapper
                // we access it directly and take its content
                FormulaStateWrapper fsw = (FormulaStateWrapper) wrappedState;
                this.wrappedState = fsw.wrappedState;
                variableValues.putAll( fsw.variableValues );
            }
            else
                this.wrappedState = wrappedState;

        }
        /* (non-Javadoc)
         * @see com.dranetor.reports.formulas.FormulaState#getVariableValue(com.dranetor.reports.formulas.FormulaVariable)
         */
        final public FormulaValue getVariableValue( FormulaVariable variable )
        {
            // The key is tested with containsKey rather than by checking for a null value, so a
            // local variable stored with a null value still hides the wrapped state's variable of
            // the same name.
            if (variableValues.containsKey(variable))
            {
                return super.getVariableValue(variable);
            }
            else
            {
                return wrappedState.getVariableValue(variable);
            }
        }

        private FormulaState wrappedState;
    }

    protected final IValueGrid valueGrid;
    protected final GridObject gridObject;
	/**
	 * May be null. Every lookup that falls back to it then gives null.
	 */
	protected final IHandleDataRequest sectionValues;
	protected final IFetchAggregateValue serverAggregateStore;

	// rowN and colN are the current cell's row and column.  During setRowColumnNumber(), caches
	// are reset.
	protected int rowN, colN;

	/**
	 * Per-cell cache keyed by field. setRowColumnNumber clears it when the cell changes.
	 */
	private Map<IField, CrystalValue> cachedValues;
	private FormulaStateWrapper formulaStateWrapper;
	private FormulaState initFormulaState = null;

	/**
	 * Filled lazily by fetchSummaryFieldValue. Maps each summary field to its value index in a
	 * grid cell.
	 */
	private Map<IField, Integer> fieldToValueIndex = new HashMap<IField, Integer>();

	public ValueGridFetchFieldValues( IValueGrid valueGrid, IFetchAggregateValue serverAggregateStore, int rowN, int colN, GridObject gridObject, IHandleDataRequest sectionValues)
	{
		// -1 marks a missing row or column. A cell needs at least one real index.
		CrystalAssert.ASSERT( rowN != -1 || colN != -1 );
		CrystalAssert.ASSERT( valueGrid != null );

		cachedValues = new HashMap<IField, CrystalValue>();
		this.valueGrid = valueGrid;
		this.serverAggregateStore = serverAggregateStore;
		this.rowN = rowN;
		this.colN = colN;
		this.gridObject = gridObject;
		this.sectionValues = sectionValues;
	}

	/**
	 * Moving to another cell clears only the per-cell value cache. The formula state wrapper and
	 * the summary index map are kept.
	 */
	public void setRowColumnNumber(int rowN, int colN)
	{
		if ( this.rowN == rowN && this.colN == colN)
			return;

		this.rowN = rowN;
		this.colN = colN;
		cachedValues.clear();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.valuegrid.IValueGridFormulaContext#getValueGrid()
	 */
	public IValueGridEx getValueGrid()
	{
		// Throws ClassCastException when the grid is not an IValueGridEx.
		return (IValueGridEx)this.valueGrid;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.valuegrid.IValueGridFormulaContext#getValue(com.torvevia.reports.datainterface.fields.IField)
	 */
    public CrystalValue getValue( IField field ) throws FieldFetchException
    {
        if (field == null)
            return null;

        // containsKey is used instead of a null check so that null results are cached too and are
        // not fetched again for the same cell.
        if (cachedValues.containsKey(field))
        {
            return cachedValues.get(field);
        }
        else
        {
            CrystalValue value = getValueHelper(field);
            cachedValues.put(field, value);
            return value;
        }
    }

    /**
     * Tried in this order: formula, database field, grid grouping field, group name field, then a
     * summary belonging to this grid. A group name field with no matching grid group, or a summary
     * of another object, falls through to the section values.
     */
    private CrystalValue getValueHelper( IField field ) throws FieldFetchException
    {
        if (field instanceof FormulaDefinition)
		{
			return fetchFormulaField(field);
		}
        if (field instanceof DatabaseFieldDefinition)
        {
            return fetchDatabaseField(field);
        }
		if (field instanceof GridGroupingFieldDefinition)
		{
			return fetchGridGroupingField( (GridGroupingFieldDefinition) field );
		}
		if (field instanceof GroupNameFieldDefinition)
		{
			GridGroup grpName = getGridGroupFromGroupNameField((GroupNameFieldDefinition)field);
			if ( grpName != null )
				return getGroupNameFieldValue(grpName);
		}
		if (field instanceof SummaryFieldDefinition)
		{
		    SummaryFieldDefinition sfd = (SummaryFieldDefinition) field;
		    // A summary that belongs to a different cross-tab is not looked up in this grid.
		    if ((sfd.getCrossTabObject() != null) &&
		        (sfd.getCrossTabObject().equals( gridObject )))
		    {
		        return fetchSummaryFieldValue( sfd );
		    }
		}
		return fetchValueElseWhere(field);
    }

    /* (non-Javadoc)
    * @see com.dranetor.reports.dpom.IHandleDataRequest#handleDataRequest(com.dranetor.reports.formulas.DataRequest)
    */
   public CrystalValue handleDataRequest(DataRequest dataRequest) throws FieldFetchException
   {
      if (dataRequest instanceof HierarchyDataRequest)
      {
         return handleHierarchyDataRequest( (HierarchyDataRequest)dataRequest );
      }
      else
      {
         // Requests that are not hierarchy requests go to the section values, or give null when
         // there are none.
         if (sectionValues == null)
            return null;

         return sectionValues.handleDataRequest( dataRequest ) ;
      }
   }

   private FormulaValue handleHierarchyDataRequest(HierarchyDataRequest hdr) throws FieldFetchException
   {
      // Hierarchy requests need the context-node API of IValueGridEx.
      if (!(valueGrid instanceof IValueGridEx))
         throw new FieldFetchException("JRC00004514", "Must have IValueGridEx to handle HierarchyDataRequest.", ValueGridResources.getFactory(), "MissingIValueGridEx");

      IValueGridEx vg = (IValueGridEx)valueGrid;

      if (hdr instanceof HierarchyDataRequest.CurrentGroupInstanceRequest)
      {
         GroupField groupField = ((HierarchyDataRequest.CurrentGroupInstanceRequest)hdr).getGroupField();
         // The alias is the one of the group at the current row's or column's own level, not the
         // requested group's.
         String groupAlias = hdr.isRow() ? getCurrentRowIdentifier() : getCurrentColumnIdentifier();
         GroupPath groupPath = hdr.isRow()? valueGrid.getRowGroupPath(rowN) : valueGrid.getColumnGroupPath(colN);

         // When the requested group is not the current one, a path is built from the current level
         // indexes at the requested group's index.
         if (!groupAlias.equals(groupField.getGroupIdentifier()))
         {
            // On a non-current group instance request, use the current path at the requested group's level.
            GridObject gridObject = this.gridObject;
            GridGroup reqGrp = gridObject.getDefinition().getGridGroupByName(groupField.getGroupIdentifier());
            int[] levels = groupPath.getLevelIndexes();
            groupPath = new GroupPath(levels, reqGrp.getGroupIndex());
         }

         IValueGridContextNode node = vg.getContext(groupPath, hdr.isRow());
         return new GroupInstanceValue(groupField.getGroupIdentifier(), node);
      }
      else if (hdr instanceof HierarchyDataRequest.RootNodeRequest)
      {
         IValueGridContextNode root = hdr.isRow()? vg.getRowRootContext() : vg.getColumnRootContext();
         // Root requests always carry the fixed identifier "ROOT".
         return new GroupInstanceValue("ROOT", root);
      }
      else
      {
         throw new FieldFetchException("JRC00004515", "Unknown type of HierarchyDataRequest.", ValueGridResources.getFactory(), "UnknownHierarchyRequest");
      }
   }

	/**
	 * Fetches the value based on the current row or column.
	 * @param field
	 * @return null if not found
	 */
	private CrystalValue fetchGridGroupingField(GridGroupingFieldDefinition field )
	{
		FieldDefinition fieldDef = field.getGridGroupingField();
		GroupPath gp = null;

		// -1 means there is no current row. The constructor asserts that at least one of rowN and
		// colN is set.
		if ( rowN != -1 )
			gp = findGroupPathWithConditionField(fieldDef, valueGrid.getRowGroupPath( rowN ), true);

		// if grouping on row, we do not need to check the column for same field
		if ( gp != null )
		    return getGridGroupValue(gp, true);
		else
		{
			// Check if any row group condition is the group condition field that we are looking for;
			// if so, then we should not check any further.
			int nRows = gridObject.getNRows();
			boolean foundForLastRowGroup = false;
			// If the field is the condition field of any row definition, the search stops here. A
			// row field that is missing from the current row path (for example, on a total above
			// that level) gives null and never falls through to the columns. The comparison is by
			// reference.
			for (int i = 0; i < nRows; i++ )
			{
				FieldDefinition cf = gridObject.getNthRow( i ).getGroupCondition().getConditionField();
				if ( fieldDef == cf )
				{
					foundForLastRowGroup = true;
					break;
				}
			}

			if ( foundForLastRowGroup )
				return null;

		    // With no current column, gp stays null and the method returns null.
		    if (colN != -1)
				gp = findGroupPathWithConditionField(fieldDef, valueGrid.getColumnGroupPath( colN ), false);

		    	if ( gp != null )
					return getGridGroupValue(gp, false);
		}

		return null;
	}


	private static final boolean isGridObjectFormattingFormula(FormulaFieldDefinition fieldDefinition)
	{
        if (fieldDefinition instanceof FormatFormulaFieldDefinition)
        {
            // Only grid object format formulas that depend on grid row/column values, the current
            // field value, variables or value grid functions are evaluated here.
            FormatFormulaFieldDefinition formatFormulaFieldDef = (FormatFormulaFieldDefinition)fieldDefinition;
            // Other format formulas are not evaluated against this grid context.
            return formatFormulaFieldDef.isGridObjectFormatFormula() &&
                   (formatFormulaFieldDef.isDependentOnGridRowColumnValue() ||
                    formatFormulaFieldDef.isDependentOnCurrentFieldValue() ||
                    formatFormulaFieldDef.isDependentOnGlobalVariables() ||
                    formatFormulaFieldDef.isDependentOnSharedVariables() ||
                    formatFormulaFieldDef.isDependentOnValueGridFunction());
        }
        return false;
	}


    /**
     * Specifically, gets the value of summary field for the cell defined by the
     * current rowN and colN.
     * @param   field   The summary field; it does not need to be a part of the value grid.
     * @return  The value of <code>field</code> for the <code>(rowN, colN)</code>
     *          cell.
     */
    private CrystalValue fetchSummaryFieldValue( SummaryFieldDefinition field )
    {
        return fetchSummaryFieldValue(rowN, colN, field);
    }

    /**
     * Specifically, gets the value of summary field for the <code>(row, col)</code>
     * cell.
     * @param   summaryFieldDef   The summary field; it does not need to be a part of the value grid.
     * @return  The value of <code>summaryFieldDef</code> for the <code>(row, col)</code>
     *          cell.
     */
    private CrystalValue fetchSummaryFieldValue(int row, int col, SummaryFieldDefinition summaryFieldDef)
    {
        // Builds the summary-to-cell-index map once, on first use, and never clears it, so it
        // survives setRowColumnNumber. Grid summaries take indexes 0..n-1 in grid order, then each
        // field-manager summary not already in the grid takes the next free index. Example: grid
        // summaries A, B and manager summaries A, C, D give A=0, B=1, C=2, D=3.
        if (fieldToValueIndex.size() == 0)
        {
            // We need to add each summary field in this object to our map.
            // Must do it in an ordered fashion; grid summary fields then
            // field manager summary fields.
            // This is required since for Crosstab, we could be fetching
            // a summary field that wasn't part of this object.  Thus, we must
            // keep a contiguous index for the summary fields.


            Set<IField> gridObjectSummaries = new HashSet<IField>();

            int nSummaries = gridObject.getNSummaries();
            for (int i=0; i<nSummaries; i++)
            {
                FieldDefinition curSummary = gridObject.getNthSummaryField(i);
                fieldToValueIndex.put(curSummary, i);
                gridObjectSummaries.add(curSummary);
            }

            IFieldManager mgr = gridObject.getReportDefinition().getFieldManager();
            int nSummaryFields = mgr.getNSummaryFields();
            for (int i=0; i<nSummaryFields; i++)
            {
                SummaryFieldDefinition curSummary = mgr.getNthSummaryField(i);
                if (!gridObjectSummaries.contains(curSummary))
                {
                    // The current map size is the next free index, which keeps the indexes
                    // contiguous with no gaps.
                    fieldToValueIndex.put(curSummary, fieldToValueIndex.size());
                }
            }
        }

        // A summary field in neither list has no entry, so unboxing the missing value throws
        // NullPointerException.
        int valueIndex = fieldToValueIndex.get(summaryFieldDef).intValue();

        CrystalValue result = (CrystalValue)valueGrid.fetchCellValue(row, col, valueIndex);
        return translateSpecialCrystalValues( result, summaryFieldDef );
    }


	private CrystalValue fetchFormulaField(IField field) throws FieldFetchException
	{
		FormulaFieldDefinition formulaFieldDef = (FormulaFieldDefinition) field;

		// The formula is evaluated with this object as its context only if it can be evaluated on
		// demand or is a qualifying grid format formula. Otherwise its value comes from the
		// section values.
		if (formulaFieldDef.canEvaluateOnDemand() || isGridObjectFormattingFormula(formulaFieldDef))
		{
			try
			{
				return ((FormulaDefinition) field).evaluate( this );
			}
			catch (FormulaException e)
			{
				// Formula errors reach the caller as FieldFetchException.
				throw new FieldFetchException( null, e );
			}
		}
		else
			return fetchValueElseWhere(field);
	}

	private CrystalValue fetchDatabaseField( IField field ) throws FieldFetchException
	{
		return fetchValueElseWhere(field);
	}

	/**
	 * Gets the value if field could be obtained via SectionValues.
	 * Returns null if it couldn't be found.
	 * @param field		Field to find the value.
	 * @return			Value, may be null if not found.
	 */
	protected CrystalValue fetchValueElseWhere(IField field)
	{
		if (sectionValues == null)
			return null;

		return sectionValues.getValue( field );
	}

	/**
	 * Finds the appropriate group path in the hierarchy with condition field being the
	 * field passed in.
	 * @param field
	 * @param rowGID
	 * @param isRow
	 */
	private GroupPath findGroupPathWithConditionField( FieldDefinition field, GroupPath rowGID, boolean isRow )
	{
		// Walks up from the deepest level of the path towards the root. A null path, level 0, or a
		// null field stops the walk with null. Condition fields are compared by reference.
		if ( rowGID == null || rowGID.getGroupLevel() < 1 || field == null )
			return null;
		else
		{
			int level = rowGID.getGroupLevel();
			GridGroup group = gridObject.getGroup( level, isRow );

			if ( group.getGroupCondition().getConditionField() == field )
				return rowGID;
			else
				return findGroupPathWithConditionField(field, rowGID.getParentGroupPath(), isRow);
		}
	}

	/**
	 * Gets the group condition value through GridGroupingField.  (gridGroupPath must already be the correct
	 * group condition level).
	 * @param gridGroupPath		GroupPath at the group condition level.
	 * @param isRow	True if row group.
	 * @return		The value of the group condition field.
	 */
	protected CrystalValue getGridGroupValue(GroupPath gridGroupPath, boolean isRow )
	{
		// An attribute whose value part is not a CrystalValue gives null.
		Object value = valueGrid.fetchAssociatedAttribute( gridGroupPath, isRow );
		Object actualValue = ValueGridAttributeInterpreter.GetValueAttribute(value);

		if (actualValue instanceof CrystalValue)
			return (CrystalValue) actualValue;

		return null;
	}

    public FormulaValue getCurGroupFieldValue(GroupField groupField)
    {
        //
        //	This method uses valuegrid attributes instead of grid nodes
        //
        String groupIdentifier = groupField.getGroupIdentifier();

        GridGroup curGroup = gridObject.getDefinition().getGridGroupByName(groupIdentifier);
        if (curGroup != null)
        {
            int groupLevel = curGroup.getGroupIndex();

            GroupPath curGroupPath = null;
            if (curGroup.isRow())
            {
                curGroupPath = valueGrid.getRowGroupPath(this.rowN);
            }
            else
                curGroupPath = valueGrid.getColumnGroupPath(this.colN);

            // Reads the group at its own level by using the current row's or column's level
            // indexes.
            GroupPath fullGPath = new GroupPath(curGroupPath.getLevelIndexes(), groupLevel);
            boolean inRow = curGroup.isRow();

            Object value = ValueGridAttributeInterpreter.GetValueAttribute(valueGrid.fetchAssociatedAttribute(fullGPath, inRow));
            if (value instanceof FormulaValue)
            {
                return (FormulaValue)value;
            }
        }

        return null;
    }

    /**
     * Interface Method: FormulaContext.  Fetches the current value for the operand.
     */
    public FormulaValue getCurValue( OperandField operand ) throws FormulaClientException
    {
        try
        {
            if ( operand instanceof DataRequest )
            {
                return (FormulaValue)handleDataRequest( (DataRequest)operand );
            }
            // A group field whose grid attribute is missing or is not a FormulaValue falls through
            // to the generic field lookup below.
            if (operand instanceof GroupField)
            {
                FormulaValue v = getCurGroupFieldValue((GroupField)operand);
                if (v != null)
                    return v;
            }

            if ( (operand instanceof FieldDefinition) || ( operand instanceof GroupField ) )
            {
                // field references of unknown type are not supported
                if (operand.getFormulaValueType() != FormulaValueType.unknown)
                    return (FormulaValue) getValue( (FieldDefinition) operand);
                else
                {
                    CrystalAssert.ASSERT(false);
                }
            }
            else
                CrystalAssert.ASSERT(false);
        }
        catch (FieldFetchException e)
        {
            throw new FormulaClientException( null, e );
        }

	    return null;
    }

    private GridGroup getGridGroupFromGroupNameField( GroupNameFieldDefinition groupNameField )
    {
		GridGroup group = null;

		int nRows = gridObject.getNRowGroups();

		for ( int i = 0; i < nRows; i++ )
		{
			GridGroup tmpGroup = gridObject.getNthRowGroup( i );
			FieldDefinition groupNameFieldTmp = tmpGroup.getGroupCondition().getGroupNameField();

			if ( groupNameField.equals( groupNameFieldTmp ) )
			{
				group = tmpGroup;
				break;
			}
		}

		int nCols = gridObject.getNColumnGroups();

		// Column groups are searched only when no row group matched, so a row group wins when both
		// use the same name field.
		for ( int i = 0; group == null && i < nCols; i++ )
		{
			GridGroup tmpGroup = gridObject.getNthColumnGroup( i );
			FieldDefinition groupNameFieldTmp = tmpGroup.getGroupCondition().getGroupNameField();

			if ( groupNameField.equals( groupNameFieldTmp ) )
			{
				group = tmpGroup;
				break;
			}
		}

		return group;
    }

    private StringValue getGroupNameFieldValue(GridGroup group)
    {
    	// The index taken is the current row or column, depending on the group's orientation.
    	int primaryIndex = rowN;
    	if(!group.isRow())
    		primaryIndex = colN;

    	if ( group != null )
		{
			return getGroupNameValue(group, primaryIndex);
		}

		return null;
    }

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.FormulaContext#isCurValueNull(com.dranetor.reports.formulas.OperandField)
	 */
	public boolean isCurValueNull(OperandField operand) throws FormulaClientException
	{
		try
        {
		    Object result;

		    if ( operand instanceof DataRequest )
		    {
		        result = handleDataRequest( (DataRequest)operand );
		    }
		    else
		    {
		        // Goes through getValue, so this check uses and fills the per-cell cache.
		        result = getValue((FieldDefinition)operand);
		    }

		    return result == null;

        }
		catch (FieldFetchException e)
        {
			throw new FormulaClientException( null, e);
        }
	}

    /* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.FormulaContext#treatNullAsNonNull(com.dranetor.reports.formulas.OperandField)
	 */
	public boolean treatNullAsNonNull(OperandField operand)
	{
		// Only field definitions can opt in to treating null as non-null.
		if (!(operand instanceof FieldDefinition))
			return false;

		return (((FieldDefinition) operand).treatNullAsNonNull() == true);
	}


	/**
     * If we have a context based application then we should over-ride this
     * method. That is the case for example if the user is traversing a group.
     */
    public CrystalValue getPrevValue(OperandField operand) throws FormulaClientException
    {
        return null;
    }

    /**
     * If we have a context based application then we should over-ride this
     * method. That is the case for example if the user is traversing a group.
     */
    public CrystalValue getNextValue(OperandField operand) throws FormulaClientException
    {
        return null;
    }

	/**
	 * If we have a context based application then we should over-ride this
	 * method. That is the case for example if the user is traversing a group.
	 */
	public boolean hasPrevValue()
	{
		return false;
	}

	/**
	 * If we have a context based application then we should over-ride this
	 * method. That is the case for example if the user is traversing a group.
	 */
	public boolean hasNextValue()
	{
		return false;
	}

	/**
	 * @return GroupIdentifer. ONLY ON CONTEXT BASED APPLICATIONS!!
	 */
	public String getCurrentGroupIdentifier()
	{
		return null;
	}

	/*
	 * @return StringValue based on context.
	 * @param groupPathNode context node identifying the group instance.
	 */
	public StringValue getGroupInstanceName(IContextNode groupPathNode)
	{
		try
		{
			IValueGridContextNode node = (IValueGridContextNode)groupPathNode;
			GroupPath path = node.fetchGroupPath();
			GridGroup group = gridObject.getGroup(path.getGroupLevel(), node.isRow());
			// Level 0 has no group instance, so its label text is used instead of a group name
			// value.
			if (path.getGroupLevel() == 0)
			{
				return StringValue.fromString(group.getTextLabel().getTextDefinition().getWholeString());
			}
			else
			{
				StringValue value = (StringValue)node.getValue(group.getGroupCondition().getGroupNameField());
				return value;
			}
		}
		catch (CrystalException e)
		{
		}

		return StringValue.empty;
	}

    /**
     * @return FormulaState if available. This class does it for evaluation of
     * formulas.
     */
    public FormulaState getGlobalFormulaState()
    {
        FormulaContext formulaContext = getFormulaContext();

        // The wrapper is created once and then reused for every later cell. initFormulaState takes
        // precedence over the section context's state, and calling setInitFormulaState after the
        // first call here has no effect. Returns null when neither source gives a state.
        if (formulaStateWrapper == null)
        {
            if (initFormulaState != null)
            {
                formulaStateWrapper = new FormulaStateWrapper(initFormulaState);
            }
            else if (formulaContext != null)
            {
                FormulaState baseState = formulaContext.getGlobalFormulaState();
                if (baseState != null)
                {
                    formulaStateWrapper = new FormulaStateWrapper(baseState);
                }
            }
        }


        return formulaStateWrapper;
    }

    /**
     * @return DateTimeValue if available. This class does it for evaluation of
     * formulas.
     */
    public DateTimeValue getDateTime()
    {
        FormulaContext formulaContext = getFormulaContext();

        if (formulaContext == null)
            return null;

        return formulaContext.getDateTime();
    }

    /**
     * @return Locale
     */
    public Locale getLocale()
    {
        FormulaContext formulaContext = getFormulaContext();
        return (formulaContext == null) ? null : formulaContext.getLocale();
    }

    /**
     * Interface Method: FormulaContext.  Fetches current string comparison method.
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        FormulaContext formulaContext = getFormulaContext();
        // Without a section formula context, comparison defaults to case-insensitive.
        return (formulaContext == null) ? StringComparisonMethod.caseInsensitive : formulaContext.getStringComparisonMethod();
    }

	/**
	 * @return FormulaContext from the passed in dpo. If one is not available then null is
	 * returned.
	 */
	protected FormulaContext getFormulaContext()
	{
	    // A formula context is available only when the section values object implements
	    // FormulaContext.
	    return (sectionValues instanceof FormulaContext) ? (FormulaContext) sectionValues : null;
	}

	/**
	 * Maps the special sentinel values: for a numeric field they become zero (currency zero for
	 * base value type 7), and with a null field they become null. For a non-numeric field the
	 * sentinel is returned unchanged. All other values pass through.
	 */
	protected CrystalValue translateSpecialCrystalValues(CrystalValue value, IField field)
	{
	    if (value == SpecialCrystalValue.NOCHANGE ||
		        value == SpecialCrystalValue.NOTFOUND ||
		        value == SpecialCrystalValue.NOTREADY ||
		        value == SpecialCrystalValue.NULL ||
		        value == SpecialCrystalValue.UNINITIALIZED)
		    {
		        if (field != null)
		        {
		            if  (field.getFullValueType().isNumeric())
		            {
		                // base value type 7 is currency
		                if (field.getBaseValueType().value() == 7)
		                    return CurrencyValue.zero;
		                else
		                    return NumberValue.zero;
		            }
		        }
		        else
		        {
		            return null;
		        }
		    }
	    return value;
	}

	public void setInitFormulaState(FormulaState initFormulaState)
    {
        this.initFormulaState = initFormulaState;
    }


    public CrystalValue getGridCellValue(int row, int col, int fieldId)
    {
        return (CrystalValue) valueGrid.fetchCellValue(row, col, fieldId);
    }
    public int getNumColumns()
    {
        return valueGrid.getNColumns();
    }
    public int getNumRows()
    {
        return valueGrid.getNRows();
    }
    public int getNumSummaries()
    {
        return gridObject.getNSummaries();
    }
    public int getNumColumnGroups()
    {
        return gridObject.getNColumnGroups();
    }
    public int getNumRowGroups()
    {
        return gridObject.getNRowGroups();
    }

    public int getCurrentRow()
    {
        return rowN;
    }
    public int getCurrentCol()
    {
        return colN;
    }
    public int getCurrentSummaryIndex( FormulaFieldDefinition currentField )
    {
    	assert currentField != null;
    	// This cast requires the grid object to be a CrossTabObject.
    	CrossTabObject cto = (CrossTabObject) gridObject;
    	return cto.getCrossTabDefinition().getSummaryIndexFrom( currentField );
    }

    public FieldDefinition getGroupField( String aliasName )
    {
        return gridObject.getGridGroupingField(aliasName);
    }

    public GridGroup getGroupByName(String aliasName)
    {
        return (aliasName != null) ? gridObject.getDefinition().getGridGroupByName(aliasName) : null;
    }

    public GridGroup getNthGridGroup(int index, boolean isRow)
    {
        GridGroup nthGridGroup = null;
        int groupCount = isRow ? gridObject.getNRowGroups() : gridObject.getNColumnGroups();

        // An out-of-range index throws rather than returning null.
        if (index >= 0 && index < groupCount)
        {
            nthGridGroup = isRow ? gridObject.getNthRowGroup(index) : gridObject.getNthColumnGroup(index);
            assert nthGridGroup != null : "If index is within row/col limit, there should be associated group.";
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00004516", "Must provide valid index value.");
        }
        return nthGridGroup;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.valuegrid.IValueGridFormulaContext#getRowColGroupIndexOf(int, boolean)
     */
    public int getRowColGroupIndexOf(int rowCol, boolean isRow)
    {
        int groupIndex = -1;

        // An out-of-range row or column gives -1 instead of throwing.
        if (rowCol >= 0)
        {
            if (   (isRow && rowCol < valueGrid.getNRows())
                || (!isRow && rowCol < valueGrid.getNColumns()))
            {
                if (isRow)
                    groupIndex = valueGrid.getRowGroupPath(rowCol).getGroupLevel();
                else
                    groupIndex = valueGrid.getColumnGroupPath(rowCol).getGroupLevel();
            }
        }
        return groupIndex;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.valuegrid.IValueGridFormulaContext#getRowColPathIndexOf(com.dranetor.reports.common.value.FormulaValue[], java.lang.Boolean)
     */
    public int getRowColPathIndexOf(FormulaValue[] indexes, Boolean isRow)
    {
        // Each value picks a child of the previous match, starting at the root. With two values,
        // the first matches a child of the root and the second matches a child of that first
        // match. Any miss gives -1.
        GroupPath topLevelPath = GroupPath.ROOT_GROUP_PATH;

        // Search from top to bottom the specified group paths to find a match in the display tree
        for (int i=0; i<indexes.length; ++i)
        {
            FormulaValue gridGroupValue = indexes[i];
            topLevelPath = searchChildNodeWithValue(topLevelPath, isRow, gridGroupValue);

            if (topLevelPath == null)
                return -1;
        }
        if (isRow)
            return valueGrid.getRowIndex(topLevelPath);

        return valueGrid.getColumnIndex(topLevelPath);
    }

    public int getIndexOf(String name, CrystalValue condValue, int rowColIndex)
    {
        // Get row column flag, level of the group for the grid group whose name matches the name passed in.
        GridGroup targetGroup = getGroupByName(name);
        int matchLevel = targetGroup.getGroupIndex();
        boolean isRow = targetGroup.isRow();

        // Get reference path to look for a match in direct children of the
        // reference path.
        GroupPath referencePath;

        // A negative index searches only the siblings under the current row's or column's
        // ancestor. A non-negative index scans forward from that index instead.
        if (rowColIndex < 0)
        {
            referencePath = isRow? getRowPath(getCurrentRow()) : getColumnPath(getCurrentCol());
        }
        else
        {
            return linearSearch(rowColIndex, isRow, matchLevel, condValue);
        }

        // Get the child group to match
        GroupPath matchPath = referencePath.getLevelGroupPath(matchLevel -1);

        // Find the path with condition value
        matchPath = searchChildNodeWithValue(matchPath, isRow, condValue);

        if (matchPath == null)
        {
            return -1;
        }
        else
        {
            return isRow? valueGrid.getRowIndex(matchPath) : valueGrid.getColumnIndex(matchPath);
        }
    }

    public GroupPath getRowPath(int rowIndex)
    {
        if (rowIndex >= 0 && rowIndex < valueGrid.getNRows())
            return valueGrid.getRowGroupPath(rowIndex);

        throw new CrystalIllegalArgumentException("JRC00004517", "Must provide valid rowIndex value ");
    }

    public GroupPath getColumnPath(int colIndex)
    {
        if (colIndex >= 0 && colIndex < valueGrid.getNColumns())
            return valueGrid.getColumnGroupPath(colIndex);

        throw new CrystalIllegalArgumentException("JRC00004518", "Must provide valid colIndex value ");
    }

    public FormulaValue getGroupIndexedValue(String groupName, int groupIndex)
    {
        GridGroup group = getGroupByName(groupName);
        if (group == null)
            return null;

        GroupPath path = valueGrid.getGroupPath(group.isRow() ? rowN : colN, group.isRow()).getLevelGroupPath(group.getGroupIndex());

        if (groupIndex >= 0)
        {
            //
            // Given the specified group, we build the path for the specific group index
            // e.g. given 3rd level group, if user requests for 2nd group instance we will replace the last index
            // with 2.
            //
            int[] levels = path.getLevelIndexes();
            // Only the last level index changes, so the instance is chosen among its siblings.
            levels[levels.length-1] = groupIndex;
            path = new GroupPath(levels);
        }

        FormulaValue value = (FormulaValue)getGridGroupValue(path, group.isRow());
        return value;
    }

    public FormulaValue getRowColIndexedValue(String groupName, int rowColIndex)
    {
        GridGroup group = getGroupByName(groupName);

        // The bound depends on the group's orientation: the row count for row groups and the
        // column count for column groups.
        int margin = group.isRow() ? valueGrid.getNRows() : valueGrid.getNColumns();
        if (rowColIndex < 0 || rowColIndex >= margin)
            throw new CrystalIllegalArgumentException("JRC00004519", "Must provide valid row/col index value ");

        FormulaValue value = null;

        if (group.isRow())
        {
            GroupPath rowPath = valueGrid.getRowGroupPath(rowColIndex);
            value = (FormulaValue)getGridGroupValue(rowPath, group.isRow());
        }
        else
        {
            GroupPath colPath = valueGrid.getColumnGroupPath(rowColIndex);
            value = (FormulaValue)getGridGroupValue(colPath, group.isRow());
        }
        return value;
    }

    /**
     * Get group label value for the specified group and row/col instance index.
     * If the label value is missing or its type is not the expected group label type,
     *    the group condition value is returned instead.
     */
    public CrystalValue getGroupLabel(String groupName, int index) throws IllegalStateException, FormulaException
    {
        GridGroup grp = getGroupByName(groupName);
        boolean isRow = grp.isRow();
        GroupPath targetPath = isRow ? getRowPath(index) : getColumnPath(index);

        int groupLevel = grp.getGroupIndex();
        CrystalValue retValue = null;
        // A row or column above the group's level has no instance of the group, so the result is
        // null.
        if (targetPath.getGroupLevel() >= groupLevel)
        {
                GroupPath groupPath = targetPath.getLevelGroupPath(groupLevel);
            CrystalValue value = (CrystalValue)this.valueGrid.fetchAssociatedValue(groupPath, isRow);

            ValueType targetVt = CrossTabObject.getGroupLabelBaseValueType(grp);
            // Falls back to the condition value when the label is missing, is a special value, or
            // has a type other than the group's label type.
            if ( value == null || value instanceof SpecialCrystalValue
                 || !(value.getValueType().equals(targetVt)) )
            {
                value = getGroupConditionValue(groupName, index);
            }
            retValue = value;
        }
        return retValue;
    }

    /**
     * Get Group name value for specified group and its row/col instance index.
     * Returns null if the instance is above the group's level.
     */
    public StringValue getGroupNameValue(GridGroup group, int index) throws IllegalStateException
    {
        boolean isRow = group.isRow();
        GroupPath targetPath = isRow ? getRowPath(index) : getColumnPath(index);

        int groupLevel = group.getGroupIndex();
        if (targetPath.getGroupLevel() < groupLevel)
            return null;

        GroupPath groupPath = targetPath.getLevelGroupPath(groupLevel);
        Object value = this.valueGrid.fetchAssociatedValue(groupPath, isRow);
        // A missing or special name value falls back to the group condition value.
        if ( value == null || value instanceof SpecialCrystalValue )
        {
            value = getGroupConditionValue(group, index);
        }
        CrystalValue retValue = (CrystalValue)value;

        IGroupOptions groupOptions = ((CrossTabGroupCondition)group.getGroupCondition()).getGroupOptionsInterface();
        // The field is null here, so any remaining special value becomes null before formatting.
        CrystalValue result = translateSpecialCrystalValues(retValue, null);

        StringValue finalResult = FormattedFieldValue.FormatGroupNameFieldValue(result, groupOptions, true, group.getFieldLabel().getFieldProperties(), gridObject.getReportDefinition().getLocale());

        return finalResult;
    }


    public CrystalValue getGroupConditionValue(String groupName, int index) throws IllegalStateException
    {
        GridGroup group = getGroupByName(groupName);
        return getGroupConditionValue(group, index);
    }

    public CrystalValue getGroupConditionValue(GridGroup group, int index) throws IllegalStateException
	{
        boolean isRow = group.isRow();
        FormulaValueType conditionType = CrossTabObject.getGroupConditionBaseValueType(group).convertToFormulaValueType();
        GroupPath targetPath = isRow ? getRowPath(index) : getColumnPath(index);

        int groupLevel = group.getGroupIndex();
        if (targetPath.getGroupLevel() < groupLevel)
            return null;

        GroupPath groupPath = targetPath.getLevelGroupPath(groupLevel);
        Object attributeVal = this.valueGrid.fetchAssociatedAttribute(groupPath, isRow);
        CrystalValue groupConditionValue = (CrystalValue)ValueGridAttributeInterpreter.GetValueAttribute(attributeVal);

        // Special values give null rather than the sentinel.
        if (groupConditionValue == null || groupConditionValue instanceof SpecialCrystalValue)
            return null;

        FormulaValueType resultType = groupConditionValue.getValueType().convertToFormulaValueType();
        // A value that already has the condition's formula type is returned as is. A string-typed
        // cross-tab condition gets the formatted group name. Any other mismatch gives null.
        if (resultType.equals(conditionType))
            return groupConditionValue;

        // a string condition type gets the formatted group name
        if (group.getGroupCondition() instanceof CrossTabGroupCondition && conditionType.equals(FormulaValueType.string))
        {
            return FormattedFieldValue.FormatGroupNameFieldValue(groupConditionValue, ((CrossTabGroupCondition)group.getGroupCondition()).getGroupOptionsInterface(), true, group.getFieldLabel().getFieldProperties(), gridObject.getReportDefinition().getLocale());
        }

        return null;
    }

    /**
     * Method returns the total cell value at index cellIndex for level above
     * the specified group.
     */
    public CrystalValue getTotalFor(String groupName, int cellIndex)
    {
        GridGroup grp = getGroupByName(groupName);
        boolean isRow = grp.isRow();

	int groupLevel = grp.getGroupIndex();
        // The total for a group lives on its parent's row or column. Example: for a level-2 row
        // group and a current row path at level 3, the level-1 ancestor path gives the subtotal
        // row, read at the current column.
        int parentGroupLevel = groupLevel-1;
        GroupPath refPath = isRow ? getRowPath(getCurrentRow()) : getColumnPath(getCurrentCol());

	// When the current path is above the parent level, there is no such total, so the result is
	// null.
	if (refPath.getGroupLevel() < parentGroupLevel)
            return null;

	GroupPath parentGroupPath = refPath.getLevelGroupPath(parentGroupLevel);
        CrystalValue resultValue = null;
        if (isRow)
        {
            int rowTotalIndex = valueGrid.getRowIndex(parentGroupPath);
            resultValue = (CrystalValue) getGridCellValue(rowTotalIndex, getCurrentCol(), cellIndex);
        }
        else
        {
            int colTotalIndex = valueGrid.getColumnIndex(parentGroupPath);
            resultValue = (CrystalValue) getGridCellValue(getCurrentRow(), colTotalIndex, cellIndex);
        }

        return resultValue;
    }

    /**
     * Search, starting at the specified row or column index, for the first row or column
     * at the given group level whose group condition value matches the specified value.
     * @param startIndex
     * @param isRow
     * @param matchLevel
     * @param condValue
     * @return the matching row or column index, or -1 if none matches
     */
    private int linearSearch(int startIndex, boolean isRow, int matchLevel, CrystalValue condValue)
    {
        assert startIndex >= 0;

        // This guard still applies when assertions are disabled.
        if (startIndex < 0)
            return -1;

        int length = isRow? getNumRows() : getNumColumns();
        for (int i=startIndex; i<length; ++i)
        {
                GroupPath path = isRow? getRowPath(i) : getColumnPath(i);

            // Only rows or columns at exactly matchLevel are compared. The scan runs to the end of
            // the grid and does not stop at group boundaries.
            if (path.getGroupLevel() == matchLevel)
            {
                    CrystalValue groupValue = (CrystalValue) getGridGroupValue(path, isRow);

                if (EqualsUtil.areEquivalentValues(condValue, groupValue))
                {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Search for first child node path of specified group path whose group condition
     * value matches the specified value.
     */
    private GroupPath searchChildNodeWithValue(GroupPath refPath, boolean isRow, CrystalValue condValue)
    {
        // A path with no children gives null without iterating.
        GroupPath lastChild = valueGrid.getLastChild(refPath, isRow);

        if (lastChild == null)
            return null;

        GroupPath firstChild = valueGrid.getFirstChild(refPath, isRow);

        GroupPath matchPath = firstChild;
        while (matchPath != null)
        {
            CrystalValue currentValue = getGridGroupValue(matchPath, isRow);
            if (EqualsUtil.areEquivalentValues(condValue, currentValue))
            {
                return matchPath;
            }
            else if (matchPath.equals(lastChild))
            {
                return null;
            }

            matchPath = matchPath.getNextSiblingGroupPath();
        }
        return null;
    }


    public String getCurrentRowIdentifier()
    {
        // The identifier is the alias of the group at the current row's level.
        int level = valueGrid.getGroupPath(getCurrentRow(), true).getGroupLevel();
        return gridObject.getGroup(level, true).getGroupAlias();
    }


    public String getCurrentColumnIdentifier()
    {
        int level = valueGrid.getGroupPath(getCurrentCol(), false).getGroupLevel();
        return gridObject.getGroup(level, false).getGroupAlias();
    }


    public FormulaValueType getRowColumnConditionType(String fieldName)
    {
        FieldDefinition field = gridObject.getGridGroupingField(fieldName);
        return field.getFormulaValueType();
    }


    public IField getCellField(int summaryIndex)
    {
        return gridObject.getNthSummaryField(summaryIndex);
    }

    /**
     * Get cell value for a specific summary field.
     * @param rowGP   rowGroupPath
     * @param colGP   columnGroupPath
     * @param field   SummaryField definition
     * @return CrystalValue returns the value of summary field
     */
    public CrystalValue getCellValue(GroupPath rowGP, GroupPath colGP, IField field)
    {
        // The field must be a SummaryFieldDefinition. The group paths are turned into row and
        // column indexes first.
        return fetchSummaryFieldValue( valueGrid.getRowIndex( rowGP ), valueGrid.getColumnIndex( colGP ), (SummaryFieldDefinition) field );
    }

    /**
     * Get cell value for a specific summary field.
     * @param rowGP   rowGroupPath
     * @param colGP   columnGroupPath
     * @param index	  0-based index
     * @return CrystalValue returns the value of summary field
     */
    public CrystalValue getCellValue(GroupPath rowGP, GroupPath colGP, int index)
    {
        // This index counts only this grid's own summaries, so it matches the first block of the
        // summary index map.
        SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition) gridObject.getNthSummaryField( index );

        return fetchSummaryFieldValue( valueGrid.getRowIndex( rowGP ), valueGrid.getColumnIndex( colGP ), summaryFieldDef );
    }

}
