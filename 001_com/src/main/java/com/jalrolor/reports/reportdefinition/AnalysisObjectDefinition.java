package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * Contains the schema information for an analysis object.
 */
public abstract class AnalysisObjectDefinition
{
    /**
     * Create the analysis object definition
     * @param reportDef the report definition containing this definition.  This may be null
     * and set later from the grid definition.
     */
    AnalysisObjectDefinition(ReportDefinition reportDef)
    {
        // Ids come from a static counter shared by all definitions. The counter is not
        // synchronized.
        reportDefinition = reportDef;
        // keep track of id
        id = idCounter++;
    }
    /**
     * Each definition gets a unique id as it is created.
     */
    int getId()
    {
        return id;
    }

    /**
     * Assigns a new id and passes it on to the grid definition.
     */
    void refreshId()
    {
        // A fresh id is taken and handed to the grid, so the grid stays tied to this definition.
        // This requires a grid to be set.
        id = idCounter++;
        // propagate the new id to the definition.
        assert valueGrid != null;
        valueGrid.setOwnerId(id);
    }

    void detachValueGrid()
    {
        // free resources.
        setValueGrid(null);
    }

    /**
     * @return My report definition, may be null.
     */
    public IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    /**
     * @return My grid definition type.
     */
    public ValueGridType getValueGridType()
    {
        return valueGrid.getType();
    }

    /**
     * @return The grid definition for this definition.
     */
    public ValueGridDefinition getValueGridDefinition()
    {
        return valueGrid;
    }

    /**
     * @return The group level the grid is built at: its grid definition's area index (for a group
     * grid the level of its first group).
     */
    public int getValueGridStyle()
    {
        return valueGrid.getAreaIndex();
    }

    /**
     * Set the grid definition for this definition.
     * @param definition the new grid definition
     */
    void setValueGrid(ValueGridDefinition definition)
    {
        // The previous grid is disposed before it is replaced, so a grid must not be shared by
        // several definitions.
        if (this.valueGrid != null)
        {
            this.valueGrid.dispose();
        }
        this.valueGrid = definition;
        if (this.valueGrid != null)
        {
            // the grid is told the id of the definition that uses it.
            this.valueGrid.setOwnerId(id);
        }
    }

    /**
     * Get the number of records in this grid.
     */
    public int getRecordCount()
    {
        return valueGrid.getRowCount();
    }

    /**
     * Finishes the grid definition and takes the report definition from it if none is set.
     */
    public void ensureReportDefinition()
    {
        if (valueGrid != null)
        {
            valueGrid.onSubtreeChanged();
            if (reportDefinition == null)
            {
                this.reportDefinition = valueGrid.getReportDefinition();
            }
        }
    }

    public boolean isHighlightingEnabled()
    {
        return false;
    }

    /**
     * Collect the dependencies for this analysis object definition.
     */
    public void collectFields(Set set, DependencyFieldSetOptions options)
    {
        if (valueGrid != null)
        {
            valueGrid.collectDependencies(set, options);
        }
    }

    /**
     * @return true if the grid is valid.
     */
    boolean isGridValid()
    {
        return valueGrid.isEnabled();
    }

    /**
     * Load the analysis object definition data from stream.
     * @param archive used to read the definition
     */
    void loadFromArchive(ITslvInputRecordArchive archive,
        ReportDefinition reportDefintion) throws SaveLoadException,
            ArchiveException
    {
        RecordType recordType;

        archive.startRecord(284, 1792, 101);
        // The record count and the grid type are read only to advance the archive; the actual grid
        // type is taken from the next record's id. Each is read in the width saveToArchive writes it
        // (writeInt: two bytes, read by readByte; writeShort: one byte, read by readShort).
        archive.readByte();
        ValueGridType.fromValue(archive.readShort());
        // Older records may lack the id; the definition then keeps the id it got at construction.
        if (archive.getRemainingRecordLength() > 0)
        {
            // there is a unique id for this definition in the archive,
            id = archive.readByte();
            // keep the counter above every id read.
            if (idCounter < id + 1)
            {
                idCounter = id + 1;
            }

        }
        ValueGridDefinition grid = null;
        archive.endRecord();
        recordType = archive.readRecordType(new RecordInfo());
        // The next record id selects the grid kind. Any other id is a load failure.
        switch (recordType.typeId)
        {
            case 287:
                grid = GroupValueGridDefinition.fromArchive(archive, reportDefintion);
                break;
            case 290:
                grid = CrossTabValueGridDefinition.load(archive, reportDefintion);
                break;
            case 292:
                grid = OlapValueGridDefinition.load(archive, reportDefintion);
                break;
            case 294:
                grid = DetailValueGridDefinition.readRecord(archive, reportDefintion);
                break;
            default:
                CrystalAssert.assertTrue(false, "Unexpected UnknownDataTypeForChart");
                throw new SaveLoadException("JRC12000891", "", ReportDefinitionResources.getFactory(),
                    "UnknownDataTypeForChart");
        }
        setValueGrid(grid);
        archive.startRecord(285, 1792, 101);
        archive.endRecord();
    }

    /**
     * Save the grid definition to archive
     * @param archive used to write format
     */
    void saveToArchive(ITslvOutputRecordArchive archive,
        ReportDefinition reportDef) throws SaveLoadException,
            ArchiveException
    {
        int nRecords = getRecordCount();
        ValueGridType type = getValueGridType();

        // Version 4 writes the id after the count and the type. The loader reads the id only when
        // bytes remain, so shorter records still load.
        archive.startRecord(284, 1792, 4);
        archive.writeInt(nRecords);
        archive.writeShort(type.getValue());
        // the unique id of this definition.
        archive.writeInt(id);
        archive.endRecord();

        // write the specific grid definition
        valueGrid.writeRecord(archive, reportDef);
        archive.startRecord(285, 1792, 0);
        archive.endRecord();
    }

    /**
     * Save the grid definition
     * @param archive used to write format
     */
    public void writeArchive(IOutputArchive archive) throws SaveLoadException,
            ArchiveException, NotImplementedException
    {
        // Only the type and the grid are written; readArchive reads them back in the same order.
        archive.writeShort(valueGrid.getType().getValue());
        // write the specific grid definition
        valueGrid.saveTo(archive);
    }

    /**
     * Load the grid definition from stream
     * @param archive used for reading
     */
    void readArchive(IInputArchive archive) throws ArchiveException,
            SaveLoadException
    {
        ValueGridType type = ValueGridType.fromValue(archive.readShort());
        // The grid is built with this definition's report definition, which may still be null.
        ValueGridDefinition grid =
            ValueGridDefinition.create(type, (ReportDefinition) getReportDefinition());
        grid.readFrom(archive);
        setValueGrid(grid);

    }

    /**
     * Holds the next available id for any analysis definition.
     * Each definition takes its id from this counter at create time and writes it on save.
     * During load, the counter is raised above the ids read.
     */
    private static int idCounter = 1;

    protected IReportDefinition reportDefinition;
    private ValueGridDefinition valueGrid;
    private int id = 0;

}
