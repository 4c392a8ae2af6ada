/*
 * A typed list of Record objects that can be written to XML and rebuilt from it. The two add
 * overrides reject null and any value that is not a Record, which is what lets getRecord cast
 * without checking. While XML is being loaded, createMember builds each child element through
 * ClassFactory and appends it only when the element is named "Record". Saving writes every element
 * in index order as a "Record" child, either inside a fixed root element or inside an object
 * element whose name the caller gives.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Records extends ReportSDKVector implements IClone, IXMLSerializable {
    /**
     * Copy constructor that asks the source to deep-copy itself into this list, with
     * copyReferencedObject set to true. A null source throws NullPointerException.
     */
    public Records(Records defaultValue) {
        defaultValue.copyTo(this, true);
    }

    public Records() {
    }

    /**
     * The created object is returned even when it is null or the element is not "Record", so the
     * caller always gets it back. If the factory yields something other than a Record, the append
     * below throws ClassCastException through the add override.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map objReferenceMap, boolean[] isObjRef) {
        Object obj = ClassFactory.createObject(attributes, context, isObjRef);
        if (name.equals("Record") && obj != null) {
            this.add(obj);
        }

        return obj;
    }

    public void endElement(String localName, Map objReferenceMap) {
    }

    /**
     * The cast relies on the add overrides, which let only Record instances into the list.
     */
    public Record getRecord(int index) {
        return (Record)this.get(index);
    }

    public void readElement(String tagName, String cdataBuffer, Attributes attributes, Map objReferenceMap) {
    }

    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
        // The header attributes come from the runtime class name, so a subclass writes its own
        // class name here rather than this one.
        Properties xmlProperties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.Records", xmlProperties);
        this.saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.Records");
    }

    public void save(XMLWriter writer, String localname, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(localname);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The size is read once before the loop, and each element is saved as its own "Record"
        // child element.
        int count = this.size();

        for(int i = 0; i < count; ++i) {
            this.getRecord(i).save(writer, "Record", context);
        }

    }

    public void startElement(String localName, Map objReferenceMap, Attributes attributes) {
    }

    /**
     * Null is checked before the type, so a null element throws NullPointerException rather than
     * ClassCastException.
     */
    public boolean add(Object element) {
        if (element == null) {
            throw new NullPointerException();
        } else if (!(element instanceof Record)) {
            throw new ClassCastException();
        } else {
            return super.add(element);
        }
    }

    /**
     * This positional insert applies the same checks as add(Object), so no insertion path admits a
     * non-Record.
     */
    public void add(int index, Object element) {
        if (element == null) {
            throw new NullPointerException();
        } else if (!(element instanceof Record)) {
            throw new ClassCastException();
        } else {
            super.add(index, element);
        }
    }
}
