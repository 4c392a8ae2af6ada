package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.DirectoryItem;
import com.dranetor.sdk.occa.report.data.IDirectoryItem;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * this class is used to wrap the request to get the child contents.<br>
 */
public class FetchDirectoryItemChildrenRequest extends RequestBase {


    /**
     * the RemoteID of an intermediate Connection directory item.
     */
private String connectionDirectoryRemoteID = null;

/**
 * The parent directory item.
 */
private IDirectoryItem parent = null;

    /**
     * Create a member object.
     */
    public Object createMember(String name, Attributes atts, XMLSerializationContext serializationContext, Map context, boolean[] isClient){
                Object ret = ClassFactory.createObject(atts, serializationContext, isClient);

        // A null created object is ignored and the previous parent is kept.
        if (name.equals("ParentDirectoryItem"))
        {
            if (ret != null)
            parent = (IDirectoryItem)ret;
        }

        return ret;
    }

    public void endElement(String s, Map map) {
    }

    /**
     * the required ConnectionDirectoryRemoteID
     * @return String
     */
    public String getConnectionDirectoryRemoteID() {
        // The empty string is stored, so later saves write "" instead of null.
        if (connectionDirectoryRemoteID == null)
            connectionDirectoryRemoteID = "";

        return connectionDirectoryRemoteID;
    }

    /**
     * returns the parent Directory item
     * @return IDirectoryItem
     */
    public IDirectoryItem getParent() {
        // It should not be null, but we don't want to die if it is
        if (parent == null)
            parent = new DirectoryItem();

        return parent;
    }

    /**
     * defining how to read element on demand.<br>
     * @param name
     * @param value
     * @param atts
     * @param context
     */
    public void readElement(String name, String value, Attributes atts, Map context) {

        super.readElement(name, value, atts, context);

        // The value is stored as read, including an empty string.
        if (name.equals("ConnectionDirectoryRemoteID")) {
            connectionDirectoryRemoteID = value;
        }
    }

    public void save(
        XMLWriter xmlWriter,
        String elementName,
        XMLSerializationContext serializationContext)
        throws IOException {

            // Normal object save, no serialization tags
        xmlWriter.writeStartObjectElement(
            elementName,
            "2",
            this,
            serializationContext);

            this.saveContents(xmlWriter, serializationContext);

            // Normal object save end
            xmlWriter.writeEndElement(elementName);
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
        throws IOException {

            Properties attrs =
                XMLSerializationHelper.getHeaderAttributes(
                    XMLConverter.getXMLFromClassName(this.getClass().getName()));

            xmlWriter.writeStartElement("CrystalAnalysis.FetchDirectoryItemChildrenRequest", attrs);

            this.saveContents(xmlWriter, serializationContext);

            xmlWriter.writeEndElement("CrystalAnalysis.FetchDirectoryItemChildrenRequest");
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
        throws IOException {

            super.saveContents(xmlWriter, serializationContext);
            // Writes the field directly, so it is null here unless it was set, read or fetched
            // through the getter.
            xmlWriter.writeTextElement(
                "ConnectionDirectoryRemoteID",
                connectionDirectoryRemoteID,
                null);
            // parent must implement IXMLSerializable, or this cast throws ClassCastException. Null
            // is passed on unchanged.
            xmlWriter.writeObjectElement((IXMLSerializable)parent, "ParentDirectoryItem", serializationContext);
    }
    /**
     * @param s the connectionDirectoryRemoteID to set.<br>
     */
    public void setConnectionDirectoryRemoteID(String s) {
        connectionDirectoryRemoteID = s;
    }

    /**
     * @param p the parent directory to set.<br>
     */
    public void setParent(IDirectoryItem p) {
        parent = p;
    }

    public void startElement(String s, Map map) {
    }

}
