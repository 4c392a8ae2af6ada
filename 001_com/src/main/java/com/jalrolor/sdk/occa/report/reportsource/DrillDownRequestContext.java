/*
 * Page request context that adds an X and a Y position to the inherited PageRequestContext state,
 * with cloning, content comparison and XML reading and writing. Each operation runs the superclass
 * step first and then handles the two positions. When XML holds a nested PageRequestContext
 * element, createMember keeps that object, and endElement, on the empty element name, copies its
 * state into this instance.
 */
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

public class DrillDownRequestContext
extends PageRequestContext
implements IDrillDownRequestContext,
IClone,
IXMLSerializable {
    private int xPosition = 0;
    private int yPosition = 0;
    /**
     * Set only by createMember during reading; while it is null, endElement copies nothing.
     */
    private PageRequestContext pageRequestContext = null;
    private static final String ELEMENT_NAME = "PriteRio.DrillDownRequestContext";
    private static final String X_POSITION_ELEMENT = "XPosition";
    private static final String Y_POSITION_ELEMENT = "YPosition";

    public Object clone(boolean deep) {
        DrillDownRequestContext copy = new DrillDownRequestContext();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * The null check runs before the superclass copy; a target that is not an
     * IDrillDownRequestContext already has the base fields copied when the ClassCastException is
     * thrown.
     */
    public void copyTo(Object cloneInto, boolean deep) {
        if (cloneInto == null) {
            throw new NullPointerException();
        }
        super.copyTo(cloneInto, deep);
        if (!(cloneInto instanceof IDrillDownRequestContext)) {
            throw new ClassCastException();
        }
        IDrillDownRequestContext target = (IDrillDownRequestContext)cloneInto;
        target.setXPosition(this.xPosition);
        target.setYPosition(this.yPosition);
    }

    public int getXPosition() {
        return this.xPosition;
    }

    public int getYPosition() {
        return this.yPosition;
    }

    /**
     * True only when obj is an IDrillDownRequestContext, the inherited content matches and both
     * positions are equal; for example equal base content with x 10 against 12 gives false.
     */
    public boolean hasContent(Object obj) {
        IDrillDownRequestContext drillDownRequestContext;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IDrillDownRequestContext)) {
            return false;
        }
        if (!super.hasContent(drillDownRequestContext = (IDrillDownRequestContext)obj)) {
            return false;
        }
        if (this.xPosition != drillDownRequestContext.getXPosition()) {
            return false;
        }
        if (this.yPosition != drillDownRequestContext.getYPosition()) {
            return false;
        }
        return true;
    }

    public void setXPosition(int value) {
        this.xPosition = value;
    }

    public void setYPosition(int value) {
        this.yPosition = value;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map cachedObjects, boolean[] usedSerializer) {
        Object newObject = super.createMember(name, attributes, context, cachedObjects, usedSerializer);
        if (name.equals("PageRequestContext")) {
            this.pageRequestContext = (PageRequestContext)newObject;
        }
        return newObject;
    }

    /**
     * Every element name reaches the superclass first, so inherited values are read there and only
     * XPosition and YPosition are handled here.
     */
    public void readElement(String name, String content, Attributes attributes, Map cachedObjects) {
        super.readElement(name, content, attributes, cachedObjects);
        if (name.equals("XPosition")) {
            this.xPosition = XMLConverter.getInt((String)content);
        } else if (name.equals("YPosition")) {
            this.yPosition = XMLConverter.getInt((String)content);
        }
    }

    public void endElement(String name, Map pendingObjects) {
        // Only a call with an empty name and a captured nested context copies that context into
        // this object, with deep set to false.
        if (name != null && name.length() == 0 && this.pageRequestContext != null) {
            this.pageRequestContext.copyTo(this, false);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.DrillDownRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DrillDownRequestContext");
    }

    public void save(XMLWriter writer, String rootElementName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(rootElementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(rootElementName);
    }

    /**
     * Inherited elements are written first, then XPosition and YPosition.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        writer.writeIntElement("XPosition", this.xPosition, null);
        writer.writeIntElement("YPosition", this.yPosition, null);
    }

    public DrillDownRequestContext() {
    }

    /**
     * The argument must also implement IClone or a ClassCastException is thrown; its own copyTo
     * fills this object with deep set to true.
     */
    public DrillDownRequestContext(IDrillDownRequestContext copy) {
        ((IClone)copy).copyTo(this, true);
    }

    /**
     * Only the base state is copied through the superclass constructor; both positions stay 0.
     */
    public DrillDownRequestContext(PageRequestContext copy) {
        super(copy);
    }
}
