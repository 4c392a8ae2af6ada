/*
 * Contract for a report source: refresh and dispose it, fetch pages, totaller data, report parts
 * and exports as streams, search for groups and text, drill down, navigate report parts, and
 * supply prompting and capability information. Each operation takes the narrowest request context
 * interface it needs, so page calls take page contexts and report-wide queries take
 * IRequestContext or IRequestContextBase.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.Alerts;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;
import com.jalrolor.sdk.occa.report.exportoptions.IExportOptions;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.InputStream;
import java.util.Locale;

public interface IReportSource {
   /**
    * Property names and codes for parameter prompting, grouped by prefix: the PARAM_PROMPT_PARAM
    * constants are request keys, the TARGET codes are 0 and 1, the RESULTFORMAT codes are 1 and 2,
    * and the PARAM_PROMPT_RES constants are result keys.
    */
   String PARAM_PROMPT_PARAM_FIELDS = "Fields";
   String PARAM_PROMPT_PARAM_ISEXCLUDELIST = "IsExcludeList";
   String PARAM_PROMPT_PARAM_TARGET = "Target";
   int PARAM_PROMPT_TARGET_VIEW = 0;
   int PARAM_PROMPT_TARGET_INTERACT = 1;
   String PARAM_PROMPT_PARAM_RESULTFORMAT = "ResultFormat";
   int PARAM_PROMPT_RESULTFORMAT_PROMPTS = 1;
   int PARAM_PROMPT_RESULTFORMAT_FIELDS = 2;
   String PARAM_PROMPT_RES_PROMPTS_UNITS = "Units";
   String PARAM_PROMPT_RES_PROMPTS_INFOPROVIDER = "InfoProvider";
   String PARAM_PROMPT_RES_FIELDS_PARAMFIELDS = "ParamFields";

   void refresh() throws ReportSDKExceptionBase;

   void dispose();

   /**
    * IRequestContext carries the totaller node ID and subreport context alongside the report
    * state.
    */
   int getLastPageNumber(IRequestContext requestContext) throws ReportSDKExceptionBase;

   InputStream getPage(IPageRequestContext pageRequestContext) throws ReportSDKExceptionBase;

   /**
    * findGroup and findText both return an int; their contexts carry the group path, or the text,
    * direction and page number.
    */
   int findGroup(IFindGroupRequestContext findGroupRequestContext) throws ReportSDKExceptionBase;

   int findText(IFindTextRequestContext findTextRequestContext) throws ReportSDKExceptionBase;

   ITotallerNodeID drillGraph(IDrillDownRequestContext drillDownRequestContext) throws ReportSDKExceptionBase;

   InputStream getTotaller(ITotallerRequestContext totallerRequestContext) throws ReportSDKExceptionBase;

   InputStream getReportParts(IReportPartRequestContext reportPartRequestContext) throws ReportSDKExceptionBase;

   /**
    * Report info and the initial report parts accept IRequestContextBase, which carries only
    * report state and client capability.
    */
   ReportInfo getReportInfo(IRequestContextBase requestContext) throws ReportSDKExceptionBase;

   ITotallerNodeID drillReportPart(IDrillReportPartRequestContext drillReportPartRequestContext) throws ReportSDKExceptionBase;

   InputStream export(IExportOptions exportOptions, IRequestContext requestContext) throws ReportSDKExceptionBase;

   String getClassFactoryName();

   ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase;

   Fields getPromptParameterFields(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase;

   ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase;

   ReportPartIDs getInitialReportPartEx(IRequestContextBase requestContext) throws ReportSDKExceptionBase;

   Alerts getTriggeredAlerts(IRequestContext requestContext) throws ReportSDKExceptionBase;

   IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext navigationRequestContext) throws ReportSDKExceptionBase;

   /**
    * The factory and the new source are passed as Object, so callers see no static type for them.
    */
   void setReportSourceFactory(Object reportSourceFactory);

   Object newReportSource(Object source, Locale locale) throws ReportSDKExceptionBase;

   PropertyBag getServerCapabilities() throws ReportSDKExceptionBase;

   PropertyBag getParamPromptingInfo(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKException;

   PropertyBag resolveParamPromptingResult(IPromptingRequestInfo promptingRequestInfo, Object promptingResult) throws ReportSDKException;
}
