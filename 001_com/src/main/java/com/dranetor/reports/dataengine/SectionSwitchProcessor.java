package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a second section info map and swaps it with the active one on each refresh.
 */
class SectionSwitchProcessor extends FormulaDataProcessor
{
    /**
     * Toggled on every swap of the section info maps.
     * Subreports and records are only processed while this is set.
     */
    private boolean processingEnabled = true;

    SectionSwitchProcessor(FormattedGridComponent datagrid, GlobalFormulaState.Snapshot formulaState, boolean flag,
        IGridDataProcessorKey key, List formulaFields, final DataProcessor2.TotalPageCountCacheInfo pageCountCacheInfo,
        final DataProcessor2.DataProcessorInitialInfo dataProcessorInitialInfo, DataProcessor2 owner) throws CrystalException
    {
        super(datagrid, formulaState, flag, key, formulaFields, pageCountCacheInfo, dataProcessorInitialInfo, owner);
    }

    /**
     * Builds the alternate section info map. Only sections with the formula section code
     * get the flattened formula fields, all others get an empty list.
     *
     * @param formulaFields [IN] formula fields
     */
    @Override
    protected void initFormulaFields(List<List<FormulaFieldDefinition>> formulaFields)
    {
        // Sections that share a section code overwrite each other here, so the map keeps the last
        // section seen for each code.
        for(Section section : this.sectionContainer.getAllSections())
        {
            final DataProcessor2.SectionInfo sectionInfo;
            if (!section.getSectionCode().equals(SectionCode.formulaSection))
            {
                sectionInfo = new DataProcessor2.SectionInfo(section,new ArrayList());
            }
            else
            {
                // Only the formula section gets the flattened formula fields. Every other section
                // gets its own empty list.
                final List sectionFormulaFields = flattenFormulaFields(formulaFields);
                sectionInfo = new DataProcessor2.SectionInfo(section,sectionFormulaFields);
            }

            // The map is created with the first section. With no sections it stays null, and the
            // assertion in refreshFormulas fails.
            if (this.sectionInfoMap == null)
            {
                sectionInfoMap = new HashMap<SectionCode, DataProcessor2.SectionInfo>();
            }
            sectionInfoMap.put(section.getSectionCode(),sectionInfo);
        }
    }

    private Map<SectionCode, DataProcessor2.SectionInfo> sectionInfoMap;

    /**
     * Swaps the active section info map with the alternate one.
     */
    @Override
    protected void refreshFormulas()
    {
        // initFormulaFields must have put at least one section into the alternate map before the
        // first swap.
        CrystalAssert.ASSERT(sectionInfoMap != null);
        // Swap the section info maps.
        Map current = this.sectionInfos;
        this.sectionInfos = sectionInfoMap;
        sectionInfoMap = current;
        // The flag flips on every swap, so it is false after an odd number of refreshes. Two
        // refreshes restore both the maps and the flag.
        this.processingEnabled = !this.processingEnabled;
    }

    @Override
    protected boolean shouldProcessPosition(DataPosition dataPosition) throws DataEngineException
    {
        // A position is processed only when the processing state reports a switch and the base
        // class also accepts the position.
        return this.processingState.isSwitched() && super.shouldProcessPosition(dataPosition);
    }

    @Override
    protected void processSubreport(SubreportObject subreportObject) throws DataEngineException
    {

        if(processingEnabled)
        {
            super.processSubreport(subreportObject);
        }
    }

    @Override
    protected void processRecord(int sectionId)
    {
        if (this.processingEnabled)
        {
            super.processRecord(sectionId);
        }
    }

}
