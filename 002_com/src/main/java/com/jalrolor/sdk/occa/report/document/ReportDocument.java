/*
 * Extends DataDocument with a report definition, report options, print options, summary info and a
 * major and minor version number, and copies, compares and serializes them together with the
 * inherited data. copyTo, readElement and saveContents each run the superclass step first and then
 * handle the members added here. createMember routes nested objects by element name, sending UID,
 * Database and DataDefinition to the inherited setters. The four object getters create a default
 * instance when the field is null, while saving writes the fields directly, so a member that was
 * never touched is written as null.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.ReportDefinition;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportDocument extends DataDocument implements IXMLSerializable, IReportDocument
{

    /**
     * Starts with null members and zero versions, then has the given document copy itself into
     * this one in deep mode. A null argument throws NullPointerException at that call.
     */
    public ReportDocument(IReportDocument reportdocument)
    {
        m_ReportOptions = null;
        m_SummaryInfo = null;
        m_MajorVersion = 0;
        m_MinorVersion = 0;
        m_ReportDefinition = null;
        m_PrintOptions = null;
        reportdocument.copyTo(this, true);
    }

    public ReportDocument()
    {
        m_ReportOptions = null;
        m_SummaryInfo = null;
        m_MajorVersion = 0;
        m_MinorVersion = 0;
        m_ReportDefinition = null;
        m_PrintOptions = null;
    }

    /**
     * Builds a default ReportDocument and lets copyTo fill it. When deep is false, the clone
     * shares every object member with this document.
     */
    public Object clone(boolean deep)
    {
        ReportDocument reportdocument = new ReportDocument();
        copyTo(reportdocument, deep);
        return reportdocument;
    }

    /**
     * The inherited data is copied first, then each object member: it is cloned when deep and
     * non-null, and shared by reference otherwise. setPrintOptions is reached through a
     * ReportDocument cast. So a target that is an IReportDocument but not a ReportDocument throws
     * ClassCastException only after the inherited data and the report options have already been
     * written into it.
     */
    public void copyTo(Object target, boolean deep)
    {
        if(target == null)
            throw new NullPointerException();
        if(!(target instanceof IReportDocument))
            throw new ClassCastException();
        super.copyTo(target, deep);
        IReportDocument ireportdocument = (IReportDocument)target;
        if(m_ReportOptions != null && deep)
            ireportdocument.setReportOptions((IReportOptions)m_ReportOptions.clone(deep));
        else
            ireportdocument.setReportOptions(m_ReportOptions);
        if(m_PrintOptions != null && deep)
            ((ReportDocument) (ireportdocument)).setPrintOptions((IPrintOptions)m_PrintOptions.clone(deep));
        else
            ((ReportDocument) (ireportdocument)).setPrintOptions(m_PrintOptions);
        if(m_SummaryInfo != null && deep)
            ireportdocument.setSummaryInfo((ISummaryInfo)m_SummaryInfo.clone(deep));
        else
            ireportdocument.setSummaryInfo(m_SummaryInfo);
        if(m_ReportDefinition != null && deep)
            ireportdocument.setReportDefinition((IReportDefinition)m_ReportDefinition.clone(deep));
        else
            ireportdocument.setReportDefinition(m_ReportDefinition);
        ireportdocument.setMajorVersion(m_MajorVersion);
        ireportdocument.setMinorVersion(m_MinorVersion);
    }

    /**
     * ClassFactory creates the child from the element's attributes. UID, Database and
     * DataDefinition go to DataDocument setters, and the other four names set fields here. An
     * unmatched name still returns the created object without keeping it.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        if(elementName.equals("UID"))
            setUID((PropertyBag)member);
        else
        if(elementName.equals("SummaryInfo"))
            m_SummaryInfo = (ISummaryInfo)member;
        else
        if(elementName.equals("Database"))
            setDatabase((IDatabase)member);
        else
        if(elementName.equals("DataDefinition"))
            setDataDefinition((IDataDefinition)member);
        else
        if(elementName.equals("ReportDefinition"))
            m_ReportDefinition = (IReportDefinition)member;
        else
        if(elementName.equals("ReportOptions"))
            m_ReportOptions = (IReportOptions)member;
        else
        if(elementName.equals("PrintOptions"))
            m_PrintOptions = (IPrintOptions)member;
        return member;
    }

    public void startElement(String elementName, Map map, Attributes attributes)
    {
    }

    public void endElement(String elementName, Map map)
    {
    }

    public int getMajorVersion()
    {
        return m_MajorVersion;
    }

    public int getMinorVersion()
    {
        return m_MinorVersion;
    }

    /**
     * The first call on a null field creates an empty ReportDefinition and stores it. So this
     * never returns null, and even a read changes the document's state; the other three getters
     * behave the same way.
     */
    public IReportDefinition getReportDefinition()
    {
        if(m_ReportDefinition == null)
            m_ReportDefinition = new ReportDefinition();
        return m_ReportDefinition;
    }

    public IReportOptions getReportOptions()
    {
        if(m_ReportOptions == null)
            m_ReportOptions = new ReportOptions();
        return m_ReportOptions;
    }

    public IPrintOptions getPrintOptions()
    {
        if(m_PrintOptions == null)
            m_PrintOptions = new PrintOptions();
        return m_PrintOptions;
    }

    public ISummaryInfo getSummaryInfo()
    {
        if(m_SummaryInfo == null)
            m_SummaryInfo = new SummaryInfo();
        return m_SummaryInfo;
    }

    /**
     * A null argument fails the instanceof check and returns false. The getters used here create
     * default members on this document when they are null. So a comparison can add an empty
     * definition, options or summary info to this document.
     */
    public boolean hasContent(Object other)
    {
        if(!(other instanceof IReportDocument))
            return false;
        if(!super.hasContent(other))
            return false;
        IReportDocument ireportdocument = (IReportDocument)other;
        if(m_MajorVersion != ireportdocument.getMajorVersion())
            return false;
        if(m_MinorVersion != ireportdocument.getMinorVersion())
            return false;
        if(!CloneUtil.hasContent(getReportDefinition(), ireportdocument.getReportDefinition()))
            return false;
        if(!CloneUtil.hasContent(getReportOptions(), ireportdocument.getReportOptions()))
            return false;
        return CloneUtil.hasContent(getSummaryInfo(), ireportdocument.getSummaryInfo());
    }

    /**
     * Every element goes to DataDocument first so the inherited text fields are read. After that,
     * only the two version numbers are handled here, parsed with XMLConverter.getInt.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map map)
    {
        super.readElement(elementName, value, attributes, map);
        if(elementName.equals("MajorVersion"))
            m_MajorVersion = XMLConverter.getInt(value);
        else
        if(elementName.equals("MinorVersion"))
            m_MinorVersion = XMLConverter.getInt(value);
    }

    /**
     * Writes the root element PriteRio.ReportDocument with header attributes built from the
     * runtime class name, then the shared body.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        String xmlClassName = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlwriter.writeStartElement("PriteRio.ReportDocument", XMLSerializationHelper.getHeaderAttributes(xmlClassName));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.ReportDocument");
    }

    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        // Same body as the root form, nested under the element name the caller supplies.
        xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(elementName);
    }

    /**
     * The inherited content comes first, then the members in a fixed order. The fields are read
     * directly rather than through the lazy getters, so saving never creates default members.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        super.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable)m_SummaryInfo, "SummaryInfo", xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable)m_ReportDefinition, "ReportDefinition", xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable)m_ReportOptions, "ReportOptions", xmlserializationcontext);
        xmlwriter.writeObjectElement((IXMLSerializable)m_PrintOptions, "PrintOptions", xmlserializationcontext);
        xmlwriter.writeIntElement("MajorVersion", m_MajorVersion, null);
        xmlwriter.writeIntElement("MinorVersion", m_MinorVersion, null);
    }

    /**
     * The value is stored without any validation; both versions start at zero and come back from
     * readElement as plain integers.
     */
    public void setMajorVersion(int majorVersion)
    {
        m_MajorVersion = majorVersion;
    }

    public void setMinorVersion(int minorVersion)
    {
        m_MinorVersion = minorVersion;
    }

    public void setReportDefinition(IReportDefinition ireportdefinition)
    {
        m_ReportDefinition = ireportdefinition;
    }

    public void setReportOptions(IReportOptions ireportoptions)
    {
        m_ReportOptions = ireportoptions;
    }

    public void setPrintOptions(IPrintOptions iprintoptions)
    {
        m_PrintOptions = iprintoptions;
    }

    public void setSummaryInfo(ISummaryInfo isummaryinfo)
    {
        m_SummaryInfo = isummaryinfo;
    }

    /**
     * Each object member may be null until it is set, read from XML, or reached through its
     * getter.
     */
    private IReportOptions m_ReportOptions;
    private ISummaryInfo m_SummaryInfo;
    private int m_MajorVersion;
    private int m_MinorVersion;
    private IReportDefinition m_ReportDefinition;
    private IPrintOptions m_PrintOptions;
}
