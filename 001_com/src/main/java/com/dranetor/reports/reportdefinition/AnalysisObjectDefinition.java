package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;

import java.util.Set;

/**
 * Holds the value grid of an analysis object and writes it to, or reads it from, report archives.
 */
public abstract class AnalysisObjectDefinition
{
   // 1 based so have the first object take 1
   private static int nextDefinitionId = 1;

   private int definitionId = 0;

    protected IReportDefinition reportDefinition;

    private ValueGridDefinition valueGrid;

    AnalysisObjectDefinition(ReportDefinitionModel rd)
    {
        reportDefinition = rd;
        // The new id is also given to the grid as its group level in setValueGrid.
        definitionId = nextDefinitionId++;
    }


    // releases the value grid held by this definition
    void clearValueGrid()
    {
        setValueGrid(null);
    }

    public IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    public ValueGridType getGridType()
    {
        return valueGrid.getType();
    }

    public ValueGridDefinition getValueGridDefinition()
    {
        return valueGrid;
    }

    public void setValueGrid(ValueGridDefinition gridDef)
    {
        // The old grid is reset before being replaced, so it keeps no state tied to this
        // definition.
        if (valueGrid != null)
            valueGrid.reset();

        valueGrid = gridDef;

        if (valueGrid != null)
        {
            valueGrid.setGroupLevel(definitionId);
        }
    }

    public int getValueGridIndex()
    {
        return valueGrid.getPairIndex();
    }

    /**
     * The number of report groups the object's data is taken within: area pair 0 is the report's,
     * pair k the one of group k-1, so a grid in pair k lies inside groups 0..k-1; a grid below the
     * last group (the details) lies inside all of them.
     */
    public int getGroupCount()
    {
        int groupCount = getValueGridIndex();
        return Math.min(groupCount, getReportDefinition().getGroupCount());
    }


    public void resolveReportDefinition()
    {


        if (valueGrid != null)
        {
            valueGrid.resolveReferences();
            if (reportDefinition == null)
                reportDefinition = valueGrid.getDefinition();
        }
    }


    public boolean isReadOnly()
    {
        return false;
    }

    public void collectDependencies(Set<FieldDefinition> set, DependencyFieldSetOptions reagentsDescription) {
        if ( valueGrid != null ) {
            valueGrid.collectDependencies(set, reagentsDescription );
        }
    }

    /**
     * Is this analysis interactive?
     */
    boolean isInteractive()
    {
        return valueGrid.isStandard();
    }

    // Load the analysis grid definition from the archive
    void loadDefinition(ITslvInputRecordArchive archive, ReportDefinitionModel repDef)
        throws SaveLoadException, ArchiveException
    {
    	archive.loadNextRecord(0x21FF,3072,8001);
        // The grid index is stored only to keep the record layout and is not used when loading.
        archive.loadInt16u();   // read the grid index and discard it
        ValueGridType.of(archive.loadEnum());
        // the definition id is optional in the record
        if (archive.getNBytesLeftInRecord() > 0)
        {
            // A loaded id raises the counter, e.g. loading id 7 makes the next new definition get
            // at least 8.
            definitionId = archive.loadInt16u();
            // keep the next id above every loaded one
            if (nextDefinitionId < definitionId + 1)
                nextDefinitionId = definitionId + 1;
        }

        archive.skipRestOfRecord();

        ValueGridDefinition vgd =  null;
        // now we expect the appropriate ValueDefinition record
        switch(archive.loadAnyRecord(new RecordInfo()).id)
        {
            case 8706:
                vgd = GroupValueGridDefinition.loadGroupValueGrid(archive, repDef);
                break;

            case 8709:
                vgd = CrossTabValueGridDefinition.loadTslv(archive, repDef);
                break;

            case 8713:
                vgd = DetailValueGridDefinition.fromArchive(archive, repDef);
                break;

            default:
                assert false : "Unexpected UnknownDataTypeForChart" ;
                throw new SaveLoadException("JRC00000891", "", ReportDefinitionResources.getFactory(),
                "UnknownDataTypeForChart");
        }

        setValueGrid( vgd);

        archive.loadNextRecord( 0x2200, 3072, 8001);
        archive.skipRestOfRecord();
    }

    // save the analysis grid definition to the archive
    void saveDefinition(ITslvOutputRecordArchive archive, ReportDefinitionModel repDef)
        throws SaveLoadException, ArchiveException
    {
        // Fails with a null pointer when there is no value grid; saving assumes a grid is always
        // set.
        int vGridIndex = getValueGridIndex();

        ValueGridType valueGridType = getGridType();
        archive.startRecord( 0x21ff, 3072, 4);
            archive.storeInt16u(vGridIndex);
        archive.storeEnum(valueGridType.getCode());
        // Written last in the record so older records without it still load and keep the id from
        // construction.
        archive.storeInt16u(definitionId);
        archive.endRecord();

        valueGrid.writeRecord(archive, repDef);

        archive.startRecord( 0x2200, 3072, 0);
        archive.endRecord();
    }

    public void writeValueGrid(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeEnum(valueGrid.getType().getCode());
        valueGrid.save(archive);
    }

    void readValueGrid(IInputArchive archive) throws ArchiveException, SaveLoadException
    {
        ValueGridType gridType = ValueGridType.of(archive.loadEnum());
        ValueGridDefinition valueGrid = ValueGridDefinition.create(gridType, getReportDefinition());
        valueGrid.load(archive);
        setValueGrid(valueGrid);
    }

}
