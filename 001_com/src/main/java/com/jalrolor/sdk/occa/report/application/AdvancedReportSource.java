package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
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
import com.jalrolor.sdk.prompting.IPromptEngine;
import com.jalrolor.sdk.prompting.IPromptingFeedback;
import com.jalrolor.sdk.prompting.IPromptingInfoProvider;
import com.jalrolor.sdk.prompting.IPromptingOption;
import com.jalrolor.sdk.prompting.IPromptingResult;
import com.jalrolor.sdk.prompting.IPromptingUnits;
import com.jalrolor.sdk.prompting.PromptingException;
import com.jalrolor.xml.serialization.ClassFactory;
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

/**
 * Wraps a ReportClientDocument and forwards every IReportSource call to a report source created
 * from it. Only the document is serialized; reportSource is transient and rebuilt after reading,
 * both from Java serialization and from XML.
 */
public class AdvancedReportSource implements IReportSource, IAdvancedReportSource, Externalizable, IXMLSerializable, IPromptEngine
{

	// The reportClientDocument reference held by the report source
	private ReportClientDocument reportDocument = null;
    private transient IReportSource reportSource = null;

	// XML element names
	private static final String xmlElementName = "PriteRio.AdvancedReportSource";
	private static final String clientDocumentElement = "ClientDocument";

	// constructor
    public AdvancedReportSource()
	{
	}
    /**
     * The document is marked held and in use before the source is created. Any exception is
     * printed and leaves reportSource null while those flags stay set.
     */
    AdvancedReportSource(ReportClientDocument inReportDocument)
	{
		if(inReportDocument != null)
		{
			// keep a reference to the ReportClientDocument
			reportDocument = inReportDocument;
			reportDocument.adjustOpenCount(true);
            reportDocument.adjustBusyCount(true);

            try {
                reportSource = reportDocument.getReportSourceInternal();
            }
            catch(Exception se) {
                se.printStackTrace();
                reportSource = null;
            }
		}
	}


	/**
	 * A fresh document is read from the stream, and the source is created from it afterwards.
	 * Failure to create it is reported as an IOException with a message in the default locale.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
		// reconstruct the report client document
		reportDocument = new ReportClientDocument();
		
		if(reportDocument == null)
		{
			String sMsg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
			throw new IOException(sMsg);
		}

		// read in the report client document
		reportDocument.readExternal(in);

        // grab the report source
        try
        {
            reportSource = reportDocument.getReportSourceInternal();
			reportDocument.adjustOpenCount(true);
            reportDocument.adjustBusyCount(true);
        }
        catch (ReportSDKException ex)
        {
            String sMsg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
            throw new IOException(sMsg);
        }
	}

	/**
	 * Nothing is written when there is no document.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
    {
        // Write out the ReportClientDocument associated with this report source
        if(reportDocument != null)
            reportDocument.writeExternal(out);
	}

	/**
	 * The in-use flag is cleared before closing. Close failures are printed, not thrown. Nulling
	 * the reference makes a second call do nothing, and reportSource is left as it is.
	 */
	@Override
	public void dispose()
	{
        // close the report client document associated with this report source
        if (reportDocument != null)
        {
            reportDocument.adjustBusyCount(false);
            try
            {
                reportDocument.close();
            }
            catch(ReportSDKException sdkEx)
            {
                sdkEx.printStackTrace();
            }

            reportDocument = null;
        }
	}

    /**
     * @return an interface to the requested node
     */
    @Override
    public ITotallerNodeID drillGraph(IDrillDownRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.drillGraph(context);
    }

    /**
     * @return an interface to the requested node
     */
    @Override
    public ITotallerNodeID drillReportPart(IDrillReportPartRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.drillReportPart(context);
    }

    /**
     * Exports the report with the given export options.
     * @param context the request context
     * @return An inputstream
     */
    @Override
    public InputStream export(IExportOptions exportOptionsInstance, IRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.export(exportOptionsInstance, context);
    }

    /**
     * @param context context defining a request for a find group
     * @return the page number where the request was found
     */
    @Override
    public int findGroup(IFindGroupRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.findGroup(context);
    }

    /**
     * @param context context defining a request for a find text
     * @return the view index for text found
     */
    @Override
    public int findText(IFindTextRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.findText(context);
    }

    @Override
    public String getClassFactoryName()
    {
        return "com.jalrolor.sdk.occa.report.application.ReportSourceFactory";
    }


    /**
     * Returns the document that this report source was initialized with.
     * @return The document.
     */
    @Override
    public Object getDocument()
    {
        return (Object)reportDocument;
    }


    /**
     * @return the initial report part
     */
    @Override
    public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase
    {
        return reportSource.getInitialReportPart();
    }


    /**
     * This method is similar to getInitialReportPart() except that it accepts a request context.
     * @return the initial report part
     */
    @Override
    public ReportPartIDs getInitialReportPartEx(IRequestContextBase context) throws ReportSDKExceptionBase
    {
        return reportSource.getInitialReportPartEx(context);
    }


    /**
     * @param context the request context
     * @return the last page number in the report
     */
    @Override
    public int getLastPageNumber(IRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.getLastPageNumber(context);
    }

    /**
     * @param context the page request context
     * @return an inputstream
     */
    @Override
    public InputStream getPage(IPageRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.getPage(context);
    }


