package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * Group condition of a cross-tab group.
 */
public class CrossTabGroupCondition extends GridGroupCondition
{
    private static final boolean DEBUG = false;

    /** internal name for unbound group
    */
    private static final String unboundGroupName = "unboundCrossTabGroup";

    /** Check if the group condition is unbound */
    private static final boolean isUnboundCrossTab(FieldDefinition fieldDefinition)
    {
        // Null is treated as bound-less but not unbound, so callers still need their own null
        // checks; a field counts as unbound only when its name equals the reserved internal group
        // name exactly.
        if (fieldDefinition == null) return false;
        return (fieldDefinition.getName().equals(unboundGroupName));
    }

    /** return true if the field is bound, is neither a summary nor a group name field and has field kind 0, 1 or 10
    */
    static boolean isValidConditionField(FieldDefinition fieldDefinition)
    {
        
        // A null or unbound field is never a valid condition, whatever its kind.
        if (fieldDefinition == null|| isUnboundCrossTab(fieldDefinition))
        {
            return false;
        }
        // Summary and group-name fields are excluded before the kind check, so a summary field of
        // kind 0, 1 or 10 is still not valid.
        if ((fieldDefinition.isSummary()) || (fieldDefinition.isGroupNameField()))
        {
            return false;
        }
        // Only field kinds 0, 1 and 10 (database, formula, SQL expression) are valid; any other kind value falls to default and
        // returns false.
        switch(fieldDefinition.getFieldDefinitionType().getCode())
        {
            case 0 : 
            case 1 :
            case 10 :
            {
                return true;
            }
            
            default:
            {
                return false;
            }
        
        }
    }
  

    /**
     * The settings of this <code>CrossTabGroupCondition</code>
    */
    private GroupOptions options= null;

    
    //Typesafe enum for date group display type for date type of groups
    public static final class CrossTabDateGroupDisplayType
    {
        public static final int FIRST_VALUE=0;
        public static final int LAST_VALUE=1;
        
        /**
         * firstDate in Period
        */
        public static final CrossTabDateGroupDisplayType FIRST_DATE_IN_PERIOD = new CrossTabDateGroupDisplayType(0);
        
        /**
         * last date in Period
        */
        public static final CrossTabDateGroupDisplayType LAST_DATE_IN_PERIOD = new CrossTabDateGroupDisplayType(1);
        
        //value
        private final int value;
        
        //constructor
        private CrossTabDateGroupDisplayType(int value)
        {
            this.value=value;
        }
        
        /**
         * <p>
         * <code>of()</code> returns the <code>CrossTabDateGroupDisplayType</code> for the <code>int</code> that is passed in.
         *    valid ints are: 0 - 1 
         * </p>
         * 
         * @param value an <code>int</code> from one of the valid values. 
         * @return the matching <code>CrossTabDateGroupDisplayType</code>. If the passed in value is not valid, it will return a new <code>CrossTabDateGroupDisplayType</code>. 
        */
        public static CrossTabDateGroupDisplayType of(int value)
        {
            // Only 0 and 1 map to the shared constants; identity comparison against
            // FIRST_DATE_IN_PERIOD or LAST_DATE_IN_PERIOD fails for any other value.
            switch (value)
            {
                case 0:
                    return FIRST_DATE_IN_PERIOD;
                case 1:
                    return LAST_DATE_IN_PERIOD;
            }
            // This shouldn't happen. if it does, you've passed in an invalid display type int.
            assert(false);
            // With assertions off an out-of-range value still yields an instance, whose toString
            // gives "?".
            return new CrossTabDateGroupDisplayType(value);

        }
        public static boolean isValid(int value)
        {
            // Accepts exactly the two values that of() maps to shared constants.
            return value >= 0 && value <= 1;
        }
    
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
        */
        @Override
        public String toString()
        {
            switch (this.value)
            {
                case FIRST_VALUE:
                    return "firstDateInPeriod";
                case LAST_VALUE:
                    return "lastDateInPeriod";
                default: 
                    return "?";
            }
        }
        
        /**
         * Gets the value of this <code>CrossTabDateGroupDisplayType</code> as an <code>int</code>.
         * @return the int value of this <code>CrossTabDateGroupDisplayType</code>
         */
        public int getValue()
        {
            return this.value;
        }
    }
    // the display type of date groups
    private CrossTabDateGroupDisplayType dateDisplayType = CrossTabDateGroupDisplayType.FIRST_DATE_IN_PERIOD;
    
