/*
 * Wraps a report client document as a serializable report source. Each report request is logged at
 * debug level and forwarded to the document's default report source, while only the document
 * itself is persisted, through Java externalization or the XML serializer. Each way of obtaining a
 * document (the package constructor, readExternal, or the XML callbacks ending in endElement)
 * fetches the default source from it and adds one lock on it. dispose, also run from finalize,
 * closes the document to release that lock. newReportSource opens a separate short-lived document
 * over the same server or session.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import com.dranetor.sdk.occa.report.lib.trace.TraceManager;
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
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class AdvancedReportSource implements IReportSource, IAdvancedReportSource, Externalizable, IXMLSerializable
{
	/**
	 * Rebuilt from clientDocument whenever a document is obtained, never written out; every
	 * forwarding method dereferences it, so calls throw a null pointer while it is unset.
	 */
	private transient IReportSource reportSource = null;
	/**
	 * Used only for the error message in readExternal; getLocale answers from the forwarded
	 * source, not from this field.
	 */
	private Locale locale = Locale.getDefault();
	private ReportClientDocument clientDocument = null;
	/**
	 * Root element name written by the standalone save.
	 */
	private static final String XML_ELEMENT_NAME = "PriteRio.AdvancedReportSource";
	/**
	 * Member name under which saveContents writes the document; createMember matches the same
	 * literal on read.
	 */
	private static final String CLIENT_DOCUMENT_ELEMENT = "ClientDocument";

	private static final ILogger logger = TraceManager.getLogger("com.dranetor.sdk.occa.report.application.AdvancedReportSource");

	/**
	 * Public no-argument constructor required for Externalizable and used by the XML factory; the
	 * document and source are filled in later by readExternal or by the XML callbacks.
	 */
	public AdvancedReportSource()
	{
	}

	AdvancedReportSource(ReportClientDocument clientDocument)
	{
		if (clientDocument != null)
		{
			this.clientDocument = clientDocument;
			// The report source holds a lock on the document, as an open does: the document stays
			// open until both the owner's close() and dispose (its close()) have released theirs.
			this.clientDocument.adjustLockCount(true);
			// A failure here is printed and reportSource stays null, so forwarded calls then fail.
			try
			{
				this.reportSource = this.clientDocument.getDefaultReportSource();
			}
			catch (Exception e) {
				e.printStackTrace();
				reportSource = null;
			}
			try
			{
				// When the document cannot report its locale, the JVM default is kept.
				this.locale = this.clientDocument.getLocale();
			}
			catch (Exception e) {
				this.locale = Locale.getDefault();
			}
		}
	}

	/**
	 * Rebuilds a fresh document from the stream written by writeExternal; the default source is
	 * fetched only after the document has been loaded, and then the same lock the constructor
	 * takes is added.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("readExternal() is being called");
		}
		this.clientDocument = new ReportClientDocument();
		if (this.clientDocument == null)
		{
			String msg = SDKResourceManager.getString("Error_CannotRecoverReportSource", this.locale);
			throw new IOException(msg);
		}

		this.clientDocument.readExternal(in);
		this.reportSource = this.clientDocument.getDefaultReportSource();
		this.clientDocument.adjustLockCount(true);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("writeExternal() is being called");
		}

		// Only the document is written; without a document this object writes nothing to the
		// stream.
		if (this.clientDocument != null)
			this.clientDocument.writeExternal(out);
	}

	/**
	 * Releases the source's lock on the document by closing it (the document closes once its owner
	 * has closed it too). A failed close is only printed, and the document is dropped anyway. A
	 * second call does nothing.
	 */
	synchronized public void dispose()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("dispose() is being called");
		}
		if (this.clientDocument != null)
		{
			try
			{
				this.clientDocument.close();
			}
			catch (ReportSDKException e) {
				e.printStackTrace();
			}
			this.clientDocument = null;
		}
	}

	/**
	 * Like the other synchronized forwarders, this holds the object's monitor for the whole
	 * forwarded call, so such calls on one instance run one at a time.
	 */
	synchronized public ITotallerNodeID drillGraph(IDrillDownRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("drillGraph() is being called");
		}
		return this.reportSource.drillGraph(requestContext);
	}

	synchronized public ITotallerNodeID drillReportPart(IDrillReportPartRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("drillReportPart() is being called");
		}
		return this.reportSource.drillReportPart(requestContext);
	}

	synchronized public InputStream export(IExportOptions exportOptions, IRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("export() is being called");
		}
		return this.reportSource.export(exportOptions, requestContext);
	}

	synchronized public void export(IExportOptions exportOptions, IRequestContext requestContext, OutputStream oStream)
		throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("export() is being called");
		}
		this.reportSource.export(exportOptions, requestContext, oStream);
	}

	synchronized public int findGroup(IFindGroupRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("findGroup() is being called");
		}
		return this.reportSource.findGroup(requestContext);
	}

	synchronized public int findText(IFindTextRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("findText() is being called");
		}
		return this.reportSource.findText(requestContext);
	}

	public String getClassFactoryName()
	{
		return "com.dranetor.sdk.occa.report.application.ReportSourceFactory";
	}

	/**
	 * Returns the wrapped document, or null once dispose has run or when the object was built
	 * without one.
	 */
	synchronized public Object getDocument()
	{
		return this.clientDocument;
	}

	/**
	 * Not synchronized, unlike most forwarders, so it can run while another thread is inside a
	 * synchronized call on this object.
	 */
	public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getInitialReportPart() is being called");
		}
		return this.reportSource.getInitialReportPart();
	}

	public ReportPartIDs getInitialReportPartEx(IRequestContextBase requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getInitialReportPartEx() is being called");
		}
		return this.reportSource.getInitialReportPartEx(requestContext);
	}

	synchronized public int getLastPageNumber(IRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getLastPageNumber() is being called");
		}
		return this.reportSource.getLastPageNumber(requestContext);
	}

	synchronized public InputStream getPage(IPageRequestContext pageRequestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getPage() is being called");
		}
		return this.reportSource.getPage(pageRequestContext);
	}

	synchronized public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo promptRequestInfo)
		throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getPromptDatabaseLogOnInfos() is being called");
		}
		return this.reportSource.getPromptDatabaseLogOnInfos(promptRequestInfo);
	}

	synchronized public Fields<IParameterField> getPromptParameterFields(IPromptingRequestInfo promptRequestInfo)
		throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getPromptParameterFields() is being called");
		}
		return this.reportSource.getPromptParameterFields(promptRequestInfo);
	}

	public ReportInfo getReportInfo(IRequestContextBase requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getReportInfo() is being called");
		}
		return this.reportSource.getReportInfo(requestContext);
	}

	synchronized public InputStream getReportParts(IReportPartRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getReportParts() is being called");
		}
		return this.reportSource.getReportParts(requestContext);
	}

	synchronized public InputStream getTotaller(ITotallerRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getTotaller() is being called");
		}
		return this.reportSource.getTotaller(requestContext);
	}

	public Alerts getTriggeredAlerts(IRequestContext requestContext) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getTriggeredAlerts() is being called");
		}
		return this.reportSource.getTriggeredAlerts(requestContext);
	}

	synchronized public IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext requestContext)
		throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("navigateToReportPart() is being called");
		}
		return this.reportSource.navigateToReportPart(requestContext);
	}

	synchronized public void refresh() throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("refresh() is being called");
		}
		this.reportSource.refresh();
	}

	public synchronized String getExportInfo(IGetExportInfoRequestContext requestContext) throws ReportSDKExceptionBase
	{
		return this.reportSource.getExportInfo(requestContext);
	}

	/**
	 * loadState, saveState and mapRecordToPage require the default source to implement
	 * IAdvancedReportSource; otherwise the cast throws ClassCastException.
	 */
	public synchronized void loadState(String state)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("loadState() is being called");
		}
		((IAdvancedReportSource) this.reportSource).loadState(state);
	}

	public synchronized String saveState()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("saveState() is being called");
		}
		return ((IAdvancedReportSource) this.reportSource).saveState();
	}

	public synchronized DestinationPageInfo mapRecordToPage(IGroupPath groupPath, int groupNum, IGroupPath targetGroupPath,
			String recordNumberFieldName) throws ReportSDKException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("mapRecordToPage() is being called");
		}
		return ((IAdvancedReportSource) this.reportSource).mapRecordToPage(groupPath, groupNum, targetGroupPath, recordNumberFieldName);
	}

	/**
	 * Builds an independent source from a report stream: the temporary document is tied to this
	 * document's server when one is named, otherwise it shares this document's session, and it is
	 * closed once its source has been taken. The locale argument is not used. For example, when
	 * getReportAppServer() returns an empty string, the session branch is taken; when there is no
	 * document, the result is null.
	 */
	public Object newReportSource(Object iStream, Locale locale) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("newReportSource() is being called");
		}
		if (this.clientDocument == null)
			return null;
		ReportClientDocument tmpDoc = new ReportClientDocument();
		// The server name set on the temporary document is read from the session, not from the
		// value tested here.
		if (this.clientDocument.getReportAppServer().length() > 0)
			tmpDoc.setReportAppServer(this.clientDocument.getReportAppSession().getReportAppServer());
		else
			tmpDoc.setReportAppSession(this.clientDocument.getReportAppSession());
		tmpDoc.open(iStream, 65536);
		IReportSource tmp = tmpDoc.getReportSource();
		tmpDoc.close();
		return tmp;
	}

	/**
	 * Accepted and ignored; no factory is kept.
	 */
	public void setReportSourceFactory(Object reportSourceFactory)
	{
	}

	/**
	 * Runs dispose when the object is collected without an explicit dispose, releasing the
	 * document lock it took.
	 */
	protected void finalize()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("finalize() is being called");
		}
		dispose();
	}

	synchronized public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getServerCapabilities() is being called");
		}
		return this.reportSource.getServerCapabilities();
	}

	public PropertyBag getAvailableExportFormats(Locale locale) throws ReportSDKExceptionBase
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getAvailableExportFormats is being called");
		}
		return this.reportSource.getAvailableExportFormats(locale);
	}

	/**
	 * XML read callback: ClassFactory builds each member object from its attributes; only the one
	 * named ClientDocument is kept, and endElement wires it up later.
	 */
	public Object createMember(String memberName, Attributes attrs, XMLSerializationContext context, Map userData,
			boolean[] isKnownMember)
	{
		Object obj = ClassFactory.createObject(attrs, context, isKnownMember);
		if (memberName.equals("ClientDocument"))
			this.clientDocument = ((ReportClientDocument) obj);
		return obj;
	}

	public void endElement(String memberName, Map userData)
	{
		// An empty member name marks the end of this object's own element
		if ((memberName == null) || (memberName.length() == 0))
			if (this.clientDocument != null)
			{
				// Same steps as readExternal: the source is fetched and this wrapper's lock is
				// taken only once the document member has been fully read.
				this.reportSource = this.clientDocument.getDefaultReportSource();
				this.clientDocument.adjustLockCount(true);
			}
	}

	/**
	 * This type has no simple-valued members, so values read from elements are ignored.
	 */
	public void readElement(String memberName, String memberValue, Attributes attrs, Map userData)
	{
	}

	/**
	 * Writes a standalone root element with header attributes derived from this class's name,
	 * wrapping the document.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
	{
		xmlWriter.writeStartElement("PriteRio.AdvancedReportSource", XMLSerializationHelper.getHeaderAttributes(XMLConverter
				.getXMLFromClassName(getClass().getName())));

		saveContents(xmlWriter, context);

		xmlWriter.writeEndElement("PriteRio.AdvancedReportSource");
	}

	/**
	 * Writes this object as a named member inside an enclosing object; the contents match the
	 * standalone form.
	 */
	public void save(XMLWriter xmlWriter, String memberName, XMLSerializationContext context) throws IOException
	{
		xmlWriter.writeStartObjectElement(memberName, "2", this, context);

		saveContents(xmlWriter, context);

		xmlWriter.writeEndElement(memberName);
	}

	/**
	 * The document is the only persisted member; the report source is rebuilt from it on load.
	 */
	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
	{
		xmlWriter.writeObjectElement(this.clientDocument, "ClientDocument", context);
	}

	/**
	 * Nothing is prepared at an element's start; members are built in createMember.
	 */
	public void startElement(String memberName, Map userData, Attributes attrs)
	{
	}

	public synchronized PropertyBag getParamPromptingInfo(IPromptingRequestInfo requestInfo) throws ReportSDKException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getParamPromptingInfo() is being called");
		}

		return this.reportSource.getParamPromptingInfo(requestInfo);
	}

	public synchronized PropertyBag resolveParamPromptingResult(IPromptingRequestInfo requestInfo, Object resultObj)
			throws ReportSDKException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("resolveParamPromptingResult() is being called");
		}

		return this.reportSource.resolveParamPromptingResult(requestInfo, resultObj);
	}

	/**
	 * This overload forwards without a debug log entry.
	 */
	public synchronized PropertyBag getParamPromptingInfo(IReportStateInfo sourceInfo, Fields parameterFields, PropertyBag requestedInfo)
			throws ReportSDKException
	{
		return this.reportSource.getParamPromptingInfo(sourceInfo, parameterFields, requestedInfo);
	}

	public int getUserRights() throws ReportSDKException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getUserRights() is being called");
		}
		return this.reportSource.getUserRights();
	}

	public String getReportTitle() throws ReportSDKException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("getReportTitle() is being called");
		}
		return this.reportSource.getReportTitle();
	}

	/**
	 * Reads the locale from the forwarded source rather than from the locale field.
	 */
	public Locale getLocale()
	{
		return this.reportSource.getLocale();
	}
}
