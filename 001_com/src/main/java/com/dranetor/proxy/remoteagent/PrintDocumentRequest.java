package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * The print document request, which carries the group path
 * of the document to print.
 */
public class PrintDocumentRequest extends RequestBase
{
    /**
     * This can stay null after parsing when no GroupPath element is read; the getter then creates
     * an empty path lazily.
     */
    private IGroupPath groupPath = null;

    /**
     * During parsing, this method if responsible for creating the member objects
     * that will be added to the object tree
     * @param elementName - The name of the element in the XML document being read
     * @param attributes - A collection of attributes associated with the given element
     * @param context - The IXMLSerializable's XMLSerializationContext 
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     * @param isByRef - If true, the requested XML Element is a reference to 
     * another XML Element
     * @return A reference to the Object that was added to the object tree
     */
    @Override
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map errorTable,
            boolean[] isByRef)
    {
        Object member = ClassFactory.createObject(attributes, context, isByRef);
        // Only a non-null GroupPath member replaces the current path.
        if (elementName.equals("GroupPath") && member != null)
        {
            this.groupPath = (IGroupPath) member;
        }
        return member;
    }

    /**
     * Called when the end of an element is encountered.
     * @param elementName The name of the element in the XML document being read
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     */
    @Override
    public void endElement(String elementName, Map errorTable)
    {
        // do nothing
    }
    
    /**
     * 
     * @return A reference to the group path for the printed document
     */
    public IGroupPath getGroupPath()
    {
        // The getter never returns null: the first call on an unset path stores and returns a new
        // empty GroupPath, so later setters and saves see that same object.
        if (this.groupPath == null)
        {
            this.groupPath = new GroupPath();
        }
        return this.groupPath;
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
        // No element of this class's own is read here; the method only delegates to the base
        // class.
        super.readElement(elementName, value, attributes, errorTable);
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

        // The element name here is fixed, while the header attributes come from the class name.
        xmlWriter.writeStartElement("CrystalAnalysis.PrintDocumentRequest", props);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.PrintDocumentRequest");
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
        // This uses the field directly rather than the getter, so an unset path is passed as null
        // instead of an empty GroupPath.
        xmlWriter.writeObjectElement((IXMLSerializable)groupPath, "GroupPath", context);
    }

    /**
     * @param groupPath The groupPath to set.
     */
    public void setGroupPath(IGroupPath groupPath)
    {
        this.groupPath = groupPath;
    }
    
    /**
     * Called when the start of an element is encountered.
     * @param elementName The name of the element in the XML document being read
     * @param errorTable A table that maps element names to the corresponding exceptions 
     * that occurred while parsing them
     * @param attributes A collection of attributes associated with the given element
     */
    @Override
    public void startElement(String elementName, Map errorTable, Attributes attributes)
    {
    	// do nothing
    }
}
