package com.jalrolor.sdk.occa.report.definition;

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

import org.xml.sax.Attributes;

/**
 * Represents a collection of tab stops.
 *
 *
 */
public class TabStops extends ReportSDKVector implements IClone, IXMLSerializable {

    public TabStops(TabStops copyFrom) {
        copyFrom.copyTo(this, true);
    }

    /**
     * Constructor
     */
    public TabStops() {
    }

    /**
     * The member is built before the tag is checked, so an element other than TabStop is still
     * created and returned but not stored.
     */
    public Object createMember(String memberTag, Attributes member_attributes, XMLSerializationContext xmlSerializationContext, Map idMap, boolean[] stripNameSpaces) {
        Object member = ClassFactory.createObject(member_attributes, xmlSerializationContext, stripNameSpaces);
        if (memberTag.equals("TabStop") && member != null) {
            // add throws ClassCastException if the factory built something that is not an
            // ITabStop.
            this.add(member);
        }
        return member;
    }

    public void endElement(String name, Map map) {
    }

    /**
     * Public method for getting a specific tab stop object at a given index.
     *
     * @param index Integer integer denoting the index value.
     *
     * @return The ITabStop object at the specified index.
     */
    public ITabStop getTabStop(int index) {
        return (ITabStop) this.get(index);
    }

    public void readElement(String name, String value, Attributes attributes, Map map) {

    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement("PriteRio.TabStops", XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.TabStops");
    }

    public void save(XMLWriter xmlWriter, String dataMemberName, XMLSerializationContext context) throws IOException {
        xmlWriter.writeStartObjectElement(dataMemberName, "2", this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(dataMemberName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        // Each item is saved under the TabStop tag, which createMember matches on when reading
        // back.
        int tabStopCount = this.size();
        for (int i = 0; i < tabStopCount; i++) {
            // The cast assumes each stored ITabStop is also IXMLSerializable; an item that is not
            // fails here.
            IXMLSerializable tabStopObject = (IXMLSerializable) getTabStop(i);
            tabStopObject.save(xmlWriter, "TabStop", context);
        }
    }

    public void startElement(String name, Map map, Attributes attributes) {

    }

    /**
     * Overridden to make sure null and non-ITabStop elements are not added.
     *
     * @param obj Object to be added.
     *
     * @return true if added.
     */
    public boolean add(Object obj) {
        // Both add overloads apply the same checks, so the vector holds only non-null ITabStop
        // items.
        if (obj == null) {
            throw new NullPointerException();
        }

        if (!(obj instanceof ITabStop)) {
            throw new ClassCastException();
        }
        return super.add(obj);
    }

    /**
     * Overridden to make sure null and non-ITabStop elements are not added.
     *
     * @param index The index to place the object at in the vector.
     * @param obj The object to add.
     */
    public void add(int index, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        if (!(obj instanceof ITabStop)) {
            throw new ClassCastException();
        }
        super.add(index, obj);
    }
}
