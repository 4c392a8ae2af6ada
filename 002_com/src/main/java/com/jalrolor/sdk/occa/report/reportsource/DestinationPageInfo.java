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

/**
 * Represents and holds information about search destination page.  It indicates the real page number, section number within this page, and the
 * hierarchical path to the group instance that the search result will fall onto.
 */
public class DestinationPageInfo implements IXMLSerializable {
    /**
     * -1 marks a page number that was never set by the constructor, a setter or readElement. The
     * same sentinel is written out by saveContents as is.
     */
    private int m_PageNumber = -1;
    /**
     * Same -1 sentinel as the page number. A set value is expected to be 1-based, so 0 is not a
     * valid section either.
     */
    private int m_SectionNumber = -1;
    private IGroupPath m_GroupPath = null;
    /**
     * Defaults to a full match, so an instance read from XML without an IsFullMatch element
     * reports true.
     */
    private boolean m_IsFullMatch = true;

    /**
     * Default Constructor<br>.
     */
    public DestinationPageInfo() {
    }

    /**
     * Constructs this <code>DestinationPageInfo</code> with the given parameters.<br>
     *
     * @param pageNumber      The real (<b>not window</b>) page number where the search result will fall on.<br>
     * @param sectionNumber   The 1-based section number.<br>
     * @param groupPath       <code>IGroupPath</code> of the group instance.<br>
     * @param bIsFullMatch    true if the group path fully indicates this instance in the report.  False if only part, or none, of the
     *                        hierarchical path is specified.<br>
     */
    public DestinationPageInfo(int pageNumber, int sectionNumber, IGroupPath groupPath, boolean bIsFullMatch) {
        super();

        // Plain assignment with no range or null checks, so negative pages or a null group path
        // are stored unchanged.
        m_PageNumber = pageNumber;
        m_SectionNumber = sectionNumber;
        // The group path is kept by reference, not cloned. A caller that later changes it changes
        // this object too.
        m_GroupPath = groupPath;
        m_IsFullMatch = bIsFullMatch;
    }

    /**
     * Returns an <code>IGroupPath</code> object to identify the group instance.<br>
     *
     * @return a <code>IGroupPath</code> object.<br>
     */
    public IGroupPath getGroupPath() {
        return m_GroupPath;
    }

    /**
     * Returns the real page number of this search result.<br>
     *
     * @return the real page number.<br>
     */
    public int getPageNumber() {
        return m_PageNumber;
    }

    /**
     * Returns the 1-based section number of this search result within the page.<br>
     *
     * @return 1-based section number.<br>
     */
    public int getSectionNumber() {
        return m_SectionNumber;
    }

    /**
     * This tells if full match has been achieved.<br>
     *
     * @return true if it is full match; false if not.<br>
     */
    public boolean isIsFullMatch() {
        return m_IsFullMatch;
    }

    /**
     * Sets an <code>IGroupPath</code> object to identify the group which a search result will fall onto.<br>
     *
     * @param groupPath the <code>IGroupPath</code> object to identify the group.<br>
     */
    public void setGroupPath(IGroupPath groupPath) {
        m_GroupPath = groupPath;
    }

    /**
     * Sets a flag to indicate if full match has been found.<br>
     *
     * @param isFullMatch <code>true</code> if it is a full match.  <code>false</code> if not.<br>
     */
    public void setIsFullMatch(boolean isFullMatch) {
        m_IsFullMatch = isFullMatch;
    }

    /**
     * Sets a page number to indicate the real page number where the search result will fall onto.<br>
     *
     * @param pageNumber the real page number.<br>
     */
    public void setPageNumber(int pageNumber) {
        m_PageNumber = pageNumber;
    }

    /**
     * Sets a 1-based section number for the search result located in the page.<br>
     *
     * @param sectionNumber the 1-based section number.<br>
     */
    public void setSectionNumber(int sectionNumber) {
        m_SectionNumber = sectionNumber;
    }

