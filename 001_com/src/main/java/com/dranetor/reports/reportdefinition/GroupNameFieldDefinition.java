package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.reportformulacomponent.RFCGroupNameFieldDefinition;

import java.util.Set;

/**
 * A field that shows the name of a section group or of a crosstab row or column group, identified
 * by groupType plus groupIndex. Most values come from the group's condition field, which is looked
 * up in the report definition on every call.
 */
public class GroupNameFieldDefinition extends FieldDefinition implements IGroupNameField, RFCGroupNameFieldDefinition
{
    
    private FieldProperties fieldProperties = null;
    GroupType groupType = GroupType.SECTION_TYPE;
    int groupIndex = 0; // Group number for sections, or crosstab ID and group number for cross tabs
    FormulaFieldDefinition formulaField = null;
    /**
     * Saved by writeRecord and read back by readRecord, but not written by writeBody.
     */
    String customName = "";
    
    /**
     * True while we are computing dependencies of this field
     */
    private boolean dependencyVisiting = false;
    
    /**
     * Used only by load; type and index keep their defaults until readRecord overwrites them.
     */
    private GroupNameFieldDefinition(FieldManagerBase parent)
    {
        super(parent);
    }
    
    GroupNameFieldDefinition(FieldManagerBase parent, GroupType groupType, int groupIndex)
    {
        super(parent);
        this.groupType = groupType;
        this.groupIndex = groupIndex;
    }
    
    /** 
     * Creates the processing field for this group name field.
     * @param groupField The processing field for the group condition.
     */
    GroupNameField toGroupNameField(Field groupField) throws DataProcessingException
    {
        // When a group name formula is set, it decides the value type; otherwise the condition
        // field's type is used.
        ValueType vType = groupField.getValueType();
        FormulaField formulaField = null;
        FormulaFieldDefinition formulaFieldDef = getFormulaField();
        if (formulaFieldDef != null)
        {
            formulaField = formulaFieldDef.getProcessingField();
            vType = formulaField.getValueType();
        }
        return new GroupNameField(getNameIndex(), getPlainName(), getFormulaForm(),
                                  groupField, formulaField, getDescription(), vType, getMaxDataSize());
    }

    /**
     * @return The fieldID that identifies this field.
     * @see FieldDefinition#getFieldID()
     */
    @Override
    public FieldID getFieldID()
    {
        return GroupNameFieldID.create(this.groupType, this.groupIndex);
    }
    
    /**
     * Depends upon getGroupField, which may return {@code null};
     * in that case the default value type is used.
     * @return The value type used for this Field
     */
    @Override
    public ValueType getValueType()
    {
        FieldDefinition conditionField = this.getGroupField();
        if (conditionField == null)
        {
            return super.getValueType();
        }
        return conditionField.getBaseValueType();
    }
    
    /**
     * Is always a "IsGroupNameField" field
     * @return {@code true}
     */
    @Override
    public boolean isGroupNameField()
    {
	    return true;
    }

    /** A group's name is known only while its records are printed. */
    @Override
    public boolean isEvaluatedWhilePrintingRecords()
    {
        return true;
    }
    
    /**
     * @return {@code true}, a group name field is always summarizable
     */
    public boolean isGroupNameSummarizable()
    {
        return true;
    }

