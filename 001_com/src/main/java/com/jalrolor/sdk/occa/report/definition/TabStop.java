/*
 * Holds one tab stop as an integer x-offset and an alignment that starts as Alignment.useDefault.
 * copyTo and the copy constructor move both values into any ITabStop through its setters.
 * hasContent compares the two values, while save, saveContents and readElement write and read them
 * as XOffset and Alignment elements.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a tab stop.
 *
 *
 */
public class TabStop implements ITabStop, IClone, IXMLSerializable {

    // The tab stop's x-offset.
    private int xOffset = 0;

    // The Alignment enumeration that specifies the tab stop alignment.
    private Alignment alignment = Alignment.useDefault;

    /**
     * Copy Constructor
     */
    public TabStop(ITabStop copyFrom) {
        copyFrom.copyTo(this, true);
    }

    /**
     * Constructor
     */
    public TabStop() {}

    public Object clone(boolean deep) {
        TabStop newObject = new TabStop();
        this.copyTo(newObject, deep);
        return newObject;
    }

    /**
     * Works on any ITabStop because it goes through interface setters; the deep flag is not read.
     * A null target throws NullPointerException and any other type throws ClassCastException.
     */
    public void copyTo(Object copyTo, boolean deep) {
        if (copyTo == null) {
            throw new NullPointerException();
        }

        if (!(copyTo instanceof ITabStop)) {
            throw new ClassCastException();
        }

        ITabStop tabStopObject = (ITabStop) copyTo;

        tabStopObject.setXOffset(this.xOffset);
        tabStopObject.setAlignment(this.alignment);
    }

    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContextContext, Map map, boolean[] parameterWasStripped) {
        // Neither member is an object element, so there is nothing to create; both are read in
        // readElement.
        return null;
    }

    public void endElement(String s, Map map) {}

    public Alignment getAlignment() {
        return this.alignment;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public boolean hasContent(Object compareTo) {
        if (compareTo == null) {
            return false;
        }
        if (!(compareTo instanceof ITabStop)) {
            return false;
        }
        ITabStop tabStopObject = (ITabStop) compareTo;

        // check the xOffset.
        if (this.xOffset != tabStopObject.getXOffset()) {
            return false;
        }

        // check the alignment.
        if (this.alignment != tabStopObject.getAlignment()) {
            return false;
        }

        return true;
    }

    public void readElement(String tag, String value, Attributes attributes, Map idMap) {
        // The offset is parsed with XMLConverter.getInt and the alignment name with
        // Alignment.from_string; other tags are ignored.
        if (tag.equals("XOffset")) {
            this.xOffset = XMLConverter.getInt(value);
        } else if (tag.equals("Alignment")) {
            this.alignment = Alignment.from_string(value);
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        // The element name is the fixed text PriteRio.TabStop, and the class-derived name is used
        // only for the header attributes; the end tag must repeat the same literal.
        xmlWriter.writeStartElement("PriteRio.TabStop", XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.TabStop");
    }

    public void save(XMLWriter xmlWriter, String dataMemberName, XMLSerializationContext context) throws IOException {
        // TabStops.saveContents writes each entry through this overload under the name TabStop,
        // the tag TabStops.createMember matches when reading back.
        xmlWriter.writeStartObjectElement(dataMemberName, "2", this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(dataMemberName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException {
        // Add the data members to the xmlWriter
        xmlWriter.writeIntElement("XOffset", this.xOffset, null);
        xmlWriter.writeEnumElement("Alignment", this.alignment, null);
    }

    public void setAlignment(Alignment alignment) {
        // Null is refused with IllegalArgumentException, so alignments set here, including through
        // copyTo, are never null.
        if (alignment == null) {
            throw new IllegalArgumentException();
        }
        this.alignment = alignment;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void startElement(String s, Map map, Attributes attributes) {


    }
}
