/*
 * An ordered list of cross-tab group formats, one per grouping level, that accepts only non-null
 * ICrossTabGroupFormat entries. BuildCrossTabGroupFormats builds it pre-sized. When read from XML
 * it is filled in document order, and it is written back as one CrossTabGroupFormat child per
 * entry in index order.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabGroupFormats extends ReportSDKVector implements IXMLSerializable {
    private static final String XML_TAG_CROSSTAB_GROUP_FORMAT = "CrossTabGroupFormat";

    /**
     * Creates size group formats, each with a summary label list of summaryLabelSize slots. A size
     * of 0 or less yields an empty list.
     */
    static CrossTabGroupFormats BuildCrossTabGroupFormats(int size, int summaryLabelSize) {
        CrossTabGroupFormats result = new CrossTabGroupFormats();
        for (int i = 0; i < size; i++) {
            result.add(new CrossTabGroupFormat(summaryLabelSize));
        }
        return result;
    }

    @Override
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map objectMap, boolean[] handled) {
        Object member = ClassFactory.createObject(attribs, context, handled);
        // Entries are appended in the order their elements appear, so XML order becomes index
        // order. Other names are ignored, but the member is still returned.
        if (name.equals("CrossTabGroupFormat") && member != null) {
            add(member);
        }
        return member;
    }

    @Override
    public void endElement(String str, Map objectMap) {
    }

    @Override
    public void readElement(String elemName, String elemData, Attributes attributes, Map objectMap) {
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.CrossTabGroupFormats", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabGroupFormats");
    }

    @Override
    public void save(XMLWriter writer, String header, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(header, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(header);
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Each entry saves itself under the tag that createMember recognises, so a saved list
        // reads back in the same order. Entries must implement IXMLSerializable, or the cast
        // throws ClassCastException.
        int size = size();
        for (int i = 0; i < size; i++) {
            ((IXMLSerializable) getCrossTabGroupFormat(i)).save(writer, XML_TAG_CROSSTAB_GROUP_FORMAT, context);
        }
    }

    @Override
    public void startElement(String elemName, Map objectMap, Attributes attribs) {
    }

    public ICrossTabGroupFormat getCrossTabGroupFormat(int index) {
        return (ICrossTabGroupFormat) get(index);
    }

    @Override
    public boolean add(Object object) {
        // Both add overrides check the element before delegating, so a null or wrongly typed
        // object throws instead of entering the list.
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof ICrossTabGroupFormat)) {
            throw new ClassCastException();
        }
        return super.add(object);
    }

    @Override
    public void add(int index, Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof ICrossTabGroupFormat)) {
            throw new ClassCastException();
        }
        super.add(index, object);
    }
}
