/*
 * Holds a prompting request: an all flag, a flag for on-demand subreports, a report name and a
 * report state object. copyTo is the single copy routine; the cloning constructor and clone both
 * route through it, and its deep flag decides whether the report state is cloned or shared.
 * Reading XML is split between createMember, which builds the nested report state from the
 * element's attributes, and readElement, which takes the three simple values from text;
 * startElement and endElement do nothing. saveContents writes the two flags, the name and then the
 * state object, and both save forms wrap it in an element.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingRequestInfo
implements IPromptingRequestInfo, IClone, IXMLSerializable
{
    private boolean m_All = false;
    private boolean m_IncludeOndemandSubreport = false;
    private String m_ReportName = null;
    /**
     * May stay null; copyTo and the cast in saveContents both accept a null state.
     */
    private IReportStateInfo m_ReportStateInfo = null;

    private static final String XML_TAG = "PriteRio.PromptingRequestInfo";
    private static final String XML_TAG_All = "All";
    private static final String XML_TAG_IncludeOndemandSubreport = "IncludeOndemandSubreport";
    private static final String XML_TAG_ReportName = "ReportName";
    private static final String XML_TAG_ReportStateInfo = "ReportStateInfo";

    // IClone
    public PromptingRequestInfo(IPromptingRequestInfo rhs)
    {
        // Always a deep copy; a null source throws NullPointerException at this call.
        rhs.copyTo(this, true);
    }
    public PromptingRequestInfo()
    {
    }

    public Object clone(boolean deep)
    {
        // A fresh instance starts with both flags false and no name or state, and copyTo then
        // overwrites every field.
        PromptingRequestInfo rhs = new PromptingRequestInfo();
        copyTo(rhs, deep);
        return rhs;
    }

    /**
     * Copies the two flags, the report name and the report state. With 'deep' set, a cloneable
     * report state is cloned; otherwise the same object is shared.
     */
    public void copyTo(Object o, boolean deep)
    {
        if (o == null) throw new NullPointerException();
        // A null target throws NullPointerException and any other type throws ClassCastException,
        // in both cases before anything on the target changes.
        if ( ! ( o instanceof IPromptingRequestInfo ) ) throw new ClassCastException();
        IPromptingRequestInfo rhs = (IPromptingRequestInfo)o;
        rhs.setAll(this.m_All);
        rhs.setIncludeOndemandSubreport(this.m_IncludeOndemandSubreport);
        rhs.setReportName(this.m_ReportName);
        // A null state fails the instanceof test, so it takes the else branch and the target's
        // state is set to null.
        if (deep && this.m_ReportStateInfo instanceof IClone)
            rhs.setReportStateInfo((IReportStateInfo)((IClone)this.m_ReportStateInfo).clone(deep));
        else
            rhs.setReportStateInfo(this.m_ReportStateInfo);
    }

    public boolean getAll()
    {
        return m_All;
    }

    public boolean getIncludeOndemandSubreport()
    {
        return m_IncludeOndemandSubreport;
    }

    public String getReportName()
    {
        return m_ReportName;
    }

    public IReportStateInfo getReportStateInfo()
    {
        return m_ReportStateInfo;
    }

    public boolean hasContent( Object o)
    {
        // Verify input object type
        if (o == null) return false;
        // Null or any other type never matches. Otherwise the two flags must agree and
        // CloneUtil.equalStrings must accept the two report names.
        if ( ! ( o instanceof IPromptingRequestInfo )) return false;
        IPromptingRequestInfo rhs = (IPromptingRequestInfo)o;

        //
        // compare values specific to this type
        //
        if ( this.m_All != rhs.getAll()) return false;
        if ( this.m_IncludeOndemandSubreport != rhs.getIncludeOndemandSubreport()) return false;
        if ( ! CloneUtil.equalStrings( this.m_ReportName, rhs.getReportName())) return false;

        return true;
    }

    public void setAll(boolean newVal)
    {
        m_All = newVal;
    }

    public void setIncludeOndemandSubreport(boolean newVal)
    {
        m_IncludeOndemandSubreport = newVal;
    }

    public void setReportName(String newVal)
    {
        m_ReportName = newVal;
    }

    public void setReportStateInfo(IReportStateInfo newVal)
    {
        m_ReportStateInfo = newVal;
    }

    //
    // IXMLSerializable
    //

    public Object createMember(String tag, Attributes attributes, XMLSerializationContext xmlsc, Map mappings, boolean[] flags)
    {
        // The object is built from the element's attributes whatever the tag. It is kept as the
        // report state only under the ReportStateInfo tag, but it is always returned so the
        // framework can go on filling it.
        Object member = ClassFactory.createObject(attributes, xmlsc, flags);

        if (tag.equals( XML_TAG_ReportStateInfo ) )
        {
            m_ReportStateInfo = (IReportStateInfo) member;
        }

        return member;
    }

    public void startElement(String tag, Map mappings, Attributes attributes)
    {
    }

    public void readElement(String tag, String value, Attributes attributes, Map mappings)
    {
        if (tag.equals( XML_TAG_ReportName ) )
        {
            // The name is stored as the raw element text, with no conversion.
            m_ReportName = value;
        }
        else if (tag.equals( XML_TAG_IncludeOndemandSubreport ) )
        {
            // Both flags are converted with XMLConverter.getBooleanValue; tags not listed here are
            // ignored.
            m_IncludeOndemandSubreport = XMLConverter.getBooleanValue(value);
        }
        else if (tag.equals( XML_TAG_All ) )
        {
            m_All = XMLConverter.getBooleanValue(value);
        }
    }
    public void endElement(String tag, Map mappings)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        // The fixed root tag is written with header attributes taken from the runtime class name.
        String tag = XML_TAG;
        String localName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(localName));
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void save(XMLWriter writer, String tag, XMLSerializationContext xmlsc) throws IOException
    {
        // Here the caller supplies the element name, for when this object is nested inside
        // another.
        writer.writeStartObjectElement(tag, "2", this, xmlsc);
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        writer.writeBooleanElement( XML_TAG_All, m_All, null);
        writer.writeBooleanElement( XML_TAG_IncludeOndemandSubreport, m_IncludeOndemandSubreport, null);
        writer.writeTextElement( XML_TAG_ReportName, m_ReportName, null);
        // The cast requires the state to implement IXMLSerializable or it throws
        // ClassCastException; a null state passes the cast unchanged.
        writer.writeObjectElement( (IXMLSerializable) m_ReportStateInfo, XML_TAG_ReportStateInfo, xmlsc);
    }
}