    /**
     * Creates a condition with new group options for the report definition.
     *
     */
    CrossTabGroupCondition(IReportDefinition reportDefinition)
    {
        super();

        options = new GroupOptions(reportDefinition);
    }
  
    @Override
    void resetOptions()
    {
        if (options!= null)
            options.reset();
    }


    CrossTabGroupCondition(CrossTabGroupCondition other)
    {
        // The copy gets its own GroupOptions, so later changes to one condition's options do not
        // reach the other.
        this.options = new GroupOptions(other.options);
        // Goes through of() so the copy shares the canonical constant rather than a new instance.
        this.dateDisplayType = CrossTabDateGroupDisplayType.of(other.dateDisplayType.getValue());
    }


    public IGroupOptions getGroupOptions()
    {
        return this.options;
    }
    

    /**
     * Returns the group options implementation of this <code>CrossTabGroupCondition</code>.
    */
    GroupOptions getOptionsImpl()
    {
        return this.options;
    }

    /**
       Returns true if group on unboundCrossTabGroup
    */
    public boolean isUnboundCrossTabGroup()
    {      
        return isUnboundCrossTab(this.getGroupField());
    }

    /*
    Sets the group option which should be changed without any checking
    */
    void setOptions(GroupOptions groupOptions, GridGroup group)
    {

       // Setting the same instance again is a no-op, which also keeps it from being detached and
       // reset below.
       if (groupOptions == this.options) return;
       GroupOptions oldOptions = this.options;
       this.options = groupOptions;
       // The new options are updated from the group before the old ones are reset, so the group
       // position and settings are recomputed for the options now in use.
       if(options!=null)
           updateGroupOptions(group);
       // detach and reset the old options
       if (oldOptions!=null)
       {
         // The replaced options are detached and cleared so they no longer act on this group.
         oldOptions.setMastCopy(false);
         oldOptions.reset();
       }
      // Only cross-tab grids are expected here; the cast fails for any other grid definition.
      assert(group.getObjectDefinition() instanceof CrossTabDefinition);
      ((CrossTabDefinition) (group.getObjectDefinition())).refreshGroup(group);
         
    }

    
    CrossTabDateGroupDisplayType getDateDisplayType()
    {
        return dateDisplayType;
    }

    void setDateDisplayType(final CrossTabDateGroupDisplayType dateDisplayType)
    {
        this.dateDisplayType=dateDisplayType;
    }
    
    @Override
    public FieldDefinition getGroupField()
    {
        return this.options.getConditionField();
    }

   
    @Override
    public FieldDefinition getColumnField()
    { 
      // The group's field object shows the group names when the options carry a group name
      // field, and the condition field otherwise.
      FieldDefinition groupNameField = this.options.getGroupNameField();
      return (groupNameField != null) ? groupNameField : this.options.getConditionField();
    }

    @Override
    public boolean hasSortOrder()
    {
        return this.options.isSortOrderActive();
    }

    @Override
    public boolean isSuppressed()
    {
        return this.options.isDiscardingValues();
    }

    @Override
    public FieldDefinition getGroupNameField()
    {
        return this.options.getGroupNameField();
    }

    /**
     * The group is shown by name when its options carry a group name field.
     */
    @Override
    public boolean usesGroupNames()
    {
        return this.options.getGroupNameField() != null;
    }

    @Override
    public boolean isLabelSuppressed()
    {
        return this.options.isSuppressRowColumnLabels();
    }

   
    /**
     * Applies the column field of this <code>GroupCondition</code> to the <code>FieldObject</code> being passed in.
     * @param fObj the target <code>FieldObject</code> to apply the field to.
     */
    void applyGroupField(FieldObject fObj)
    {
        // A running total keeps its own definition; other fields are rebound to the column
        // field.
        if (!fObj.getFieldDefinition().isRunningTotalField())
        {
            FieldDefinition groupField = this.getColumnField();  
            assert(groupField!=null);
            fObj.setFieldDefinition(groupField);
        }
    }

    @Override
    public boolean isDateGroup()
    {
        // Condition value 3 is what this class treats as a date group.
        return this.options.getGroupCondition() == 3;
    }

    @Override
    public boolean shouldStartNewPage()
    {
        // Group options keep no new-page settings (those belong to the group's area), so a
        // cross-tab group never starts a new page.
        return false;
    }
   
