/*
 * Holds an XML data payload and its schema, each as an IByteArray, and moves them through XML
 * serialization. Saving writes the data and then the schema as child objects named XMLData and
 * XMLSchema. Loading assigns each child to its field by those same names, so a save followed by a
 * load restores both fields.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class XMLDataSet implements IXMLDataSet, IXMLSerializable
{
    public XMLDataSet()
    {
        xmlData = null;
        xmlSchema = null;
    }


    /**
     * Stores the given references as they are; a later change to either array shows through this
     * data set.
     */
    public XMLDataSet(IByteArray xmlData__, IByteArray xmlSchema__)
    {
        xmlData = xmlData__;
        xmlSchema = xmlSchema__;
    }


    public void setXMLData(IByteArray byteArray)
    {
        xmlData = byteArray;
    }


    public IByteArray getXMLData()
    {
        return xmlData;
    }


    public void setXMLSchema(IByteArray byteArray)
    {
        xmlSchema = byteArray;
    }


    public IByteArray getXMLSchema()
    {
        return xmlSchema;
    }


    public Object createMember(String pName, Attributes attrs, XMLSerializationContext serializationContext, Map settableMembers, boolean[] pbImplemented)
    {
        // Members with other names are built and returned but not stored. A non-null object under
        // either name that is not an IByteArray makes the cast throw ClassCastException.
        Object tempObject = ClassFactory.createObject(attrs, serializationContext, pbImplemented);

        if (pName.equals("XMLData"))
        {
            xmlData = (IByteArray) tempObject;
        }
        else if (pName.equals("XMLSchema"))
        {
            xmlSchema = (IByteArray) tempObject;
        }

        return tempObject;
    }


    public void endElement(String pName, Map settableMembers)
    {
    }


    public void readElement(String pns, String vrn, Attributes attrs, Map settableMembers)
    {
    }


    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Root form, with a fixed element name and header attributes taken from the runtime class
        // name.
        writer.writeStartElement("PriteRio.XMLDataSet",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.XMLDataSet");
    }


    public void save(XMLWriter writer, String memberName, XMLSerializationContext serializationContext) throws IOException
    {
        // Member form: the caller's member name wraps the same two child objects.
        writer.writeStartObjectElement(memberName, "2", this, serializationContext);
        saveContents(writer, serializationContext);
        writer.writeEndElement(memberName);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Both fields are cast to IXMLSerializable, so each stored byte array must implement it.
        writer.writeObjectElement((IXMLSerializable) xmlData, "XMLData", serializationContext);
        writer.writeObjectElement((IXMLSerializable) xmlSchema, "XMLSchema", serializationContext);
    }


    public void startElement(String pName, Map settableMembers, Attributes attrs)
    {
    }

    /**
     * XML payload bytes, written and read under the name XMLData.
     */
    private IByteArray xmlData = null;
    /**
     * Schema bytes for the payload, written and read under the name XMLSchema.
     */
    private IByteArray xmlSchema = null;
}
