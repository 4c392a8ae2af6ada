package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Request that names a document by its UID property bag, with optional repository logon info. The
 * two are serialized as the DocUID and RepositoryLogon elements.
 */
public class FetchDataDocumentRequest extends RequestBase {

    private PropertyBag documentUID = null;
    private IRepositoryLogonInfo repositoryLogon = null;

    public FetchDataDocumentRequest() {
    }

    public Object createMember(String elementName,
                               Attributes attributes,
                               XMLSerializationContext context, Map map,
                               boolean[] retValues) {
        Object obj = ClassFactory.
                     createObject(attributes, context, retValues);
        if (elementName.equals("DocUID")) {
            // Assigned even when obj is null, so a DocUID whose object could not be created clears
            // any earlier value. An object that is not a PropertyBag throws ClassCastException.
            documentUID = (PropertyBag) obj;
        }
        else if (elementName.equals("RepositoryLogon")) {
           repositoryLogon = (IRepositoryLogonInfo) obj;
        }
        return obj;
    }

    public PropertyBag getDocumentUID() {
        // Creates and keeps an empty bag, so callers can fill in UID properties without setting a
        // bag first. A later save writes that bag.
        if (documentUID == null) {
            documentUID = new PropertyBag();
        }
        return documentUID;
    }

    public IRepositoryLogonInfo getRepositoryLogon() {
        return repositoryLogon;
    }

    public void readElement(String elementName, String strValue,
                            Attributes attributes, Map map) {
        // This class reads no text elements of its own. Both members arrive as objects through
        // createMember.
        super.readElement(elementName, strValue, attributes, map);
    }

    /**
     * writes out this class in xml format
     * @param xmlWriter the single xmlWriter to be used in the process of writing all the
     *           objects that need to be serialised out.
     * @param context the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialised out. The context is used to remember the
     *           objects that have already been written and their corresponding IDs.
     */
    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext context) throws IOException {
        // Top-level form: the element is named after the class and carries header attributes
        // derived from the class name.
        xmlWriter.writeStartElement("CrystalAnalysis.FetchDataDocumentRequest",
                                    XMLSerializationHelper.
                                    getHeaderAttributes(XMLConverter.
                getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.FetchDataDocumentRequest");
    }

    /**
     * Writes out this class as xml elements and values, without headers
     *
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *        the objects that need to be serialised out.
     * @param elementName new element name
     * @param context  the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialised out. The context is used to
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
     *                  objects that need to be serialised out.
     * @param context the single xmlContext to be used in the process of writing all
     * the objects that need to be serialised out. The context is used to
     * remember the objects that have already been written and their
     * corresponding IDs.
     */
    public void saveContents(XMLWriter xmlWriter,
                             XMLSerializationContext context) throws IOException {
        super.saveContents(xmlWriter, context);
        // Written from the field rather than through getDocumentUID, so saving never creates an
        // empty bag.
        xmlWriter.writeObjectElement(documentUID, "DocUID", context);
        // A non-null logon object must implement IXMLSerializable, or this cast throws
        // ClassCastException.
        xmlWriter.writeObjectElement( (IXMLSerializable) repositoryLogon,
                                     "RepositoryLogon", context);
    }

    public void setDocumentUID(PropertyBag uid) {
        // Null is accepted here. The next getDocumentUID call replaces it with an empty bag.
        documentUID = uid;
    }

    public void setRepositoryLogon(IRepositoryLogonInfo repositoryLogon) {
        this.repositoryLogon = repositoryLogon;
    }
}
