package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a tab stop, including location and alignment.
 */
public class TabStop implements ITabStop, IClone, IXMLSerializable, IControllable {
    /**
     * Routes setter changes through a controller; doControllerModification asserts that changes
     * never arrive directly.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    /**
     * The x offset for the tab stop from the left side of the containing object.
     */
    private int xOffset = 0;

    /**
     * The alignment for all text until the next tab stop.
     */
    private Alignment alignment = Alignment.useDefault;

    /**
     * Initialize a new instance of TabStop using values from another tab stop.
     */
    public TabStop(final ITabStop original) {
        super();

        // get the attribute values from the original
        original.copyTo(this, true);
    }

    /**
     * Initialize a new instance of TabStop.
     */
    public TabStop() {
        super();
    }

    public Object clone(boolean deep) {
        TabStop clone = new TabStop();
        copyTo(clone, deep);
        return clone;
    }

    /**
     * Works with any ITabStop as target; fields go through the target's setters, so its controller
     * sees the changes.
     */
    public void copyTo(final Object otherObj, boolean deep) {
        if (otherObj == null) {
            throw new NullPointerException();
        }

        if (!(otherObj instanceof ITabStop)) {
            throw new ClassCastException();
        }

        ITabStop other = (ITabStop) otherObj;
        // The copy is always complete because both fields are values; deep makes no difference.
        other.setXOffset(this.xOffset);
        other.setAlignment(this.alignment);
    }

    /**
     * A tab stop has no child objects, so no member is ever created.
     */
    public Object createMember(String memberName,
                               final Attributes attrs,
                               final XMLSerializationContext context,
                               final Map externalContext,
                               boolean[] created) {
        return null;
    }

    public void endElement(String name, Map map) {

    }


    /**
     * The alignment for all text until the next tab stop.
     */
    public Alignment getAlignment() {
        return this.alignment;
    }

    /**
     * The x offset for the tab stop from the left side of the containing object.
     */
    public int getXOffset() {
        return this.xOffset;
    }

    public boolean hasContent(final Object otherObj) {
        if (otherObj == null) {
            return false;
        }

        if (!(otherObj instanceof ITabStop)) {
            return false;
        }

        ITabStop other = (ITabStop) otherObj;

        if (this.xOffset != other.getXOffset()) {
            return false;
        }

        // Compared by identity; this relies on Alignment values being shared singletons.
        if (this.alignment != other.getAlignment()) {
            return false;
        }

        return true;
    }

    public void readElement(final String name, final String value,
                            final Attributes attrs,
                            final Map externalContext) {
        if (name.equals("XOffset")) {
            // A malformed number depends on XMLConverter.getInt.
            this.xOffset = XMLConverter.getInt(value);
        } else if (name.equals("Alignment")) {
            this.alignment = Alignment.from_string(value);
        }
    }

    /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
    public void save(XMLWriter xw, XMLSerializationContext context) throws IOException {
        // The element name is fixed to this literal, while the header attributes use the
        // class-derived name, so the two can differ.
        String fullName = "PriteRio.TabStop";
        String shortFullName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        Properties atts = XMLSerializationHelper.getHeaderAttributes(shortFullName);
        xw.writeStartElement(fullName, atts);
        saveContents(xw, context);
        xw.writeEndElement(fullName);
    }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter xw, String memberName, XMLSerializationContext context) throws IOException {
        xw.writeStartObjectElement(memberName, "2", this, context);
        saveContents(xw, context);
        xw.writeEndElement(memberName);
    }

    public void saveContents(XMLWriter xw, XMLSerializationContext context) throws IOException {
        xw.writeIntElement("XOffset", this.xOffset, null);
        xw.writeEnumElement("Alignment", this.alignment, null);
    }

    /**
     * The setAlignment method sets the alignment for all text until the next tab stop.
     *
     * @param pAlignment The Alignment for the text until the next tab stop.
     * @throws IllegalArgumentException
     */
    public void setAlignment(final Alignment pAlignment) {
        // Null is rejected at once, before the change is submitted, so alignment is never null.
        if (pAlignment == null) {
            throw new IllegalArgumentException();
        }

        controllableMixin.makeChange(new IChange() {

            public void run() {

                TabStop.this.alignment = pAlignment;
            }
        });

    }

    /**
     * The setXOffset method sets the x offset for the tab stop from the left side of the containing object.
     *
     * @param pXOffset The distance from the left side of the object.
     */
    public void setXOffset(final int pXOffset) {
        controllableMixin.makeChange(new IChange() {

            public void run() {

                TabStop.this.xOffset = pXOffset;
            }
        });
    }

    public void startElement(String pName, Map externalContext, Attributes attrs) {
    }

    /**
     * A tab stop has no members to visit.
     */
    public void enumerateMembers(IMemberVisitor visitor) {
        // nothing
    }

    public void doControllerModification(Object value) {

        // Only reached when assertions are enabled; otherwise the call is silently ignored.
        assert false : "not directly controllable";
    }

    /*
	 * @see com.dranetor.sdk.occa.report.lib.IControllable#getControllableMixin()
	 */
    public ControllableMixin getControllableMixin() {
        return controllableMixin;
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IControllable#isDirectlyControllable()
     */
    public boolean isDirectlyControllable() {

        return false;
    }
}
