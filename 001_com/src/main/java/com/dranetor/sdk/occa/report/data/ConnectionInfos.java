package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p> A collection of <code>IConnectionInfo</code> objects, extending
 * ReportSDKVector&lt;IConnectionInfo&gt;.</p>
 *
 */
public class ConnectionInfos extends ReportSDKVector<IConnectionInfo>
                             implements IClone,IXMLSerializable

{
    public ConnectionInfos(ConnectionInfos other)
    {
        // Relies on copyTo from ReportSDKVector; deep is true, so the elements are meant to be
        // copied rather than shared.
        other.copyTo(this,true);
    }

    public ConnectionInfos()
    {}

    // Creates a new object during deserialization.
    public Object createMember(String name,
                                     Attributes attributes,
                                     XMLSerializationContext context,
                                     Map object,
                                     boolean[] cancel)
    {
        Object createdMember = ClassFactory.createObject(attributes,context,cancel);
        // A null created member, meaning the factory produced nothing, is not added. So the list
        // holds no nulls coming from reading.
        if(name.equals("ConnectionInfo") && createdMember != null)
            this.add((IConnectionInfo)createdMember);
        return createdMember;
    }

    // Ends a named element.
    public void endElement(String name, Map object)
    {
    }

    /**
     * Gets the connection info at the given index.
     */
    public IConnectionInfo getConnectionInfo(int i)
    {
        // Throws for an index outside the list, as the underlying get does.
        return this.get(i);
    }

    // Reads an element of this object from a serialization file.
    public void readElement(String name, String value,Attributes attributes,Map object)
    {
    }

    // Saves this object to a serialization file.
    public void save(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        xmlw.writeStartElement(
                   "PriteRio.ConnectionInfos",
                   XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlw, context);
        xmlw.writeEndElement("PriteRio.ConnectionInfos");
    }

    // Saves an element with this object to a serialization file.
    public void save(XMLWriter xmlw, String elementName, XMLSerializationContext context)
               throws IOException
    {
        xmlw.writeStartObjectElement(elementName, "2", (IXMLSerializable)this, context);
        this.saveContents(xmlw,context);
        xmlw.writeEndElement(elementName);
    }

    // Saves this class to a serialization file stream.
    public void saveContents(XMLWriter xmlw, XMLSerializationContext context)
               throws IOException
    {
        int len = this.size();
      // Each element is cast to IXMLSerializable, so every stored IConnectionInfo must implement
      // it or saving throws ClassCastException.
      for (int index = 0; index<len; index++)
      {
         // Every element is written under the name "ConnectionInfo", which is the name
         // createMember looks for when reading back.
         xmlw.writeObjectElement((IXMLSerializable)this.get(index),"ConnectionInfo",context);
      }
    }

    // Start an element.
    public void startElement(String name, Map object,Attributes attributes)
    {
    }
}
