/*
 * Single access point to a report's controllers: document, custom functions, data definition, each
 * field kind, groups, filters, database, report definition, sorts, summaries, areas, sections,
 * objects, cross-tabs, alerts and charts. It also provides a repository service.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IEROMControllerInterface {
   IReportDocumentController getReportDocumentController() throws ReportSDKException;

   ICustomFunctionController getCustomFunctionController() throws ReportSDKException;

   IDataDefController getDataDefController() throws ReportSDKException;

   IFormulaFieldController getFormulaFieldController() throws ReportSDKException;

   IParameterFieldController getParameterFieldController() throws ReportSDKException;

   IResultFieldController getResultFieldController() throws ReportSDKException;

   IRunningTotalFieldController getRunningTotalFieldController() throws ReportSDKException;

   IGroupController getGroupController() throws ReportSDKException;

   /**
    * Group and record filters share the IFilterController type but come from separate getters.
    */
   IFilterController getGroupFilterController() throws ReportSDKException;

   IFilterController getRecordFilterController() throws ReportSDKException;

   IDatabaseController getDatabaseController() throws ReportSDKException;

   IReportDefController getReportDefController() throws ReportSDKException;

   IGroupSortController getGroupSortController() throws ReportSDKException;

   IRecordSortController getRecordSortController() throws ReportSDKException;

   ISummaryFieldController getSummaryFieldController() throws ReportSDKException;

   IReportAreaController getReportAreaController() throws ReportSDKException;

   IReportSectionController getReportSectionController() throws ReportSDKException;

   IReportObjectController getReportObjectController() throws ReportSDKException;

   ICrossTabObjectController getCrossTabObjectController() throws ReportSDKException;

   IAlertController getAlertController() throws ReportSDKException;

   /**
    * The only getter that declares no ReportSDKException.
    */
   IRepositoryService getRepositoryService();

   IChartObjectController getChartObjectController() throws ReportSDKException;
}
