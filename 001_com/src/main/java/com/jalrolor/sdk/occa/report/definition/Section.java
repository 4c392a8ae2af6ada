/*
 * Models one report section, made of a numeric code, name, kind, width and height plus a format
 * and a collection of report objects, and moves it through copying, comparison and XML. copyTo
 * either clones or shares the format and objects, depending on its flag. The getters for those two
 * create empty defaults on first access. On reading, readElement takes the scalar children,
 * building the kind from an AreaPairType and AreaType pair, while createMember takes the nested
 * Format and Objects elements.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Section implements ISection, IClone, IXMLSerializable {

    /**
     * Copies through the source's copyTo with deep copy on, so the format and objects are cloned
     * rather than shared, and the height comes from the source.
     */
    public Section(ISection isection) {
        isection.copyTo(this, true);
    }

    /**
     * Field initializers run before this body, so a new section ends with height 600 and width 0.
     */
    public Section() {
        height = 600;
    }

    @Override
    public Object clone(boolean flag) {
        Section section = new Section();
        copyTo(section, flag);
        return section;
    }

    @Override
    public void copyTo(Object obj, boolean flag) {
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof ISection))
            throw new ClassCastException();
        ISection isection = (ISection) obj;
        // setKind on the target rejects a null kind with IllegalArgumentException.
        isection.setSectionCode(sectionCode);
        isection.setHeight(height);
        isection.setWidth(width);
        isection.setName(name);
        isection.setKind(kind);
        // With the flag true, format and objects are cloned; with it false, or when they are null,
        // the same references are handed over, so both sections then share those objects.
        if (format != null && flag)
            isection.setFormat((ISectionFormat) format.clone(flag));
        else
            isection.setFormat(format);
        if (reportObjects != null && flag)
            isection.setReportObjects((ReportObjects) reportObjects.clone(flag));
        else
            isection.setReportObjects(reportObjects);
    }

    @Override
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[]) {
        // Both children are built by ClassFactory from the element's attributes; a null result
        // leaves the current field untouched.
        Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
        if (s.equals("Format")) {
            if (obj != null)
                format = (ISectionFormat) obj;
        } else if (s.equals("Objects")) {
            if (obj != null)
                reportObjects = (ReportObjects) obj;
        }
        return obj;
    }

    @Override
    public void endElement(String s, Map map) {};

    @Override
    public ISectionFormat getFormat() {
        // Creates an empty format on first access so callers never get null; hasContent calls
        // these getters, so comparing can create both objects on this instance.
        if (format == null)
            format = new SectionFormat();
        return format;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public AreaSectionKind getKind() {
        return kind;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ReportObjects getReportObjects() {
        if (reportObjects == null)
            reportObjects = new ReportObjects();
        return reportObjects;
    }

    @Override
    public int getSectionCode() {
        return sectionCode;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean hasContent(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof ISection))
            return false;
        ISection isection = (ISection) obj;
        // Kind is compared by identity, name ignoring case, and format and objects through
        // CloneUtil.hasContent; sections named "Details" and "details" still count as equal.
        if (sectionCode != isection.getSectionCode())
            return false;
        if (height != isection.getHeight())
            return false;
        if (width != isection.getWidth())
            return false;
        if (kind != isection.getKind())
            return false;
        if (!CloneUtil.equalStringsIgnoreCase(name, isection.getName()))
            return false;
        if (!CloneUtil.hasContent(getFormat(), isection.getFormat()))
            return false;
        if (!CloneUtil.hasContent(getReportObjects(), isection.getReportObjects()))
            return false;
        return true;
    }

    @Override
    public void readElement(String s, String s1, Attributes attributes, Map map) {
        if (s.equals("SectionCode"))
            sectionCode = XMLConverter.getInt(s1);
        else if (s.equals("Name"))
            name = s1;
        else if (s.equals("Height"))
            height = XMLConverter.getInt(s1);
        else if (s.equals("Width"))
            width = XMLConverter.getInt(s1);
        else if (s.equals("AreaPairType"))
            areaPairType = s1;
        else if (s.equals("AreaType")) {
            // The pair type read earlier is combined with the area type to resolve the kind
            kind = XMLSerializationHelper.readAreaSectionKind(areaPairType, s1, attributes);
            // Cleared after use, so an AreaType that follows no AreaPairType of its own resolves
            // with a null pair type rather than a stale one; AreaPairType must therefore come
            // first.
            areaPairType = null;
        }
    }

    @Override
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartElement("PriteRio.Section", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.Section");
    }

    @Override
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        // The nested form builds its start attributes by hand: xsi:type from the class name, an id
        // taken from the context and registered there with setObject, and a namespace declaration.
        Properties properties = new Properties();
        properties.setProperty("xsi:type", XMLConverter.getXMLFromClassName(getClass().getName()));
        int i = xmlserializationcontext.getObjectID(this);
        xmlserializationcontext.setObject(i, this);
        properties.setProperty("id", String.valueOf(i));
        properties.setProperty("xmlns:crs", "urn:crystal-reports:schemas");
        xmlwriter.writeStartElement(s, properties);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    @Override
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // Writes the raw fields, not the getters, so a format or objects collection that was never
        // accessed or read is passed to writeObjectElement as null.
        xmlwriter.writeIntElement("SectionCode", sectionCode, null);
        XMLSerializationHelper.writeAreaSectionKind(xmlwriter, kind, xmlserializationcontext);
        xmlwriter.writeTextElement("Name", name, null);
        xmlwriter.writeIntElement("Width", width, null);
        xmlwriter.writeIntElement("Height", height, null);
        xmlwriter.writeObjectElement((IXMLSerializable) format, "Format", xmlserializationcontext);
        xmlwriter.writeObjectElement(reportObjects, "Objects", xmlserializationcontext);
    }

    @Override
    public void setFormat(ISectionFormat isectionformat) {
        format = isectionformat;
    }

    @Override
    public void setHeight(int i) {
        height = i;
    }

    @Override
    public void setKind(AreaSectionKind areasectionkind) {
        // A null kind is rejected, so this setter always leaves a non-null kind; the field starts
        // as AreaSectionKind.invalid.
        if (areasectionkind == null)
            throw new IllegalArgumentException();
        else
            kind = areasectionkind;
    }

    @Override
    public void setName(String s) {
        name = s;
    }

    @Override
    public void setReportObjects(ReportObjects reportobjects) {
        reportObjects = reportobjects;
    }

    @Override
    public void setSectionCode(int i) {
        sectionCode = i;
    }

    @Override
    public void setWidth(int i) {
        width = i;
    }

    @Override
    public void startElement(String s, Map map, Attributes attributes) {};

    private int sectionCode = 0;
    private AreaSectionKind kind = AreaSectionKind.invalid;
    private String name = null;
    private int height = 0;
    private ISectionFormat format = null;
    private ReportObjects reportObjects = null;
    private int width = 0;
    /**
     * Holds the AreaPairType text only until the next AreaType element; it is never copied,
     * compared or saved.
     */
    private String areaPairType = null;
}