    /**
     * Creates the XML portion of this objects member(s).<br>
     *
     * @param type     The type of member to create.<br>
     * @param attr     Any attributes specified with the type.<br>
     * @param context  Reference to the current XMLSerializationContext.<br>
     * @param children The unserialized children of this object.<br>
     * @param pVector  A boolean array of size 1.<br>
     * @return a object instance.<br>
     */
    public Object createMember(String type, Attributes attr, XMLSerializationContext context, Map children, boolean[] pVector) {
        // The member object is always built from the attributes, whatever the tag. Only a
        // GroupPath tag stores the result here; any other type is returned to the caller without
        // being kept.
        Object objectValue = ClassFactory.createObject(attr, context, pVector);
        if (type.equals(XML_TAG_GroupPath)) {
            // The unchecked cast throws ClassCastException if the GroupPath element builds an
            // object that is not an IGroupPath.
            m_GroupPath = (IGroupPath)objectValue;
        }

        return objectValue;
    }

    /**
     * Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param content  Content of the tag.<br>
     * @param attr     Any attributes specified with the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void readElement(String name, String content, Attributes attr, Map children) {

        // Tags other than these three are ignored, so unknown elements leave the fields at their
        // defaults. GroupPath arrives through createMember instead.
        if (name.equals(XML_TAG_PageNumber)) {
            m_PageNumber = XMLConverter.getInt(content);
        }
        else if (name.equals(XML_TAG_SectionNumber)) {
            m_SectionNumber = XMLConverter.getInt(content);
        }
        else if (name.equals(XML_TAG_IsFullMatch)) {
            m_IsFullMatch = XMLConverter.getBooleanValue(content);
        }
    }

    /**
     * DO NOT CALL!  Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param children The unserialized children of this object.<br>
     * @param attr     Any attributes specified with the tag.<br>
     */
    public void startElement(String name, Map children, Attributes attr) {
    }

    /**
     * DO NOT CALL!  Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void endElement(String name, Map children) {
    }

    /**
     * Saves this object to an XMLWriter.<br>
     *
     * @param writer  The XMLWriter to which to save the object.<br>
     * @param context The XMLSerializationContext.<br>
     * @throws IOException
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The class name goes into the header attributes, so a subclass that saves through this
        // method is written under the same outer tag but tagged with its own class.
        String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(XML_TAG, XMLSerializationHelper.getHeaderAttributes(xmlTag));
        saveContents(writer, context);
        writer.writeEndElement(XML_TAG);
    }

    /**
     * Saves this object to an XMLWriter.<br>
     *
     * @param writer  The XMLWriter to which to save the object.<br>
     * @param name    The name of the object being saved. Corresponds to the XML tag for this object.<br>
     * @param context The XMLSerializationContext.<br>
     * @throws IOException
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        // The "2" passed here is written identically by every class in this package.
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /*
    * Internal use only.
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Element order must stay matched to what readers expect; the group path goes last because
        // it is a nested object rather than a simple value.
        writer.writeIntElement(XML_TAG_PageNumber, m_PageNumber, null);
        writer.writeIntElement(XML_TAG_SectionNumber, m_SectionNumber, null);
        writer.writeBooleanElement(XML_TAG_IsFullMatch, m_IsFullMatch, null);
        // The cast throws ClassCastException at save time if the stored group path does not also
        // implement IXMLSerializable.
        writer.writeObjectElement((IXMLSerializable)m_GroupPath, XML_TAG_GroupPath, context);
    }

    //XML tag names
    private static final java.lang.String XML_TAG = "PriteRio.DestinationPageInfo";
    private static final java.lang.String XML_TAG_GroupPath = "GroupPath";
    private static final java.lang.String XML_TAG_IsFullMatch = "IsFullMatch";
    private static final java.lang.String XML_TAG_PageNumber = "PageNumber";
    private static final java.lang.String XML_TAG_SectionNumber = "SectionNumber";
}
