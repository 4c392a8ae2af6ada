/*
 * Models the group condition of a cross tab row or column, backed by a GroupSortSpec that supplies
 * the group field, the group name field, the sort direction and the repeat-header flag; most
 * overrides just read from it. onGroupChanged initializes the options for a row or column grid
 * with a key made from the grid's level and the cross tab's grid id, and setGroupOptions installs
 * new options and releases the old ones. The condition is written to a record archive as the
 * options record framed by records 223 and 224, and to a plain archive as a presence flag followed
 * by the options. It also holds a date display type, which is not saved, and a
 * suppress-repeated-values flag.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * A CrossTabGroupCondition object represents a cross tab row or column grid group condition.
 */
public class CrossTabGroupCondition extends GridGroupCondition
{

    private static final boolean FLAG = false;

    /**
     * A group whose sort field carries this name has no real field; isUnbound tests the sort
     * field's name against it.
     */
    private static final String UNBOUND_GROUP_NAME = "unboundCrossTabGroup";

    /**
     * A null field is not treated as unbound.
     */
    private static final boolean isUnboundField( FieldDefinition fieldDefinition )
    {
        if (fieldDefinition==null)
        {
            return false;
         }
        return fieldDefinition.getName().equals(UNBOUND_GROUP_NAME);
     }

    /**
     * Rejects null, unbound, summary and group name fields, then accepts only the field definition type
     * values 0, 1 and 10.
     */
    static boolean isSupportedGroupField( FieldDefinition fld)
    {
        if (fld==null || isUnboundField(fld))
        {
            return false;
         }
        if (fld.isSummaryField() || fld.isGroupField())
        {
            return false;
         }
        switch ( fld.getFieldDefinitionType().getCode() )
        {
        case 0:
        case 1:
        case 10:
            return true;
        default:
            return false;
         }
     }

    /**
     * Typed wrapper for the two date display choices; the known values share the FIRST_DATE and
     * LAST_DATE instances.
     */
    public static final class CrossTabDateGroupDisplayType
    {
        public static final int FIRST_DATE_VALUE = 0;
        public static final int LAST_DATE_VALUE = 1;

        public static final CrossTabDateGroupDisplayType FIRST_DATE =
            new CrossTabDateGroupDisplayType(FIRST_DATE_VALUE);

        public static final CrossTabDateGroupDisplayType LAST_DATE =
            new CrossTabDateGroupDisplayType(LAST_DATE_VALUE);

        private final int value;

        private CrossTabDateGroupDisplayType(int value)
        {
            this.value = value;
         }

        public static CrossTabDateGroupDisplayType fromValue(int value)
        {
            switch(value) {
            case FIRST_DATE_VALUE:
                return FIRST_DATE;

            case LAST_DATE_VALUE:
                return LAST_DATE;

            // An unknown value trips the assertion yet still yields a new instance, which is not
            // identical to either constant and prints as "?".
            default:
                CrystalAssert.assertTrue(false);
                //The default action here is to return a new type with the
                //unknown value.
                return new CrossTabDateGroupDisplayType(value);
            }
         }

        /**
         * For example isValid(1) is true and isValid(2) is false.
         */
        public static boolean isValid(int value)
        {
            return (value >= FIRST_DATE_VALUE) && (value <= LAST_DATE_VALUE);
         }

        public int getValue()
        {
            return value;
         }

        /**
         * Helper function to generate a string representation
         * of the given value.
         */
        @Override
        public String toString()
        {
            switch(value)
            {
            case FIRST_DATE_VALUE:
                return "firstDateInPeriod";
            case LAST_DATE_VALUE:
                return "lastDateInPeriod";
            default:
                return "?";
            }
        }
     }

    /**
     * Owned by this condition; most getters below dereference it without a null check.
     */
    private GroupSortSpec groupOptions;
    private CrossTabDateGroupDisplayType dateGroupDisplayType;
    private boolean suppressRepeatedValues;

