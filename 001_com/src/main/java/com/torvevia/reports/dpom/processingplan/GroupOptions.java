package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.NumericValue;
import com.priterio.sdk.enums.UnspecifiedValuesType;

/**
 * Describes the grouping options for a report group.
 */
public final class GroupOptions implements IGroupOptions
{
    /**
     * The group level.
     */
    private final int groupLevel;
    
    /**
     * The group condition field.
     */
    private final Field conditionField;
    
    /**
     * Group sorting flags.
     */
    private final int sortOrderIndex;
    
    /**
     * The group sort direction.
     */
    private final SortDirection sortDirection;
    
    /**
     * The group range list.
     */
    private final ValueRangeList valueRanges;
    
    /**
     * The group name description string.
     */
    private final String groupNameText;
    
    /**
     * Top N data and options for this group.
     */
    private final TopNGroupInfo topNInfo;
    
    /**
     * The (required) group name field.
     */
    private final GroupNameField groupNameField;
    
    /**
     * The (optional) condition formula.
     */
    private final FormulaFieldBase conditionFormula;
    
    /**
     * The (optional) secondary conditional formula.
     */
    private final FormulaFieldBase secondaryFormula;
    
    /**
     * Whether there is Hierarchical Group data for this group.
     */
    private final boolean hierarchical;
    
    /**
     * The field holding the hierarchy key.
     */
    private final Field hierarchyKeyField;
    
    /**
     * The field holding the hierarchy parent key.
     */
    private final Field hierarchyParentField;
    
    /**
     * The (optional) last record in group formula.
     */
    private final FormulaFieldBase lastFormula;
    
    /**
     * Cache of hashcode value.
     */
    private int hashCache = 0;

    /**
     * Public constructor.
     * 
     * @param groupLevel The group level.
     * @param conditionField The group condition field.
     * @param sortOrderIndex The group sorting flags.
     * @param sortDirection The sort direction.
     * @param valueRanges The value range list.
     * @param groupNameText The group name description.
     * @param topNInfo The group Top N information.
     * @param groupNameField The group name field.
     * @param conditionFormula The (optional) group condition formula.
     * @param secondaryFormula The (optional) secondary formula.
     * @param hierarchical Whether there is hierarchical group data for this group.
     * @param hierarchyKeyField For Hierarchical Grouping, field for the key.
     * @param hierarchyParentField For Hierarchical Grouping, field for the parent key.
     * @param lastFormula Last record in group formula.
     * @throws DataProcessingException thrown if there is an error creating this object.
     */
    public GroupOptions(int groupLevel, Field conditionField, int sortOrderIndex, SortDirection sortDirection,
                        ValueRangeList valueRanges, String groupNameText, TopNGroupInfo topNInfo,  
                        GroupNameField groupNameField, FormulaFieldBase conditionFormula, FormulaFieldBase secondaryFormula, 
                        boolean hierarchical, Field hierarchyKeyField, Field hierarchyParentField, FormulaFieldBase lastFormula) 
    throws DataProcessingException
    {
        // Fields are assigned before validate() because the checks read the instance fields, not
        // the parameters.
        this.groupLevel = groupLevel;
        this.conditionField = conditionField;
        this.sortOrderIndex = sortOrderIndex;
        this.sortDirection = sortDirection;
        this.valueRanges = valueRanges;
        this.groupNameText = groupNameText;
        this.topNInfo = topNInfo;
        this.groupNameField = groupNameField;
        this.conditionFormula = conditionFormula;
        this.secondaryFormula = secondaryFormula;
        this.hierarchical = hierarchical;
        this.hierarchyKeyField = hierarchyKeyField;
        this.hierarchyParentField = hierarchyParentField;
        this.lastFormula = lastFormula;
        // Construction fails unless the condition field, sort direction and group name field are
        // present. The range list, the three formulas and, for non-hierarchical groups, both
        // hierarchy fields may be null.
        validate();
    }

    /**
     * Validates the constructor parameters.
     *  
     * @throws DataProcessingException thrown if the parameters are invalid.
     */
    private void validate() throws DataProcessingException
    {
        // The null check runs first, so the type check below always sees a non-null field and each
        // failure keeps its own message code.
        if (conditionField == null)
        {
            throw new DataProcessingException("JRC00003370", null, DataProcessingResources.getFactory(), "InvalidConditionField");
        }
        
        // Only formula, database and SQL expression fields can drive grouping; any other Field
        // subtype is rejected.
        if (!(conditionField instanceof FormulaFieldBase || 
              conditionField instanceof DatabaseField     ||
              conditionField instanceof SQLExpressionField) )
        {
            throw new DataProcessingException("JRC00003371", null, DataProcessingResources.getFactory(), "InvalidConditionField");            
        }
        
        if (sortDirection == null)
        {
            throw new DataProcessingException("JRC00003372", null, DataProcessingResources.getFactory(), "InvalidSortDirection");            
        }
        
        if (groupNameField == null)
        {
            throw new DataProcessingException("JRC00003373", null, DataProcessingResources.getFactory(), "InvalidGroupNameField");            
        }
        
        // The key and parent fields are required only when hierarchical is set.
        if (this.hierarchical && (hierarchyKeyField == null || hierarchyParentField == null) )
        {
            throw new DataProcessingException("JRC00003374", null, DataProcessingResources.getFactory(), "InvalidGroupHierarchyData");            
        }
    }
    
