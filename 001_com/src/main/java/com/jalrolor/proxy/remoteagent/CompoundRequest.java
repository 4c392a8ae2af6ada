package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * container for holding many requests
 */
public class CompoundRequest extends RequestBase {

    /**
     * Created on the first add, so null means no request has been added yet. In that case
     * getNRequests reports 0 and getRequest throws for every index.
     */
    private ArrayList requests = null;


    public CompoundRequest() {
    }

    public void add(RequestBase req) {
        if (requests == null) {
            requests = new ArrayList();
        }
        requests.add(req);
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] retValues) {
        // A child object is created for every element, but it is stored only when the element is
        // named "Request" and the object is a RequestBase. Anything else is returned to the
        // deserializer without being kept.
        Object obj = ClassFactory.createObject(attributes, context, retValues);
        if (name.equals("Request")) {
            if (obj != null) {
                if (obj instanceof RequestBase) {
                    add((RequestBase) obj);
                }
            }
        }
        return obj;
    }

    public void endElement(String name, Map map) {

    }

    public RequestBase getRequest(int index) {
        if (requests != null) {
            // An index outside 0..size-1 throws IndexOutOfBoundsException from the list, as in the
            // empty case below.
            return (RequestBase) requests.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int getNRequests() {
        // no request has been added yet
        if (requests == null) {
            return 0;
        }
        return requests.size();
    }

    public void readElement(String elementName, String strValue, Attributes attributes, Map map) {

    }

    /**
     * writes out this class in xml format
     * @param xmlWriter the single xmlWriter to be used in the process of writing all the
     *                  objects that need to be serialised out.
     * @param context the single xmlContext to be used in the process of writing all the
     *           objects that need to be serialised out. The context is used to
     *           remember the objects that have already been written and their
     *           corresponding IDs.
     */
    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext context) throws IOException {
        // Top-level form: the element is named after the class and carries header attributes
        // derived from the class name.
        xmlWriter.writeStartElement("CrystalAnalysis.CompoundRequest",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.CompoundRequest");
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
        // Nested form under an element name chosen by the caller. The shared context lets the
        // writer track objects it has already written.
        xmlWriter.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(elementName);
    }

    /**
     * Writes out this class' elements and values only, without headers.
     * @param xmlWriter the single xmlWriter to be used in the process of writing all
     *                  objects that need to be serialised out.  
     * @param context the single xmlContext to be used in the process of writing all
     *           the objects that need to be serialised out. The context is used to
     *           remember the objects that have already been written and their
     *           corresponding IDs.
     */
    public void saveContents(XMLWriter xmlWriter,
                             XMLSerializationContext context) throws IOException {
        if (requests != null) {
            int n = requests.size();
            // Requests are written in insertion order, each as a "Request" element. createMember
            // reads these back through add, so the order survives a save and reload.
            for (int i = 0; i < n; i++) {
                RequestBase req = getRequest(i);
                xmlWriter.writeObjectElement(req, "Request", context);
            }
        }
    }

     public void startElement(String name, Map map, Attributes attributes) {

    }
}
