/*
 * Holds an ordered list of sub-requests and reads and writes them as XML child elements named
 * Request. On reading, createMember builds each child with ClassFactory and appends it. On
 * writing, saveContents emits the list in the same order, so a saved compound request reads back
 * with its requests in their original order. The three SAX-style element callbacks do nothing, so
 * this class reads no simple text values of its own.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Wraps a set of multiple requests.
 */
public class CompoundRequest extends RequestBase {

    /**
     * Created on the first add, so null means no requests; getNRequests and saveContents treat
     * null as empty while getRequest throws.
     */
    private ArrayList requests = null;

        /**
         *  no-op.
         */
        public void endElement(String local, Map context) {
       }

    /* no-op */
        public void startElement(String local, Map context, Attributes atts) {
    }

    /* no-op */
        public void readElement(String name, String value, Attributes atts, Map context) {
    }

    /**
     * Add a request.
     */
    public void add(RequestBase value){
        if (requests == null){
            // Lazy creation keeps an empty request from allocating a list it may never use.
            requests = new ArrayList();
        }
        requests.add(value);
    }

        /**
         * Create a member object.
         */
    public Object createMember(String name, Attributes atts, XMLSerializationContext serializationContext, Map context, boolean[] isClient){
                Object ret = ClassFactory.createObject(atts, serializationContext, isClient);

        // Only objects built for a Request element that are RequestBase instances join the list;
        // any other member is still returned to the caller but not stored.
        if (name.equals("Request")){if (ret != null && ret instanceof RequestBase){add((RequestBase)ret);}}
                return ret;
        }

    /**
     * Get the appropriate request.
     */
    public RequestBase getRequest(int index){
        // With a list present, ArrayList.get throws IndexOutOfBoundsException for an index outside
        // 0..size-1.
        if (requests != null){
            return (RequestBase) requests.get(index);
        }
        else {
            // With no list yet, every index, even 0, fails the same way as an out-of-range index
            // would.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Get the number of available requests.
     */
    public int getNRequests(){
        return requests == null ? 0 : requests.size();
    }

    /**
     * Member form: writes this request under the caller's element name, with the same contents as
     * the top-level form.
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

        // Top-level form: header attributes are derived from this object's class name, and the
        // root tag below is fixed rather than supplied by the caller.
        Properties attrs = XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName()));

        xmlWriter.writeStartElement("CrystalAnalysis.CompoundRequest", attrs);

        this.saveContents(xmlWriter, serializationContext);

        xmlWriter.writeEndElement("CrystalAnalysis.CompoundRequest");
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
            throws IOException {

        if (requests != null){
            int nRequests = requests.size();
            for (int i=0; i<nRequests; i++){
                // Each entry is written under the Request name that createMember matches when
                // reading; for example, three added requests give three Request elements in add
                // order.
                xmlWriter.writeObjectElement(getRequest(i), "Request", serializationContext);
            }
        }
    }
}
