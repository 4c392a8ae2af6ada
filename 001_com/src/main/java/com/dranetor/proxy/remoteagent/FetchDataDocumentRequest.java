/*
 * Carries the UID property bag of a document and its repository logon details as a request that
 * can be written to and read from XML. createMember fills the two fields from DocUID and
 * RepositoryLogon child elements. saveContents writes the parent's fields and then those same two
 * elements, so a saved request reads back into the same fields. Simple text values are left to the
 * parent's readElement, since this class adds none of its own.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contains the information to get a data document.
 */
public class FetchDataDocumentRequest extends RequestBase {

    /**
     * Null until it is set, read from XML, or first requested through getDocumentUID.
     */
    private PropertyBag documentUID = null;
    /**
     * May stay null; nothing here creates a default logon object.
     */
    private IRepositoryLogonInfo repositoryLogon = null;

    /**
     * Create a member object.
     */
    public Object createMember(String name, Attributes atts, XMLSerializationContext serializationContext, Map context, boolean[] isClient){
                // Each matching element replaces its field, with null when ClassFactory returns
                // nothing; an object of another type fails the cast with ClassCastException.
                Object ret = ClassFactory.createObject(atts, serializationContext, isClient);

        if (name.equals("DocUID"))
            documentUID = (PropertyBag)ret;
        else if (name.equals("RepositoryLogon"))
            repositoryLogon = (IRepositoryLogonInfo)ret;

                return ret;
        }

    /**
     * Returns the documentUID, creating an empty one if none is set.
     * @return PropertyBag
     */
    public PropertyBag getDocumentUID() {
        // The new bag is stored before it is returned, so callers can fill it in place and later
        // reads see the same bag.
        if (documentUID == null)
            documentUID = new PropertyBag();

        return documentUID;
    }

    /**
     * Returns the repositoryLogon.
     * @return IRepositoryLogonInfo
     */
    public IRepositoryLogonInfo getRepositoryLogon() {
        return repositoryLogon;
    }

    /**
     * Only delegates; this class reads no simple text elements of its own.
     */
    public void readElement(String name, String value, Attributes atts, Map context) {
                super.readElement(name, value, atts, context);
        }

    /**
     * Member form under the caller's element name; its contents match the top-level form.
     */
    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext serializationContext)
            throws IOException {

        // Normal object save, no serialization tags
        xmlWriter.writeStartObjectElement(elementName,
            "2",
            this, serializationContext);

        this.saveContents(xmlWriter, serializationContext);

        // Normal object save end
        xmlWriter.writeEndElement(elementName);
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
            throws IOException {

        // Top-level form: header attributes come from the class name, and the root tag is fixed
        // rather than supplied by the caller.
        Properties attrs = XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName()));

        xmlWriter.writeStartElement("CrystalAnalysis.FetchDataDocumentRequest", attrs);

        this.saveContents(xmlWriter, serializationContext);

        xmlWriter.writeEndElement("CrystalAnalysis.FetchDataDocumentRequest");
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
            throws IOException {

        super.saveContents(xmlWriter, serializationContext);
        // Writes the field itself rather than getDocumentUID(), so saving never creates an empty
        // bag when none was set.
        xmlWriter.writeObjectElement(documentUID, "DocUID", serializationContext);
        // The logon interface is cast to IXMLSerializable for writing, so the stored object must
        // also implement that interface.
        xmlWriter.writeObjectElement((IXMLSerializable)repositoryLogon, "RepositoryLogon", serializationContext);
    }

    /**
     * Sets the documentUID.
     * @param documentUID The documentUID to set
     */
    public void setDocumentUID(PropertyBag documentUID) {
        // Passing null brings back lazy creation of an empty bag on the next getDocumentUID call.
        this.documentUID = documentUID;
    }

    /**
     * Sets the repositoryLogon.
     * @param repositoryLogon The repositoryLogon to set
     */
    public void setRepositoryLogon(IRepositoryLogonInfo repositoryLogon) {
        // This is the only way to set the logon apart from reading a RepositoryLogon element.
        this.repositoryLogon = repositoryLogon;
    }

}
