package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class RefreshDataRequest extends RequestBase
{
    private int maxNumOfRecords = 0;

    /**
     * @return Returns the maxNumOfRecords.
     */
    public int getMaxNumOfRecords()
    {
        return maxNumOfRecords;
    }

/**
 * This method is responsible for assigning parsed data to the specific 
 * IXMLSerializable objects
 * @param elementName The name of the element in the XML document being read
 * @param value The parsed data that was located between the given element's tags
 * @param attributes A collection of attributes associated with the given element
 * @param errorTable A table that maps element names to the corresponding exceptions 
 * that occurred while parsing them
 */
@Override
public void readElement(String elementName, String value, Attributes attributes, Map errorTable)
{
    super.readElement(elementName, value, attributes, errorTable);
    
    if (elementName.equals("MaxNumOfRecords"))
    {
        this.maxNumOfRecords = XMLConverter.getInt(value);
    }
}

/**
 * Serialize this object's XML representation to an XMLWriter's Stream
 * @param xmlWriter The XMLWriter that is used to write an XML 
 * representation of this object to the OutputStream
 * @param context A reference to the XMLSerializationContext class. This is
 * given to the XMLWriter's writer() method to provide an XMLSerializationOptionSet
 * during the serialization process
 * @throws IOException If an exception occurred while serializing the object
 */
@Override
public void save(XMLWriter xmlWriter, XMLSerializationContext context)
        throws java.io.IOException
{
    String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
    Properties props = XMLSerializationHelper.getHeaderAttributes(className);

    xmlWriter.writeStartElement("CrystalAnalysis.RefreshDataRequest", props);
    this.saveContents(xmlWriter, context);
    xmlWriter.writeEndElement("CrystalAnalysis.RefreshDataRequest");
}
/**
 * Serialize this object's XML representation to an XMLWriter
 * @param xmlWriter The XMLWriter that is used to write an XML representation 
 * of this object to the OutputStream. This is given to the XMLWriter's writer() 
 * method to provide an XMLSerializationOptionSet during the serialization process
 * @param elementName A string that describes the root element of this object's XML
 * representation
 * @param context
 * @throws IOException If an exception occurred during the write
 */
@Override
public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context)
         throws java.io.IOException
{
    xmlWriter.writeStartObjectElement(elementName, "2", this, context);
    this.saveContents(xmlWriter, context);
    xmlWriter.writeEndElement(elementName);
}
/**
 * Saves this object's contents to/via the given XMLWriter
 * @param xmlWriter The XMLWriter that is used to write an XML representation 
 * of this object to the OutputStream. This is given to the XMLWriter's writer() 
 * method to provide an XMLSerializationOptionSet during the serialization process
 * @param context A reference to the XMLSerializationContext class. This is
 * given to the XMLWriter's writer() method to provide an XMLSerializationOptionSet
 * during the serialization process.
 * @throws java.io.IOException If an exception occurred during the write
 */
@Override
public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
        throws java.io.IOException
{
    super.saveContents(xmlWriter, context);
    xmlWriter.writeIntElement("MaxNumOfRecords", this.maxNumOfRecords, null);
}

    /**
     * @param maxNumOfRecords The maxNumOfRecords to set.
     */
    public void setMaxNumOfRecords(int maxNumOfRecords)
    {
        this.maxNumOfRecords = maxNumOfRecords;
    }
}
