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
 * Abstract encapsulation of a request context for drill down from a page object in a summary or on demand page.<br>
 */
public class DrillDownRequestContext extends PageRequestContext implements IDrillDownRequestContext, IClone, IXMLSerializable {
    /**
     * Default Constructor<br>.
     */
    public DrillDownRequestContext() {
    }

    /**
     * Constructs an instance of <code>DrillDownRequestContext</code> using the given <code>IDrillDownRequestContext</code>.<br>
     *
     * @param original <code>IDrillDownRequestContext</code> to copy the contents of.<br>
     */
    public DrillDownRequestContext(IDrillDownRequestContext original) {
        ((IClone)original).copyTo(this, true);
    }

    /**
     * Constructs an instance of <code>DrillDownRequestContext</code> using the given <code>PageRequestContext</code>.<br>
     *
     * @param original <code>PageRequestContext</code> to copy the contents of.<br>
     */
    public DrillDownRequestContext(PageRequestContext original) {
        // Only the PageRequestContext part is copied; the X and Y positions stay at their 0
        // defaults.
        super(original);
    }

    /**
     * Creates a new <code>DrillDownRequestContext</code> object and copies the contents of this instance into it.<br>
     *
     * @param deepCopy Whether to make a deep copy.<br>
     * @return <code>Object</code> created from the clone operation.<br>
     */
    public Object clone(boolean deepCopy) {
        DrillDownRequestContext target = new DrillDownRequestContext();
        this.copyTo(target, deepCopy);
        return target;
    }

    /**
     * Copies the contents of this <code>DrillDownRequestContext</code> into the given object.<br>
     *
     * @param target   The object to copy into. This object must be an instance of <code>IDrillDownRequestContext</code>.<br>
     * @param deepCopy Whether to make a deep copy.<br>
     */
    public void copyTo(Object target, boolean deepCopy) {
        if (target == null) {
            throw new NullPointerException();
        }

        // The base class copies its own fields first. The type check comes after it, so a target
        // of the wrong type may be partly filled before ClassCastException is thrown.
        super.copyTo(target, deepCopy);

        if (!(target instanceof IDrillDownRequestContext)) {
            throw new java.lang.ClassCastException();
        }

        IDrillDownRequestContext ddTarget = (IDrillDownRequestContext)target;

        // Positions are plain ints, so shallow and deep copies behave the same here.
        ddTarget.setXPosition(m_XPosition);
        ddTarget.setYPosition(m_YPosition);
    }

    /**
     * Gets the horizontal position in Twips where the context is being drilled down to.<br>
     *
     * @return Horizontal position in Twips.<br>
     */
    public int getXPosition() {
        return m_XPosition;
    }

    /**
     * Gets the vertical position in Twips where the context is being drilled down to.<br>
     *
     * @return Vertical position in Twips.<br>
     */
    public int getYPosition() {
        return m_YPosition;
    }

    /**
     * Determines whether the contents of this <code>IDrillDownRequestContext</code> and the given object are equal.<br>
     *
     * @param objectToCompare The object whose contents needs to be compared with that of this object.<br>
     * @return <code>boolean</code> indicating whether the contents are equal.<br>
     */
    public boolean hasContent(Object objectToCompare) {
        if (objectToCompare == null) {
            return false;
        }

        if (!(objectToCompare instanceof IDrillDownRequestContext)) {
            return false;
        }

        IDrillDownRequestContext rhs = (IDrillDownRequestContext)objectToCompare;
        // Base fields are compared first, so a mismatch there returns false before the positions
        // are read.
        if (!super.hasContent(rhs)) {
            return false;
        }

        if (this.m_XPosition != rhs.getXPosition()) {
            return false;
        }

        if (this.m_YPosition != rhs.getYPosition()) {
            return false;
        }

        return true;
    }

    /**
     * Sets the horizontal position in Twips where the context is being drilled down to.<br>
     *
     * @param xPosition Horizontal position in Twips.<br>
     */
    public void setXPosition(int xPosition) {
        m_XPosition = xPosition;
    }

    /**
     * Sets the vertical position in Twips where the context is being drilled down to.<br>
     *
     * @param yPosition Vertical position in Twips.<br>
     */
    public void setYPosition(int yPosition) {
        m_YPosition = yPosition;
    }

    /**
     * Creates the XML portion of this objects member(s).<br>
     *
     * @param type     The type of member to create.<br>
     * @param attr     Any attributes specified with the type.<br>
     * @param context  Reference to the current XMLSerializationContext.<br>
     * @param children The unserialized children of this object.<br>
     * @param pVector  A boolean array of size 1.<br>
     * @return an <code>Object</code> instance.<br>
     */
    public Object createMember(String type, Attributes attr, XMLSerializationContext context, Map children, boolean[] pVector) {
        // The base class builds the member. A nested PageRequestContext element is kept here so
        // endElement can merge it into this object.
        Object objectValue = super.createMember(type, attr, context, children, pVector);

        if (type.equals("PageRequestContext")) {
            m_PageRequestContext = (PageRequestContext)objectValue;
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
        super.readElement(name, content, attr, children);

        // The base class reads its tags first; only the two position tags are handled here.
        if (name.equals(XML_TAG_XPosition)) {
            m_XPosition = XMLConverter.getInt(content);
        }
        else if (name.equals(XML_TAG_YPosition)) {
            m_YPosition = XMLConverter.getInt(content);
        }
    }

    /**
     * DO NOT CALL!  Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void endElement(String name, Map children) {
        // if this is a Derived class member then we need to merge with the Derived
        //
        if (name != null && name.length() == 0) {
            // An empty name marks the end of this object's own element. Only then are the captured
            // base-class fields merged in.
            if (m_PageRequestContext != null) {
                // A shallow copy into this, so the base-class fields share references with the
                // parsed object. Merging after parsing can overwrite base fields that were already
                // read directly.
                m_PageRequestContext.copyTo(this, false);
            }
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
        // Base-class content is written before the positions, matching the order readElement
        // delegates to the base.
        super.saveContents(writer, context);

        writer.writeIntElement(XML_TAG_XPosition, m_XPosition, null);

        writer.writeIntElement(XML_TAG_YPosition, m_YPosition, null);
    }

    /**
     * Positions default to 0, not a sentinel, so an unset position cannot be told apart from a
     * real 0.
     */
    private int m_XPosition = 0;
    private int m_YPosition = 0;

    private PageRequestContext m_PageRequestContext = null; // derived class

    //XML tag names
    private static final java.lang.String XML_TAG = "PriteRio.DrillDownRequestContext";
    private static final java.lang.String XML_TAG_XPosition = "XPosition";
    private static final java.lang.String XML_TAG_YPosition = "YPosition";
}
