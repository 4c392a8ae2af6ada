package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * The {@link ValueGridDefinition} for
 * {@link ValueGridType#crossTab} grids.
 */
public class CrossTabValueGridDefinition extends ValueGridDefinition
{

    /**
     * The current orientation of the grid.
     */
    private ValueGridOrientation orientation = ValueGridOrientation.ORIENTATION_0;

    /**
     * The cross-tab that this grid uses for its row and column headings.
     */
    private CrossTabObject crossTab = null;

    /**
     * The (single) summary field used by this grid.
     */
    private FieldDefinition summaryField = null;

    /**
     * The index of {@link #summaryField} in the cross-tab, if {@link #crossTab}
     * is non-<code>null</code>.
     */
    private int summaryFieldIndex;

    /**
     * Indicates whether the grid has both row and column headings (true), or is
     * one dimensional (false).
     */
    private boolean isTwoDimensional;

    /**
     * Indicates if we have a saved cross-tab for this grid; used when relinking
     * the grid to its cross-tab.
     */
    private boolean hasSavedCrossTab;

    /**
     * The id of the saved cross-tab, if {@link #hasSavedCrossTab} is true.
     */
    private int crossTabId;

    /**
     * Constructs a {@link ValueGridType#CROSS_TAB} grid.
     * 
     * @param context
     *            The {@link ReportDefinitionModel} of the report containing this grid.
     */
    CrossTabValueGridDefinition(ReportDefinitionModel context)
    {
        super(context);
    }

    public boolean supportsMultipleSummaryFields()
    {
        // This grid holds at most one summary field, so getSummaryCount only ever returns 0
        // or 1.
        return false;
    }

    /**
     * A cross-tab grid is cross-tab capable and group based.
     */
    @Override
    public boolean isCrossTabCapable()
    {
        return true;
    }

    @Override
    public boolean isGroupBased()
    {
        return true;
    }

    @Override
    public ValueGridType getType()
    {
        return ValueGridType.CROSS_TAB;
    }

    /**
     * A cross-tab grid has two dimensions if it is two dimensional, one
     * otherwise.
     */
    int getAreaCount()
    {
        return isTwoDimensional ? 2 : 1;
    }

    /**
     * A cross-tab value grid has data fields only if its cross-tab has them;
     * without a cross-tab it has none.
     */
    public boolean hasDataFields()
    {
        if (crossTab != null)
        {
            return crossTab.getSummaryCount() > 0;
        }
        else
        {
            return false;
        }
    }

    /**
     * Releases the cross-tab.
     */
    void unbindCrossTab()
    {
        // Clearing the cross-tab also removes this grid from the cross-tab's change listeners.
        setCrossTab(null);
    }

    /**
     * Reacts to deletion of the bound cross-tab and to changes of its summary
     * fields.
     */
    public void dependeeChanged(Object source, ChangeType change, Object oldValue)
    {
        // Only events from the bound cross-tab are handled; changes from any other source are
        // ignored.
        if (source == crossTab)
        {
            if (change == ChangeType.toBeDeleted)
            {
                // Going through setCrossTab(null) unregisters the listener. The summary field is
                // cleared because it belonged to the deleted cross-tab.
                setCrossTab(null);
                summaryField = null;
            }
            else if (change == ChangeType.changeSummaryField)
            {
                if (crossTab != null)
                {
                    // The field is re-read at the stored position, so after the cross-tab's
                    // summary fields change, the grid follows the index, not the old field object.
                    summaryField = crossTab.getSummaryField(summaryFieldIndex);
                }
            }
        }
    }

    /**
     * Returns the cross-tab that this value grid is linked to.
     * 
     * @return a {@link CrossTabObject} or <tt>null</tt>
     * 
     * @see #setCrossTab(CrossTabObject)
     */
    public CrossTabObject getCrossTab()
    {
        return crossTab;
    }

    /**
     * Returns the orientation of the grid, adjusted to the number of row and
     * column groups in the currently bound cross-tab.
     **/
    public ValueGridOrientation getOrientation()
    {
        // This works on a local copy, so the stored orientation is never changed here. Restoring
        // the group counts restores the original result.
        ValueGridOrientation orientation = this.orientation;
        if (crossTab == null)
        {
            return orientation;
        }

        int numRows = crossTab.getRowGroupCount();
        int numColumns = crossTab.getColumnGroupCount();

        // Codes (getGroupOptions below): 0 columns only, 1 rows only, 2 columns then rows, 3 rows
        // then columns, 4 none.
        // Value 0 is adjusted only when the cross-tab has column groups, and value 1 only when it
        // has row groups. Example: value 0 with 1 row group, 2 column groups and a two-dimensional
        // grid gives columnsAndRows.
        switch (this.orientation.getCode())
        {
            case 0:
                if (numColumns > 0)
                {
                    if ((numRows == 1) && isTwoDimensional)
                        orientation = ValueGridOrientation.ORIENTATION_2;
                    else if (numRows == 0)
                        orientation = ValueGridOrientation.ORIENTATION_0;
                }
                break;
            case 1:
                if (numRows > 0)
                {
                    if ((numColumns == 1) && isTwoDimensional)
                        orientation = ValueGridOrientation.ORIENTATION_3;
                    else if (numColumns == 0)
                        orientation = ValueGridOrientation.ORIENTATION_1;
                }
                break;
            case 2:
            case 3:
                if (numColumns == 0)
                    orientation = ValueGridOrientation.ORIENTATION_1;
                // Both checks run. When the cross-tab has neither row nor column groups,
                // columnsOnly wins because it is assigned last.
                if (numRows == 0)
                    orientation = ValueGridOrientation.ORIENTATION_0;
                break;
            // Value 4 is always returned unchanged.
            case 4:
                break;
            default:
                // Reached only for a value outside 0 to 4. With assertions disabled, the stored
                // orientation is returned.
                assert false : "Unexpected ValueGridOrientation";
                break;
        }
        return orientation;
    }

    /**
     * @param orientation
     *            The {@link #orientation} to set.
     */
    void setOrientation(ValueGridOrientation orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Sets the cross tab bound to this cross-tab value grid.
     * 
     * @param newCrossTab
     *            The new cross tab or <tt>null</tt> to break the bond
     */
    void setCrossTab(CrossTabObject newCrossTab)
    {
        // disconnect from the current crossTab
        if (crossTab != null)
            crossTab.removeDependent(this);

        // save the new cross tab
        crossTab = newCrossTab;

        // connect to the new crossTab
        if (crossTab != null)
        {
            // Registering as a listener lets onChange see deletion and summary-field changes.
            // Every non-null bind also applies the cross-tab's default summary field, so
            // relinkCrossTab assigns summaryField again after binding.
            crossTab.addDependent(this);

            // if we are connected to a cross-tab use the summary field, by
            // default
            summaryField = crossTab.getGridDefinition().getDefaultSummaryField();
            summaryFieldIndex = 0;
        }
    }

    /**
     * Gets the summary field, which can only be set by calling
     * {@link #setSummaryField(SummaryFieldDefinition)}.
     */
    public FieldDefinition getSummaryField()
    {
        return summaryField;
    }

    /**
     * Sets the summary field.
     * 
     * @param newSummaryField
     *            the new summary field, which must be in the current cross-tab.
     */
    void setSummaryField(SummaryFieldDefinition newSummaryField)
    {
        // Precondition: a cross-tab is bound, and the field is null or a cross-tab summary.
        // Otherwise JRC00001034 is thrown.
        if (crossTab != null && (newSummaryField == null || newSummaryField.getCrossTabObject() != null))
        {
            if (newSummaryField == null)
            {
                summaryField = null;
                summaryFieldIndex = 0;
                return;
            }

            // Changes affecting the cross tab summary field
            // we only permit changes to fields that are in the cross tab
            for (int i = 0; i < crossTab.getSummaryCount(); i++)
            {
                // Identity comparison: the argument must be the very instance the cross-tab holds.
                // An equal but distinct object does not match.
                if (newSummaryField == crossTab.getSummaryField(i))
                {
                    summaryField = newSummaryField;
                    summaryFieldIndex = i;
                    return;
                }
            }
            // Reached when none of the cross-tab's summary fields is this instance.
            throw new GeneralException("JRC00001035", "", ReportDefinitionResources.getFactory(), "InvalidChartOperation");

        }
        else
        {
            throw new GeneralException("JRC00001034", "", ReportDefinitionResources.getFactory(), "InvalidChartOperation");
        }

    }

    /**
     * Gets the index of the {@link #summaryField} in the {@link #crossTab}, if
     * it is non-<code>null</code>.
     */
    public int getSummaryFieldIndex()
    {
        // An unbound grid always reports index 0.
        if (crossTab == null)
        {
            return 0;
        }
        // The index is recomputed from the current summaryField, not taken from the stored
        // summaryFieldIndex.
        for (int i = 0; i < crossTab.getSummaryCount(); i++)
        {
            if (summaryField == crossTab.getSummaryField(i))
            {
                return i;
            }
        }
        // Reached when summaryField is not in the cross-tab. With assertions disabled, 0 is
        // returned.
        assert false;
        return 0;
    }

    /**
     * Returns <b>true</b> if the grid is two dimensional and the cross tab
     * contains both row and column headings.
     * 
     * If the grid is not bound to a cross-tab, the stored value is returned.
     */
    public boolean hasBothDimensions()
    {
        boolean result = isTwoDimensional;
        if (crossTab != null)
        {
            // A cross tab is two dimensional only if a both a row and
            // column heading are specified.
            if (crossTab.getRowGroupCount() + crossTab.getColumnGroupCount() < 2)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Sets whether the current grid is one- or two-dimensional. When one
     * dimensional, the internal field ordering does not change, so it may look
     * odd in the external model.
     */
    void setTwoDimensional(boolean twoDimensional)
    {
        this.isTwoDimensional = twoDimensional;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#relinkCrossTab()
     */
    public void relinkCrossTab()
    {
        if (crossTab != null)
        {
            // Already bound: only the field at the stored index is refreshed.
            summaryField = crossTab.getSummaryField(summaryFieldIndex);
        }
        else if (!hasSavedCrossTab)
        {
            // No saved cross-tab: the grid stays unbound.
            setCrossTab(null);
        }
        else
        {
            // try to connect to the cross-tab with the correct id
            int nCrossTabs = definition.getNCrossTabObjects();

            for (int i = 0; i < nCrossTabs; i++)
            {
                CrossTabObject ct = definition.getCrossTabObject(i);
                // Cross-tabs are matched by the id read at load time.
                if (ct.getCrossTabId() == crossTabId)
                {
                    setCrossTab(ct);
                    // Assigned after setCrossTab, so the saved index takes precedence over the
                    // default applied during binding.
                    summaryField = crossTab.getSummaryField(summaryFieldIndex);
                    return;
                }
            }

            // as a fallback, connect to the last cross-tab in the list
            if (nCrossTabs > 0)
            {
                // No id matched: the last cross-tab is used. With no cross-tabs at all, the grid
                // stays unbound.
                setCrossTab(definition.getCrossTabObject(nCrossTabs - 1));
                summaryField = crossTab.getSummaryField(summaryFieldIndex);
                return;
            }
        }
    }

    /**
     * Adds the dependencies of the bound cross-tab, if any.
     */
    @Override
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
        if (crossTab != null)
        {
            CrossTabObject dependencyCrossTab = getCrossTab();
            dependencyCrossTab.collectDependencies(fields, options);
        }
    }

    public void writeRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
    {
        //write the definition record
        archive.startRecord(8709, 3072, 4);
        if (crossTab == null)
        {
            archive.storeInt8u(0);
        }
        else
        {
            // The id is written with storeInt8u, and readTslvRecord reads it back with loadInt8u.
            archive.storeInt8u(crossTab.getCrossTabId());
        }
        // The adjusted orientation is saved, reflecting the current group counts rather than the
        // raw stored value.
        archive.storeEnum(getOrientation().getCode());
        if (crossTab != null)
        {
            // This updates summaryFieldIndex as a side effect. A match gives its index and a full
            // miss gives 0. With no summary fields, or no cross-tab, the previous index is written
            // unchanged.
            for (int i = 0; i < crossTab.getSummaryCount(); i++)
            {
                if (summaryField == crossTab.getSummaryField(i))
                {
                    summaryFieldIndex = i;
                    break;
                }
                summaryFieldIndex = 0;
            }
        }
        // Written in 16 bits, matching loadInt16u in readTslvRecord.
        archive.storeInt16u(summaryFieldIndex);
        archive.storeBoolean(isTwoDimensional);
        // This trailing flag is optional for the reader. When it is absent, readTslvRecord assumes
        // a saved cross-tab.
        archive.storeBoolean(crossTab != null);
        archive.endRecord();
        //write the dependencies record
        archive.startRecord(8710, 3072, 4);
        // The dependencies record is written empty. readTslvRecord skips its contents.
        archive.endRecord();
    }

    /**
     * Loads and returns a {@link CrossTabValueGridDefinition} contained in the
     * archive.
     * 
     * @param archive
     * @param context
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    static CrossTabValueGridDefinition loadTslv(ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException,
            ArchiveException
    {
        CrossTabValueGridDefinition valueGrid = new CrossTabValueGridDefinition(context);
        valueGrid.readTslvRecord(archive);
        return valueGrid;
    }

    /**
     * @param archive
     */
    private void readTslvRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        // Fields are read in the order writeRecord writes them. No cross-tab is bound here;
        // relinkCrossTab later uses crossTabId, summaryFieldIndex and hasSavedCrossTab.
        crossTabId = archive.loadInt8u();
        this.orientation = ValueGridOrientation.of(archive.loadEnum());
        this.summaryFieldIndex = archive.loadInt16u();
        isTwoDimensional = archive.loadBoolean();
        hasSavedCrossTab = true;
        // A record that ends before the flag is treated as having a saved cross-tab.
        if (archive.getNBytesLeftInRecord() > 0)
        {
            hasSavedCrossTab = archive.loadBoolean();
        }

        // skip any additional field
        archive.skipRestOfRecord();

        //read the dependencies record
        archive.loadNextRecord(8710, 3072, 8704);
        //skip over dependencies
        archive.skipRestOfRecord();
    }

    @Override
    public void load(IInputArchive source) throws SaveLoadException, ArchiveException
    {
        //integers stored as 4 bytes.
        pairIndex = source.loadInt32();
        // Same order and 4-byte widths as saveToArchive writes.
        this.crossTabId = source.loadInt32();
        this.orientation = ValueGridOrientation.of(source.loadEnum());
        this.summaryFieldIndex = source.loadInt32();
        isTwoDimensional = source.loadBoolean();
        hasSavedCrossTab = source.loadBoolean();
        // Unlike loadTslv, this path relinks right away.
        relinkCrossTab();
    }

    @Override
    public void save(IOutputArchive target) throws SaveLoadException, ArchiveException
    {
        //integers stored as 4 bytes.
        target.storeInt32(pairIndex);
        // An unbound grid is saved with id 0 and a false presence flag.
        int crossTabId = 0;
        boolean hasCrossTab = crossTab != null;
        if (hasCrossTab)
        {
            crossTabId = crossTab.getCrossTabId();
        }
        target.storeInt32(crossTabId);
        target.storeEnum(getOrientation().getCode());
        // Reset first, so a summary field not found in the cross-tab, or an unbound grid, is saved
        // as index 0.
        summaryFieldIndex = 0;

        if (hasCrossTab)
        {
            for (int i = 0; i < crossTab.getSummaryCount(); i++)
            {
                if (summaryField == crossTab.getSummaryField(i))
                {
                    summaryFieldIndex = i;
                    break;
                }
            }
        }
        target.storeInt32(summaryFieldIndex);
        target.storeBoolean(isTwoDimensional);
        target.storeBoolean(hasCrossTab);
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getGroupOptions(int)
     */
    @Override
    public IGroupOptions getGroupOptions(int index)
    {
        // Uses the adjusted orientation. For values 0 to 3 a cross-tab must be bound, since its
        // group options are read directly.
        switch (getOrientation().getCode())
        {
            case 0:
            {
                return crossTab.getColumnOptions(index);
            }
            case 1:
            {
                return crossTab.getRowOptions(index);
            }
            // Value 2: index 0 is the first column group and index 1 the first row group. Value 3
            // reverses this.
            case 2:
            {
                if (index == 0)
                {
                    return crossTab.getColumnOptions(0);
                }
                if (index == 1)
                {
                    return crossTab.getRowOptions(0);
                }
                break;
            }
            case 3:
            {
                if (index == 0)
                {
                    return crossTab.getRowOptions(0);
                }
                if (index == 1)
                {
                    return crossTab.getColumnOptions(0);
                }
                break;
            }
        }
        // Any other index, or orientation 4, gives null.
        return null;
    }

    /** @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getGroupOptionsCount() */
    @Override
    public int getGroupOptionsCount()
    {
        return getAreaCount();
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getGroupField(int)
     */
    @Override
    public FieldDefinition getField(int grid)
    {
        IGroupOptions groupOptions = getGroupOptions(grid);
        // The index must be one for which getGroupOptions returns non-null options.
        return groupOptions.getConditionField();
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getFieldCount()
     */
    @Override
    public int getFieldCount()
    {
        switch (getOrientation().getCode())
        {
            case 0:
            case 1:
            case 2:
            case 3:
                return getAreaCount();

            default:
                // Orientation 4, or any other value, reports 0 dimensions.
                return 0;
        }
    }

    /** @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getSummaryCount() */
    @Override
    public int getSummaryCount()
    {
        if (summaryField != null)
        {
            return 1;
        }
        return 0;
    }

    /** @see com.dranetor.reports.reportdefinition.ValueGridDefinition#getSummaryFieldAt(int) */
    @Override
    public SummaryFieldDefinition getSummaryField(int index)
    {
        if (index == 0 && summaryField != null)
        {
            // Index 0 is the only valid index.
            return (SummaryFieldDefinition) summaryField;
        }
        return null;
    }
}