    /**
     * Returns the logon information for the report.
     * @param promptInfo the prompting request info
     */
    @Override
    public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo promptInfo) throws ReportSDKExceptionBase
    {
        return reportSource.getPromptDatabaseLogOnInfos(promptInfo);
    }

    /**
     * Returns the parameter fields of the report.
     * @param promptInfo the prompting request info
     */
    @Override
    public Fields getPromptParameterFields(IPromptingRequestInfo promptInfo) throws ReportSDKExceptionBase
    {
        return reportSource.getPromptParameterFields(promptInfo);
    }


    /**
     * Requests report information.
     * @return the report information
     */
    @Override
    public ReportInfo getReportInfo(IRequestContextBase context) throws ReportSDKExceptionBase
    {
        return reportSource.getReportInfo(context);
    }


    /**
     * @param context the report part request context
     * @return an inputstream for the reportPart
     */
    @Override
    public InputStream getReportParts(IReportPartRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.getReportParts(context);
    }


    /**
     * @return an inputstream
     */
    @Override
    public InputStream getTotaller(ITotallerRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.getTotaller(context);
    }


    /**
     * Returns the alerts that are currently triggered.
     * @return the triggered alerts
     */
    @Override
    public Alerts getTriggeredAlerts(IRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.getTriggeredAlerts(context);
    }


    /**
     * This method navigates to a specified report part.
     */
    @Override
    public IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext context) throws ReportSDKExceptionBase
    {
        return reportSource.navigateToReportPart(context);
    }


    /**
     * This method refreshes the report source
     */
    @Override
    public void refresh() throws ReportSDKExceptionBase
    {
        reportSource.refresh();
    }


	/**
	 * These casts throw ClassCastException unless the current source implements
	 * IAdvancedReportSource.
	 */
	@Override
	public void loadState(String s )
	{
        ((IAdvancedReportSource)(reportSource)).loadState(s);
	}

	@Override
	public String saveState()
	{
        return ((IAdvancedReportSource)(reportSource)).saveState();
	}

    @Override
    public DestinationPageInfo mapRecordToPage(IGroupPath cgp, final int rn, final IGroupPath newPath, String partId) throws ReportSDKException
    {
        return ((IAdvancedReportSource)(reportSource)).mapRecordToPage(cgp, rn, newPath, partId);
    }

    /**
	 * Opens the given report in a new document using this document's session
	 * and returns its report source.
	 */
	@Override
	public Object newReportSource(Object inReportObject, Locale inLocale) throws ReportSDKExceptionBase
	{
		Object inReportSource = null;

		// Returns null when this source holds no document.
		if( this.reportDocument == null ) return inReportSource;

		ReportClientDocument cloneReportDocument = new ReportClientDocument();

		// An in-process server shares the report application server; otherwise the clone shares
		// this document's session.
		if(this.reportDocument.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess())
			cloneReportDocument.setReportAppServer(this.reportDocument.getReportAppSession().getReportAppServer());
		else
		{
			cloneReportDocument.setReportAppSession(this.reportDocument.getReportAppSession());
		}

		cloneReportDocument.open(inReportObject, 65536);

		IReportSource anyObject = cloneReportDocument.getReportSource();

		// The clone document is closed before returning; only its report source is handed back.
		cloneReportDocument.close();

		return (Object)anyObject;
	}

	/**
	 * Intentionally ignores the factory.
	 */
	@Override
	public void  setReportSourceFactory(Object reportSourceFactory)
	{

	}


	@Override
	protected void finalize()
	{
		// Disposes the document if the caller never called dispose.
		dispose();
	}

    @Override
    public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase
	{
        return reportSource.getServerCapabilities();
	}

	/**
	 *  Code to load/set this object from XML
	 */
	@Override
	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map data, boolean[] isInContentForm)
	{
		Object o = ClassFactory.createObject(attributes, context, isInContentForm);

		// Only the ClientDocument child becomes the held document; other children are created and
		// returned unchanged.
		if (name.equals(clientDocumentElement))
		{
			reportDocument = (ReportClientDocument)o;
		}

		return o;
	}
	@Override
	public void endElement(String name, Map data)
	{
		// A null or empty name ends this object's own element, so the document is complete and the
		// source can be built. Failures are swallowed, leaving reportSource null.
		if ((name == null || name.length() == 0) && reportDocument != null)
		{
            try
            {
                reportSource = reportDocument.getReportSourceInternal();
				reportDocument.adjustOpenCount(true);
                reportDocument.adjustBusyCount(true);
            }
            catch (ReportSDKException sdkException) { }
		}

	}
	@Override
	public void readElement(String name, String value, Attributes attributes, Map data)
	{

	}
	@Override
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement(xmlElementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement(xmlElementName);
	}
	@Override
	public void save(XMLWriter writer, String parentElement, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(parentElement, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(parentElement);
	}
	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// Written under the ClientDocument element name, which createMember recognizes when
		// loading.
		writer.writeObjectElement(reportDocument, clientDocumentElement, context);
	}
	@Override
	public void startElement(String name, Map data, Attributes attributes)
	{

	}

    @Override
    public PropertyBag getParamPromptingInfo(IPromptingRequestInfo inPromptReqInfo) throws ReportSDKException
    {
        return reportSource.getParamPromptingInfo(inPromptReqInfo);
    }

    @Override
    public PropertyBag resolveParamPromptingResult(IPromptingRequestInfo inPromptReqInfo,Object obj) throws ReportSDKException
    {
        return reportSource.resolveParamPromptingResult(inPromptReqInfo,obj);
    }

    @Override
    public IPromptingResult startPrompting(IPromptingUnits inPromptIndice, IPromptingInfoProvider inPromptMainInfo, IPromptingOption inPromptOptInfo) throws PromptingException
    {
        // Prompting needs the concrete ReportSource class; any other source type throws
        // ClassCastException.
        return ((ReportSource)reportSource).startPrompting(inPromptIndice,inPromptMainInfo,inPromptOptInfo);
    }
    @Override
    public IPromptingResult processPrompting(IPromptingFeedback inPromptResult) throws PromptingException
    {
        return ((ReportSource)reportSource).processPrompting(inPromptResult);
    }

}
