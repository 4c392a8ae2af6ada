/*
 * Holds four integer page margins (top, bottom, left and right) and supports copying, comparison
 * by content, and XML reading and writing. copyTo, hasContent, readElement and saveContents each
 * handle the same four values, so a new margin must be added to all of them. Values are stored as
 * given, with no range checks.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageMargins
    implements IPageMargins, com.jalrolor.sdk.occa.report.lib.IClone, IXMLSerializable
{

    public PageMargins()
    {
    }
    /**
     * Copies from aClonee by calling its copyTo with the deep flag set.
     */
    public PageMargins(IPageMargins aClonee)
    {
        aClonee.copyTo(this, true);
    }
    /**
     * The deep flag changes nothing here, because every member is an int.
     */
    public Object clone(boolean aDeepFlag)
    {
        IClone lt_Clone = new PageMargins();
        copyTo(lt_Clone, aDeepFlag);
        return lt_Clone;
    }
    /**
     * Sets all four margins on aCloner, which must be a non-null IPageMargins; otherwise it throws
     * NullPointerException or ClassCastException.
     */
    public void copyTo(Object aCloner, boolean aDeepFlag)
    {
        if(aCloner == null)
        {
            throw new NullPointerException();
        }
        if(aCloner instanceof IPageMargins == false)
        {
            throw new ClassCastException();
        }
        else
        {
            IPageMargins lt_Cloner = (IPageMargins)aCloner;
            lt_Cloner.setTop(m_Top);
            lt_Cloner.setBottom(m_Bottom);
            lt_Cloner.setLeft(m_Left);
            lt_Cloner.setRight(m_Right);
            return;
        }
    }
    /**
     * Returns true only when aCompare is an IPageMargins with equal top, bottom, left and right;
     * null gives false.
     */
    public boolean hasContent(Object aCompare)
    {
        if(aCompare == null)
        {
            return false;
        }
        if(aCompare instanceof IPageMargins == false)
        {
            return false;
        }
        IPageMargins lt_Compare = (IPageMargins)aCompare;
        if(m_Top != lt_Compare.getTop())
        {
            return false;
        }
        if(m_Bottom != lt_Compare.getBottom())
        {
            return false;
        }
        if(m_Left != lt_Compare.getLeft())
        {
            return false;
        }
        if(m_Right != lt_Compare.getRight())
        {
            return false;
        }
        return true;
    }

    public int getTop()
    {
        return m_Top;
    }
    public int getBottom()
    {
        return m_Bottom;
    }
    public int getLeft()
    {
        return m_Left;
    }
    public int getRight()
    {
        return m_Right;
    }
    public void setTop(int top)
    {
        m_Top = top;
    }
    public void setBottom(int bottom)
    {
        m_Bottom = bottom;
    }
    public void setLeft(int left)
    {
        m_Left = left;
    }
    public void setRight(int right)
    {
        m_Right = right;
    }

    /**
     * Parses the margin named by the tag from element text; unknown tags are ignored and leave the
     * values unchanged.
     */
    public void readElement(String _tag, String _data, Attributes _attributes, Map _collections)
    {
        if(_tag.equals("Top"))
        {
            m_Top = XMLConverter.getInt(_data);
            return;
        }
        if(_tag.equals("Bottom"))
        {
            m_Bottom = XMLConverter.getInt(_data);
            return;
        }
        if(_tag.equals("Left"))
        {
            m_Left = XMLConverter.getInt(_data);
            return;
        }
        if(_tag.equals("Right"))
        {
            m_Right = XMLConverter.getInt(_data);
            return;
        }
    }

    /**
     * Writes a top-level element with header attributes derived from the class name, wrapped
     * around saveContents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartElement("PriteRio.PageMargins", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.PageMargins");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes the margins in Top, Bottom, Left, Right order, using the same tag names that
     * readElement matches.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        writer.writeIntElement("Top", m_Top, null);
        writer.writeIntElement("Bottom", m_Bottom, null);
        writer.writeIntElement("Left", m_Left, null);
        writer.writeIntElement("Right", m_Right, null);
    }

    public void endElement(String name, Map objects)
    {
    }

    /**
     * Margins have no nested objects, so nothing is created.
     */
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map collections, boolean[] handled)
    {
        return null;
    }

    public void startElement(String name, Map collections, Attributes attrs)
    {
    }

    // attributes
    private int m_Top = 0;
    /**
     * Margins default to 0 until set or read.
     */
    private int m_Bottom = 0;
    private int m_Left = 0;
    private int m_Right = 0;

}
