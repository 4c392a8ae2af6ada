/*
 * Holds the field list that describes a rowset's columns and serializes it as a single
 * "DataFields" child. While XML is loading, createMember takes the object built for a "DataFields"
 * element as that list. getDataFields creates an empty Fields on its first call, so readers such
 * as a rowset building its schema never get null. copyTo and clone copy the list deeply when
 * asked, and hasContent compares the lists through CloneUtil.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class RowsetMetaData implements IRowsetMetaData, IXMLSerializable {
    private Fields dataFields = null;

    /**
     * Copy constructor that deep-copies the field list from any IRowsetMetaData.
     */
    public RowsetMetaData(IRowsetMetaData defaultValue) {
        defaultValue.copyTo(this, true);
    }

    public RowsetMetaData() {
    }

    public Object clone(boolean copyReferencedObject) {
        RowsetMetaData newClone = new RowsetMetaData();
        this.copyTo(newClone, copyReferencedObject);
        return newClone;
    }

    /**
     * When dataFields is null, null is passed to the target's setter, which clears any list the
     * target held. With copyReferencedObject false, the same Fields instance is shared.
     */
    public void copyTo(Object other, boolean copyReferencedObject) {
        if (other == null) {
            throw new NullPointerException();
        } else if (!(other instanceof IRowsetMetaData)) {
            throw new ClassCastException();
        } else {
            IRowsetMetaData otherMeta = (IRowsetMetaData)other;
            if (this.dataFields != null && copyReferencedObject) {
                otherMeta.setDataFields((Fields)this.dataFields.clone(copyReferencedObject));
            } else {
                otherMeta.setDataFields(this.dataFields);
            }

        }
    }

    /**
     * If the factory yields something other than Fields for "DataFields", the cast throws
     * ClassCastException. The created object is returned whatever the element name.
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map objReferenceMap, boolean[] isObjRef) {
        Object obj = ClassFactory.createObject(attributes, context, isObjRef);
        if (localName.equals("DataFields") && obj != null) {
            this.dataFields = (Fields)obj;
        }

        return obj;
    }

    public void endElement(String localName, Map objReferenceMap) {
    }

    /**
     * Lazy creation stores an empty Fields, so this getter never returns null.
     */
    public Fields getDataFields() {
        if (this.dataFields == null) {
            this.dataFields = new Fields();
        }

        return this.dataFields;
    }

    /**
     * getDataFields is called on both sides, so an empty list is created on this object, and on
     * the other when it is a RowsetMetaData, before the comparison runs.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IRowsetMetaData)) {
            return false;
        } else {
            IRowsetMetaData otherMeta = (IRowsetMetaData)other;
            return CloneUtil.hasContent(this.getDataFields(), otherMeta.getDataFields());
        }
    }

    public void readElement(String tagName, String cdataBuffer, Attributes attributes, Map objReferenceMap) {
    }

    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
        // The header attributes are derived from the runtime class name, so a subclass writes its
        // own name.
        Properties xmlProperties = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
        writer.writeStartElement("PriteRio.RowsetMetaData", xmlProperties);
        this.saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.RowsetMetaData");
    }

    public void save(XMLWriter writer, String localname, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(localname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(localname);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The field is read directly rather than through getDataFields, so saving does not create
        // an empty list as a side effect.
        writer.writeObjectElement(this.dataFields, "DataFields", context);
    }

    public void setDataFields(Fields value) {
        this.dataFields = value;
    }

    public void startElement(String localName, Map objReferenceMap, Attributes attributes) {
    }
}
