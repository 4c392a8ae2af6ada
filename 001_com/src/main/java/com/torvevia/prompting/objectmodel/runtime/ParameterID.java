/*
 * A mutable pair of parameter name and report name that writes itself as two XML text elements and
 * reads them back. While loading, readElement fills the fields as the ParameterName and ReportName
 * elements arrive, and createMember returns null because the pair has no child objects.
 */
package com.torvevia.prompting.objectmodel.runtime;

import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterID implements IXMLSerializable
{
    private String name;
    private String reportName;

    /**
     * The no-argument constructor lets the serializer create an empty instance before readElement
     * fills it.
     */
    public ParameterID() {}

    public ParameterID(String name, String reportName)
    {
        this.name = name;
        this.reportName = reportName;
    }

    public String getName()
    {
        return name;
    }

    public String getReportName()
    {
        return reportName;
    }

    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlContext, Map<Object, Object> objectMap, boolean[] isContainedObject)
    {
        return null;
    }

    public void endElement(String elementName, Map<Object, Object> objectMap) {}

    /**
     * Other element names are ignored, and a field whose element is absent stays null.
     */
    public void readElement(String elementName, String elementValue, Attributes attributes, Map<Object, Object> objectMap)
    {
        if (elementName.equals("ParameterName"))
        {
            this.name = elementValue;
        }
        else if (elementName.equals("ReportName"))
        {
            this.reportName = elementValue;
        }
    }

    /**
     * The start and end tags are the literal "ParameterID", while the header attributes are
     * computed from the class-name tag.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("ParameterID", SerializationHelper.getHeaderAttributes(tag));
        saveContents(writer, xmlContext);
        writer.writeEndElement("ParameterID");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(elementName);
    }

    /**
     * These two element names must match the ones readElement checks, or the fields will not load
     * back.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeTextElement("ParameterName", this.name, null);
        writer.writeTextElement("ReportName", this.reportName, null);
    }

    public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes) {}
}
