/*
 * Declares the contract for a report data processor. It combines the data-request, data-position,
 * formula-context and context-node contracts it extends with several groups of operations:
 * stepping through sections, checking visibility and suppression, moving to and recording page
 * breaks, archiving, and creating nested processors for subreports, views and grids. Positions and
 * group paths move between methods as shared DataPosition, PageBreakPosition and GroupPath values.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.sdk.enums.SectionOrientation;

/**
 * Any implementation must also satisfy the four extended interfaces, so one object answers data
 * requests, reports data positions, evaluates formulas and supplies context nodes.
 */
public interface IDataProcessor extends IHandleDataRequest, IFetchDataPosition, RFCReportFormulaContext, IFetchContextNode
{
    boolean reportHasZeroRecords();

    boolean isFirstDetail();

    /**
     * Returns a DataPosition, the same type that setDataPosition accepts, so a position read here
     * can later be passed back.
     */
    DataPosition getDataPosition();

    boolean needPageBreak();

    boolean isCurrentSectionSuppressed();

    boolean isDuplicateOfPreviousFieldValue(FieldDefinition fieldDef) throws DataEngineException;

    boolean isObjectInstanceVisible(ReportObject object) throws DataEngineException;

    boolean checkSuppressIfDuplicateForObjectInstance(ReportObject object) throws DataEngineException;

    boolean firstSection() throws DataEngineException;

    boolean nextSection() throws DataEngineException;

    boolean isCurrentSectionVisible() throws DataEngineException;

    boolean isCurrentSectionBlankSuppressed() throws DataEngineException;

    boolean isCurrentSectionHidden() throws DataEngineException;

    boolean isLastRecord() throws DataEngineException;

    boolean setDataPosition(DataPosition targetPosition) throws DataEngineException;

    /**
     * Accepts a GroupPath, the type produced by parseGroupNamePath and getReportPartsGroupPath.
     */
    boolean setGroupPath(GroupPath groupPath, boolean stop, int pageBreakIndex) throws DataEngineException;

    GroupPath parseGroupNamePath(String name) throws DataEngineException;

    void advanceToPageBreak(PageBreakPosition pagePosition) throws DataEngineException;

    /**
     * Returns an IDataProcessor, so a subreport processor offers this whole contract and can
     * itself create further nested processors.
     */
    IDataProcessor createSubreportProcessor(SubreportObject subreport, boolean fromViewContext)
        throws CrystalException;

    IDataProcessor createViewProcessor(ViewContext viewContext, boolean newEngine) throws CrystalException;

    IValueGrid getValueGrid(ReportObject reportObject) throws DataEngineException;

    IReportViewInfo getViewInfo();

    IDataSource getDataSource();

    IVisualizationInstance createVisualizationInstance(VisualizationObject visualizationObject)
        throws DataEngineException;

    void addPageBreak(PageBreakPosition pagePosition, int page) throws DataEngineException;

    /**
     * Unlike the other operations here, it declares ArchiveException rather than
     * DataEngineException or CrystalException.
     */
    void saveToArchive(ITslvOutputRecordArchive recordArchive, GroupPath oneRecordPerGroupPath, int startGroupIndex,
        int endGroupIndex, int[] rollbackData) throws ArchiveException;

    IGridDataProcessor getGridDataProcessor(IGridDataProcessorKey key, int areaPairIndex) throws CrystalException;

    DataProcessorOptions getOptions();

    void releaseViewState();

    boolean hasSavedDataForObject(SubreportObject subreport);

    SectionOrientation getSectionOrientation() throws DataEngineException;

    void resetFirstSectionOrientation();

    void initializeForInitialPageStart();

    GroupPath getReportPartsGroupPath() throws DataEngineException;

    /**
     * Returns a DataPosition, not the PageBreakPosition taken by advanceToPageBreak and
     * addPageBreak, so the result can go straight to setDataPosition.
     */
    DataPosition getPageBreakPosition();

    /**
     * Whether the processor stands on a group header that it repeats at the top of a page.
     */
    boolean isRepeatingHeaders();

    /**
     * Marks whether a formatter runs through this processor's sections; ObjectFormatter sets it before it
     * seeks back to a break position.
     */
    void setSubreportRunning(boolean running);

    String getGroupName() throws DataEngineException;

    Section getCurrentSection() throws DataEngineException;

    String getCurrentGroupIdentifier();

    /**
     * Unlike getGroupName and getCurrentGroupIdentifier, it takes the context node as an argument
     * rather than using the current position.
     */
    StringValue getGroupInstanceName(IContextNode contextNode);

    void processValueGridForSaving(ReportObject reportObject) throws DataEngineException;
}
