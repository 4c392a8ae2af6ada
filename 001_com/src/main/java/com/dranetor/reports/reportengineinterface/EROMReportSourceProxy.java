/*
 * Wraps an AdvancedReportSource so it can be handed out as an IReportSource, IAdvancedReportSource
 * and Externalizable object. Every call goes straight to the wrapped source with the same
 * arguments, and its result or exception comes back unchanged. Instances come only from the static
 * createReportSource, which calls the private constructor that checks the argument and stores it
 * in source. Many delegating methods are synchronized, so those calls on one proxy run one at a
 * time under the proxy's own lock. The unsynchronized ones, such as getReportInfo, getLocale and
 * the prompting lookups, may overlap with them. Serialization and saved state are also handled
 * entirely by the wrapped source.
 */
package com.dranetor.reports.reportengineinterface;

import com.dranetor.sdk.occa.report.application.AdvancedReportSource;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.dranetor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IGetExportInfoRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IRequestContextBase;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.Locale;

public class EROMReportSourceProxy implements IReportSource, IAdvancedReportSource, Externalizable
{
   /**
    * The wrapped source that every method delegates to; it is assigned in the constructor and is
    * package-private, so other classes in this package can read or replace it.
    */
   AdvancedReportSource source = null;

   /**
    * Static entry point that EROMReportSourceProxyFactory.createReportSource calls after taking
    * the source out of a ReportClientDocument; it adds nothing beyond calling the private
    * constructor.
    */
   public static EROMReportSourceProxy createReportSource(AdvancedReportSource s) throws ReportSDKException
   {
     return new EROMReportSourceProxy(s);
   }

   private EROMReportSourceProxy(AdvancedReportSource s) throws ReportSDKException
   {
     // Because s is already typed AdvancedReportSource, this test is false only for null; in that
     // case a fixed error code is passed to throwReportSDKException before source is assigned.
     if (! (s instanceof AdvancedReportSource))
        ReportSDKException.throwReportSDKException(-2147467231,"");
     source = s;
   }

   public Object newReportSource(Object id, Locale locale) throws ReportSDKExceptionBase
   {
      return source.newReportSource(id, locale);
   }

   /**
    * Synchronized, so disposal cannot start while another synchronized call on this proxy, such as
    * getPage or export, is still using the wrapped source.
    */
   public synchronized void dispose()
   {
      source.dispose();
   }

   /**
    * Returns the fully qualified name of EROMReportSourceProxyFactory, whose createReportSource
    * builds and wraps these proxies; the name is a fixed string, so renaming or moving that class
    * means changing it here.
    */
   public String getClassFactoryName()
   {
      return "com.dranetor.reports.reportengineinterface.EROMReportSourceProxyFactory";
   }

   /**
    * Not synchronized, so the factory can be set on the wrapped source while a synchronized call
    * holds this proxy's lock.
    */
   public void setReportSourceFactory(Object obj)
   {
      source.setReportSourceFactory(obj);
   }

   public synchronized int getLastPageNumber(IRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getLastPageNumber(context);
   }

