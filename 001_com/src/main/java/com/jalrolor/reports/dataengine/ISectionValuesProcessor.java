/*
 * Works through report sections, giving out the current section's values and telling whether it
 * has values or is finished. It can jump to a data position, a group path or a page break, and it
 * can create a processor for a subreport. For report objects at the current position it gives grid
 * values, chart keys and visibility.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.ISectionValues;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.SubreportObject;

public interface ISectionValuesProcessor extends IFetchDataPosition {
    ISectionValues getSectionValues() throws DataEngineException;

    boolean isSectionDone() throws DataEngineException;

    boolean hasSectionValues() throws DataEngineException;

    boolean seekDataPosition(DataPosition dataPosition) throws DataEngineException;

    boolean seekGroupPath(GroupPath groupPath) throws DataEngineException;

    void seekPageBreak(PageBreakPosition pageBreakPosition) throws DataEngineException;

    ISectionValuesProcessor createSubreportProcessor(SubreportObject subreportObject) throws DataEngineException;

    IGridValues getGridValues(ReportObject reportObject) throws DataEngineException;

    IReportViewInfo getReportViewInfo();

    IChartKey getChartKey(ReportObject reportObject) throws DataEngineException;

    boolean isReportObjectVisible(ReportObject reportObject) throws DataEngineException;
}