    /**
     * @return The localized version of this field's name.
     */
    String getLocalizedName()
    {
        String nameID;
        // Values 0 and 3 share one resource; any other value asserts and yields an empty name.
        switch (groupType.getValue())
        {
            case 0:
            case 3:
                nameID = "GROUPNAMEFIELD";
                break;
            case 1:
                nameID = "COLNAMEFIELD";
                break;
            case 2:
                nameID = "ROWNAMEFIELD";
                break;
            default:
                CrystalAssert.ASSERT(false, "Unexpected GroupType");
                return "";
        }
        // Only the low byte counts, and the shown number is 1-based: groupIndex 0x0102 loads the
        // message with 3.
        int index = GroupNameFieldDefinition.extractGroupNum(this.groupIndex);
        return ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), nameID, index + 1);
    }

    /**
     * Returns the <code>DisplayName</code> for this field. 
     * @return java.lang.String
     */
    @Override
    public String getDisplayName()
    {
	    return getDisplayNameText();
    }

    /**
     * The display name of a section group's name field: its localized name and the formula
     * identifier of the group's condition field, as "Group #2 Name: table.qty"; empty for other
     * group types or when the condition field has no name.
     */
    String getDisplayNameText()
    {
        if (groupType != GroupType.SECTION_TYPE)
        {
            return "";
        }
        IGroupOptions gOptions = this.fieldManager.getReportDefinition().getGroupRegion(groupIndex).getGroupOptions();
        FieldDefinition fieldDef = (gOptions == null) ? null : gOptions.getConditionField();
        String conditionStr = (fieldDef == null) ? null : fieldDef.getFormulaIdentifier();
        if ((conditionStr == null) || (conditionStr.length() == 0))
        {
            return "";
        }
        return getLocalizedName() + ": " + conditionStr;
    }
    
    /**
     * The description of a group name field is its plain group name text.
     */
    @Override
    public String getDescription()
    {
        return getGroupNameText(false);
    }

    /**
     * Returns the plain version of this name, without any encoding.
     * @return the plain name
     */
    String getPlainName()
    {
        return getGroupNameText(false);
    }

    /**
     * @return The formula form of this Field.
     */
    @Override
    public String getFormulaForm()
    {
        return getGroupNameText(true); 
    }

    /**
     * Returns the type of group this field refers to.  The group type
     * identifies which type of cross tab or group discriminator this field
     * refers to.<BR> The <code>groupIndex</code> identifies which group or cross
     * tab a particular field refers to.  
     *  @return group type
     */
    public GroupType getGroupType()
    {
        return this.groupType;
    }

    /**
     * @return true if the group is a standard group or section group
     */
    boolean isByteGroupType()
    {
        // Only SECTION_TYPE uses groupIndex directly as a group region index; the crosstab types
        // pack two bytes into it.
        return (this.groupType == GroupType.SECTION_TYPE);
    }

    /**
     * True for a group the report keeps itself rather than a report section group: a crosstab row
     * or column group, whose name field takes its formatting from the grid; a field object on it
     * does not hand its properties to the definition.
     */
    boolean isSystemGroup()
    {
        return !isByteGroupType();
    }

    /**
     * Returns <code>true</code> if the group is sorted (crosstab row or column group), or 
     * <code>false</code> if not.
     */
    @Override
    public boolean isSorted()
    {
        return isCrossTabRowGroup() || isCrossTabColumnGroup();
    }
    
    /**
     * Returns {@code true} if this field represents a crosstab row group.
     * @return {@code true} if this field represents a crosstab row group.
     */
    boolean isCrossTabRowGroup()
    {
        // Made with the row group type, as a row group's options and CrossTabDefinition.insertRow make it.
        return (this.groupType == GroupType.ROW_GROUP_TYPE);
    }

    /**
     * Returns {@code true} if this field represents a crosstab column group.
     * @return  {@code true} if this field represents a crosstab column group.
     */
    boolean isCrossTabColumnGroup()
    {
        return (this.groupType == GroupType.COL_GROUP_TYPE);
    }

    /**
     * Sets the type of group this field represents.
     * @param righteousGroupType a group type
     */
    void setGroupType(GroupType righteousGroupType)
    {
        this.groupType = righteousGroupType;
    }

    /**
     * Returns the group number for this field.  The group number identifies
     * which group or cross tab a particular group name field represents.
     * When <code>groupType</code> is SECTION_TYPE, the group number contains
     * the 0-based group number.  When <code>groupType</code> is  ROW_GROUP_TYPE
     * or COL_GROUP_TYPE, the high byte holds the cross tab ID and the
     * low byte the group number within the dimension.
     * 
     */
    public int getGroupIndex()
    {
        return this.groupIndex;
    }
    
    /**
     * Sets the group number for this field.  See getGroupIndex for details.
     * @param inGroupNum
     */
    void setGroupIndex(int inGroupNum)
    {
        // The context is invalidated only when the index really changes. setGroupType does not
        // invalidate it.
        if (this.groupIndex != inGroupNum)
        {
            this.clearCache();
            this.groupIndex = inGroupNum;
        }
    }
     
    @Override
    public FormulaFieldDefinition getFormulaField()
    {
        return this.formulaField;
    }
    
    void setFormulaField(FormulaFieldDefinition newFormulaField)
    {
        this.formulaField = newFormulaField;
    }

    /**
     * Two Group Name fields are the same if their groupType and groupIndex are
     * the same.
     * @param inGroupNameFieldD The other group name field to compare to
     * @return true if the given group field is the same as ourselves.
     */
    public boolean isSameGroup(GroupNameFieldDefinition inGroupNameFieldD)
    {
        if (inGroupNameFieldD == null)
        {
            return false;
        }
        // Only type and index are compared; the formula field, custom name and properties are
        // ignored.
        return (EqualsUtil.areEqual(this.groupType, inGroupNameFieldD.groupType) &&
                EqualsUtil.areEqual(this.groupIndex, inGroupNameFieldD.groupIndex));
    }

    @Override
    public void collectInto(Set<FieldDefinition> set, DependencyFieldSetOptions fieldSetOptions) throws DependencyCycleException
    {
        try
        {
            
            // Re-entering while this field is already being visited means a cycle. The finally
            // block clears the flag on every exit, including the cycle exception, so a later
            // traversal starts clean.
            if (dependencyVisiting) {throwCycle();}
            dependencyVisiting = true;
            
            super.collectInto(set, fieldSetOptions);
        
            if (fieldSetOptions.includeNew)
            {
                FieldDefinition.addDependencies(this.formulaField, set, fieldSetOptions);
            }
        }
        finally
        {
            dependencyVisiting = false;
        }
    }


    /**
     * Saves this field to the stream in a <code>TSLV</code> record.
     * @param archive
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws ArchiveException
    {
        archive.startRecord(8062, 3072, 2);

        // The base field data comes before the group type and index, in the order readRecord reads
        // them.
        super.writeRecord(archive);

        //archive the group type as byte
        archive.storeEnum(groupType.getValue());

        //archive the index of the group this field refers to, if there is one.
        archive.storeInt16u(groupIndex);
        // The custom name follows the index; readRecord expects exactly this order.
        archive.storeString(customName);
        archive.endRecord();
    }
    

    /**
     * Saves the body of this field: the base body, the group type and the group index.
     * @param archive
     */
    @Override
    void saveTo(IOutputArchive archive) throws ArchiveException
    {
        // Unlike writeRecord, this body carries no custom name.
        super.saveTo(archive);
        
        //archive the group type as byte
        archive.storeEnum(groupType.getValue());

        //archive the index of the group this field refers to, if there is one.
        archive.storeInt16u(groupIndex);
    }

    /**
     * Loads a group name field from the specified stream and <code>TSLV</code> record.
     * @param arc
     * @param p
     */
    static GroupNameFieldDefinition load(ITslvInputRecordArchive arc, FieldManagerBase p)
        throws SaveLoadException, ArchiveException
    {
        GroupNameFieldDefinition groupName = new GroupNameFieldDefinition(p);
        groupName.readRecord(arc);
        return groupName;
    }
    
    /**
     * Reads this field from its <code>TSLV</code> record.
     * @param archive
     */
    @Override
    void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // Reads back in the order writeRecord wrote: base record, group type, unsigned 16-bit
        // index, custom name.
        archive.loadNextRecord(8062, 3072, 8001);

        super.readRecord(archive);

        //read in the type of group this field refers to as a byte
        int code = archive.loadEnum();
        this.groupType = GroupType.fromValue(code);

        //read in the index of the group this field refers to, if there is one.
        this.groupIndex = archive.loadInt16u();
        this.customName = archive.loadString();
        // Skips whatever remains in the record, so the archive ends up after it even when the
        // record holds more than is read here.
        archive.skipRestOfRecord();
    }
    
    /**
     * Extract the 8-bit crosstab ID from the group number.  This is used
     * by cross tab row and column groups. The crosstab ID is 0-based and is
     * the high byte of the group number.
     * @param groupNum
     * @return int crosstab ID
     */
    private static short extractCrossTabId(int groupNum)
    {
        // Example: groupNum 0x0203 gives crosstab ID 2; bits above the second byte are dropped.
        return (short)((groupNum >> 8) & 0xff);
    }

    /**
     * Extract the 8-bit crosstab ID from the group number.
     * This is used by cross tab row and column groups. The crosstab ID is 0-based and is
     * the high byte of the group number.
     * @return int crosstab ID
     */
    public short getCrossTabId()
    {
        return extractCrossTabId(this.groupIndex);
    }
    
    /**
     * Extract the 8-bit group number within the crosstab dimension from the 
     * group number.
     * This is used by cross tab row and column groups. The crosstab ID is the high bits and
     * the group number is lower bits.
     * @return int group number
     */
    private static int extractGroupNum(int groupNum)
    {
        // Example: 0x0203 gives group number 3. For section groups this also cuts indexes above
        // 255 down to their low byte.
        return groupNum & 0xff;
    }
        
    /**
     *  Extract the 8-bit group number within the crosstab dimension from the 
     *  group number.
     *  @return int group number
     */
    public int getGroupNum()
    {
        return extractGroupNum(this.groupIndex);
    }

    
    /**
     * Finds the cross tab object referenced by this field.
     * @return tha cross tab, or <code>null</code> if no cross tab found or pointed to.
     */
    private CrossTabObject findCrossTab()
    {
        CrossTabObject cto = null;
        
        if (this.isCrossTabRowGroup() || this.isCrossTabColumnGroup())
        {
            // The crosstab ID is matched against each of the report's crosstab objects, and the
            // first match is returned.
            short xTabID = extractCrossTabId(this.groupIndex);
            IReportDefinition reportDef = this.fieldManager.getReportDefinition();
            int nCrossTabs = reportDef.getNCrossTabObjects();
            for (int i = 0; i < nCrossTabs; i++)
            {
                cto = reportDef.getCrossTabObject(i);
                if (cto.getCrossTabId() == xTabID)
                {
                    return cto;
                }
            }
        }
        return null;
    }

    /**
     * @return IFieldDefinition.
     */
    @Override
    public FieldDefinition getGroupField()
    {
        final IReportDefinition reportDef = this.fieldManager.getReportDefinition();

        if (isByteGroupType())
        {
            // For section groups the whole groupIndex is the group region index.
            IGroupOptions groupOptions = reportDef.getGroupRegion(this.groupIndex).getGroupOptions();
            if (groupOptions == null)
            {
                // assert false fires only with assertions enabled; otherwise a region without
                // options yields null.
                assert false;
                return null;
            }

            return groupOptions.getConditionField();
        }
        else if (isCrossTabRowGroup() || isCrossTabColumnGroup())
        {
            //if cross tab
            CrossTabObject foundCrossTab = findCrossTab();
            if (foundCrossTab == null)
            {
                CrystalAssert.ASSERT(false, "foundCrossTab == null");
                return null;
            }

            // Crosstab dimension group numbers come from the low byte only.
            int gNum = extractGroupNum(this.groupIndex);
            if (isCrossTabRowGroup())
            {
                final IGroupOptions groupOptions = foundCrossTab.getRowOptions(gNum);
                return groupOptions.getConditionField();
            }
            else if (isCrossTabColumnGroup())
            {
                final IGroupOptions groupOptions = foundCrossTab.getColumnOptions(gNum);
                return groupOptions.getConditionField();
            }
            else
            {
                CrystalAssert.ASSERT(false, "Failed to getGroupConditionField");
            }
        }

        return null;
    }


    /**
     * The sort direction of the group this field names, read from the group's options as
     * getGroupField reads its condition field; null when the options are not found.
     */
    public SortDirection getSortDirection()
    {
        final IReportDefinition reportDef = this.fieldManager.getReportDefinition();
        IGroupOptions groupOptions = null;
        if (isByteGroupType())
        {
            groupOptions = reportDef.getGroupRegion(this.groupIndex).getGroupOptions();
        }
        else
        {
            CrossTabObject foundCrossTab = findCrossTab();
            if (foundCrossTab != null)
            {
                int gNum = extractGroupNum(this.groupIndex);
                groupOptions = isCrossTabRowGroup() ? foundCrossTab.getRowOptions(gNum) : foundCrossTab.getColumnOptions(gNum);
            }
        }
        return groupOptions == null ? null : groupOptions.getSortDirection();
    }

    /**
     * The value type for this Field before any summarization is peformed.
     * For example, the sum of a currency field has type currency, while
     * the FieldValueType is number.
     * 
     * @return The value type for this field 
     * 
     */
    @Override
    public ValueType getBaseValueType()
    {
        // Falls back to this field's own base type when no group field can be found.
        FieldDefinition valueField = getGroupField();
        if (valueField != null)
        {
            return valueField.getBaseValueType();
        }
        return super.getBaseValueType();
    }

    
    /**
     * This field is summarizable if our group for which we are 
     * displaying the group name field is summarizable. 
     * @return true if this field is summarizable
     */
    @Override
    public boolean isSummarizable()
    {
        
        FieldDefinition fieldDef = this.getGroupField();
        if (fieldDef != null)
        {
            return fieldDef.isSummarizable();
        }
        return false;
    }
    
    /**
     * 
     * @param formulaForm true to get formula form
     * @return the text description
     */
    String getGroupNameText(boolean formulaForm)
    {
        //Do not display for any other groupType but SECTION_TYPE
        if (groupType != GroupType.SECTION_TYPE)
        {
            return "";
        }
        
        // Only section groups reach here, so groupIndex is a group region index.
        IGroupOptions gOptions = this.fieldManager.getReportDefinition().getGroupRegion(groupIndex).getGroupOptions();
        String conditionStr = "";
        String orderStr = "";
        // When the region has no options, the result is "GroupName ()", with no condition or order
        // text.
        if ( gOptions != null )
        {
        	FieldDefinition fieldDef = gOptions.getConditionField();
            if (fieldDef == null)
            {
                return "";
            }
	        if (formulaForm)
	        {
	        	conditionStr = fieldDef.getFormulaForm();
	        }
	        else
	        {
	        	conditionStr = fieldDef.getDisplayName();
	        }
	        // Empty condition text gives an empty name rather than "GroupName ()".
	        if ((conditionStr == null) || (conditionStr.length() == 0))
	        {
	        	return "";
	        }
	        
	        int sortOrderIndex = gOptions.getSortOrderIndex();
	        ValueType vType = fieldDef.getBaseValueType();
	        orderStr = GroupOptionsHelper.lookupTypeName(vType,sortOrderIndex);
        }
        // Example: condition text X and order text Y give GroupName (X, "Y"); with no order text
        // the result is GroupName (X).
        StringBuilder buf = new StringBuilder("GroupName (");
        buf.append(conditionStr);
        if (orderStr.length() > 0)
        {
        	buf.append(", ");
        	buf.append("\"");
        	buf.append(orderStr);
        	buf.append("\"");
        }
        buf.append(")");
        return buf.toString();
    }
    
    /**
     * Returns <code>true</code> if there is a user-defined 
     * <code>FieldProperties</code> object for this field, 
     * or <code>false</code> if not.
     * <p><b>NOTE:</b> If <code>true</code> is returned then the
     * <code>getFieldProperties</code> method will return this 
     * custom field properties object.</p>
     * @return <code>true</code> if this field has a user-defined 
     * <code>FieldProperties</code> object
     */
    public boolean hasFieldProperties()
    {
        return this.fieldProperties != null;
    }
    
    /**
     * Returns <code>com.dranetor.reports.FieldProperties</code>
     * associated with the field.  If there is no user-specified
     * FieldProperties object, a default object with default attribute values
     * is returned.
     * @return com.dranetor.reports.FieldProperties
     */
    public FieldProperties getFieldProperties()
    {
        // Default properties are created and cached on the first call, so hasFieldProperties
        // returns true afterwards even if none were ever set.
        if (this.fieldProperties == null)
        {
            this.fieldProperties = new FieldProperties();
            // The defaults depend on the report locale and the field value type at the time of the
            // first call; later type changes do not refresh them.
            this.fieldProperties = SystemFieldProperties.forImport(this.fieldManager.getReportDefinition().getLocale(),getBaseValueType(),fieldProperties);
        }
        return this.fieldProperties;
    }

    /**
     * Sets the <code>com.dranetor.reports.FieldProperties</code>
     * associated with the field.
     * @param inProperties com.dranetor.reports.FieldProperties
     */
    void setFieldProperties(FieldProperties inProperties)
    {
        this.fieldProperties = inProperties;
    }
    
    public String getCustomName()
    {
        return customName;
    }
    
    /**
     * @return nameIndex, the 1 based group index
     */
    @Override
    public int getNameIndex()
    {
        // 1-based form of the raw groupIndex: 0 gives 1. No byte extraction is done here.
        return this.groupIndex + 1;
    }
        
    /**
     * @return Field The base field
     */
    @Override
    public IField getBaseField()
    {
        // The base field is the group's condition field, or null when it cannot be found.
        return this.getGroupField();
    }
}