    @Override
    void updateGroupOptions(GridGroup group)
    {
        // only valid for row or column groups
        assert(group.isRowGroup() || group.isColumnGroup());
        GridObjectDefinition owner = group.getObjectDefinition();
        assert(owner!=null);
        CrossTabObject gridObject = (CrossTabObject)owner.getGridObject();
        assert(gridObject!=null);
        GroupType groupType;
        // Packs the group number into the low byte and the cross tab's id into the next byte, as
        // CrossTabDefinition.insertRow numbers the group name field and
        // GroupNameFieldDefinition.findCrossTab reads it back, e.g. group 2 of cross tab 5 gives
        // 2 | (5<<8) = 0x0502.
        int topNInfo = this.packShorts(group.getGroupNumber(), gridObject.getStyleIndex());
        if (group.isRowGroup()) 
            groupType = GroupType.ROW_GROUP_TYPE;
        else
            groupType = GroupType.COL_GROUP_TYPE;
        options.initialize(groupType, topNInfo, gridObject.getDefinition(), true);
    
    }

    private int packShorts(short n1, short n2)
    {
        // Assumes both values fit in 8 bits; a number of 256 or more would overlap the other
        // field, and a negative n1 sign-extends over the high bits.
        return (n1 | (n2<<8));
    }

    
    /**
    * Adds the formula field of the group options when the saving flag matches the options' formula save flag.
    */
    @Override
    public void collectFormulaFields(Set<FormulaFieldDefinitionBase> ret ,  boolean isSaving)
    {
   
      // A formula is collected only when isSaving matches needsOrderFormula(); both mismatching
      // cases return without adding anything.
      if ( (!isSaving && options.needsOrderFormula()) ||(isSaving && !options.needsOrderFormula()) ) return;
      // get formula field from the group options object
      FormulaFieldDefinition formulaField = options.getFormulaField();
      if (formulaField!=null)
        ret.add(formulaField);
         
    }
  
    
    /**
     * Writes out the <code>CrossTabGroupCondition</code> to a <code>ITslvOutputRecordArchive</code>.
     * 
     * @param archive the <code>ITslvOutputRecordArchive</code> to write to.
     * @throws SaveLoadException 
     * @throws ArchiveException 
     */
    @Override
    void writeRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel reportContext)
    throws SaveLoadException, ArchiveException
    {
        // An empty begin record 8670 and end record 8671 bracket the options records; readRecords
        // expects the same order.
        archive.startRecord(8670, 3072, 0);
        archive.endRecord();
        // group options
        this.options.saveGroupOptions(archive, reportContext);
        //Write the end record
        archive.startRecord(8671, 3072, 0);
        archive.endRecord();
            
    }
  
    /**
     * Reads in the <code>CrossTabGroupCondition</code> from a <code>ITslvInputRecordArchive</code>.
     * 
     * @param archive the <code>ITslvInputArchive</code> to read from.
     * @param areaPair the group area pair passed on to the group options.
     * @throws SaveLoadException any kind of unforeseen problem during the reading of the archive.
     * @throws ArchiveException 
     */
    @Override
    void readRecords(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, AreaPair.GroupAreaPair areaPair) 
    throws SaveLoadException, ArchiveException
    {
        //Check for begin group info record (8670)
        archive.loadNextRecord(8670, 3072, 8001);
        // The begin record carries no data of its own, so anything in it is skipped.
        archive.skipRestOfRecord();
        
        // load the group options
        this.options.loadRecord(archive,reportDefinition,areaPair);
         
        //Check for end group info record(8671);
        archive.loadNextRecord(8671, 3072, 8001);
        archive.skipRestOfRecord();
    }
    
 
    @Override
    public void save(IOutputArchive archive)
    throws SaveLoadException, ArchiveException
    {
        // save the indicator variable
        boolean isReportSummary = (this.options.getConditionField()!=null);
        // The flag is true exactly when a group field exists; load reads this same boolean to
        // decide whether options follow.
        archive.storeBoolean(isReportSummary);
        if (isReportSummary)
            this.options.save(archive);
   
    }
   

    @Override
    public void load( IInputArchive iArchive, IFieldManager fieldManager,  GridGroup group)
    throws SaveLoadException
       
    {
        //load the group options
        boolean hasGroupOptions = iArchive.loadBoolean();
        if (hasGroupOptions)
        {
            GroupOptions groupOptions = new GroupOptions(fieldManager.getReportDefinition());
            groupOptions.load(iArchive,fieldManager);
            // Options built here are loaded detached from any container before setOptions installs
            // them on the group.
            groupOptions.setGroupAreaPair(null);
            // setOptions also detaches and resets the previous options and refreshes the cross-tab
            // group.
            setOptions(groupOptions, group);
        }
 
    }
  
}
