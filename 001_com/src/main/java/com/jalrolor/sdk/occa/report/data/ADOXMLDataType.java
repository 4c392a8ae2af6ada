package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * The dt:datatype of one column: its dt:type and dt:maxLength.
 */
class ADOXMLDataType extends ADOXMLSerializableBase
{
    private String varType = null;
    /**
     * Stays 0 when dt:maxLength is absent.
     */
    private int maxLength = 0;
    private static final String typeKey = "dt:type";
    private static final String maxLengthKey = "dt:maxLength";

    // Constructs this object with given parameters.
    public ADOXMLDataType(final int maxLengthArg, final String varTypeArg)
    {
        super();
        this.maxLength = maxLengthArg;
        this.varType = varTypeArg;
    }

    // Constructs this object with default values.
    public ADOXMLDataType()
    {
        super();
    }

    // Creates requested member
    public Object createMember(final String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        return null;
    }

    // Performs clean-up work.
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
    }

    // Returns the value of dt:maxLength attribute.
    int getMaxLength()
    {
        return this.maxLength;
    }

    // Retrieves dt:type attribute value.
    public String getVarType()
    {
        if (this.varType == null)
        {
            // A null type is replaced by an empty string here, so callers never receive null.
            varType = "";
        }

        return this.varType;
    }

    // Retrieves dt:datatype xml attributes.
    public Properties getXMLAttributes()
    {
        Properties xmlAttrs = new Properties();
        // Written as a decimal string, e.g. 255 becomes "255".
        xmlAttrs.setProperty(maxLengthKey, new Integer(this.getMaxLength()).toString());
        xmlAttrs.setProperty(typeKey, this.getVarType());
        return xmlAttrs;
    }

    // Checks if passed-in string is child element name.
    static boolean isChildElement(final String localNamePlusChildElement)
    {
        // Always false, so startElement never creates a child and this element has no members.
        return false;
    }

    // Reads in the element specific data
    public void readElement(final String namespaceURI, final String localName, final Attributes attrList, final Map map)
    {
        // Fewer than two attributes is rejected before any field changes.
        if (attrList.getLength() < 2)
        {
            throw new IllegalArgumentException();
        }

        // Overwritten even when absent, so a missing dt:type becomes null and later reads as "".
        varType = attrList.getValue(typeKey);
        String value = attrList.getValue(maxLengthKey);
        // A missing dt:maxLength keeps the previous value.
        if (value != null)
        {
            this.maxLength = XMLConverter.getInt(value);
        }
    }

    // Saving is not supported.
    public void save(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // Saving is not supported.
    public void save(final XMLWriter out, final String margin, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // Saving is not supported.
    public void saveContents(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // SAX parser encounters a new element.
    public void startElement(final String element, final Map map, final Attributes attrList)
    {
        if (isChildElement(element))
        {
            this.createMember(element, attrList, null, map, null);
        }
    }
}
