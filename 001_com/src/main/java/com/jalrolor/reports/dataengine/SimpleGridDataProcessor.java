/*
 * Walks a grid's sections without any page bookkeeping: page flags, formula flags, subreport
 * counts and total-page-count caching are all no-ops here. Each section gets a SectionInfo built
 * on one shared empty list. Moving forward clears caches and then takes a single
 * advancePageSection step.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;

public class SimpleGridDataProcessor extends GridDataProcessor
{
    /**
     * Shared by every SectionInfo this class builds, so it must stay empty.
     */
    private static final List EMPTY_SECTION_INFO_LIST = new ArrayList();

    SimpleGridDataProcessor(DataEngineContext docSession,
                            GlobalFormulaState.Snapshot formulaState,
                            IGridDataProcessorKey gridKey,
                            DataProcessor2.DataProcessorInitialInfo dpInitialInfo,
                            DataProcessor2 parentDataProcessor) throws DataEngineException
    {
        super(docSession, formulaState, false, gridKey, null, dpInitialInfo, parentDataProcessor);
    }

    @Override
    protected void initPageFlags (DataProcessor2.DataProcessorInitialInfo baseDpInitialInfo)
    {
        // Nothing to do.
    }

    @Override
    protected void initFormulaFlags (DataProcessor2.DataProcessorInitialInfo dpInitialInfo)
    {
        // Nothing to do.
    }

    @Override
    protected void setSubreportCount (int pageNum)
    {
        // Nothing to do - we don't maintain a position cache.
    }

    @Override
    protected void applyPageCountInfo (DataProcessor2.TotalPageCountCacheInfo infoCache)
    {
        // We don't cache anything.
    }

    @Override
    protected DataProcessor2.SectionInfo buildSectionInfo (final Section nextSection)
    {
        return new DataProcessor2.SectionInfo(nextSection, EMPTY_SECTION_INFO_LIST);
    }

    @Override
    protected boolean advanceToNextSection (boolean stripLastPage) throws DataEngineException
    {
        // stripLastPage is passed on as advanceOnce's singleStep, which must be false.
        return advanceOnce(stripLastPage);
    }

    @Override
    protected boolean advanceOnce (boolean singleStep) throws DataEngineException
    {
        // Only non-single-step advancing is supported.
        CrystalAssert.assertTrue(!singleStep);

        clearCaches();

        // Caches are cleared before the move; when advancePageSection returns false, this returns
        // false and logs nothing.
        if (!advancePageSection())
            return false;

        if (logger.isDebugEnabled())
        {
            logger.debug("Next Section : " + dataPosition.getSectionInstance().toString());
        }
        return true;
    }

    @Override
    protected boolean isBeyondPosition (DataPosition pos) throws DataEngineException
    {
        // A position counts as passed only while the current section is in a void area and the
        // parent check also says so.
        return dataPosition.getSectionInstance().isVoidArea() && super.isBeyondPosition(pos);
    }
}
