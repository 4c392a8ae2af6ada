/*
 * Holds one report section's definition and moves it in and out of XML and between copies: its
 * code, kind, name, width and height, plus a format and a collection of report objects that are
 * both created on first access. The XML reader calls createMember for the Format and Objects child
 * elements and readElement for the simple values, while save and saveContents write the same
 * values back out. copyTo and clone share one copy routine, whose deep flag decides whether the
 * format and objects are shared or duplicated. The setters for format, height and name first pass
 * the change to a controller when one is enabled, and the controllable mixin hands that controller
 * down to the format and the report objects.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportSectionPropertyEnum;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Section implements ISection, IClone, IXMLSerializable, IControllable {
    // element names
    private static final String kSectionCode = "SectionCode";
    /**
     * Element names read by readElement and written by saveContents; renaming one stops previously
     * saved XML from being read back into that field.
     */
    private static final String kName = "Name";
    private static final String kHeight = "Height";
    private static final String kWidth = "Width";
    private static final String kAreaPairType = "AreaPairType";
    private static final String kAreaType = "AreaType";
    private static final String kFormat = "Format";

    // sub-objects
    private static final String kObjects = "Objects";

    private int sectionCode = 0;
    /**
     * Starts as invalid until setKind or an AreaType element supplies a real kind; setKind itself
     * refuses null.
     */
    private AreaSectionKind kind = AreaSectionKind.invalid;
    private String name = null;
    private int height = 0;
    /**
     * The format and report objects stay null until a getter, a setter, createMember or copyTo
     * fills them, and the getters create empty defaults on first access.
     */
    private ISectionFormat format = null;
    private ReportObjects reportObjects = null;
    private int width = 0;
    /**
     * Holds the AreaPairType text only until the following AreaType element, which uses it and
     * then clears it; it is neither copied nor saved directly.
     */
    private String areaPairType = null;

    /**
     * Creates a new Section as a deep copy of the given section.
     */
    public Section(ISection o) {
        // Delegates to the source's own copyTo with deep set, so the copy rule is whatever the
        // source type implements; for a Section source that is the deep branch of copyTo below.
        o.copyTo(this, true);
    }

    public Section() {
        // A new section defaults to height 600, while code and width stay 0 and the name, format
        // and objects stay null.
        height = 600;
    }

    // Construct a new Section and copy this section's information into it
    public Object clone(boolean deep) {
        // Starts from a default section whose values copyTo then overwrites; in a deep copy,
        // copyTo's calls to getFormat and getReportObjects create the empty members that are then
        // filled or replaced.
        Section tempObject = new Section();
        copyTo(tempObject, deep);
        return tempObject;
    }
    
    public void copyTo(Object dest, boolean deep) {
        // Null and non-section targets are rejected before anything is written, so a failed call
        // leaves the target unchanged.
        if (dest == null) {
            throw new NullPointerException();
        }
        if (!(dest instanceof ISection)) {
            throw new ClassCastException();
        }
        ISection newObject = (ISection) dest;
        // Scalar values go through the target's setters, so on a Section target with an enabled
        // controller the height and name changes also reach that controller.
        newObject.setSectionCode(sectionCode);
        newObject.setHeight(height);
        newObject.setWidth(width);
        newObject.setName(name);
        newObject.setKind(kind);
        // A shallow copy, or a null format, just shares the reference. In a deep copy the target's
        // own format is fetched, and a Section target creates a default one if it has none; if
        // CloneUtil allows copying into it, the values are copied in place, and otherwise a clone
        // replaces it.
        if (format == null || !deep) {
            newObject.setFormat(format);
        } else if (CloneUtil.canCopyTo(format, newObject.getFormat())) {
            format.copyTo(newObject.getFormat(), deep);
        } else {
            newObject.setFormat((ISectionFormat) format.clone(deep));
        }
        // Report objects follow the same three-way rule: share when shallow or null, copy into the
        // target's existing collection when compatible, and otherwise set a clone.
        if (reportObjects == null || !deep) {
            newObject.setReportObjects(reportObjects);
        } else if (CloneUtil.canCopyTo(reportObjects, newObject.getReportObjects())) {
            reportObjects.copyTo(newObject.getReportObjects(), deep);
        } else {
            newObject.setReportObjects((ReportObjects) reportObjects.clone(deep));
        }
    }

    public Object createMember(String elementName, Attributes attribs,
            XMLSerializationContext context, Map otherNamespaceInfo,
            boolean[] wasProcessed) {
        // The factory builds a child object for every element, including ones this class ignores,
        // and that object is returned either way so the reader can fill it; a null result leaves
        // the current member untouched.
        Object subObject = ClassFactory.createObject(attribs, context,
                wasProcessed);
        if (elementName.equals(kFormat)) {
            if (subObject != null) {
                format = (ISectionFormat) subObject;
            }
        } else if (elementName.equals(kObjects)) {
            if (subObject != null) {
                reportObjects = (ReportObjects) subObject;
            }
        }
        return subObject;
    }

    /**
     * Nothing is left to finish here, because every value is stored as soon as its element is
     * read.
     */
    public void endElement(String elementName, Map otherNamespaceInfo) {}

    public ISectionFormat getFormat() {
        // Creates an empty SectionFormat that carries this section's controller, so this getter
        // never returns null; hasContent and the deep branch of copyTo trigger this creation too.
        if (format == null) {
            format = new SectionFormat();
            controllableMixin.propagateController(format);
        }
        return format;
    }

    public int getHeight() {
        return height;
    }

    public AreaSectionKind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public ReportObjects getReportObjects() {
        // Uses the same lazy creation as getFormat, giving an empty ReportObjects tied to this
        // section's controller.
        if (reportObjects == null) {
            reportObjects = new ReportObjects();
            controllableMixin.propagateController(reportObjects);
        }
        return reportObjects;
    }

    public int getSectionCode() {
        return sectionCode;
    }

    public int getWidth() {
        return width;
    }

    /*
     * Checks whether the given object is a section with the same content as this one.
     * Sub objects are compared for content as well.
     */
    public boolean hasContent(Object o) {
        // Fields are compared cheapest first, and the first mismatch returns false. Because the
        // format and objects are read through this section's getters, a member that was never set
        // is compared as a fresh default, and calling this method creates it as a side effect.
        if (o == null) {
            return false;
        }
        if (!(o instanceof ISection)) {
            return false;
        }
        ISection c = (ISection) o;
        if (sectionCode != c.getSectionCode()) {
            return false;
        }
        if (height != c.getHeight()) {
            return false;
        }
        if (width != c.getWidth()) {
            return false;
        }
        if (kind != c.getKind()) {
            return false;
        }
        if (!CloneUtil.equalStringsIgnoreCase(name, c.getName())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.getFormat(), c.getFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.getReportObjects(), c.getReportObjects())) {
            return false;
        }
        return true;
    }

    public void readElement(String elementName, String content,
            Attributes attributes, Map otherNamespaceInfo) {
        // Elements are matched by name, so their order does not matter except that AreaPairType
        // must come before AreaType: the pair type is held and combined with the area type to
        // build the kind. Unknown names are ignored.
        if (elementName.equals(kSectionCode)) {
            sectionCode = XMLConverter.getInt(content);
        } else if (elementName.equals(kName)) {
            name = content;
        } else if (elementName.equals(kHeight)) {
            height = XMLConverter.getInt(content);
        } else if (elementName.equals(kWidth)) {
            width = XMLConverter.getInt(content);
        } else if (elementName.equals(kAreaPairType)) {
            areaPairType = content;
        } else if (elementName.equals(kAreaType)) {
            kind = XMLSerializationHelper.readAreaSectionKind(areaPairType,
                    content, attributes);
            // Clearing the held value stops one pair type from carrying over to a later AreaType
            // element.
            areaPairType = null;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException {
        // The top-level form writes a root element with header attributes derived from the class
        // name, then the shared contents.
        writer.writeStartElement("PriteRio.Section",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter
                        .getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.Section");
    }

    public void save(XMLWriter writer, String elementName,
            XMLSerializationContext context) throws IOException {
        Properties atts = new Properties();
        atts.setProperty("xsi:type", XMLConverter.getXMLFromClassName(getClass().getName()));
        // The nested form registers this object under an ID in the serialization context and
        // writes that ID as an attribute, next to an xsi:type taken from the class name.
        int objectID = context.getObjectID(this);
        context.setObject(objectID, this);
        atts.setProperty("id", String.valueOf(objectID));
        atts.setProperty("xmlns:crs", "urn:crystal-reports:schemas");
        writer.writeStartElement(elementName, atts);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException {
        // Fields are written directly rather than through the getters, so a format or objects
        // member that was never created is handed to the writer as null instead of being created
        // here.
        writer.writeIntElement(kSectionCode, sectionCode, null);
        XMLSerializationHelper.writeAreaSectionKind(writer, kind, context);
        writer.writeTextElement(kName, name, null);
        writer.writeIntElement(kWidth, width, null);
        writer.writeIntElement(kHeight, height, null);
        writer
                .writeObjectElement((IXMLSerializable) format, kFormat, context);
        writer.writeObjectElement(reportObjects, kObjects, context);
    }

    public void setFormat(ISectionFormat format) {
        // When a controller is enabled the change goes to it first, and a ReportSDKException is
        // rethrown unchecked before any field changes, so a rejected change keeps the old format.
        if (ControllableHelper.hasEnabledController(this)) {
            try {
                ((IEROMControllerInterface)this.controllableMixin.getControllerInterface()).getReportSectionController().setProperty(this, ReportSectionPropertyEnum.format, format);
            }
            catch (ReportSDKException e) {
                throw new ReportSDKRuntimeException(e);
            }
        }

        // The old format's controller reference is cleared before it is replaced.
        if(this.format instanceof IControllable) {
            ((IControllable) this.format).getControllableMixin().setControllerInterface(null);
        }

        this.format = format;

        // The new format receives this section's controller only when the section has one.
        if (this.controllableMixin.getControllerInterface() != null) {
            this.controllableMixin.propagateController(this.format);
        }
    }

    public void setHeight(int height) {
        // Uses the same controller routing as setFormat, with the int boxed for the generic
        // property call.
        if (ControllableHelper.hasEnabledController(this)) {
            try {
                ((IEROMControllerInterface)this.controllableMixin.getControllerInterface()).getReportSectionController().setProperty(this, ReportSectionPropertyEnum.height, new Integer(height));
            }
            catch (ReportSDKException e) {
                throw new ReportSDKRuntimeException(e);
            }
        }
        this.height = height;
    }

    public void setKind(AreaSectionKind kind) {
        // Unlike the controlled setters, the kind is never routed to a controller, and null is
        // rejected outright.
        if (kind == null) {
            throw new IllegalArgumentException();
        }
        this.kind = kind;
    }

    public void setName(String name) {
        if (ControllableHelper.hasEnabledController(this)) {
            try {
                ((IEROMControllerInterface)this.controllableMixin.getControllerInterface()).getReportSectionController().setProperty(this, ReportSectionPropertyEnum.name, name);
            }
            catch (ReportSDKException e) {
                throw new ReportSDKRuntimeException(e);
            }
        }
        this.name = name;
    }

    public void setReportObjects(ReportObjects reportObjects) {
        // Stored as given with no controller call, unlike setFormat.
        this.reportObjects = reportObjects;
    }

    public void setSectionCode(int sectionCode) {
        this.sectionCode = sectionCode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void startElement(String elementName, Map otherNamespaceInfo,
            Attributes attribs) {}

    /**
     * Controllable object awareness.
     */
    private com.dranetor.sdk.occa.report.lib.ControllableMixin controllableMixin = new com.dranetor.sdk.occa.report.lib.ControllableMixin(
            this);

    /**
     * @see IControllable#getControllableMixin
     */
    public com.dranetor.sdk.occa.report.lib.ControllableMixin getControllableMixin() {
        return this.controllableMixin;
    }

    /**
     * @see IControllable#doControllerModification
     */
    public void doControllerModification(Object modifications) {
        // The assertion fires only when assertions are enabled; otherwise the call does nothing.
        assert (false) : "Section.doControllerModification should not be called";
    }

    /**
     * @see IControllable#isDirectlyControllable
     */
    public boolean isDirectlyControllable() {
        return true;
    }

    /**
     * @see IControllable#enumerateMembers
     */
    public void enumerateMembers(IMemberVisitor visitor) {
        // The visitor may return a replacement for each member, so the results are stored back;
        // the report objects are visited before the format.
        this.reportObjects = visitor.visit(this.reportObjects, true);
        this.format = visitor.visit(this.format, true);
    }
}