    /**
     * Returns the group condition field.
     * 
     * @return Returns the group condition field.
     */
    @Override
    public Field getConditionField()
    {
        return this.conditionField;
    }

    /**
     * Returns the sort order index exactly as given to the constructor.
     */
    @Override
    public int getFlags()
    {
        return this.sortOrderIndex;
    }

    /**
     * Returns the group sort direction.
     * 
     * @return Returns the group sort direction.
     */
    @Override
    public SortDirection getSortDirection()
    {
        return this.sortDirection;
    }

    /**
     * Returns the group value ranges.
     * 
     * @return Returns the group value ranges.
     */
    @Override
    public ValueRangeList getValueRanges()
    {
        return this.valueRanges;
    }

    @Override
    public String getDescription()
    {
        return this.groupNameText;
    }

    public FormulaFieldBase getLastFormula()
    {
        return this.lastFormula;
    }
    
    @Override
    public TopNGroupInfo getTopNInfo()
    {
        return this.topNInfo;
    }

    /**
     * Returns the group level.
     * 
     * @return Returns the group level.
     */
    public int getGroupLevel()
    {
        return this.groupLevel;
    }
    
    /**
     * Reports the hierarchical flag passed to the constructor.
     */
    @Override
    public boolean isTopNEnabled()
    {
        return this.hierarchical;
    }

    /**
     * Returns the hierarchy key field, which may be null when the group is not hierarchical.
     */
    @Override
    public IField getSortField()
    {
        return this.hierarchyKeyField;
    }
    
    /**
     * Returns the hierarchy parent field, which may be null when the group is not hierarchical.
     */
    @Override
    public IField getOrderField()
    {
        return this.hierarchyParentField;
    }
    
    /**
     * Returns the optional secondary formula.
     * 
     * @return Returns the optional secondary formula.
     */
    public FormulaFieldBase getSecondaryFormula()
    {
        return secondaryFormula;
    }
    
    @Override
    public IFormulaField getFormulaField()
    {
        return conditionFormula;
    }

    /**
     * Returns the group name field. Its formula is accessible via
     * <code>getGroupNameFormula()</code>
     * 
     * @return Returns the group name field.
     */
    @Override
    public IGroupNameField getGroupNameField()
    {
        return groupNameField; 
    }
    
    /**
     * Returns the optional group name formula.
     * 
     * @return Returns the optional group name formula.
     */
    public IFormulaField getGroupNameFormula()
    {
        // groupNameField is never null after validation, so this returns null only when the name
        // field itself has no formula.
        return groupNameField.getFormulaField();
    }
    
    @Override
    public boolean isAscending()
    {
        // True only for specified-order groups whose range list discards unspecified values. With
        // no range list this is false. isKeepEmpty() makes the same test for separateValues, so
        // the two are never both true.
        return sortDirection == SortDirection.specifiedOrder
            && valueRanges != null
            && valueRanges.getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues;
    }
    
    @Override
    public boolean isKeepEmpty()
    {
        return sortDirection == SortDirection.specifiedOrder
            && valueRanges != null
            && valueRanges.getUnspecifiedValuesType() == UnspecifiedValuesType.separateValues;
    }    
    