    CrossTabGroupCondition(IReportDefinition doc)
    {
        this.groupOptions = null;
        // New conditions show the first date in a period.
        this.dateGroupDisplayType = CrossTabDateGroupDisplayType.FIRST_DATE;
        this.groupOptions = new GroupSortSpec(doc);
     }


    /* (non-Javadoc)
     * @see com.jalrolor.reports.reportdefinition.GridGroupCondition#reset()
     */
    @Override
    void reset()
    {
        // Keeps the same options object but clears its settings.
        if (groupOptions!=null)
        {
            groupOptions.resetOptions();
         }
     }

    /**
     * Builds a new GroupSortSpec from the source's options instead of sharing the instance, and
     * rebuilds the date type from its int value.
     */
    CrossTabGroupCondition(CrossTabGroupCondition copy)
    {
        this.groupOptions = null;
        this.dateGroupDisplayType = CrossTabDateGroupDisplayType.FIRST_DATE;
        this.groupOptions = new GroupSortSpec(copy.groupOptions);
        this.dateGroupDisplayType = CrossTabDateGroupDisplayType.fromValue(copy.dateGroupDisplayType.getValue());
        this.suppressRepeatedValues = copy.suppressRepeatedValues;
     }

    /**
     * Returns the same object as getCrossTabGroupOptions, typed as the public interface.
     */
    public IGroupOptions getGroupOptions()
    {
        return groupOptions;
     }

    GroupSortSpec getCrossTabGroupOptions()
    {
        return groupOptions;
     }

    /**
     * Whether the cells of this group suppress repeated values; CrossTabCell marks its fields
     * suppress-if-duplicated when the row or the column group does. New conditions do not.
     */
    boolean isSuppressRepeatedValues()
    {
        return suppressRepeatedValues;
    }

    public boolean isUnbound()
    {
        return isUnboundField(getSortFieldDefinition());
     }

    /**
     * Passing the instance already held does nothing, so options in use are neither re-initialized
     * nor reset. New non-null options are initialized for the grid before the old ones lose their
     * master-copy flag and are reset; null is stored without initialization.
     */
    void setGroupOptions( GroupSortSpec crossTabGroupOptions, GridGroup grid)
    {
        if (crossTabGroupOptions==this.groupOptions)
        {
            return;
         }

        GroupSortSpec oldGroupOptions = groupOptions;
        this.groupOptions = crossTabGroupOptions;
        if (this.groupOptions != null)
        {
            this.onGroupChanged(grid);
         }

        if (oldGroupOptions != null)
        {
            oldGroupOptions.setMasterCopy(false);
            oldGroupOptions.resetOptions();
         }
     }

    CrossTabDateGroupDisplayType getDateGroupDisplayType()
    {
        return dateGroupDisplayType;
     }

    void setDateGroupDisplayType(CrossTabDateGroupDisplayType dateGroupDisplayType)
    {
        this.dateGroupDisplayType = dateGroupDisplayType;
     }

    @Override
    public FieldDefinition getSortFieldDefinition()
    {
        // The sort field is the options' group field, while getFieldDefinition returns the group
        // name field used for display.
        return groupOptions.getGroupField();
     }

    @Override
    public FieldDefinition getFieldDefinition()
    {
        return groupOptions.getGroupNameField();
     }

    @Override
    public boolean isUnconditional()
    {
        // Unconditional here means the options repeat the group header.
        return groupOptions.isRepeatHeader();
     }

    @Override
    public boolean isSortedGroup()
    {
        return groupOptions.isSortAscending();
     }

    /**
     * Binds a field object to the group name field unless it holds a running total field.
     */
    void applyGroupField( FieldObject fldObj )
    {
        // Running total fields keep their own field definition.
        if (!fldObj.getFieldDefinition().isRunningTotalField())
        {
            FieldDefinition theDef = getFieldDefinition();
            CrystalAssert.assertTrue(theDef != null);
            fldObj.setFieldDefinition(theDef);
         }
     }


