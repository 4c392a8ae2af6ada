/*
 * Holds a report document's summary info, report definition, report options, print options, XML
 * export formats and two version numbers on top of the data document state, and moves them between
 * copies, XML and a controller. copyTo copies each member either by reference or deeply, and clone
 * runs it on a new empty document. createMember and readElement fill the fields while XML is
 * parsed, and saveContents writes them back after the base class contents. Lazy getters create
 * missing members. setReportOptions and setSummaryInfo first pass the change through an enabled
 * controller, then move the controller from the old member to the new one.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.exportoptions.XMLExportFormats;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportDocument extends DataDocument implements IXMLSerializable, IReportDocument
{
		/**
		 * Fills the new instance by having the source copy its own state into it with deep set, so
		 * doc must not be null.
		 */
		public ReportDocument(IReportDocument doc)
	{
		doc.copyTo(this,true);
	}

	public ReportDocument()  {
	}

	
	/**
	 * The copy is always created as a plain ReportDocument, so calling this on a subclass does not
	 * produce the subclass type.
	 */
	public Object clone(boolean deep)
	{
		ReportDocument copy = new ReportDocument();
		copyTo(copy, deep);
		return copy;
	}

	public void copyTo(Object object, boolean deep)
	{
		// The target is checked before any member is written: null gives NullPointerException, and
		// a type other than IReportDocument gives ClassCastException.
		if (object == null)
			 throw new NullPointerException();
		if (!(object instanceof IReportDocument))
			throw new ClassCastException();
	
		super.copyTo(object, deep);
		IReportDocument target = (IReportDocument) object;
		// On a deep copy with options present, the target's existing options are updated in place
		// when CloneUtil allows it, otherwise they are replaced by a clone. On a shallow copy, or
		// when this document has no options, the reference itself is shared, so a null here clears
		// the target's options.
		if ((this.reportOptions != null) && deep)
		{
			if (CloneUtil.canCopyTo(this.reportOptions, target.getReportOptions()))
				this.reportOptions.copyTo(target.getReportOptions(), true);
			else
				target.setReportOptions((IReportOptions)this.reportOptions.clone(deep));
		}
		else
			target.setReportOptions(this.reportOptions);
			
		// Print options and export formats are only ever cloned or shared, never copied into.
		// These setters cast the target to ReportDocument, so they need a target of that class.
		if ((this.printOptions != null) && deep)
			((ReportDocument)target).setPrintOptions((IPrintOptions)this.printOptions.clone(deep));
		else
			((ReportDocument)target).setPrintOptions(this.printOptions);
			
		if ((this.xmlExportFormats != null) && deep)
			((ReportDocument)target).setXMLExportFormats((XMLExportFormats)this.xmlExportFormats.clone(deep));
		else
			((ReportDocument)target).setXMLExportFormats(this.xmlExportFormats);
			
		if ((this.summaryInfo != null) && deep)
		{
			if (CloneUtil.canCopyTo(this.summaryInfo, target.getSummaryInfo()))
				this.summaryInfo.copyTo(target.getSummaryInfo(), true);
			else
				target.setSummaryInfo((ISummaryInfo)this.summaryInfo.clone(deep));
		}
		else
			target.setSummaryInfo(this.summaryInfo);
			
		if ((this.reportDefinition != null) && deep)
		{
			if (CloneUtil.canCopyTo(this.reportDefinition, target.getReportDefinition()))
				this.reportDefinition.copyTo(target.getReportDefinition(), true);
			else
				target.setReportDefinition((IReportDefinition)this.reportDefinition.clone(deep));
		}
		else
			target.setReportDefinition(this.reportDefinition);
		
		// Version numbers are copied in every case, deep or shallow.
		target.setMajorVersion(this.majorVersion);
		target.setMinorVersion(this.minorVersion);
	}

		/**
		 * Called for each child object element during XML loading. ClassFactory builds the object
		 * from the element's attributes, and the element name decides which member receives it.
		 * UID, Database and DataDefinition go through their setters, while the other members are
		 * assigned straight to fields, which skips the controller calls in setReportOptions and
		 * setSummaryInfo. An unknown name still returns the object but stores nothing.
		 */
		public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] fSerializableArray)
	{
		Object obj = ClassFactory.createObject(attributes, context, fSerializableArray);
		if (name.equals("UID"))
			setUID((PropertyBag)obj);
		else if (name.equals("SummaryInfo"))
			this.summaryInfo = (ISummaryInfo)obj;
		else if (name.equals("Database"))
			setDatabase((IDatabase)obj);
		else if (name.equals("DataDefinition"))
			setDataDefinition((IDataDefinition)obj);
		else if (name.equals("ReportDefinition"))
			this.reportDefinition = (ReportDefinition) obj;
		else if (name.equals("ReportOptions"))
			this.reportOptions = (IReportOptions)obj;
		else if (name.equals("PrintOptions"))
			this.printOptions = (IPrintOptions)obj;
		else if (name.equals("XMLExportFormats"))
		    this.xmlExportFormats = (XMLExportFormats)obj;
		return obj;
	}

    public void endElement(String name, Map map)
    {
    }

    public int getMajorVersion()
    {
        return this.majorVersion;
    }

    public int getMinorVersion()
    {
        return this.minorVersion;
    }

    
    /**
     * Creates an empty definition on first use and passes this document's controller on to it.
     * Later calls return that same instance.
     */
    public ReportDefinition getReportDefinition()
    {
        if (this.reportDefinition == null)
        {
            this.reportDefinition = new ReportDefinition();
            this.controllableMixin.propagateController(this.reportDefinition);
        }
        return this.reportDefinition;
    }

    
    public IReportOptions getReportOptions()
    {
    	if (this.reportOptions == null)
    	{
    		this.reportOptions = new ReportOptions();
    		this.controllableMixin.propagateController(this.reportOptions);
    	}
        return this.reportOptions;
    }

    
    /**
     * Unlike report options, summary info and the definition, a lazily created print options
     * object does not receive the controller. The same applies to export formats below.
     */
    public IPrintOptions getPrintOptions()
    {
    	if (this.printOptions == null)
    		this.printOptions = new PrintOptions();
            
        return this.printOptions;
    }
    
    public XMLExportFormats getXMLExportFormats()
    {
    	if ( xmlExportFormats == null)
    		xmlExportFormats = new XMLExportFormats();
    	
    	return xmlExportFormats;
    }
    
    public ISummaryInfo getSummaryInfo()
    {
    	if (this.summaryInfo == null)
    	{
    		this.summaryInfo = new SummaryInfo();
    		this.controllableMixin.propagateController(this.summaryInfo);
    	}
        return this.summaryInfo;
    }

    /**
     * Returns false if the other object is not an IReportDocument or the base content differs. It
     * then compares versions, definition, report options and summary info, and it does not compare
     * print options or export formats. The getters used here create empty members on this document
     * when they are missing, so the comparison can change its state.
     */
    public boolean hasContent(Object object)
    {
        if (!(object instanceof IReportDocument))
            return false;
            
        if (!super.hasContent(object))
            return false;
        IReportDocument doc = (IReportDocument)object;
        if (this.majorVersion != doc.getMajorVersion())
            return false;
        if (this.minorVersion != doc.getMinorVersion())
            return false;
        if (!CloneUtil.hasContent(this.getReportDefinition(), doc.getReportDefinition()))
            return false;
        if (!CloneUtil.hasContent(this.getReportOptions(), doc.getReportOptions()))
            return false;
        if (!CloneUtil.hasContent(this.getSummaryInfo(), doc.getSummaryInfo()))
            return false;
        return true;
    }

    /**
     * The base class reads its own simple elements first. Only the two version names are parsed
     * here, and any other name is ignored.
     */
    public void readElement(String name, String cData, Attributes attributes, Map map)
    {
        super.readElement(name, cData, attributes, map);
        
        if (name.equals("MajorVersion"))
            this.majorVersion = XMLConverter.getInt(cData);
        else if (name.equals("MinorVersion"))
            this.minorVersion = XMLConverter.getInt(cData);
    }

    /**
     * The tag name is fixed, but the header attributes come from the runtime class name, so a
     * subclass names its own class in the header.
     */
    public void save(XMLWriter output, XMLSerializationContext context) throws IOException
    {
		String className = getClass().getName();
		String headerName = XMLConverter.getXMLFromClassName(className);
		output.writeStartElement("PriteRio.ReportDocument", XMLSerializationHelper.getHeaderAttributes(headerName));
		saveContents(output, context);
        output.writeEndElement("PriteRio.ReportDocument");
    }

    /**
     * Used when the document is nested under a parent, which supplies the element name.
     */
    public void save(XMLWriter output, String tag, XMLSerializationContext context) throws IOException
    {
        output.writeStartObjectElement(tag, "2", this, context);
        saveContents(output, context);
        output.writeEndElement(tag);
    }

    /**
     * Fields are read directly rather than through the getters, so saving never creates missing
     * members. The element names match those handled in createMember and readElement, which lets
     * the output be loaded back.
     */
    public void saveContents(XMLWriter output, XMLSerializationContext context) throws IOException
    {
        super.saveContents(output, context);
        output.writeObjectElement((IXMLSerializable)this.summaryInfo, "SummaryInfo", context);
        output.writeObjectElement(this.reportDefinition, "ReportDefinition", context);
        output.writeObjectElement((IXMLSerializable)this.reportOptions, "ReportOptions", context);
        output.writeObjectElement((IXMLSerializable)this.printOptions, "PrintOptions", context);
        output.writeObjectElement(this.xmlExportFormats, "XMLExportFormats", context);
        output.writeIntElement("MajorVersion", this.majorVersion, null);
        output.writeIntElement("MinorVersion", this.minorVersion, null);
    }

    public void setMajorVersion(int value)
    {
        this.majorVersion = value;
    }
    
    public void setMinorVersion(int value) {
        this.minorVersion = value;
    }

    
    /**
     * There is no controller call here. An IReportDefinition that is not a ReportDefinition fails
     * the cast with ClassCastException.
     */
    public void setReportDefinition(IReportDefinition pDefinition)
    {
        reportDefinition = (ReportDefinition)pDefinition;
    }
    
    
    /**
     * With an enabled controller, the new options are sent to the report document controller
     * first. A ReportSDKException from that call is rethrown unchecked before the field changes,
     * so the old options stay in place.
     */
    public void setReportOptions(IReportOptions options)
    {
    	if (ControllableHelper.hasEnabledController(this))
    	{
    		try
    		{
    			IEROMControllerInterface iEROMControllerInterface = 
    				(IEROMControllerInterface)this.controllableMixin.getControllerInterface();
    				
    			iEROMControllerInterface.getReportDocumentController().modifyReportOptions(options);    			
    		}
    		catch (ReportSDKException rex)
    		{
    			throw new ReportSDKRuntimeException(rex);
    		}
    	}
    	
    	// Detaching the outgoing options means later edits to that object no longer reach this
    	// document's controller.
    	if (this.reportOptions instanceof IControllable)
    		((IControllable)this.reportOptions).getControllableMixin().setControllerInterface(null);
    	
        this.reportOptions = options;
        
        // The new options receive the controller whenever an interface is set, even if it is not
        // enabled.
        if (this.controllableMixin.getControllerInterface() != null)
        {
			this.controllableMixin.propagateController(this.reportOptions);
        }
        
    }
    
    public void setPrintOptions(IPrintOptions options)
    {
        this.printOptions  = options;
    }
    
    public void setXMLExportFormats(XMLExportFormats options)
    {
    	this.xmlExportFormats = options;
    }
    
    /**
     * Follows the same order as setReportOptions, except that the report document controller is
     * cast to ReportClientDocument and modifySummaryInfo is called on it.
     */
    public void setSummaryInfo(ISummaryInfo info)
    {
    	if (ControllableHelper.hasEnabledController(this))
    	{
    		try
    		{
    			IEROMControllerInterface iEROMControllerInterface = 
					(IEROMControllerInterface)this.controllableMixin.getControllerInterface();
    			
    			ReportClientDocument reportClientDocument =
    				(ReportClientDocument)iEROMControllerInterface.getReportDocumentController();
    			reportClientDocument.modifySummaryInfo(info);
    		}
    		catch (ReportSDKException rex)
    		{
    			throw new ReportSDKRuntimeException(rex);
    		}    		
    	}
    	
    	if (this.summaryInfo instanceof IControllable)
    		((IControllable)this.summaryInfo).getControllableMixin().setControllerInterface(null);
    	
        this.summaryInfo  = info;
        
        if (this.controllableMixin.getControllerInterface() != null)
        {
			this.controllableMixin.propagateController(this.summaryInfo);
        }
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    
    }

	/**
	 * The only body is an assertion, so with assertions disabled the call returns without effect.
	 */
	public void doControllerModification(Object info)
	{
		assert false : "ReportDocument.doControllerModification should not be called";
	}

	public boolean isDirectlyControllable()
	{
		return true;
	}
	
	/**
	 * The visitor may replace each visited member, and its return value is stored back. Only
	 * report options, summary info and the definition are visited here.
	 */
	public void enumerateMembers(IMemberVisitor memberVisitor)
	{
		super.enumerateMembers(memberVisitor);

		this.reportOptions = memberVisitor.visit(this.reportOptions, true);
		this.summaryInfo = memberVisitor.visit(this.summaryInfo, true);
		this.reportDefinition = memberVisitor.visit(this.reportDefinition, true);
	}

    /**
     * Each member stays null until it is set, parsed, or lazily created by its getter.
     */
    private IReportOptions reportOptions = null;
    private ISummaryInfo summaryInfo = null;
    /**
     * Versions default to 0 when the XML has no version elements.
     */
    private int majorVersion = 0;
    private int minorVersion = 0;
    private ReportDefinition reportDefinition = null;
    private IPrintOptions printOptions = null;
    private XMLExportFormats xmlExportFormats = null; 
}