    /**
     * Returns a boolean indicating whether the record passes the group order range
     * filter of the specified formula.
     * 
     * @param row The current row.
     * @param rangeFilter The range filter formula.
     * @return True if the row passes the filter (or is null). False otherwise.
     * @throws FieldFetchException Thrown if the filter formula is not recurring,
     *         not of numeric type or if the filter formula's value can not be fetched.
     */
    public static boolean passesOrderFilter(IRow row, IFormulaField rangeFilter)
    throws FieldFetchException
    {
        // A null filter lets every row pass.
        if (rangeFilter != null)
        {
            // The filter is evaluated per row, so it must be a deferred (recurring) formula.
            if (!rangeFilter.isDeferred())
            {
                throw new FieldFetchException("JRC00003375", null, DataProcessingResources.getFactory(), "GroupOrderFormulaIsNotRecurring");
            }
            
            if (!rangeFilter.getBaseValueType().isNumeric())
            {
                throw new FieldFetchException("JRC00003376", null, DataProcessingResources.getFactory(), "GroupOrderFormulaIsNotNumeric");
            }
            
            // The numeric type check above comes before this cast.
            NumericValue value = (NumericValue)row.getValue(rangeFilter);
            int result = value.getInt();
            // Only a result equal to the discardValues code drops the row; every other integer
            // keeps it.
            if (result == UnspecifiedValuesType.discardValues.intValue())
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * returns true if this row is included in the group. If a Recurring range
     * formula is attached to the group and the range formula returns 
     * <code>UnspecifiedValuesType.discardValues</code> then the record is not
     * included in the group.
     * 
     * @param row The current row.
     * @return true if this row is included in the group.
     * @throws FieldFetchException Thrown if the range formula can not be fetched.
     */
    public boolean isRowIncluded(IRow row) throws FieldFetchException
    {
        // If we're not specified ascending (with the ability to throw away records)
        // then just return true.
       if (!isAscending()) return true;
       
       // Reached only for specified-order groups that discard unspecified values. A null condition
       // formula lets every row through.
       return passesOrderFilter(row, conditionFormula);
    }

    /**
     * Saves this object to the current record in the given archive.
     * 
     * @param archive The TSLV archive.
     * @param serializer A <code>IFieldSerializer</code> object used to synchronously
     *                   save fields between various stored objects.
     * @throws SaveLoadException Thrown if there is an I/O error.
     */
    public void save(ITslvOutputRecordArchive archive, IFieldSerializer serializer)
    throws SaveLoadException
    {
        // Field order in this record must match load() exactly. The presence flags written here
        // tell load() which optional records follow.
        archive.startRecord(24, 3072, 4);
        archive.storeInt32(groupLevel);
        serializer.writeField(conditionField, archive);
        archive.storeInt32(sortOrderIndex);
        archive.storeEnum(this.sortDirection.value());
        // Only the presence of the range list is stored here; the list itself is written later as
        // its own record.
        archive.storeBoolean(valueRanges != null);
        archive.storeString(groupNameText);
        archive.storeBoolean(conditionFormula != null);
        archive.storeBoolean(secondaryFormula != null);
        archive.storeBoolean(lastFormula != null);
        archive.storeBoolean(hierarchical);
        // Both hierarchy fields are written even when hierarchical is false, so the serializer
        // receives whatever is held, possibly null.
        serializer.writeField(hierarchyKeyField, archive);
        serializer.writeField(hierarchyParentField, archive);
        archive.endRecord();
        
        // The records after the main one follow a fixed order: Top N info, the range list if
        // present, the group name field, then each present formula in the order condition,
        // secondary, last.
        topNInfo.save(archive);
        if (valueRanges != null) valueRanges.save(archive);
        groupNameField.save(archive, serializer);

        try
        {
            if (conditionFormula != null)
            {
                // Formulas are saved in cached form, which is why load() restores them as
                // CachedFormulaField.
                conditionFormula.toCachedField().saveRecord(archive);
            }
            if (secondaryFormula != null)
            {
                secondaryFormula.toCachedField().saveRecord(archive);
            }
            if (lastFormula != null)
            {
                lastFormula.toCachedField().saveRecord(archive);
            }
        }
        catch (DataProcessingException e)
        {
            // A failed formula conversion aborts the save before the end record is written.
            throw new SaveLoadException("JRC00003377", null, e);
        }
        
        // Write a dummy record to indicate end
        archive.startRecord(25, 3072, 0);
        archive.endRecord();
    }
    
    public static GroupOptions load(ITslvInputRecordArchive archive, IFieldSerializer serializer)
    throws SaveLoadException
    {
        // Reads fields in the same order save() wrote them. skipRestOfRecord() then discards
        // anything in the record after the last field read here.
        archive.loadNextRecord(24, 3072, 6);
        int groupLevel = archive.loadInt32();
        Field conditionField = serializer.readField(archive);
        int sortOrderIndex = archive.loadInt32();
        final SortDirection sortDirection = SortDirection.fromInt(archive.loadEnum());
        boolean hasValueRanges = archive.loadBoolean();
        String groupNameText = archive.loadString();
        boolean hasConditionFormula = archive.loadBoolean();
        boolean hasSecondaryFormula = archive.loadBoolean();
        boolean hasLastFormula = archive.loadBoolean();
        boolean hierarchical = archive.loadBoolean();
        Field hierarchyKeyField = serializer.readField(archive);
        Field hierarchyParentField = serializer.readField(archive);
        archive.skipRestOfRecord();
        
        TopNGroupInfo topNInfo = TopNGroupInfo.load(archive);        // read Top N object
        
        final ValueRangeList valueRanges;                            // read ValueRangeList
        // When the flag is false, save() wrote no range record, so none is read.
        if (hasValueRanges)
        {
            valueRanges = ValueRangeList.load(archive);
        }
        else
        {
            valueRanges = null;
        }

        // read group name field
        GroupNameField groupNameField = GroupNameField.load(archive, serializer);
        
        // read formula objects 
        CachedFormulaField conditionFormula = null;
        // Each formula is read only if its flag was set, which keeps the archive position aligned
        // with what save() wrote.
        if (hasConditionFormula)
        {
            conditionFormula = CachedFormulaField.load(archive);
        }
        CachedFormulaField secondaryFormula = null;
        if (hasSecondaryFormula)
        {
            secondaryFormula = CachedFormulaField.load(archive);
        }
        CachedFormulaField lastFormula = null;
        if (hasLastFormula)
        {
            lastFormula = CachedFormulaField.load(archive);
        }
                
        // Read the dummy ending record
        archive.loadNextRecord(25, 3072, 6);
        // Consumes the end record written by save(), so the next reader starts at the following
        // object.
        archive.skipRestOfRecord();
        
        try
        {
            // Loaded values go through the same validation as new objects. A bad condition field
            // or missing hierarchy fields surfaces here as SaveLoadException.
            return new GroupOptions(groupLevel, conditionField, sortOrderIndex,
                                    sortDirection, valueRanges, groupNameText, topNInfo,
                                    groupNameField, conditionFormula, secondaryFormula,
                                    hierarchical, 
                                    hierarchyKeyField, hierarchyParentField,
                                    lastFormula);
        }
        catch (DataProcessingException e)
        {
            throw new SaveLoadException("JRC00003378", null, e);
        }
    }
    
    /**
     * groupLevel is left out of both hashCode and equals, so groups at different levels with
     * identical options compare equal.
     */
    @Override
    public int hashCode()
    {
        // Zero means "not yet computed". All contributing fields are final, so the cached value
        // never goes stale; a combination that hashes to 0 is simply recomputed on each call.
        if (hashCache == 0)
        {
            final int PRIME = 31;
            hashCache = 1;
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(conditionField);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(sortOrderIndex);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(sortDirection);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(valueRanges);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(groupNameText);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(topNInfo);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(groupNameField);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(conditionFormula);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(secondaryFormula);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(hierarchical);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(hierarchyKeyField);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(hierarchyParentField);
            hashCache = PRIME * hashCache + EqualsUtil.getHashCode(lastFormula);
        }
        
        return hashCache;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        // An exact class match is required; a plain instanceof test is not used.
        if (obj == null || obj.getClass() != this.getClass()) return false;
        
        final GroupOptions other = (GroupOptions)obj;
        
        return
            EqualsUtil.areEqual(this.conditionField, other.conditionField) &&
            EqualsUtil.areEqual(this.sortOrderIndex, other.sortOrderIndex) &&
            EqualsUtil.areEqual(this.sortDirection, other.sortDirection) &&
            EqualsUtil.areEqual(this.valueRanges, other.valueRanges) &&
            EqualsUtil.areEqual(this.groupNameText, other.groupNameText) &&
            EqualsUtil.areEqual(this.topNInfo, other.topNInfo) &&
            EqualsUtil.areEqual(this.groupNameField, other.groupNameField) &&
            EqualsUtil.areEqual(this.conditionFormula, other.conditionFormula) &&
            EqualsUtil.areEqual(this.secondaryFormula, other.secondaryFormula) &&
            EqualsUtil.areEqual(this.hierarchical, other.hierarchical) &&
            EqualsUtil.areEqual(this.hierarchyKeyField, other.hierarchyKeyField) &&
            EqualsUtil.areEqual(this.hierarchyParentField, other.hierarchyParentField) &&
            EqualsUtil.areEqual(this.lastFormula, other.lastFormula);
    }

    @Override
    public IField getDistinctField()
    {
        // For specified order with no last-record formula, distinct values come from the condition
        // formula, which may be null. Otherwise they come from the condition field.
        if (sortDirection == SortDirection.specifiedOrder && lastFormula == null)
            return conditionFormula;
        else
            return conditionField;
    }

    @Override
    public IField getHierarchyField()
    {
        // Non-null only for specified-order groups with no last-record formula whose ranges keep
        // unspecified values separate.
        if (sortDirection == SortDirection.specifiedOrder && lastFormula == null && valueRanges != null && isKeepEmpty())
            return conditionField;
        else
            return null;
    }

    @Override
    public IField getSecondConditionField()
    {
        return this.secondaryFormula;
    }

    @Override
    public boolean isGroupHierarchically()
    {
        return this.hierarchical;
    }

    @Override
    public IField getParentField()
    {
        return this.hierarchyParentField;
    }

    @Override
    public IField getInstanceField()
    {
        return this.hierarchyKeyField;
    }
}
