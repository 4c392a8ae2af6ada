/*
 * Carries a filter expression and an append flag through XML serialization. createMember returns
 * null, so child object elements produce nothing here. readElement lets RequestBase handle its
 * fields, then takes FilterText as plain text and parses Append through
 * XMLConverter.getBooleanValue. saveContents writes the base fields, then FilterText and Append.
 * getFilterText replaces a null filter with a stored empty string, so reading the filter before
 * saving changes what is written.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ModifyFilterRequest extends RequestBase
{
    /**
     * This request has no member objects, so null is returned for every child tag.
     */
    public Object createMember(String localName, Attributes attrs, XMLSerializationContext context, Map script, boolean[] flags)
    {
        return null;
    }

    // IXMLSerializable method.
    public void endElement(String localName, Map script)
    {
    }

    public boolean getAppend()
    {
        return append;
    }

    public String getFilterText()
    {
        if(filterText==null)
        {
            filterText = "";
        }
        return filterText;
    }

    // IXMLSerializable method.
    public void readElement(String localName, String value, Attributes attrs, Map script)
    {
        super.readElement(localName, value, attrs, script);
        if(localName.equals("FilterText"))
        {
            filterText = value;
        }
        else if(localName.equals("Append"))
        {
            // How the text maps to true or false is decided by XMLConverter. An unmatched tag
            // leaves both fields as they were.
            append = XMLConverter.getBooleanValue(value);
        }
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("CrystalAnalysis.ModifyFilterRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.ModifyFilterRequest");
    }

    // IXMLSerializable method.
    public void save(XMLWriter writer, String tag, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    // RequestBase method.
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        super.saveContents(writer, context);
        // The field is written directly, so a filter that was never set or read through
        // getFilterText is passed as null.
        writer.writeTextElement("FilterText", filterText, null);
        writer.writeBooleanElement("Append", append, null);
    }

    public void setAppend(boolean value)
    {
        append = value;
    }

    public void setFilterText(String value)
    {
        filterText = value;
    }

    // IXMLSerializable method.
    public void startElement(String localName, Map script, Attributes attrs)
    {
    }

    private String filterText = null;

    /**
     * Stays false until setAppend runs or an Append element is parsed.
     */
    private boolean append = false;
}