    @Override
    public boolean isSpecialGroup()
    {
        return (groupOptions.getSortDirection().getCode() == 3);
     }

    @Override
    void onGroupChanged(GridGroup grid)
    {
        // Only row and column grids are handled, and the grid's definition must
        // belong to a CrossTabObject.
        CrystalAssert.assertTrue(grid.isRow() || grid.isColumn());

        GridObjectDefinition od = grid.getDefinition();
        CrystalAssert.assertTrue(od != null);

        CrossTabObject cto = (CrossTabObject)(od.getGridObject());
        CrystalAssert.assertTrue(cto != null);

        // Packs the level into the low 8 bits and the grid id above them: level 2 in grid 1 gives
        // 2 | (1 << 8) = 258. Levels 0 to 255 stay clear of the index bits.
        int key = combineGroupKey(grid.getLevel(),cto.getGridId());
        GroupType groupType;
        // A row group's options name their group as a row group, a column group's as a column group
        // (GroupNameFieldDefinition.isRowGroup/isColumnGroup read it back).
        if (grid.isRow()) {
            groupType = GroupType.ROW;
        } else {
            groupType = GroupType.COLUMN;
        }

        groupOptions.initialize(groupType,key,cto.getReportDefinition(),true);
     }

    private int combineGroupKey(short level, short index)
    {
        int key = level;
        key |= (((int)index) << 8);
        return key;
     }

    @Override
    public void collectDependencies(Set aSet, boolean topNOnly)
    {
        //Add this if it's requested or (the sort is topN and we are looking for topN fields)
        if ( !topNOnly  ||
             ( topNOnly &&  groupOptions.isTopN()))
        {
            FormulaFieldDefinition def = groupOptions.getHierarchyFormulaField();
            if (def != null)
            {
                aSet.add(def);
             }
         }
     }


    @Override
    void writeCondition( ITslvOutputRecordArchive odfArchive, ReportDefinition aPrintContext ) throws SaveLoadException, ArchiveException
    {
        // Records 223 and 224 frame the options record; readCondition expects the same ids in the
        // same order.
        odfArchive.startRecord(223, 1792, 0);
        odfArchive.endRecord();
        groupOptions.writeRecord(odfArchive, aPrintContext);
        //The CrossTabDateGroupDisplayType isn't saved.
        odfArchive.startRecord(224, 1792, 0);
        odfArchive.endRecord();
     }

    @Override
    void readCondition(ITslvInputRecordArchive inputRecordArchive, IReportDefinition doc,
                       AreaPair.GroupAreaPair aGroupAreaPair) throws SaveLoadException, ArchiveException
    {
        inputRecordArchive.startRecord(223, 1792, 101);
        inputRecordArchive.endRecord();
        groupOptions.load(inputRecordArchive, doc,aGroupAreaPair);
        inputRecordArchive.startRecord(224, 1792, 101);
        inputRecordArchive.endRecord();
     }

    @Override
    public void save( IOutputArchive archive ) throws SaveLoadException, ArchiveException
    {
        // The options are written only when a group field is set, and load reads this flag first
        // to know whether any follow.
        boolean bPresent = (this.groupOptions.getGroupField() != null);
        archive.storeBoolean(bPresent);
        if (bPresent)
        {
            this.groupOptions.saveToOutputArchive(archive);
         }
     }

    @Override
    public void load( IInputArchive archive, IFieldManager fieldManager, GridGroup grid ) throws SaveLoadException
    {
        boolean bPresent = archive.loadBoolean();
        // When the flag is false the current options are left as they are.
        if (bPresent)
        {
            // The loaded options have their group name field cleared and are installed through
            // setGroupOptions, so they get initialized for this grid and the old ones get reset.
            GroupSortSpec inGroupOptions = new GroupSortSpec(fieldManager.getReportDefinition());
            inGroupOptions.loadFromInputArchive(archive, fieldManager);
            inGroupOptions.setGroupNameField(null);
            setGroupOptions(inGroupOptions, grid);
         }
     }

}
