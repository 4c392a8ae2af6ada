package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.DirectoryItem;
import com.jalrolor.sdk.occa.report.data.IDirectoryItem;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Request for the children of a directory item, optionally naming a connection directory remote
 * ID.
 */
public class FetchDirectoryItemChildrenRequest extends RequestBase {

    private IDirectoryItem parent = null;
    private String connectionDirectoryRemoteID = null;

    public FetchDirectoryItemChildrenRequest() {
    }

    public Object createMember(String elementName,
                               Attributes attributes,
                               XMLSerializationContext context, Map map,
                               boolean[] retValues) {
        Object obj = ClassFactory.
                     createObject(attributes, context, retValues);
        if (elementName.equals("ParentDirectoryItem")) {
            // A null child object leaves the current parent unchanged. An object that is not an
            // IDirectoryItem throws ClassCastException.
            if (obj != null) {
                parent = (IDirectoryItem) obj;
            }
        }
        return obj;
    }

    public void endElement(String name, Map map) {

    }

    public String getConnectionDirectoryRemoteID() {
        // Stores an empty string in place of null, so this getter never returns null.
        if (connectionDirectoryRemoteID == null) {
            connectionDirectoryRemoteID = "";
        }
        return connectionDirectoryRemoteID;
    }

    public IDirectoryItem getParent() {
        // Creates and keeps an empty DirectoryItem, so a later save writes that item rather than
        // null.
        if (parent == null) {
            parent = new DirectoryItem();
        }
        return parent;
    }

    public void startElement(String name, Map map) {
    }

    public void readElement(String elementName, String strValue,
                            Attributes attributes, Map map) {
        super.readElement(elementName, strValue, attributes, map);
        // The remote ID arrives as element text, while the parent arrives as an object through
        // createMember.
        if (elementName.equals("ConnectionDirectoryRemoteID")) {
            connectionDirectoryRemoteID = strValue;
        }
    }

    /**
     * writes out this class in xml format
     * @param xmlWriter the single xmlWriter to be used in the process of writing all the
     *           objects that need to be serialized out.
     * @param context the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialized out. The context is used to remember the
     *           objects that have already been written and their corresponding IDs.
     */
    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext context) throws IOException {
        // Top-level form: the element is named after the class and carries header attributes
        // derived from the class name.
        xmlWriter.writeStartElement(
            "CrystalAnalysis.FetchDirectoryItemChildrenRequest",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(
            "CrystalAnalysis.FetchDirectoryItemChildrenRequest");
    }

    /**
     * Writes out this class as xml elements and values, without headers
     *
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *        the objects that need to be serialized out.
     * @param elementName new element name
     * @param context  the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialized out. The context is used to
     *           remember the objects that have already been written and their
     *           corresponding IDs.
     */
    public void save(XMLWriter xmlWriter,
                     String elementName,
                     XMLSerializationContext context) throws IOException {
        // Nested form under an element name chosen by the caller, sharing the caller's context.
        xmlWriter.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(elementName);
    }

    /**
     * Writes out this class' elements and values only, without headers.
     * @param xmlWriter the single xmlWriter to be used in the process of writing all 
     *                  objects that need to be serialized out.  
     * @param context the single xmlContext to be used in the process of writing all 
     * the objects that need to be serialized out. The context is used to 
     * remember the objects that have already been written and their 
     * corresponding IDs.
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        super.saveContents(xmlWriter, context);
        // Written from the field, so if neither the setter nor the getter has run, null is passed
        // to the writer.
        xmlWriter.writeTextElement("ConnectionDirectoryRemoteID",
                                   connectionDirectoryRemoteID, null);
        // A non-null parent must implement IXMLSerializable, or this cast throws
        // ClassCastException.
        xmlWriter.writeObjectElement( (IXMLSerializable) parent,
                                     "ParentDirectoryItem", context);
    }

    public void setConnectionDirectoryRemoteID(String
                                               connectionDirectoryRemoteID) {
        this.connectionDirectoryRemoteID = connectionDirectoryRemoteID;
    }

    public void setParent(IDirectoryItem parent) {
        this.parent = parent;
    }
}
