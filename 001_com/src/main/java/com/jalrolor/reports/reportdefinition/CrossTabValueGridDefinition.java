/*
 * Adapts a cross-tab object to the value-grid interface. It maps grid positions to the cross-tab's
 * row and column groups and exposes one selected summary field as the grid's only column.
 * setCrossTab attaches a cross-tab and registers this grid as a dependent, so a deletion reaches
 * onDependeeChanged and detaches it. After loading, refreshSelectedField re-attaches by the stored
 * grid id, or to the report's last cross-tab. The stored orientation is narrowed by getOrientation
 * against the cross-tab's row and column counts, and both save paths (TSLV records, plain archive)
 * write that effective value with the summary field's position in the cross-tab.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

public class CrossTabValueGridDefinition extends ValueGridDefinition
{
    /**
     * Grid id of the cross-tab read from an archive; refreshSelectedField matches it against each
     * cross-tab's getGridId to re-attach.
     */
    private int groupIndex;
    /**
     * Read from the saved "cross-tab attached" flag; when false, refreshSelectedField detaches
     * instead of searching.
     */
    private boolean searchEnabled;
    private CrossTabObject crossTab = null;
    /**
     * Position of selectedField in the cross-tab's summary list; this position, not the field, is
     * what gets saved and later resolved back to a field.
     */
    private int fieldIndex;
    private FieldDefinition selectedField = null;
    /**
     * When set, the grid shows two value positions instead of one, for both a row and a column
     * group; see getValueCount and getOrientation.
     */
    private boolean secondaryOrder;
    private int gridId;
    private SectionCode sectionCode;

    @Override
    public FieldDefinition getField(int field)
    {
        IGroupOptions ipGroup = getGroupOptionsAt(field);
        return ipGroup == null ? null : ipGroup.getGroupField();
    }

    /**
     * Resolves a grid position to group options by the effective orientation: value 0 indexes
     * rows, 1 indexes columns, 2 maps position 0 to the first row and 1 to the first column, and 3
     * maps them the other way round. Any other position, or no attached cross-tab, gives null.
     */
    public IGroupOptions getGroupOptionsAt(int field)
    {
        if (crossTab == null) return null;
        switch(getOrientation().value())
        {
            case 0:
                return groupOptionsOf(crossTab.getRowByIndex(field));
            case 1:
                return groupOptionsOf(crossTab.getColumnByIndex(field));
            case 3:
                // A position other than 0 or 1 falls into case 2, where the same tests fail again,
                // and ends at the final return null.
                if (field==0) return groupOptionsOf(crossTab.getColumnByIndex(0));
                else if (field==1) return groupOptionsOf(crossTab.getRowByIndex(0));
                // fall through
            case 2:
                if (field==0) return groupOptionsOf(crossTab.getRowByIndex(0));
                else if (field==1) return groupOptionsOf(crossTab.getColumnByIndex(0));
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * The group options of a cross-tab row or column group.
     */
    private static IGroupOptions groupOptionsOf(GridGroup group)
    {
        // Any other group kind, or null, yields null, which getField passes on as a null field.
        if (group instanceof CrossTabRow)
            return ((CrossTabRow)group).getGroupOptions();
        if (group instanceof CrossTabColumn)
            return ((CrossTabColumn)group).getGroupOptions();
        return null;
    }

    @Override
    public int getRowCount()
    {
        // Orientation values 0 to 3 have one or two rows (getValueCount); any other value, such as
        // 4, has none.
        switch(getOrientation().value())
        {
            case 0:
            case 1:
            case 2:
            case 3:
                return getValueCount();
            default:
                return 0;
        }
    }

    CrossTabValueGridDefinition(ReportDefinition context)
    {
        super(context);
    }

    @Override
    public boolean isSortable()
    {
        return false;
    }

    /**
     * The grid takes no total row of its own; the cross-tab keeps its totals.
     */
    @Override
    public boolean isTotalRow()
    {
        return false;
    }

    @Override
    public ValueGridType getGridType()
    {
        return ValueGridType.CROSS_TAB;
    }

    @Override
    int getValueCount()
    {
        // One value position normally, two with secondary order; getRowCount returns this for
        // orientations 0 to 3.
        return secondaryOrder ? 2:1;
    }

    @Override
    public boolean hasData()
    {
        if (crossTab != null) return crossTab.hasData();
        return false;
    }

    @Override
    void clearCrossTab()
    {
        // Detaching first removes this grid from the cross-tab's dependents before the base class
        // clears its own state.
        setCrossTab(null);
        super.clearCrossTab();
    }

    public void onDependeeChanged(Object o, ChangeType changeType, Object value)
    {
        // Only deletion of the attached cross-tab is acted on: the grid drops both the cross-tab
        // and the selected summary.
        if (o == crossTab)
        {
            if (changeType == ChangeType.DELETED)
            {
                setCrossTab(null);
                selectedField=null;
            }
            else if (changeType == ChangeType.MODIFIED)
            {

            }
        }
    }

    public CrossTabObject getCrossTab()
    {
        return crossTab;
    }

    @Override
    public ValueGridOrientation getOrientation()
    {
        // Starts from the stored orientation and returns it unchanged when nothing is attached;
        // the field itself is never rewritten here.
        ValueGridOrientation orientation = this.orientation;
        if(crossTab == null)
            return orientation;
        int dimx = crossTab.getNumRows();
        int dimy = crossTab.getNumColumns();
        switch(this.orientation.value())
        {
            case 0:
                // Example: stored value 0, 1 row and 3 columns, secondary order on gives
                // rowsThenColumns. With 0 rows and 3 columns it gives columns. Any other count
                // keeps value 0.
                if(dimy > 0)
                {
                    if(dimx == 1 && secondaryOrder)
                        orientation = ValueGridOrientation.rowsThenColumns;
                    else
                    if(dimx == 0)
                        orientation = ValueGridOrientation.columns;
                }
                break;

            case 1:
                if(dimx > 0)
                {
                    if(dimy == 1 && secondaryOrder)
                        orientation = ValueGridOrientation.columnsThenRows;
                    else
                    if(dimy == 0)
                        orientation = ValueGridOrientation.rows;
                }
                break;

            case 2:
            case 3:
                // With both counts zero the second test wins, so the result is columns.
                if (dimy == 0)
                    orientation = ValueGridOrientation.rows;
                if (dimx == 0)
                    orientation = ValueGridOrientation.columns;
                break;

            case 4:
                break;

            default:
                // Reaching here means the stored value is outside 0 to 4; the stored orientation
                // is still returned.
                CrystalAssert.assertTrue(false, "Unexpected ValueGridOrientation");
                break;
        }
        return orientation;
    }

    /**
     * Moves this listener from the old crosstab to the new one so that deletions reach onDependeeChanged,
     * and takes over the new crosstab's section code. Passing null only detaches.
     */
    void setCrossTab(CrossTabObject crossTab)
    {
        if (this.crossTab != null) this.crossTab.removeDependent(this);
        this.crossTab = crossTab;
        if (this.crossTab != null)
        {
            this.crossTab.addDependent(this);
            setSectionCode(this.crossTab.getSection().getSectionCode());
        }
    }

    /**
     * The section of the attached cross-tab, taken over by setCrossTab.
     */
    void setSectionCode(SectionCode sectionCode)
    {
        this.sectionCode = sectionCode;
    }

    public FieldDefinition getSelectedField()
    {
        return selectedField;
    }

    void setSummaryField(SummaryFieldDefinition field) throws ReportDefinitionException
    {
        if (crossTab != null)
        {
            // On null the selection is cleared first, and the loop then looks for a null entry.
            // The method returns normally only when the argument is found by identity in the
            // summary list; otherwise it throws.
            if (field == null || field.isCrossTabSummary())
            {
                if (field == null)
                {
                    selectedField = null;
                    fieldIndex = 0;
                }
                for (int i=0; i<crossTab.getSummaryFieldCount(); i++)
                {
                    if (field == crossTab.getSummaryField(i))
                    {
                        selectedField = field;
                        fieldIndex = i;
                        return;
                    }
                }
            }
        }
        throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "InvalidChartOperation");
    }

    /**
     * Compares by identity. It returns 0 both for the first summary and when nothing matches or no
     * cross-tab is attached, so 0 alone does not prove a match.
     */
    public int getSelectedFieldIndex()
    {
        if (crossTab == null) return 0;
        for(int index=0; index<crossTab.getSummaryFieldCount(); index++)
        {
            if (selectedField == crossTab.getSummaryField(index))
            {
                return index;
            }
        }
        return 0;
    }

    public boolean hasSecondaryOrder()
    {
        boolean temp = secondaryOrder;
        if (crossTab == null) return temp;
        // Secondary order needs at least two groups in total. Example: 1 row and 0 columns gives
        // 1, so this reports false even with the flag set.
        if (crossTab.getNumRows() + crossTab.getNumColumns() < 2) temp = false;
        return temp;
    }

    void setSecondaryOrder(boolean secondaryOrder)
    {
        this.secondaryOrder = secondaryOrder;
    }

    /* Without an attached crosstab, look it up again by the stored group index,
       falling back to the last crosstab of the report.
      */
    @Override
    public void refreshSelectedField()
    {
        if (crossTab != null)
        {
            // With a cross-tab attached, only the summary is re-read at the stored position; the
            // cross-tab is not searched again.
            selectedField = crossTab.getSummaryField(fieldIndex);
        }
        else
        {
            if (searchEnabled)
            {
                int count=reportDefinition.getCrossTabCount();
                for (int i=0; i<count; i++)
                {
                    CrossTabObject tmp = reportDefinition.getCrossTab(i);
                    if (tmp.getGridId() == groupIndex)
                    {
                        setCrossTab(tmp);
                        selectedField = crossTab.getSummaryField(fieldIndex);
                        return;
                    }
                }
                // With no cross-tabs in the report, the grid stays detached and selectedField is
                // left as it was.
                if (count > 0)
                {
                    setCrossTab(reportDefinition.getCrossTab(count-1));
                    selectedField = crossTab.getSummaryField(fieldIndex);
                }
            }
            else
            {
                // A saved record that said no cross-tab was attached keeps the grid detached.
                setCrossTab(null);
            }
        }
    }

    @Override
    public void collectDependencies(Set buffer, DependencyFieldSetOptions options)
    {
        if (crossTab != null) crossTab.addDependentFields(buffer, options);
    }


    @Override
    public void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        // A record 290 holding the grid's data, then an empty record 291 that readRecord also
        // expects.
        archive.startRecord(290, 1792, 4);

        if (crossTab == null)
            archive.writeInt(0);
        else
            archive.storeInt16(crossTab.getGridId());

        // The effective orientation is saved, so a grid narrowed from value 0 to columns reloads
        // as columns.
        archive.writeLength(getOrientation().value());

        // Save the field index (in the crosstab) of the summary field (if we have a crosstab)
        if (crossTab != null)
        {
            for (int i=0; i<crossTab.getSummaryFieldCount(); i++)
            {
                if (selectedField == crossTab.getSummaryField(i))
                {
                    fieldIndex = i;
                    break;
                }
                fieldIndex = 0;
            }
        }
        // When no cross-tab is attached, the fieldIndex already in memory is written unchanged.
        archive.writeTag(fieldIndex);

        archive.writeBoolean(secondaryOrder);
        // indicate if a crosstab is attached
        archive.writeBoolean(crossTab != null);

        archive.endRecord();

        archive.startRecord(291, 1792, 4);
        archive.endRecord();
    }

    static CrossTabValueGridDefinition load(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        CrossTabValueGridDefinition definition = new CrossTabValueGridDefinition(context);
        // The grid is returned detached; refreshSelectedField must run later to attach the
        // cross-tab and resolve the summary.
        definition.readRecord(archive);
        return definition;
    }

    private void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        groupIndex = archive.loadInt16();
        orientation = ValueGridOrientation.fromValue(archive.readCount());
        fieldIndex = archive.loadInt32();
        secondaryOrder = archive.readBoolean();

        // support old files which didn't do save this..
        searchEnabled = true;
        int length = archive.getRemainingRecordLength();
        if (length > 0)
        {
            searchEnabled = archive.readBoolean();
        }

        archive.endRecord();
        // Consumes the empty companion record 291 that writeRecord writes after the data record.
        archive.startRecord(291, 1792, 285);
        archive.endRecord();
    }

    @Override
    public void readFrom(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        gridId = archive.readInt();
        groupIndex = archive.readInt();
        orientation = ValueGridOrientation.fromValue(archive.readLength());
        fieldIndex = archive.readInt();
        secondaryOrder = archive.readBoolean();
        searchEnabled = archive.readBoolean();

        // Unlike load, this path attaches and resolves the summary at once, so the report's
        // cross-tabs must already exist when it runs.
        refreshSelectedField();
    }

    @Override
    public void saveTo(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeInt(gridId);

        // store groupIndex
        short temp = 0;
        // Without a cross-tab, 0 is written as the group index and fieldIndex is reset to 0 before
        // it is saved.
        boolean b = (crossTab != null);
        if (b) temp = crossTab.getGridId();
        archive.writeInt(temp);

        archive.writeLength(( getOrientation()).value());

        // Save the field index (in the crosstab) of the summary field (if we have a crosstab)
        fieldIndex = 0;
        if (b)
        {
            for (int i=0; i<crossTab.getSummaryFieldCount(); i++)
            {
                if (selectedField == crossTab.getSummaryField(i))
                {
                    fieldIndex = i;
                    break;
                }
            }
        }
        archive.writeInt(fieldIndex);

        archive.writeBoolean(secondaryOrder);
        // indicate if a crosstab is attached
        archive.writeBoolean(b);
    }

    @Override
    public int getColumnCount()
    {
        if (selectedField != null) return 1;
        return 0;
    }

    @Override
    public SummaryFieldDefinition getSummaryField(int field)
    {
        if (field == 0)
        {
            // Only position 0 exists. The cast holds because setSummaryField stores only
            // SummaryFieldDefinition values and refreshSelectedField stores the cross-tab's
            // summary fields.
            if (selectedField != null) return (SummaryFieldDefinition)selectedField;
        }
        return null;
    }
}
