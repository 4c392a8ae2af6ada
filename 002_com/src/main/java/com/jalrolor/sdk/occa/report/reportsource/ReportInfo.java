/*
 * Holds a page width and height, both 0 until set, together with a report state object. The
 * cloning constructor and clone go through copyTo, where the deep flag decides whether the report
 * state is cloned or shared. When reading XML, readElement takes the two sizes from text and
 * createMember builds the state. Writing emits the width, the height and then the state, either
 * under a fixed root tag or under a tag the caller chooses.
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

public class ReportInfo
implements IReportInfo, IClone, IXMLSerializable
{
    private int m_PageWidth = 0;
    private int m_PageHeight = 0;
    private IReportStateInfo m_ReportStateInfo = null;

    private static final String XML_TAG = "PriteRio.ReportInfo";
    private static final String XML_TAG_PageWidth = "PageWidth";
    private static final String XML_TAG_PageHeight = "PageHeight";
    private static final String XML_TAG_ReportStateInfo = "ReportStateInfo";

    // IClone
    public ReportInfo(IReportInfo rhs)
    {
        // Always a deep copy; a null source throws NullPointerException at this call.
        rhs.copyTo(this, true);
    }
    public ReportInfo()
    {
    }

    public Object clone(boolean deep)
    {
        // A fresh instance with zero sizes and no state is filled entirely by copyTo.
        ReportInfo rhs = new ReportInfo();
        copyTo(rhs, deep);
        return rhs;
    }

    public void copyTo(Object o, boolean deep)
    {
        if (o == null) throw new NullPointerException();
        // A null target throws NullPointerException and any other type throws ClassCastException,
        // in both cases before the target is changed.
        if ( ! ( o instanceof IReportInfo ) ) throw new ClassCastException();
        IReportInfo rhs = (IReportInfo)o;
        rhs.setPageWidth(this.m_PageWidth);
        rhs.setPageHeight(this.m_PageHeight);
        // The state is cloned only when deep is set and a state exists. A null state, or a shallow
        // copy, hands the same reference to the target, so both objects then share one state.
        if (this.m_ReportStateInfo != null && deep)
        {
            rhs.setReportStateInfo((IReportStateInfo) this.m_ReportStateInfo.clone(deep));
        } else {
            rhs.setReportStateInfo(this.m_ReportStateInfo);
        }
    }

    public int getPageHeight()
    {
        return m_PageHeight;
    }

    public int getPageWidth()
    {
        return m_PageWidth;
    }

    public IReportStateInfo getReportStateInfo()
    {
        return m_ReportStateInfo;
    }

    public boolean hasContent( Object o)
    {
        // Verify input object type
        if (o == null) return false;
        // Null or any other type never matches.
        if ( ! ( o instanceof IReportInfo )) return false;
        IReportInfo rhs = (IReportInfo)o;

        //
        // compare values specific to this type
        //
        if ( this.m_PageWidth != rhs.getPageWidth()) return false;
        if ( this.m_PageHeight != rhs.getPageHeight()) return false;
        // The sizes are checked before CloneUtil.hasContent compares the states. For example,
        // widths 600 and 600 with heights 800 and 792 return false at the height check, before the
        // states are looked at.
        if ( ! CloneUtil.hasContent( this.m_ReportStateInfo, rhs.getReportStateInfo())) return false;

        return true;
    }

    public void setPageHeight(int newVal)
    {
        m_PageHeight = newVal;
    }

    public void setPageWidth(int newVal)
    {
        m_PageWidth = newVal;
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
        // The object is built from the attributes for any tag, but it is kept as the state only
        // under ReportStateInfo; it is always returned so the framework can fill it.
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
        // Both sizes are parsed with XMLConverter.getInt. The state is not handled here, because
        // createMember builds it.
        if (tag.equals( XML_TAG_PageWidth ) )
        {
            m_PageWidth = XMLConverter.getInt(value);
        }
        else if (tag.equals( XML_TAG_PageHeight ) )
        {
            m_PageHeight = XMLConverter.getInt(value);
        }
    }
    public void endElement(String tag, Map mappings)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        String tag = XML_TAG;
        String localName = XMLConverter.getXMLFromClassName(getClass().getName());
        // The header attributes come from the runtime class name, so a subclass writes its own
        // name under the fixed tag.
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(localName));
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void save(XMLWriter writer, String tag, XMLSerializationContext xmlsc) throws IOException
    {
        // The caller names the element, for use when this object is nested.
        writer.writeStartObjectElement(tag, "2", this, xmlsc);
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        writer.writeIntElement( XML_TAG_PageWidth, m_PageWidth, null);
        writer.writeIntElement( XML_TAG_PageHeight, m_PageHeight, null);
        // The cast requires the state to implement IXMLSerializable or it throws
        // ClassCastException; a null state passes the cast unchanged.
        writer.writeObjectElement( (IXMLSerializable) m_ReportStateInfo, XML_TAG_ReportStateInfo, xmlsc);
    }
}
