/*
 * Grid data processor that keeps a second map of section infos and swaps it with the active
 * sectionInfos on each refreshAfterMove, flipping firstPass at the same time. Shared-variable
 * updates and subreport counting are passed to the superclass only while firstPass is true. The
 * beyond-position test is narrowed so that it can succeed only when the current position is at a
 * section end.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TwoPassDataProcessor extends FieldListGridDataProcessor
{

    /**
     * Starts true, and each refreshAfterMove flips it, so it alternates true, false, true across
     * moves.
     */
    private boolean firstPass = true;
    private Map altSections;

    TwoPassDataProcessor(DataEngineContext context,
                         GlobalFormulaState.Snapshot gfsSnapShot,
                         boolean blipSeenByPreviousPipeDataEngine,
                         IGridDataProcessorKey dpKey,
                         List m_sortedFields,
                         DataProcessor2.TotalPageCountCacheInfo totalPgCountInfo,
                         DataProcessor2.DataProcessorInitialInfo initialInfo,
                         DataProcessor2 previousDataProcessor)
            throws DataEngineException
    {
        super(context, gfsSnapShot, blipSeenByPreviousPipeDataEngine,
                dpKey, m_sortedFields, totalPgCountInfo, initialInfo,
                previousDataProcessor);
    }

    @Override
    protected void initFields(List m_sortedFields)
            throws DataEngineException
    {
        // Fills altSections, not sectionInfos; they become active only after refreshAfterMove. With
        // zero sections altSections stays null and the swap assertion fails.
        int sectionCount = reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; i++)
        {
            Section section = reportDefinition.getSection(i);
            DataProcessor2.SectionInfo sectionInfo;
            // Only the page footer area gets the flattened field lists from m_sortedFields; every
            // other section gets an empty list.
            if (!section.getSectionCode().equals(SectionCode.PAGE_FOOTER_AREA_CODE))
            {
                sectionInfo = new DataProcessor2.SectionInfo(section, new ArrayList());
            } else
            {
                List selectionInfos = flattenFieldLists(m_sortedFields);
                sectionInfo = new DataProcessor2.SectionInfo(section, selectionInfos);
            }

            if (altSections == null)
            {
                altSections = new HashMap();
            }
            // Keyed by section code, so if two sections share a code, only the later one remains.
            altSections.put(section.getSectionCode(), sectionInfo);
        }
    }

    // Exchanges the active and alternate section maps and toggles the pass flag.
    @Override
    protected void refreshAfterMove()
    {
        CrystalAssert.assertTrue(altSections != null);
        Map temp = sectionInfos;
        sectionInfos = altSections;
        altSections = temp;
        firstPass = !firstPass;
    }

    @Override
    protected boolean isBeyondPosition(DataPosition dataPosition)
            throws DataEngineException
    {
        // Short-circuits: while the processor's own position is not at a section end, the
        // superclass comparison is never made and the result is false.
        return this.dataPosition.isSectionEnd() && super.isBeyondPosition(dataPosition);
    }

    @Override
    protected void updateSharedVariables(SubreportObject subreportObject)
            throws DataEngineException
    {
        // Skipped once firstPass is false, which is after an odd number of refreshAfterMove calls.
        if (firstPass) super.updateSharedVariables(subreportObject);
    }

    @Override
    protected void setSubreportCount(int area)
    {
        // Follows the same firstPass rule as updateSharedVariables, so subreport counts are set
        // only on passes where firstPass is true.
        if (firstPass) super.setSubreportCount(area);
    }
}
