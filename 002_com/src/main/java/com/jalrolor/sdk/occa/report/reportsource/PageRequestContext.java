/*
 * Holds a page request on top of the fields RequestContext holds: a page number that starts at 1,
 * plus two flags that allow an incomplete page and an incomplete page count. Copies go through
 * copyTo, which fills the base part through the superclass and then sets the three page fields
 * through the IPageRequestContext setters; clone and the copy constructors build on it. When
 * reading XML, readElement picks up the page elements, createMember keeps any nested
 * RequestContext member, and endElement later copies that member's data into this object. Writing
 * mirrors reading: saveContents emits the base contents first, then the three page elements.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageRequestContext
extends RequestContext
implements IPageRequestContext, IClone, IXMLSerializable
{
    private int m_PageNumber = 1;
    private boolean m_AllowIncompletePage = false;
    private boolean m_AllowIncompletePageCount = false;

    /**
     * Set only by createMember when a RequestContext element is read, and read only by endElement,
     * which copies that nested object's data into this one.
     */
    private RequestContext m_RequestContext = null;

    private static final String XML_TAG = "PriteRio.PageRequestContext";
    private static final String XML_TAG_PageNumber = "PageNumber";
    private static final String XML_TAG_AllowIncompletePage = "AllowIncompletePage";
    private static final String XML_TAG_AllowIncompletePageCount = "AllowIncompletePageCount";
    protected static final String XML_TAG_PageRequestContext = "PageRequestContext";

    // IClone
    public PageRequestContext(IPageRequestContext rhs)
    {
        ((IClone) rhs).copyTo(this, true);
    }
    public PageRequestContext()
    {
    }
    public PageRequestContext(PageRequestContext rhs)
    {
        super(rhs);

        // With a null source the base constructor still runs, and the page fields keep their
        // defaults of page 1 and both flags false.
        if (rhs != null)
        {
            this.m_PageNumber = rhs.getPageNumber();
            this.m_AllowIncompletePage = rhs.IsAllowIncompletePage();
            this.m_AllowIncompletePageCount = rhs.IsAllowIncompletePageCount();
        }
    }
    /**
     * Takes only what RequestContext holds, so the page number stays 1 and both flags stay false.
     */
    public PageRequestContext(RequestContext rhs)
    {
        super(rhs);
    }

    public Object clone(boolean deep)
    {
        // An empty instance is filled by copyTo, so clone and copyTo always copy the same fields.
        PageRequestContext rhs = new PageRequestContext();
        copyTo(rhs, deep);
        return rhs;
    }

    public void copyTo(Object o, boolean deep)
    {
        if (o == null) throw new NullPointerException();
        // Base fields are written first and only then is the target's type checked; only an
        // IPageRequestContext receives the page number and both flags.
        super.copyTo(o, deep);
        if ( ! ( o instanceof IPageRequestContext ) ) throw new ClassCastException();
        IPageRequestContext rhs = (IPageRequestContext)o;
        rhs.setPageNumber(this.m_PageNumber);
        rhs.setAllowIncompletePage(this.m_AllowIncompletePage);
        rhs.setAllowIncompletePageCount(this.m_AllowIncompletePageCount);
    }

    public int getPageNumber()
    {
        return m_PageNumber;
    }

    public boolean hasContent( Object o)
    {
        // Verify input object type
        if (o == null) return false;
        // Null or any other type never matches. After that the base fields must match, and then
        // the page number and both flags are compared one at a time. For example, page 3 against
        // page 3 with AllowIncompletePage true against false fails at the second flag check.
        if ( ! ( o instanceof IPageRequestContext )) return false;
        IPageRequestContext rhs = (IPageRequestContext)o;

        //
        // compare values specific to this type
        //
        if ( ! super.hasContent( rhs)) return false;
        if ( this.m_PageNumber != rhs.getPageNumber()) return false;
        if ( this.m_AllowIncompletePage != rhs.IsAllowIncompletePage()) return false;
        if ( this.m_AllowIncompletePageCount != rhs.IsAllowIncompletePageCount()) return false;

        return true;
    }

    public void setPageNumber(int newVal)
    {
        m_PageNumber = newVal;
    }

    public void setAllowIncompletePage(boolean newVal)
    {
        m_AllowIncompletePage = newVal;
    }

    public boolean IsAllowIncompletePage()
    {
        return m_AllowIncompletePage;
    }

    public void setAllowIncompletePageCount(boolean newVal)
    {
        m_AllowIncompletePageCount = newVal;
    }

    public boolean IsAllowIncompletePageCount()
    {
        return m_AllowIncompletePageCount;
    }

    //
    // IXMLSerializable
    //

    public Object createMember(String tag, Attributes attributes, XMLSerializationContext xmlsc, Map mappings, boolean[] flags)
    {
        // The base class creates the member; this override only keeps a reference to it when the
        // tag is RequestContext.
        Object member = super.createMember(tag, attributes, xmlsc, mappings, flags);

        if (tag.equals( "RequestContext" ) )
        {
            m_RequestContext = (RequestContext) member;
        }

        return member;
    }

    public void readElement(String tag, String value, Attributes attributes, Map mappings)
    {
        // The base class reads its own elements first; any tag then falls through to the page
        // checks below, and a tag matching none of them changes nothing here.
        super.readElement(tag, value, attributes, mappings);

        if (tag.equals( "PageNumber" ) )
        {
            m_PageNumber = XMLConverter.getInt(value);
        }
        else if (tag.equals( "AllowIncompletePage" ) )
        {
            m_AllowIncompletePage = XMLConverter.getBooleanValue(value);
        }
        else if (tag.equals( "AllowIncompletePageCount" ) )
        {
            m_AllowIncompletePageCount = XMLConverter.getBooleanValue(value);
        }
    }
    public void endElement(String tag, Map mappings)
    {
        // copy the RequestContext data to this object
        if ( (tag !=null) && (tag.length() == 0) )
        {
            if (m_RequestContext != null)
            {
                m_RequestContext.copyTo( this, false);
            }
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        String tag = "PriteRio.PageRequestContext";
        // The header attributes come from the runtime class name, so a subclass writes its own
        // name here while the element tag stays fixed.
        String localName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(localName));
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void save(XMLWriter writer, String tag, XMLSerializationContext xmlsc) throws IOException
    {
        // Here the caller picks the element name, which suits a context nested inside another
        // object.
        writer.writeStartObjectElement(tag, "2", this, xmlsc);
        saveContents(writer, xmlsc);
        writer.writeEndElement(tag);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlsc) throws IOException
    {
        // The base contents are written before the three page elements.
        super.saveContents(writer, xmlsc);
        writer.writeIntElement( "PageNumber", m_PageNumber, null);
        writer.writeBooleanElement( "AllowIncompletePage", m_AllowIncompletePage, null);
        writer.writeBooleanElement( "AllowIncompletePageCount", m_AllowIncompletePageCount, null);
    }
}
