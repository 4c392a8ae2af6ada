/*
 * Declares the operations a report source offers: paging, exporting, drilling, text and group
 * search, report-part navigation, parameter prompting and alert retrieval. Each of these takes one
 * of the request context types in this package. Most calls take a context object that describes
 * the report state and the target instead of separate arguments. Most throw
 * ReportSDKExceptionBase, while the user rights, title and prompting-info calls throw
 * ReportSDKException. A factory can be attached with setReportSourceFactory.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public interface IReportSource {
   /**
    * These are string keys. The two ParamFields constants hold the same value, so an entry stored
    * under either key is found under the other.
    */
   String PARAM_PROMPT_RES_PROMPTS_UNITS = "Units";
   String PARAM_PROMPT_RES_PROMPTS_INFOPROVIDER = "InfoProvider";
   String PARAM_PROMPT_RES_FIELDS_PARAMFIELDS = "ParamFields";
   String PARAM_PROMPT_RES_PROMPTS_PARAMETERUNIT_MAP = "ParameterUnitMap";
   String PARAM_PROMPT_REQ_PARAMFIELDS = "ParamFields";

   void dispose();

   ITotallerNodeID drillGraph(IDrillDownRequestContext context) throws ReportSDKExceptionBase;

   ITotallerNodeID drillReportPart(IDrillReportPartRequestContext context) throws ReportSDKExceptionBase;

   /**
    * The two export overloads differ only in output: one returns an InputStream, and the other
    * writes into an OutputStream the caller supplies.
    */
   InputStream export(IExportOptions exportOptions, IRequestContext context) throws ReportSDKExceptionBase;

   void export(IExportOptions exportOptions, IRequestContext context, OutputStream outputStream) throws ReportSDKExceptionBase;

   /**
    * findGroup and findText each return an int result for the search that their context describes.
    */
   int findGroup(IFindGroupRequestContext context) throws ReportSDKExceptionBase;

   int findText(IFindTextRequestContext context) throws ReportSDKExceptionBase;

   String getClassFactoryName();

   ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase;

   /**
    * A variant of getInitialReportPart that also takes a base request context.
    */
   ReportPartIDs getInitialReportPartEx(IRequestContextBase context) throws ReportSDKExceptionBase;

   int getLastPageNumber(IRequestContext context) throws ReportSDKExceptionBase;

   InputStream getPage(IPageRequestContext context) throws ReportSDKExceptionBase;

   ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo requestInfo) throws ReportSDKExceptionBase;

   Fields<IParameterField> getPromptParameterFields(IPromptingRequestInfo requestInfo) throws ReportSDKExceptionBase;

   ReportInfo getReportInfo(IRequestContextBase context) throws ReportSDKExceptionBase;

   InputStream getReportParts(IReportPartRequestContext context) throws ReportSDKExceptionBase;

   String getExportInfo(IGetExportInfoRequestContext context) throws ReportSDKExceptionBase;

   InputStream getTotaller(ITotallerRequestContext context) throws ReportSDKExceptionBase;

   Alerts getTriggeredAlerts(IRequestContext context) throws ReportSDKExceptionBase;

   IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext context) throws ReportSDKExceptionBase;

   void refresh() throws ReportSDKExceptionBase;

   void setReportSourceFactory(Object factory);

   Object newReportSource(Object reportSource, Locale locale) throws ReportSDKExceptionBase;

   int getUserRights() throws ReportSDKException;

   String getReportTitle() throws ReportSDKException;

   PropertyBag getServerCapabilities() throws ReportSDKExceptionBase;

   PropertyBag getParamPromptingInfo(IPromptingRequestInfo requestInfo) throws ReportSDKException;

   PropertyBag resolveParamPromptingResult(IPromptingRequestInfo requestInfo, Object promptingResult) throws ReportSDKException;

   PropertyBag getAvailableExportFormats(Locale locale) throws ReportSDKExceptionBase;

   /**
    * An overload that takes the state info, the parameter fields and the option bag directly
    * instead of an IPromptingRequestInfo.
    */
   PropertyBag getParamPromptingInfo(IReportStateInfo reportStateInfo, Fields parameterFields, PropertyBag options) throws ReportSDKException;

   Locale getLocale();
}
