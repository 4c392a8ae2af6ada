package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;

/**
 * <code>GroupOptionsDescription</code> contains all GroupOptions
 * properties. It is used to store group information in DOM containers.
 */
public final class GroupOptionsDescription extends GroupDescription
{

    /**
     * Resolves the stored FieldIDs back to definitions on each getter call.
     */
    private FieldManagerBase fieldManager;
	/**
	 * Fields are held as FieldIDs rather than definitions, so getters return whatever the field
	 * manager maps the ID to at call time.
	 */
	private FieldID conditionField;		// group order field
	private int condition;		// group order
	private SortDirection sortDirection;
	private ValueRangeList valueRangeList;
    private String notSpecifiedName;
	private TopNGroupInfoDescription topNGroupInfo;
	private GroupNameFieldID groupNameFieldID;
	private FormulaDescription groupOrderFormula;	// group order, group options formula description
	private FormulaDescription groupNameFormula;	// group name formula description
	private GroupNameFormat groupNameFormat;	// which groupname format is in use - condition, formula, value?
	private FormulaDescription groupSortOrderFormula;	// conditional group sort formula description
	private AreaPair.GroupAreaPair groupAreaPair;
	
	/**
	 * The boolean names differ from the IGroupOptions members they carry; the trailing comments
	 * give the getter each one backs.
	 */
	private boolean showLastDateInPeriod;  // maps to isDrillDownEnabled
	private boolean suppressRowColLabels;  // maps to isSuppressEmpty
	private boolean groupHierarchically;  // maps to isTopNEnabled
	private boolean suppressOthers;  // maps to isSortByValue
	private boolean suppressRowColTotals; // maps to isRepeatHeader
	private FieldID parentIDField;
	private FieldID instanceID;
	private GroupType groupType;
	private IReportDefinition reportDefinition;
	private int groupN;
	private IntegerPairArray crosstabDirectionIndexPairs;
	
	/**
	 * Standard constructor. 
	 * @param op
	 */
	public GroupOptionsDescription (IGroupOptions op)	
	{	
		this.reportDefinition = op.getReportDefinition();
		this.groupType = op.getGroupType();
		this.groupN = op.getGroupIndex();
		// conditionField stays null when the options have no condition field.
		if (op.getConditionField() != null)
		{
			this.conditionField = op.getConditionField().getFieldID();
		}
		this.condition = op.getSortOrderIndex();
		this.sortDirection = op.getSortDirection();
		this.setValueRanges(op.getValueRanges());
		this.notSpecifiedName = op.getDescription();
        this.topNGroupInfo = new TopNGroupInfoDescription(op.getTopNInfo(), op.getReportDefinition().getFieldManager());
		this.groupNameFieldID = op.getGroupNameField() == null ? null : (GroupNameFieldID)op.getGroupNameField().getFieldID();
		// The field manager must be a FieldManagerBase; otherwise this cast throws
		// ClassCastException.
		this.fieldManager = (FieldManagerBase) getReportDefinition().getFieldManager();

		
		this.groupOrderFormula = op.getConditionFormula();
		this.groupNameFormula = op.getGroupFormula();
		this.groupAreaPair = op.getGroupAreaPair();


		this.groupOrderFormula = op.getConditionFormula();
		this.groupNameFormat = op.getGroupNameFormat();
		this.showLastDateInPeriod = op.isDrillDownEnabled();
		this.suppressRowColTotals = op.isRepeatHeader();
		this.suppressRowColLabels = op.isSuppressEmpty();
		this.suppressOthers = op.isSortByValue();
		this.groupHierarchically = op.isTopNEnabled();
		this.parentIDField = op.getSortField() == null ? null : op.getSortField().getFieldID();
		this.instanceID = op.getOrderField() == null ? null : op.getOrderField().getFieldID();
		this.crosstabDirectionIndexPairs = new IntegerPairArray(op.getGroupIndexPairs());
		// The sort formula is kept only when the options have a conditional sort field; otherwise
		// it is null.
		this.groupSortOrderFormula = op.getConditionalSortField() == null ? null : op.getSortFormula();
		
	}
	
