/*
 * A grid data processor that walks data positions one step at a time with no section filtering, so
 * moving to the next valid section is the same as advancing the data position. Each step first
 * drops cached field values, then advances, and reports false when no position is left.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid processor that keeps no page state: the page-area, formula-flag, subreport-list and
 * page-count-cache hooks below do nothing.
 */
public class SimpleGridDataProcessor extends GridDataProcessorBase
{
    /**
     * One shared list, created empty and never filled here, is handed to every SectionInfo this
     * class builds, so sections here carry no formula fields of their own.
     */
    private static final List<FormulaFieldDefinition> formulaFields = new ArrayList<>();
    
    SimpleGridDataProcessor(final ReportDataSource dataSource, final GlobalFormulaState.Snapshot formulaStateSnapshot, final IGridDataProcessorKey key, final DataProcessor2.DataProcessorInitialInfo dataProcessorInitialInfo, final DataProcessor2 dataProcessor) throws CrystalException {
        super(dataSource, formulaStateSnapshot, false, key, null, dataProcessorInitialInfo, dataProcessor);
    }
    
    @Override
    protected void determineSideEffectsForPageArea(final DataProcessor2.DataProcessorInitialInfo initialInfo) {
    }
    
    @Override
    protected void determinePageCountUsage(final DataProcessor2.DataProcessorInitialInfo initialInfo) {
    }
    
    @Override
    protected void initSubreportDataProcessorList(final int position) {
    }
    
    @Override
    protected void initilizePageInfo(final DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo) {
    }
    
    @Override
    protected DataProcessor2.SectionInfo fetchSectionInfo(final Section section) {
        return new DataProcessor2.SectionInfo(section, SimpleGridDataProcessor.formulaFields);
    }
    
    @Override
    protected boolean moveToNextValidSection(final boolean b) throws DataEngineException {
        return this.moveToNextSectionHelper(b);
    }
    
    @Override
    protected boolean moveToNextSectionHelper(final boolean b) throws DataEngineException {
        // Callers must pass false; the argument is not used beyond this check.
        CrystalAssert.ASSERT(!b);
        // Values cached for the old position are released before moving, so none of them carry
        // over to the new position.
        this.freeCachedFieldValues();
        if (!this.advanceDataPosition()) {
            return false;
        }
        if (gridLogger.isDebugEnabled()) {
            gridLogger.debug("Next Section : " + this.dataPosition.toString());
        }
        return true;
    }
    
    @Override
    protected boolean isAfterPosition(final DataPosition dataPosition) throws DataEngineException {
        // Only a position at the start of its section can count as after the given one; a
        // mid-section position returns false without asking the base class.
        return this.dataPosition.isFirstInSection() && super.isAfterPosition(dataPosition);
    }
}
