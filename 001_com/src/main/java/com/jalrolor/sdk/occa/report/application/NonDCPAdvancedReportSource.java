/*
 * Wraps an AdvancedReportSource and forwards almost every report-source, state and XML-reading
 * call to it unchanged, so one object serves as a report source and can also be saved as XML or
 * externalized. Each constructor creates the wrapped instance, and readExternal replaces it. The
 * XML save methods write their own start and end element around the contents that the delegate
 * writes. The two parameter-prompting methods are not forwarded and always throw a
 * ReportSDKException.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Alerts;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;
import com.jalrolor.sdk.occa.report.exportoptions.IExportOptions;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.jalrolor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.jalrolor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.jalrolor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IPageRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.jalrolor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IReportSource;
import com.jalrolor.sdk.occa.report.reportsource.IRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.IRequestContextBase;
import com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.jalrolor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.jalrolor.sdk.occa.report.reportsource.ReportInfo;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class NonDCPAdvancedReportSource implements IReportSource, IAdvancedReportSource, IXMLSerializable, Externalizable
{
   /**
    * Every forwarding method dereferences this without a null check, so it must stay non-null.
    * Only writeExternal and dispose check it for null.
    */
   private AdvancedReportSource delegate = null;
   private static final String ELEMENT_NAME = "PriteRio.NonDCPAdvancedReportSource";

   public NonDCPAdvancedReportSource()
   {
      this.delegate = new AdvancedReportSource();
   }

   /**
    * Package-private, so only code in this package can bind the wrapper to an existing
    * ReportClientDocument. The public constructor instead creates a delegate with no document.
    */
   NonDCPAdvancedReportSource(ReportClientDocument document)
   {
      this.delegate = new AdvancedReportSource(document);
   }

   /**
    * Always builds a fresh delegate before reading, which discards anything the previous one held,
    * so the stream alone sets the restored state. The wrapper writes no fields of its own, which
    * matches writeExternal writing only the delegate's data.
    */
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
   {
      this.delegate = new AdvancedReportSource();
      this.delegate.readExternal(input);
   }

   /**
    * The output is exactly the delegate's externalized form with nothing added, which is what
    * readExternal expects when it reads straight into a new delegate.
    */
   public void writeExternal(ObjectOutput output) throws IOException
   {
      if (this.delegate != null)
      {
         this.delegate.writeExternal(output);
      }

   }

   /**
    * Also invoked from finalize, so it can run once when called explicitly and again at garbage
    * collection.
    */
   public void dispose()
   {
      if (this.delegate != null)
      {
         this.delegate.dispose();
      }

   }

   public ITotallerNodeID drillGraph(IDrillDownRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.drillGraph(context);
   }

   public ITotallerNodeID drillReportPart(IDrillReportPartRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.drillReportPart(context);
   }

   public InputStream export(IExportOptions options, IRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.export(options, context);
   }

   public int findGroup(IFindGroupRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.findGroup(context);
   }

   public int findText(IFindTextRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.findText(context);
   }

   public String getClassFactoryName()
   {
      return this.delegate.getClassFactoryName();
   }

   public Object getDocument()
   {
      return this.delegate.getDocument();
   }

   public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase
   {
      return this.delegate.getInitialReportPart();
   }

   public ReportPartIDs getInitialReportPartEx(IRequestContextBase context) throws ReportSDKExceptionBase
   {
      return this.delegate.getInitialReportPartEx(context);
   }

   public int getLastPageNumber(IRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.getLastPageNumber(context);
   }

   public InputStream getPage(IPageRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.getPage(context);
   }

   public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo info) throws ReportSDKExceptionBase
   {
      return this.delegate.getPromptDatabaseLogOnInfos(info);
   }

   public Fields getPromptParameterFields(IPromptingRequestInfo info) throws ReportSDKExceptionBase
   {
      return this.delegate.getPromptParameterFields(info);
   }

   public ReportInfo getReportInfo(IRequestContextBase context) throws ReportSDKExceptionBase
   {
      return this.delegate.getReportInfo(context);
   }

   public InputStream getReportParts(IReportPartRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.getReportParts(context);
   }

   public InputStream getTotaller(ITotallerRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.getTotaller(context);
   }

   public Alerts getTriggeredAlerts(IRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.getTriggeredAlerts(context);
   }

   public IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext context) throws ReportSDKExceptionBase
   {
      return this.delegate.navigateToReportPart(context);
   }

   public void refresh() throws ReportSDKExceptionBase
   {
      this.delegate.refresh();
   }

   /**
    * Round-trips with saveState. The delegate alone decides the format and meaning of the string.
    */
   public void loadState(String state)
   {
      this.delegate.loadState(state);
   }

   public String saveState()
   {
      return this.delegate.saveState();
   }

   public DestinationPageInfo mapRecordToPage(IGroupPath groupPath, int recordNumber, IGroupPath targetGroupPath, String pageInfo) throws ReportSDKException
   {
      return this.delegate.mapRecordToPage(groupPath, recordNumber, targetGroupPath, pageInfo);
   }

   public Object newReportSource(Object reportSource, Locale locale) throws ReportSDKExceptionBase
   {
      return this.delegate.newReportSource(reportSource, locale);
   }

   public void setReportSourceFactory(Object factory)
   {
      this.delegate.setReportSourceFactory(factory);
   }

   /**
    * Calls dispose when the garbage collector finalizes this wrapper, so the delegate's dispose
    * runs even if the caller never called it.
    */
   protected void finalize()
   {
      this.dispose();
   }

   public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase
   {
      return this.delegate.getServerCapabilities();
   }

   /**
    * The XML reading callbacks (createMember, startElement, readElement and endElement) all go to
    * the delegate, so the same object that wrote the contents in saveContents parses them back.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
   {
      return this.delegate.createMember(name, attributes, context, map, flags);
   }

   public void endElement(String name, Map map)
   {
      this.delegate.endElement(name, map);
   }

   public void readElement(String name, String value, Attributes attributes, Map map)
   {
      this.delegate.readElement(name, value, attributes, map);
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // Opens with the literal element name and header attributes built from this object's runtime
      // class name, then writes the delegate's contents and the matching end element.
      writer.writeStartElement("PriteRio.NonDCPAdvancedReportSource", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.NonDCPAdvancedReportSource");
   }

   /**
    * Use this overload to embed the object as a named member of a parent. The caller chooses the
    * element name, and the writer's object-element start replaces the fixed header, while the
    * contents stay the same as in the other overload.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Both save overloads end up here, so the body of the element is exactly what the delegate
    * writes.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      this.delegate.saveContents(writer, context);
   }

   public void startElement(String name, Map map, Attributes attributes)
   {
      this.delegate.startElement(name, map, attributes);
   }

   /**
    * Unlike the other report-source methods here, this one does not forward. It always throws a
    * ReportSDKException with this fixed code and a null second argument.
    */
   public PropertyBag getParamPromptingInfo(IPromptingRequestInfo info) throws ReportSDKException
   {
      throw new ReportSDKException(-2147467231, null);
   }

   /**
    * Behaves like getParamPromptingInfo: it always throws, and it never reads the result argument.
    */
   public PropertyBag resolveParamPromptingResult(IPromptingRequestInfo info, Object result) throws ReportSDKException
   {
      throw new ReportSDKException(-2147467231, null);
   }
}
