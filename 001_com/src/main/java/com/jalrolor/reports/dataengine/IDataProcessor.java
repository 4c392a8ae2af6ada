/*
 * Reads report data record by record and group by group, joining field value access, position,
 * formula context and totaller node lookup from its super interfaces. Callers step with moveFirst
 * and moveNext, jump with seekTo, seekGroup and the page break methods, and ask whether reading is
 * complete. It also creates processors for subreports and views. For report objects it gives out
 * grid values, chart keys and grid processors, and it writes its state to an archive.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.SubreportObject;

public interface IDataProcessor extends IFetchFieldValues, IFetchDataPosition, ReportFormulaContext, IFetchTotallerNode {
    boolean isDataLoaded();

    boolean hasPendingData();

    boolean isVisibleOnPage() throws DataEngineException;

    boolean isReadComplete() throws DataEngineException;

    boolean hasField(FieldDefinition fieldDefinition) throws DataEngineException;

    boolean hasObjectData(ReportObject reportObject) throws DataEngineException;

    boolean moveNext() throws DataEngineException;

    boolean moveFirst() throws DataEngineException;

    boolean isLastRecord() throws DataEngineException;

    boolean seekTo(DataPosition dataPosition) throws DataEngineException;

    boolean seekGroup(GroupPath groupPath, boolean flag, int i) throws DataEngineException;

    /**
     * Turns a string into the GroupPath form that seekGroup and getTotallerNode take.
     */
    GroupPath parseGroupPath(String str) throws DataEngineException;

    void applyPageBreak(PageBreakPosition pageBreakPosition) throws DataEngineException;

    IDataProcessor createSubreportProcessor(SubreportObject subreportObject, boolean flag) throws DataEngineException;

    IDataProcessor createViewProcessor(ViewContext viewContext) throws DataEngineException;

    IGridValues getGridValues(ReportObject reportObject) throws DataEngineException;

    /**
     * Redeclared with the IReportViewInfo return type that IFetchTotallerNode also declares, so
     * the inherited declarations meet in one.
     */
    @Override
    IReportViewInfo getViewInfo();

    IChartKey getChartKey(ChartObject chartObject) throws DataEngineException;

    void seekPageBreak(PageBreakPosition pageBreakPosition, int i) throws DataEngineException;

    void saveState(ITslvOutputRecordArchive iTslvOutputRecordArchive, GroupPath groupPath, int first, int second, int[] values) throws ArchiveException;

    IGridDataProcessor getGridProcessor(IGridDataProcessorKey iGridDataProcessorKey, int i) throws DataEngineException;

    DataProcessorOptions getOptions();
}
