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
 * A class used to process one of the two configurations represented by
 * a section switching graph.
 * 
 *
 */
class SectionSwitchingProcessor extends AbstractDataProcessor {

    private boolean primary = true;

    private Map<SectionCode, DataProcessor2.SectionInfo> alternateSections;

    SectionSwitchingProcessor(ReportDataSource data, GlobalFormulaState.Snapshot state, boolean featureProcessingEnabled, 
            IGridDataProcessorKey gridKey, List /*<FormulaFieldDefinition>*/ initialOrder, DataProcessor2.TotalPageCountCacheInfo page,
            DataProcessor2.DataProcessorInitialInfo info, DataProcessor2 master) throws CrystalException {
        super(data, state, featureProcessingEnabled, gridKey, initialOrder, page, info, master);
    }
    
    /** Overridden to build the additional SectionInfo for the alternate configuration */
    @Override
    protected void setFormulaFieldLists(List<List<FormulaFieldDefinition>> visibilityOrders) {
        for (Section sec : reportDefinition.getSections()) {

            // the additional SectionInfo depends on the section code
            DataProcessor2.SectionInfo sectionInfo;
            // Only switchable sections get the merged visibility order; all others get an empty
            // order in the alternate configuration.
            if (!sec.getSectionCode().equals(SectionCode.FIRST_DETAIL_SECTION_CODE)) {
                // Other sections get an empty order
                sectionInfo = new DataProcessor2.SectionInfo(sec,
                        new ArrayList());
            } else {
                // alternate section 
                List /*<FormulaFieldDefinition>*/ sectionOrder = collectDistinctFields(visibilityOrders);
                sectionInfo = new DataProcessor2.SectionInfo(sec, sectionOrder);
            }

            // add the alternate SectionInfo to the map
            if (alternateSections == null) {
                // The map is created lazily, so it stays null until buildSectionInfos runs, which
                // switchConfiguration relies on.
                alternateSections = new HashMap<>();
            }
            alternateSections.put(sec.getSectionCode(), sectionInfo);
        }        
    }
    
    /** Overridden to switch between the alternate configurations */
    @Override
    protected void refreshFormulaFields() {
        CrystalAssert.ASSERT(alternateSections != null);
        
        // alternates between the two maps of section info
        Map temp = sectionInfoMap;
        // Swapping the two maps makes switching its own inverse: calling it twice restores the
        // primary configuration, and the flag tracks which one is active.
        sectionInfoMap = alternateSections;
        alternateSections = temp;
        primary = !primary;
    }
    
    @Override
    protected boolean isAfterPosition(DataPosition suppressThrough) throws DataEngineException {
        // Only the first position of a section counts, as in SimpleGridDataProcessor
        return dataPosition.isFirstInSection() && super.isAfterPosition(suppressThrough);
    }
    
    /** Overridden to only process for the primary configuration */
    @Override
    protected void updateSharedPrintStateForSubreports(SubreportObject subreport) throws DataEngineException {
        // Shared variables are updated only while the primary configuration is active, so the
        // alternate pass does not update them a second time.
        if (primary) {
            super.updateSharedPrintStateForSubreports(subreport);
        }
    }
    
    /** Overridden to only reset the subreport processors for the primary configuration */
    @Override
    protected void initSubreportDataProcessorList(int recordNumber) {
        // The subreport processor list is reset only in the primary configuration, so the
        // alternate pass keeps it.
        if (primary) {
            super.initSubreportDataProcessorList(recordNumber);
        }
    }
}