   /**
    * The lock is released when this method returns, so reading the returned stream afterwards is
    * not covered by this proxy's lock; the same holds for getTotaller and getReportParts.
    */
   public synchronized InputStream getPage(IPageRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getPage(context);
   }
   public synchronized InputStream getTotaller(ITotallerRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getTotaller(context);
   }
   public synchronized int findGroup(IFindGroupRequestContext context) throws ReportSDKExceptionBase
   {
      return source.findGroup(context);
   }
   public synchronized void refresh() throws ReportSDKExceptionBase
   {
      source.refresh();
   }
   public synchronized ITotallerNodeID drillGraph(IDrillDownRequestContext context) throws ReportSDKExceptionBase
   {
      return source.drillGraph(context);
   }
   /**
    * Unlike the page, search and drill calls, this lookup and getPromptParameterFields are not
    * synchronized, so they may run while a synchronized call on this proxy is in progress.
    */
   public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo context) throws ReportSDKExceptionBase
   {
      return source.getPromptDatabaseLogOnInfos(context);
   }
   public Fields getPromptParameterFields(IPromptingRequestInfo context) throws ReportSDKExceptionBase
   {
      return source.getPromptParameterFields(context);
   }
   public synchronized int findText(IFindTextRequestContext context) throws ReportSDKExceptionBase
   {
      return source.findText(context);
   }
   /**
    * getReportInfo, getTriggeredAlerts and getInitialReportPart are plain unsynchronized
    * pass-throughs.
    */
   public ReportInfo getReportInfo(IRequestContextBase repContext) throws ReportSDKExceptionBase
   {
      return source.getReportInfo(repContext);
   }
   public Alerts getTriggeredAlerts(IRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getTriggeredAlerts(context);
   }
   public synchronized InputStream getReportParts(IReportPartRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getReportParts(context);
   }
   public synchronized IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext context) throws ReportSDKExceptionBase
   {
      return source.navigateToReportPart(context);
   }
   public synchronized ITotallerNodeID drillReportPart(IDrillReportPartRequestContext context) throws ReportSDKExceptionBase
   {
      return source.drillReportPart(context);
   }
   public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase
   {
      return source.getInitialReportPart();
   }

   /**
    * Returns the initial report part of the wrapped report source.
    * The request context is not used.
    * 
    * @param repContext
    *           request context (ignored).
    * @return ReportPartIDs of the initial report part.
    * @throws ReportSDKExceptionBase
    */
   public ReportPartIDs getInitialReportPartEx(IRequestContextBase repContext) throws ReportSDKExceptionBase
   {
      return source.getInitialReportPart();
   }

   /**
    * Both export overloads hold the proxy's lock; this one returns a stream that is read after the
    * lock is released, whereas the three-argument form writes into outStream while the lock is
    * still held.
    */
   public synchronized InputStream export(IExportOptions format, IRequestContext context) throws ReportSDKExceptionBase
   {
      return source.export(format,context);
   }
   public synchronized void export(IExportOptions format, IRequestContext context, OutputStream outStream)
       throws ReportSDKExceptionBase
   {
      source.export(format,context,outStream);
   }
   public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase
   {
      return source.getServerCapabilities();
   }
   /**
    * The prompting methods here are not synchronized, so two threads can prompt through the same
    * proxy at once.
    */
   public PropertyBag getParamPromptingInfo(IPromptingRequestInfo info) throws ReportSDKException
   {
      return source.getParamPromptingInfo(info);
   }
   public PropertyBag getParamPromptingInfo(IReportStateInfo repStateInfo, Fields valueFields, PropertyBag controlBag)
       throws ReportSDKException
   {
      return source.getParamPromptingInfo(repStateInfo, valueFields, controlBag);
   }
   public PropertyBag resolveParamPromptingResult(IPromptingRequestInfo promptinRequestInfo, Object paramPromptingInfo) throws ReportSDKException
   {
      return source.resolveParamPromptingResult(promptinRequestInfo, paramPromptingInfo);
   }

   /**
    * readExternal and writeExternal work on the already-wrapped source, so source must be non-null
    * when they are called; the proxy writes no data of its own to the stream.
    */
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      source.readExternal(in);
   }
   public void writeExternal(ObjectOutput out) throws IOException {
      source.writeExternal(out);
   }
   /**
    * loadState and saveState pass the state string through unchanged and are synchronized, so
    * saving cannot interleave with another synchronized call on this proxy.
    */
   public synchronized void loadState(String info)
   {
      source.loadState(info);
   }
   public synchronized DestinationPageInfo mapRecordToPage(IGroupPath tabPath, int cursorID, IGroupPath groupPath, String metaData) throws ReportSDKException
   {
      return source.mapRecordToPage(tabPath, cursorID, groupPath, metaData);
   }
   public synchronized String saveState()
   {
      return source.saveState();
   }
   /**
    * Returns whatever object the wrapped source reports as its document; the proxy does not keep
    * one of its own.
    */
   public synchronized Object getDocument()
   {
      return source.getDocument();
   }
   /**
    * getLocale, getExportInfo, getUserRights and getReportTitle are unsynchronized pass-throughs.
    */
   public Locale getLocale()
   {
      return source.getLocale();
   }
   public String getExportInfo (IGetExportInfoRequestContext context) throws ReportSDKExceptionBase
   {
      return source.getExportInfo(context);
   }
   public int getUserRights() throws ReportSDKException
   {
      return source.getUserRights();
   }
   public String getReportTitle() throws ReportSDKException
   {
      return source.getReportTitle();
   }

   /**
    * Returns the export formats available from the wrapped report source.
    * 
    * @param locale
    *           the locale to be used for the export option labels in the returned
    *           PropertyBag.
    * @return the export format information as a PropertyBag.
    * @throws ReportSDKExceptionBase 
    */
   public PropertyBag getAvailableExportFormats(Locale locale) throws ReportSDKExceptionBase {
      // Not synchronized, unlike the export methods.
      return source.getAvailableExportFormats(locale);
   }
}
