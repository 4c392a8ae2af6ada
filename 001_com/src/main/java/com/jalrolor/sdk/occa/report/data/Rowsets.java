/*
 * A typed list of rowsets that can be written to XML and rebuilt from it. The add overrides accept
 * only non-null IRowset values, and createMember appends each loaded child element named "Rowset".
 * saveContents writes every element in index order under the name "Rowset". It casts each one to
 * IXMLSerializable, so an IRowset that lacks that interface throws ClassCastException at save time
 * rather than when it is added.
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

public class Rowsets extends ReportSDKVector implements IClone, IXMLSerializable {
    /**
     * Copy constructor that asks the source to deep-copy itself into this list.
     */
    public Rowsets(Rowsets defaultValue) {
        defaultValue.copyTo(this, true);
    }

    public Rowsets() {
    }

    /**
     * Only "Rowset" elements are appended, and a non-IRowset result throws ClassCastException
     * through add. The created object is returned in every case.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map objReferenceMap, boolean[] isObjRef) {
        Object obj = ClassFactory.createObject(attributes, context, isObjRef);
        if (name.equals("Rowset") && obj != null) {
            this.add(obj);
        }

        return obj;
    }

    public void endElement(String localName, Map objReferenceMap) {
    }

    /**
     * The cast relies on the add overrides, which admit only IRowset values.
     */
    public IRowset getRowset(int index) {
        return (IRowset)this.get(index);
    }

    public void readElement(String tagName, String cdataBuffer, Attributes attributes, Map objReferenceMap) {
    }

    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
        // The header attributes are derived from the runtime class name.
        Properties xmlProperties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.Rowsets", xmlProperties);
        this.saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.Rowsets");
    }

    public void save(XMLWriter writer, String localname, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(localname);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The size is read once, and each rowset writes itself as a "Rowset" object element.
        int count = this.size();

        for(int i = 0; i < count; ++i) {
            ((IXMLSerializable)this.getRowset(i)).save(writer, "Rowset", context);
        }

    }

    public void startElement(String localName, Map objReferenceMap, Attributes attributes) {
    }

    /**
     * Null is checked first, so it throws NullPointerException rather than ClassCastException.
     */
    public boolean add(Object element) {
        if (element == null) {
            throw new NullPointerException();
        } else if (!(element instanceof IRowset)) {
            throw new ClassCastException();
        } else {
            return super.add(element);
        }
    }

    /**
     * This positional insert applies the same null and type checks as add(Object).
     */
    public void add(int index, Object element) {
        if (element == null) {
            throw new NullPointerException();
        } else if (!(element instanceof IRowset)) {
            throw new ClassCastException();
        } else {
            super.add(index, element);
        }
    }
}
