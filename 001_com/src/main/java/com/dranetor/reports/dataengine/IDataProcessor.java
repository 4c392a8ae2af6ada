package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.sdk.enums.SectionOrientation;

/**
 * A position in report data: state checks, group and page navigation, and factories for subreport,
 * view, grid and visualization processors.
 */
public interface IDataProcessor extends IHandleDataRequest, IFetchDataPosition, RFCReportFormulaContext, IFetchContextNode
{
    boolean isActive();

    boolean isAtEnd();

    DataPosition getDataPosition();

    boolean hasMoreData();

    boolean isPaused();

    boolean isFieldAvailable(FieldDefinition fieldDef) throws DataEngineException;

    boolean isObjectVisible(ReportObject object) throws DataEngineException;

    boolean isObjectSuppressed(ReportObject object) throws DataEngineException;

    boolean isGroupStart() throws DataEngineException;

    boolean isGroupEnd() throws DataEngineException;

    boolean isReportEnd() throws DataEngineException;

    boolean isPageEnd() throws DataEngineException;

    boolean isSectionEnd() throws DataEngineException;

    boolean isDataAvailable() throws DataEngineException;

    /**
     * Position and state queries report processing failures as DataEngineException rather than
     * returning false.
     */
    boolean isAtPosition(DataPosition targetPosition) throws DataEngineException;

    boolean seekGroup(GroupPath groupPath, boolean stop, int pageBreakIndex) throws DataEngineException;

    GroupPath lookupGroupPath(String name) throws DataEngineException;

    void advanceToPageBreak(PageBreakPosition pagePosition) throws DataEngineException;

    /**
     * Subreport and view processors are created from this one, and both creators can throw any
     * CrystalException.
     */
    IDataProcessor createSubreportProcessor(SubreportObject subreport, boolean fromViewContext)
        throws CrystalException;

    IDataProcessor createViewProcessor(ViewContext viewContext, boolean newEngine) throws CrystalException;

    IValueGrid getValueGrid(ReportObject reportObject) throws DataEngineException;

    IReportViewInfo getViewInfo();

    IDataSource getDataSource();

    IVisualizationInstance createVisualizationInstance(VisualizationObject visualizationObject)
        throws DataEngineException;

    void setPageBreakPosition(PageBreakPosition pagePosition, int page) throws DataEngineException;

    void saveToArchive(ITslvOutputRecordArchive recordArchive, GroupPath oneRecordPerGroupPath, int startGroupIndex,
        int endGroupIndex, int[] rollbackData) throws ArchiveException;

    IGridDataProcessor getGridDataProcessor(IGridDataProcessorKey key, int areaPairIndex) throws CrystalException;

    DataProcessorOptions getOptions();

    void close();

    boolean isSubreportProcessed(SubreportObject subreport);

    SectionOrientation getSectionOrientation() throws DataEngineException;

    void finishProcessing();
}
