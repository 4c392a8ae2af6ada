package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.valuegrid.IValueGrid;

/**
 * Walks report sections and yields their values. Moves by section, data position, group path or
 * page break; SectionValuesProcessor2 implements it over an IDataProcessor.
 */
public interface ISectionValuesProcessor extends IFetchDataPosition
{
    ISectionValues getSectionValues() throws DataEngineException;

    /** Moves to the first section; false when there is none. */
    boolean moveFirst() throws DataEngineException;
    boolean moveNext() throws DataEngineException;

    boolean movePrevious() throws DataEngineException;

    DataPosition getPosition();

    boolean moveTo(DataPosition position) throws DataEngineException;

    GroupPath getRootGroupPath() throws DataEngineException;

    boolean moveToGroup(GroupPath groupPath) throws DataEngineException;

    String getGroupName() throws DataEngineException;

    Section getCurrentSection() throws DataEngineException;

    void moveToPageBreak(PageBreakPosition pageBreakPosition) throws DataEngineException;

    ISectionValuesProcessor createSubreportProcessor(SubreportObject subreport) throws CrystalException;

    IValueGrid getValueGrid(ReportObject reportObject) throws DataEngineException;

    IReportViewInfo getViewInfo();

    boolean isVisible(ReportObject object) throws DataEngineException;
}
