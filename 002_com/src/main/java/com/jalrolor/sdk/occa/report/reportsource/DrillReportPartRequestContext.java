package com.jalrolor.sdk.occa.report.reportsource;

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
 * Abstract encapsulation of a request context for drill down from a mini page object in a summary or on demand page.<br>
 */
public class DrillReportPartRequestContext extends ReportPartRequestContext implements IDrillReportPartRequestContext, IClone, IXMLSerializable {
    /**
     * Default Constructor<br>.
     */
    public DrillReportPartRequestContext() {
        super();

    }

    /**
     * Constructs an instance of <code>DrillReportPartRequestContext</code> using the given <code>IDrillReportPartRequestContext</code>.<br>
     *
     * @param original <code>IDrillReportPartRequestContext</code> to copy the contents of.<br>
     */
    public DrillReportPartRequestContext(IDrillReportPartRequestContext original) {
        // The copy goes through the original's own copyTo, so its runtime class decides which
        // fields get copied. A null original causes a NullPointerException.
        super();

        ((IClone)original).copyTo(this, true);
    }

    /**
     * Constructs an instance of <code>DrillReportPartRequestContext</code> using the given <code>ReportPartRequestContext</code>.<br>
     *
     * @param original <code>ReportPartRequestContext</code> to copy the contents of.<br>
     */
    public DrillReportPartRequestContext(ReportPartRequestContext original) {
        super(original);

    }

    /**
     * Creates a new <code>DrillReportPartRequestContext</code> object and copies the contents of this instance into it.<br>
     *
     * @param deepCopy Whether to make a deep copy.<br>
     * @return <code>Object</code> created from the clone operation.<br>
     */
    public Object clone(boolean deepCopy) {
        DrillReportPartRequestContext target = new DrillReportPartRequestContext();

        this.copyTo(target, deepCopy);

        return target;
    }

    /**
     * Copies the contents of this <code>DrillReportPartRequestContext</code> into the given object.<br>
     *
     * @param target   The object to copy into. This object must be an instance of <code>IDrillReportPartRequestContext</code>.<br>
     * @param deepCopy Whether to make a deep copy.<br>
     */
    public void copyTo(Object target, boolean deepCopy) {
        if (target == null) {
            throw new NullPointerException();
        }

        // Base fields are copied before the type check, so a target that is not
        // IDrillReportPartRequestContext is partly written before ClassCastException is thrown.
        super.copyTo(target, deepCopy);

        if (!(target instanceof IDrillReportPartRequestContext)) {
            throw new java.lang.ClassCastException();
        }

        IDrillReportPartRequestContext ddlTarget = (IDrillReportPartRequestContext)target;

        // Offsets are ints, so deepCopy does not affect them.
        ddlTarget.setXOffset(xOffset);
        ddlTarget.setYOffset(yOffset);
    }

    /**
     * Gets the horizontal position in Twips where the context is being drilled down to.<br>
     *
     * @return Horizontal position in Twips.<br>
     */
    public int getXOffset() {
        return xOffset;
    }

    /**
     * Gets the vertical position in Twips where the context is being drilled down to.<br>
     *
     * @return Vertical position in Twips.<br>
     */
    public int getYOffset() {
        return yOffset;
    }

    /**
     * Determines whether the contents of this <code>IDrillReportPartRequestContext</code> and the given object are equal.<br>
     *
     * @param objectToCompare The object whose contents needs to be compared with that of this object.<br>
     * @return <code>boolean</code> indicating whether the contents are equal.<br>
     */
    public boolean hasContent(Object objectToCompare) {
        if (objectToCompare == null) {
            return false;
        }

        if (!(objectToCompare instanceof IDrillReportPartRequestContext)) {
            return false;
        }

        IDrillReportPartRequestContext rhs = (IDrillReportPartRequestContext)objectToCompare;

        if (!super.hasContent(rhs)) {
            return false;
        }

        if (this.xOffset != rhs.getXOffset()) {
            return false;
        }

        if (this.yOffset != rhs.getYOffset()) {
            return false;
        }

        return true;
    }

    /**
     * Sets the horizontal position in Twips where the context is being drilled down to.<br>
     *
     * @param xPosition Horizontal position in Twips.<br>
     */
    public void setXOffset(int xPosition) {
        this.xOffset = xPosition;
    }

    /**
     * Sets the vertical position in Twips where the context is being drilled down to.<br>
     *
     * @param yPosition Vertical position in Twips.<br>
     */
    public void setYOffset(int yPosition) {
        this.yOffset = yPosition;
    }

    /**
     * Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param type     The type of member to create.<br>
     * @param attr     Any attributes specified with the type.<br>
     * @param context  Reference to the current XMLSerializationContext.<br>
     * @param children The unserialized children of this object.<br>
     * @param pVector  A boolean array of size 1.<br>
     * @return <code>Object</code> instance.<br>
     */
    public Object createMember(String type, Attributes attr, XMLSerializationContext context, Map children, boolean[] pVector) {
        // Unlike the sibling classes, no nested base-class member is captured and no endElement
        // merge exists, so base content relies on the base's own parsing.
        return super.createMember(type, attr, context, children, pVector);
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
        super.readElement(name, content, attr, children);

        // Only the offset tags are read here; everything else is left to the base class.
        if (name.equals(XML_TAG_XOffset)) {
            xOffset = XMLConverter.getInt(content);
        }
        else if (name.equals(XML_TAG_YOffset)) {
            yOffset = XMLConverter.getInt(content);
        }
    }

    /**
     * Saves this object to an XMLWriter.<br>
     *
     * @param writer  The XMLWriter to which to save the object.<br>
     * @param context The XMLSerializationContext.<br>
     * @throws IOException if unable to write.<br>
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String xmlTag = XMLConverter.getXMLFromClassName(this.getClass().getName());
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
     * @throws IOException if unable to write.<br>
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(name);
    }

    /*
    * Internal use only.
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Base content comes first, then XOffset and YOffset, matching the read order.
        super.saveContents(writer, context);

        writer.writeIntElement(XML_TAG_XOffset, xOffset, null);

        writer.writeIntElement(XML_TAG_YOffset, yOffset, null);
    }

    /**
     * Offsets default to 0 and are stored without range checks.
     */
    private int xOffset = 0;
    private int yOffset = 0;

    // XML tag names
    private static final java.lang.String XML_TAG = "PriteRio.DrillReportPartRequestContext";
    private static final java.lang.String XML_TAG_XOffset = "XOffset";
    private static final java.lang.String XML_TAG_YOffset = "YOffset";
}
