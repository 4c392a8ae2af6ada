/*
 * A request that carries a group path on top of the fields handled by RequestBase. Loading takes
 * the path from a GroupPath child object. Saving writes the base contents followed by that path,
 * either as a standalone document or nested under a name chosen by the caller.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PrintDocumentRequest extends RequestBase {
    /**
     * Stays null until it is set or loaded, or until getGroupPath first reads it and creates an
     * empty GroupPath.
     */
    private IGroupPath groupPath = null;

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String localName, String value, Attributes attributes, Map context) {
        // All text children go to RequestBase; this class reads none of its own.
        super.readElement(localName, value, attributes, context);
    }

    public void endElement(String localName, Map context) {
    }

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map currentObject, boolean[] canAddMember) {
        // Only a GroupPath child is kept here; any other created member is returned but not stored
        // by this class.
        Object member = ClassFactory.createObject(attributes, context, canAddMember);

        // A null from the factory leaves the earlier path in place.
        if (localName.equals("GroupPath") && member != null) {
            this.groupPath = (IGroupPath)member;
        }

        return member;
    }

    public void startElement(String localName, Map context, Attributes attributes) {
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("CrystalAnalysis.PrintDocumentRequest", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalAnalysis.PrintDocumentRequest");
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
        // The path is cast to IXMLSerializable, so any IGroupPath given to setGroupPath must also
        // implement that interface; null is passed on when no path was ever set or read.
        writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", context);
    }

    public void setGroupPath(IGroupPath groupPath) {
        this.groupPath = groupPath;
    }

    /**
     * Lazily creates and keeps an empty GroupPath, so this getter never returns null, and a later
     * save writes that empty path.
     */
    public IGroupPath getGroupPath() {
        if (this.groupPath == null) {
            this.groupPath = new GroupPath();
        }
        return groupPath;
    }

}
