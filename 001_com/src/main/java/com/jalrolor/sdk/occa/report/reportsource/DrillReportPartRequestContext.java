/*
 * Report-part request context that adds an X and a Y offset to the inherited
 * ReportPartRequestContext state, with cloning, content comparison and XML reading and writing.
 * Copying, comparing, reading and writing each run the superclass step first and then handle the
 * two offsets, while child object creation goes straight to the superclass.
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

public class DrillReportPartRequestContext
extends ReportPartRequestContext
implements IDrillReportPartRequestContext,
IClone,
IXMLSerializable {
    /**
     * Offsets default to 0 and stay 0 unless set, copied or read from XOffset and YOffset
     * elements.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    private static final String ELEMENT_NAME = "PriteRio.DrillReportPartRequestContext";
    private static final String X_OFFSET_ELEMENT = "XOffset";
    private static final String Y_OFFSET_ELEMENT = "YOffset";

    /**
     * Builds an empty instance and fills it through copyTo, so deep is applied by the superclass
     * copy.
     */
    public Object clone(boolean deep) {
        DrillReportPartRequestContext newObj = new DrillReportPartRequestContext();
        this.copyTo(newObj, deep);
        return newObj;
    }

    /**
     * The null check comes before the superclass copy; a target that is not an
     * IDrillReportPartRequestContext already has the base fields copied when the
     * ClassCastException is thrown.
     */
    public void copyTo(Object cloneInto, boolean deep) {
        if (cloneInto == null) {
            throw new NullPointerException();
        }
        super.copyTo(cloneInto, deep);
        if (!(cloneInto instanceof IDrillReportPartRequestContext)) {
            throw new ClassCastException();
        }
        IDrillReportPartRequestContext target = (IDrillReportPartRequestContext)cloneInto;
        target.setXOffset(this.xOffset);
        target.setYOffset(this.yOffset);
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    /**
     * True only for an IDrillReportPartRequestContext whose inherited content matches and whose
     * offsets are equal; for example offsets (5, 7) against (5, 8) give false.
     */
    public boolean hasContent(Object obj) {
        IDrillReportPartRequestContext drillReportPartRequestContext;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IDrillReportPartRequestContext)) {
            return false;
        }
        if (!super.hasContent(drillReportPartRequestContext = (IDrillReportPartRequestContext)obj)) {
            return false;
        }
        if (this.xOffset != drillReportPartRequestContext.getXOffset()) {
            return false;
        }
        if (this.yOffset != drillReportPartRequestContext.getYOffset()) {
            return false;
        }
        return true;
    }

    public void setXOffset(int value) {
        this.xOffset = value;
    }

    public void setYOffset(int value) {
        this.yOffset = value;
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map cachedObjects, boolean[] usedSerializer) {
        return super.createMember(name, attributes, context, cachedObjects, usedSerializer);
    }

    /**
     * The superclass sees every element first; only XOffset and YOffset are parsed here, with
     * XMLConverter.getInt.
     */
    public void readElement(String name, String content, Attributes attributes, Map cachedObjects) {
        super.readElement(name, content, attributes, cachedObjects);
        if (name.equals("XOffset")) {
            this.xOffset = XMLConverter.getInt((String)content);
        } else if (name.equals("YOffset")) {
            this.yOffset = XMLConverter.getInt((String)content);
        }
    }

    /**
     * Root form with header attributes derived from this class's name; the nested form below lets
     * the caller name the element.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.DrillReportPartRequestContext", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DrillReportPartRequestContext");
    }

    public void save(XMLWriter writer, String rootElementName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(rootElementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(rootElementName);
    }

    /**
     * Writes inherited elements first, then XOffset and YOffset; readElement matches by name, so
     * it does not depend on this order.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        writer.writeIntElement("XOffset", this.xOffset, null);
        writer.writeIntElement("YOffset", this.yOffset, null);
    }

    public DrillReportPartRequestContext() {
    }

    /**
     * The argument must also implement IClone or a ClassCastException is thrown; its own copyTo
     * fills this object with deep set to true.
     */
    public DrillReportPartRequestContext(IDrillReportPartRequestContext copy) {
        ((IClone)copy).copyTo(this, true);
    }

    /**
     * Copies only the base state through the superclass constructor; both offsets stay 0.
     */
    public DrillReportPartRequestContext(ReportPartRequestContext copy) {
        super(copy);
    }
}