	@Override
	public String toString()
	{
	    StringBuilder buf = new StringBuilder("GroupOptioinsDescription:");
	    buf.append("<conditionField=" + this.conditionField + ">");
	    buf.append("<condition=" + this.condition + ">");
	    buf.append("<sortDirection=" + this.sortDirection + ">");
	    buf.append("<valueRangeList=" + this.valueRangeList + ">");
	    buf.append("<notSpecifiedName=" + this.notSpecifiedName + ">");
	    buf.append("<topNGroupInfo=" + this.topNGroupInfo + ">");
	    buf.append("<groupNameFieldDefinition=" + this.groupNameFieldID + ">");
	    buf.append("<groupOrderFormulaFieldDescription=" + this.groupOrderFormula + ">");
	    buf.append("<groupNameFormulaDescription=" + this.groupNameFormula + ">");
	    buf.append("<groupNameFormat=" + this.groupNameFormat + ">");
	    buf.append("<groupSortOrderFormula=" + this.groupSortOrderFormula + ">");
	    AreaPairCode groupAreaPairCode = this.groupAreaPair == null ? null : this.groupAreaPair.getAreaPairCode();
	    buf.append("<groupAreaPair=" + groupAreaPairCode + ">");
	    buf.append("<showLastDateInPeriod=" + this.showLastDateInPeriod + ">");
	    buf.append("<suppressRowColLabels=" + this.suppressRowColLabels + ">");
	    buf.append("<groupHierarchically=" + this.groupHierarchically + ">");
	    buf.append("<suppressOthers=" + this.suppressOthers + ">");
	    buf.append("<parentIDField=" + this.parentIDField + ">");
	    buf.append("<suppressRowColTotals=" + this.suppressRowColTotals + ">");
	    buf.append("<instanceID=" + this.instanceID + ">");
	    buf.append("<groupType=" + this.groupType + ">");
	    buf.append("<reportDefinition=" + this.reportDefinition + ">");
	    buf.append("<groupN=" + this.groupN + ">");
	    buf.append("<crosstabDirectionIndexPairs=" + this.crosstabDirectionIndexPairs + ">");
	    return buf.toString();
	}

	
    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IGroupOptions#getConditionField()
     */
    @Override
    public FieldDefinition getConditionField()
    {
        return this.fieldManager.getFieldById(this.conditionField);
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IGroupOptions#getSortOrderIndex()
     */
    @Override
    public int getSortOrderIndex()
    {
        return this.condition;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IGroupOptions#isShowDiscardedRows()
     */
    @Override
    public boolean isShowDiscardedRows()
    {
        return isAscending();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IGroupOptions#isTopN()
     */
    @Override
    public boolean isTopN()
    {
        return isKeepEmpty();
    }

    @Override
    public IField getDistinctField()
    {
        // Not supported by this description; callers must not ask for it.
        throw new UnsupportedOperationException();
    }

    @Override
    public IField getHierarchyField()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return sortdirection sort direction
     */
    @Override
    public SortDirection getSecondarySortDirection()
    {
        // Only one direction is stored, so the secondary and primary sort directions are always
        // the same.
        return getSortDirection();
    }

    /**
     * @return sortdirection sort direction
     */
    @Override
    public SortDirection getSortDirection()
    {
        return this.sortDirection;
    }

    /**
     * @return groupValueRangeList Group value range list
     */
    @Override
    public ValueRangeList getValueRanges()
    {
        return this.valueRangeList;
    }

    /**
     * @return notSpecifiedName Not specified name (for null groups)
     */
    @Override
    public String getDescription()
    {
        return this.notSpecifiedName;
    }

    /**
     * @return groupNameFieldDescription Group name field definition
     */
    @Override
    public GroupNameFieldDefinition getGroupNameField()
    {
        return (GroupNameFieldDefinition) this.fieldManager.getFieldById(this.groupNameFieldID);
    }

    /**
     * @return groupOrderFormulaFieldDescription Group order field formula 
     * description
     */
    @Override
    public FormulaDescription getConditionFormula()
    {
        return this.groupOrderFormula;
    }

    /**
     * @return groupNameFormulaDescription Group name formula description
     */
    @Override
    public FormulaDescription getGroupFormula()
    {
        return this.groupNameFormula;
    }

    /**
     * @return groupNameFormat Group name format
     */
    @Override
    public GroupNameFormat getGroupNameFormat()
    {
        return this.groupNameFormat;
    }

    /**
     * @return groupAreaPair Group Area Pair
     */
    @Override
    public AreaPair.GroupAreaPair getGroupAreaPair()
    {
        return this.groupAreaPair;
    }

    /**
     * @return showLastDateInPeriod Show last date in period
     */
    @Override
    public boolean isDrillDownEnabled()
    {
        return this.showLastDateInPeriod;
    }

    /**
     * @return suppressRowColTotals Suppress row/column totals
     */
    @Override
    public boolean isRepeatHeader()
    {
        return this.suppressRowColTotals;
    }

    /**
     * @return suppressRowColLabels Suppress row/column labels
     */
    @Override
    public boolean isSuppressEmpty()
    {
        return this.suppressRowColLabels;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isSortByValue()
    {
        return this.suppressOthers;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isTopNEnabled()
    {
        return this.groupHierarchically;
    }

    /**
     * @return parentIDField Parent ID for the current group "instance"
     */
    @Override
    public FieldDefinition getSortField()
    {
        // Returns the field stored by setOrderField in parentIDField; getOrderField reads
        // instanceID instead.
        return this.fieldManager.getFieldById(this.parentIDField);
    }

    /**
     * @return orderField Field whose values identify group "instances"
     */
    @Override
    public FieldDefinition getOrderField()
    {
        return this.fieldManager.getFieldById(this.instanceID);
    }

    /**
     * @return the group type.
     */
    @Override
    public GroupType getGroupType()
    {
        return this.groupType;
    }

    /**
     * @return ReportDefinition reportDefinition
     */
    @Override
    public IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }

    @Override
    public int getGroupIndex()
    {
        return this.groupN;
    }
    
    /**
     * @return groupCategoryIndexPairs Array of group category index pairs
     */
    @Override
    public IntegerPairArray getGroupIndexPairs()
    {
        return this.crosstabDirectionIndexPairs;
    }

    /**
     * @return topNGroupInfo Top N Info
     */
    @Override
    public ITopNGroupInfo getTopNInfo()
    {
        return this.topNGroupInfo;
    }
    
    /**
     * @param sortOrderIndex Sets the sort order index.
     */
    @Override
    public void setSortIndex(int sortOrderIndex)
    {
        this.condition = sortOrderIndex;
    }

    /**
     * Set the group tie-breaker field
     * @param grpTieField Sets the group tie-breaker field
     */
    @Override
    public void setGroupField(FieldDefinition grpTieField)
    {
        // Only the ID is kept. instanceID is not updated, so an earlier setKeepTogether copy still
        // points to the old condition field.
        this.conditionField = grpTieField == null ? null : grpTieField.getFieldID();
    }

    /**
     * Sets the group category pairs for Stream/Server processing
     */
    @Override
    public void setGroupPairs(IntegerPairArray crosstabDirIdxs)
    {
        this.crosstabDirectionIndexPairs = crosstabDirIdxs;
    }

    /**
     * @param sortDirection set sort dir
     */
    @Override
    public void setSortDirection(SortDirection sortDirection)
    {
        // Always throws; storeSortDirection is the setter that stores the direction.
        throw new UnsupportedOperationException();
    }

    /**
     * @param sortDirection set sort dir
     */
    public void storeSortDirection(SortDirection sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    /**
     * Sets the keep together flag; the instance ID takes the condition field.
     * @param flag Sets keep together flag
     */
    @Override
    public void setKeepTogether(boolean flag)
    {
        // groupHierarchically is what isTopNEnabled returns. The instance ID copies the current
        // condition field ID, so setGroupField must be called first for a new condition to be
        // used.
        this.groupHierarchically = flag;
        this.instanceID = this.conditionField;
    }
    /**
     * Sets the group number.
     * @param groupNum Sets the group area number on which this options are used
     */
    @Override
    public void setGroupNumber(int groupNum)
    {
        this.groupN = groupNum;
    }
    
	/**
	 * Sets what kind of group name format is being used
	 * @param groupNameFormat Sets the group name format
	 */
	@Override
	public void setNameFormat(GroupNameFormat groupNameFormat)
	{
	    this.groupNameFormat = groupNameFormat;
	}
    
    /**
     * Sets the sorting formula description
     * @param groupSortOrderFormula Sets the sorting formula name
     */
    @Override
    public void setSortFormula(ConditionalGroupSortFormulaFieldDefinition groupSortOrderFormula)
    {
        // Copies text, syntax and null treatment into a new description; a null argument throws
        // NullPointerException.
        this.groupSortOrderFormula = new FormulaDescription (groupSortOrderFormula.getFormulaText(), groupSortOrderFormula.getFormulaSyntax(), groupSortOrderFormula.getNullTreatment());
    }
    
    /**
     * Sets the sorting formula description
     * @param groupSortOrderFormulaDescription Sets the sorting formula name
     */
    @Override
    public void setConditionFormula(FormulaDescription groupSortOrderFormulaDescription)
    {
        // Writes the same sort formula slot as setSortFormula, not groupOrderFormula.
        this.groupSortOrderFormula = groupSortOrderFormulaDescription;
    }

	/**
	 * Sets the type of this group options
	 * @param groupType Sets the group type
	 */
	@Override
	public void setGroupType (GroupType groupType)
	{
		this.groupType = groupType;
	}

    /**
     * Sets the group region name if this group region has no group condition field specified
     * @param groupRegionName Specify the name for this group region
     */
    @Override
    public void setGroupName(String groupRegionName)
    {
        this.notSpecifiedName = groupRegionName;
	}

    /**
     * Sets whether to repeat header
     * @param repeatHeader
     */
    @Override
    public void setRepeatHeader(boolean repeatHeader)
    {
	    // Stored in showLastDateInPeriod, which isDrillDownEnabled returns.
	    this.showLastDateInPeriod = repeatHeader;
	}

    /**
     * Set hide details
     * @param showOnlyHeader Display only header
     */
    @Override
    public void setHideDetails(boolean showOnlyHeader)
    {
		// Stored in suppressOthers, which isSortByValue returns.
		this.suppressOthers = showOnlyHeader;
    }

    /**
     * Sets whether to show group header
     * @param showGroupHeader Display group header
     */
    @Override
    public void setShowGroupHeader(boolean showGroupHeader)
    {
	    // Stored in suppressRowColLabels, which isSuppressEmpty returns.
	    this.suppressRowColLabels =  showGroupHeader;
	}

    /**
     * Sets whether to suppress row/column totals
     * @param suppressEmpty Sets the suppress row/column totals flag
     */
    public void setSuppressRowColTotals(boolean suppressEmpty)
    {
	    // Stored in suppressRowColTotals, which isRepeatHeader returns.
	    this.suppressRowColTotals = suppressEmpty;
	}

    /**
     * Sets group top N info
     * @param topNGroupInfo Set group top N info
     */
    @Override
    public void setTopNInfo(ITopNGroupInfo topNGroupInfo)
    {
	    // Wrapped in a new description bound to the report's field manager.
	    this.topNGroupInfo = new TopNGroupInfoDescription 
	    		(topNGroupInfo, getReportDefinition().getFieldManager());
	}

    /**
     * @param groupOrderFormulaField Sets group order field 
     */
	@Override
	public void setHeaderFormula(FormulaFieldDefinition groupOrderFormulaField)
	{
		// Only text, syntax and null treatment are kept; a null argument throws
		// NullPointerException.
		this.groupOrderFormula = new FormulaDescription (groupOrderFormulaField.getFormulaText(), 
				groupOrderFormulaField.getFormulaSyntax(), groupOrderFormulaField.getNullTreatment());
	}

    /**
     * @param groupNameFormulaField Sets group header field name
     */
	@Override
	public void setGroupFormula(FormulaFieldDefinition groupNameFormulaField)
	{
		// Only text, syntax and null treatment are kept; a null argument throws
		// NullPointerException.
		this.groupNameFormula = new FormulaDescription (groupNameFormulaField.getFormulaText(), 
				groupNameFormulaField.getFormulaSyntax(), groupNameFormulaField.getNullTreatment());
	}

	void setGroupNameFieldDefinition (GroupNameFieldDefinition groupNameFieldDefinition)
	{
	    // Only type and index are kept; getGroupNameField finds the definition again by this ID.
	    this.groupNameFieldID = groupNameFieldDefinition == null ? null : 
	        GroupNameFieldID.create(groupNameFieldDefinition.getGroupType(), 
	                                groupNameFieldDefinition.getGroupIndex());
	}
	
    /**
     * Sets the condition order formula description
     */
    @Override
    public void setGroupOrderFormulaDescription (FormulaDescription groupOrderFormulaDescription)
    {
        this.groupOrderFormula = groupOrderFormulaDescription;
    }

    /**
     * Sets the condition name formula description
     */
    @Override
    public void setGroupNameFormulaDescription (FormulaDescription groupNameFormulaDescription)
    {
        this.groupNameFormula = groupNameFormulaDescription;
    }

    /**
     * Sets the value ranges
     */
    @Override
    public void setValueRanges (ValueRangeList valueRangeList)
    {
        this.valueRangeList = valueRangeList;
    }
    
    /* javadoc inherited */
    @Override
    public void setOrderField(FieldDefinition orderField)
    {
        // Writes parentIDField, which getSortField returns. getOrderField reads instanceID, which
        // setInstanceID or setKeepTogether sets.
        this.parentIDField = orderField == null ? null : orderField.getFieldID();
    }
    
    /**
     * Sets the field whose values identify group "instances"
     */
    public void setInstanceID(FieldDefinition instanceIDField)
    {
        this.instanceID = instanceIDField == null ? null : instanceIDField.getFieldID();
    }

    @Override
    public FormulaDescription getSortFormula()
    {
        return this.groupSortOrderFormula;
    }
    
    @Override
    public ConditionalGroupSortFormulaFieldDefinition getSecondaryConditionalSortField()
    {
        if (this.topNGroupInfo != null)
        {
            // Null when no top-N info is held.
            return this.topNGroupInfo.getSortFormula();
        }
        return null;
    }
    
    /**
     * getConditionalSortField
     * @return returns the conditional group sort order formula field definition
     */
    @Override
    public final ConditionalGroupSortFormulaFieldDefinition getConditionalSortField()
    {
        ConditionalGroupSortFormulaFieldDefinition conditionalSortFormulaField = null;
        if (this.groupSortOrderFormula != null)
        {
            // Looks the formula up by name, then overwrites its text, syntax and null treatment
            // from the stored description, so every call resets the shared formula field to this
            // description's values.
            conditionalSortFormulaField = (com.dranetor.reports.reportdefinition.ConditionalGroupSortFormulaFieldDefinition)this.fieldManager.getFormulaField(this.groupSortOrderFormula.name, FormulaType.groupSortOrderFormula);
            conditionalSortFormulaField.setText(this.groupSortOrderFormula.formulaText, this.groupSortOrderFormula.formulaSyntax);
            conditionalSortFormulaField.setNullTreatment(this.groupSortOrderFormula.nullTreatment);
        }
        return conditionalSortFormulaField;
    }

    @Override
    public FormulaFieldDefinition getFormulaFieldOfType(FormulaType formulaType)
    {
        // Formula type ids not listed return null, which GroupOptionsFormulaFieldID.create treats
        // as no match.
        switch (formulaType.getId())
        {
        case 5:
            return this.getFormulaField();
        case 9:
            return this.getGroupNameFormulaField();
        case 15:
            return this.getSecondaryConditionalSortField();
        case 16:
            // Each call goes through getConditionalSortField and so rewrites that formula's text.
            return this.getConditionalSortField();
        default:
            return null;
        }
     }
}
