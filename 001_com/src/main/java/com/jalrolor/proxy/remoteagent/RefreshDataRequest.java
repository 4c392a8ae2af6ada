/*
 * A request that adds a record limit to the fields handled by RequestBase. The limit is carried in
 * a MaxNumOfRecords element. readElement parses it after the base class has seen the text, and
 * saveContents writes it after the base contents, either inside a standalone root element or
 * nested under a name chosen by the caller.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RefreshDataRequest extends RequestBase {
    /**
     * Zero until it is set or loaded; it is saved as it stands, so a zero limit is written too.
     */
    private int maxNumOfRecords = 0;

    /**
     * @return Returns the maxNumOfRecords.
     */
    public int getMaxNumOfRecords() {
        return this.maxNumOfRecords;
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String localName, String value, Attributes attributes, Map context) {
        // The base class is called first for every element, so MaxNumOfRecords text also reaches
        // RequestBase before it is parsed here.
        super.readElement(localName, value, attributes, context);
        if (localName.equals("MaxNumOfRecords")) {
            this.maxNumOfRecords = XMLConverter.getInt(value);
        }
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Standalone form: the root tag is fixed, and the header attributes come from the class
        // name mapped to its XML name.
        writer.writeStartElement("CrystalAnalysis.RefreshDataRequest", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.RefreshDataRequest");
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(localName);
    }

    /**
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        // Written after the base fields, as the element that readElement looks for.
        writer.writeIntElement("MaxNumOfRecords", this.maxNumOfRecords, null);
    }

    /**
     * @param maxNumOfRecords The maxNumOfRecords to set.
     */
    public void setMaxNumOfRecords(int maxNumOfRecords) {
        this.maxNumOfRecords = maxNumOfRecords;
    }
}
