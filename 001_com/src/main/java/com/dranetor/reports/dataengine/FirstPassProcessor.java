/*
 * Runs grid data processing in two passes. setFormulaFields builds an alternate set of section
 * infos, in which only the detail section carries the flattened formula fields and every other
 * section gets an empty list. Each updateFormulas call swaps that set with the active one and
 * flips the pass flag. While the first pass is on, sections and subreports go through the parent's
 * processing; after the flip they are skipped, so a second pass only re-evaluates formulas over
 * the data. Every position also needs an active processing state before the parent's check is
 * consulted.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FirstPassProcessor extends FormulaGridDataProcessor
{
    /**
     * Starts true and flips on each swap, so an even number of updateFormulas calls returns to the
     * first pass.
     */
    private boolean firstPass = true;

    /** Section infos swapped with the active ones by updateFormulas. */
    private Map<SectionCode, DataProcessor2.SectionInfo> sectionInfos;

    FirstPassProcessor(
            ReportProcessingContext context,
            GlobalFormulaState.Snapshot gsym,
            boolean isDesignTime,
            IGridDataProcessorKey key,
            List aSections,
            DataProcessor2.TotalPageCountCacheInfo cacheInfo,
            DataProcessor2.DataProcessorInitialInfo initialInfo,
            DataProcessor2 parent)
            throws CrystalException
    {
        super(context, gsym, isDesignTime, key, aSections, cacheInfo,
                initialInfo, parent);
    }

    //////////////////////////////////////////////////////////////////////
    // The following are for the 2-pass concept.
    //////////////////////////////////////////////////////////////////////

    @Override
    protected void setFormulaFields(List<List<FormulaFieldDefinition>> formulaFieldsList)
    {
        // Every report section gets an entry, keyed by its section code, so a later entry with the
        // same code replaces an earlier one.
        List<Section> sections = reportDefinition.getSections();
        Iterator iter = sections.iterator();
        while( iter.hasNext() )
        {
            Section s = (Section) iter.next();
            DataProcessor2.SectionInfo si = null;
            if ( !s.getSectionCode().equals( SectionCode.detailSection ) )
            {
                // Non-detail sections get an empty formula queue, so nothing is evaluated there
                // once these infos become active.
                si = new DataProcessor2.SectionInfo( s, new ArrayList() );
            }
            else
            {
                List queue =
                    flattenFormulaFields( formulaFieldsList );
                si = new DataProcessor2.SectionInfo( s, queue );
            }
            // Created lazily, so a report with no sections leaves it null and the assertion in
            // updateFormulas fails.
            if ( sectionInfos == null )
            {
                sectionInfos = new HashMap<SectionCode, DataProcessor2.SectionInfo>();
            }
            sectionInfos.put(s.getSectionCode(), si);
        }
    }

    @Override
    protected void updateFormulas()
    {
        // section infos must have been set before swapping
        CrystalAssert.ASSERT( sectionInfos != null );

        // A plain three-way swap: the first call activates the detail-only formulas, and a second
        // call restores the original infos.
        Map <SectionCode, DataProcessor2.SectionInfo> temp = activeSectionInfos;

        activeSectionInfos = sectionInfos; 

        sectionInfos = temp; 

        firstPass=!firstPass;
    }

    @Override
    protected boolean isProcessable(DataPosition pos)
        throws DataEngineException
    {
        // An inactive processing state rejects the position before the parent's check runs.
        return processingState.isActive() && super.isProcessable(pos);
    }

    // Subreports are only processed during the first pass.
    @Override
    protected void processSubreport(SubreportObject obj)
     throws DataEngineException {
        // On later passes subreports are skipped entirely.
        if(firstPass) {
            super.processSubreport(obj);
        }
    }

    @Override
    protected void processSection(int index)
    {
        // Only process sections during 1st processing pass
        if (firstPass)
        {
            super.processSection( index );
        }
    }
}
