/*
 * Default no-op versions of the SAX reading and XML saving callbacks, plus the helper that
 * subclasses pass to the object factory when they create child members. Subclasses override only
 * the callbacks they need.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class ADOXMLSerializableBase implements IADOXMLSerializable
{

    /**
     * Package-visible so subclasses in this package read it directly. It is null until setHelper
     * is called.
     */
    IADOXMLSerializable helper = null;

    public ADOXMLSerializableBase()
    {
    }

    public Object createMember(final String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        // Returning null means no child object is created for the element.
        return null;
    }

    
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
        // Do nothing.
    }

    public void readElement(final String namespaceURI, final String localName, final Attributes attrList, final Map map)
    {
    }

    /**
     * Writes nothing here. ADOXMLSchema, ADOXMLAttributeType and ADOXMLDataType override it to
     * throw InternalError.
     */
    public void save(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
    }

    public void save(final XMLWriter out, final String margin, final XMLSerializationContext context) throws IOException
    {
    }

    public void saveContents(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
    }

    public void setHelper(final IADOXMLSerializable helperCandidate)
    {
        this.helper = helperCandidate;
    }

    public void startElement(final String element, final Map map, final Attributes attrList)
    {
    }
}
