/*
 * Serializable locator for a destination page, made of a page number, a section number, a group
 * path and a full-match flag. On reading, readElement parses the three simple values and
 * createMember builds the group path. On writing, save wraps saveContents either in a fixed root
 * element with header attributes or in a caller-named object element.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DestinationPageInfo
implements IXMLSerializable {
    /**
     * Page and section numbers start at -1 and stay there unless set or read from XML.
     */
    private int pageNumber = -1;
    private int sectionNumber = -1;
    private IGroupPath groupPath = null;
    /**
     * Starts true, so a document without an IsFullMatch element yields true.
     */
    private boolean fullMatch = true;
    private static final String ELEMENT_NAME = "PriteRio.DestinationPageInfo";
    private static final String GROUP_PATH_ELEMENT = "GroupPath";
    private static final String FULL_MATCH_ELEMENT = "IsFullMatch";
    private static final String PAGE_NUMBER_ELEMENT = "PageNumber";
    private static final String SECTION_NUMBER_ELEMENT = "SectionNumber";

    public IGroupPath getGroupPath() {
        return this.groupPath;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public int getSectionNumber() {
        return this.sectionNumber;
    }

    public boolean isIsFullMatch() {
        return this.fullMatch;
    }

    public void setGroupPath(IGroupPath value) {
        this.groupPath = value;
    }

    public void setIsFullMatch(boolean value) {
        this.fullMatch = value;
    }

    public void setPageNumber(int value) {
        this.pageNumber = value;
    }

    public void setSectionNumber(int value) {
        this.sectionNumber = value;
    }

    public DestinationPageInfo() {
    }

    /**
     * Sets all four fields directly; groupPath is kept as the given reference.
     */
    public DestinationPageInfo(int pageNumber, int sectionNumber, IGroupPath groupPath, boolean fullMatch) {
        this.pageNumber = pageNumber;
        this.sectionNumber = sectionNumber;
        this.groupPath = groupPath;
        this.fullMatch = fullMatch;
    }

    /**
     * Every child object element is built from its attributes by ClassFactory and returned, but
     * only the one named GroupPath is stored here.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map deserializationCache, boolean[] shared) {
        Object member = ClassFactory.createObject(attributes, context, shared);
        if (elementName.equals("GroupPath")) {
            this.groupPath = (IGroupPath)member;
        }
        return member;
    }

    public void startElement(String elementName, Map mementos, Attributes attributes) {
    }

    /**
     * Values are parsed by XMLConverter; element names other than these three are ignored.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map deserializationCache) {
        if (elementName.equals("PageNumber")) {
            this.pageNumber = XMLConverter.getInt(value);
        } else if (elementName.equals("SectionNumber")) {
            this.sectionNumber = XMLConverter.getInt(value);
        } else if (elementName.equals("IsFullMatch")) {
            this.fullMatch = XMLConverter.getBooleanValue(value);
        }
    }

    public void endElement(String elementName, Map pendingObjects) {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Root form: the header attributes are derived from this class's name.
        writer.writeStartElement("PriteRio.DestinationPageInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DestinationPageInfo");
    }

    /**
     * Nested form: the caller picks the element name, and the literal "2" is passed to
     * writeStartObjectElement.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes PageNumber, SectionNumber and IsFullMatch, then GroupPath; a non-null group path must
     * implement IXMLSerializable or the cast throws ClassCastException.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeIntElement("PageNumber", this.pageNumber, null);
        writer.writeIntElement("SectionNumber", this.sectionNumber, null);
        writer.writeBooleanElement("IsFullMatch", this.fullMatch, null);
        writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", context);
    }
}
