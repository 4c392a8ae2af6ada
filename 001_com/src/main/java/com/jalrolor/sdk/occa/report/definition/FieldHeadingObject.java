/*
 * A text object that also records the name of the field object it serves as heading for. The
 * no-argument constructor marks the kind as a field heading. Copying, comparing, reading and
 * saving each run TextObject's version first and then handle the single extra name, which is
 * compared without regard to case.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

public class FieldHeadingObject extends TextObject implements IFieldHeadingObject, IClone {
    private String fieldObjectName = null;

    /**
     * Deep-copies the source by running the source's copyTo into this instance, so the result
     * holds whatever that method sets; a null source throws NullPointerException.
     */
    public FieldHeadingObject(IFieldHeadingObject fieldHeadingObj) {
        //The copy constructor should call copyTo with a deep copy
        fieldHeadingObj.copyTo(this, true);
    }

    public FieldHeadingObject() {
        super();
        setKind(ReportObjectKind.fieldHeading);
    }

    public String getFieldObjectName() {
        return fieldObjectName;
    }

    public void setFieldObjectName(String value) {
        fieldObjectName = value;
    }

    /**
     * Make a copy of this object.
     * @param copyNested
     */
    public Object clone(boolean copyNested) {
        FieldHeadingObject obj = new FieldHeadingObject();
        this.copyTo(obj, copyNested);
        return obj;
    }


    /**
     * Copy this FieldHeadingObject to the given object
     */
    public void copyTo(Object dest, boolean copyNested) {
        // Inherited state is copied first; the type check comes afterwards, so a destination that
        // is not an IFieldHeadingObject throws only after super.copyTo has run on it, unless
        // super.copyTo itself rejects it.
        super.copyTo(dest, copyNested);

        if (!(dest instanceof IFieldHeadingObject)) {
            throw new ClassCastException();
        }

        IFieldHeadingObject newObj = (IFieldHeadingObject)dest;
        newObj.setFieldObjectName(fieldObjectName);
    }

    /**
     * Test that the other object has identically valued content
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IFieldHeadingObject)) {
            return false;
        }

        IFieldHeadingObject otherObject = (IFieldHeadingObject)other;

        if ( ! super.hasContent(otherObject)) {
            return false;
        }

        // Names that differ only in case, such as "Price" and "PRICE", count as equal.
        if (!CloneUtil.equalStringsIgnoreCase(fieldObjectName, otherObject.getFieldObjectName())) {
            return false;
        }

        return true;
    }

    /**
     * Read an element
     */
    public void readElement(String tag, String data, Attributes attributes, Map options)
    {
        super.readElement(tag, data, attributes, options);
        // Every tag is passed to TextObject first; only FieldObjectName is handled here, and its
        // text is stored as read.
        if (tag.equals("FieldObjectName")) {
            this.fieldObjectName = data;
        }
    }

    /**
     * Save to xml
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        // The header attributes come from the runtime class name, so a subclass saved through this
        // method records its own class.
        writer.writeStartElement("PriteRio.FieldHeadingObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        saveContents(writer, xmlSerializationContext);

        writer.writeEndElement("PriteRio.FieldHeadingObject");

    }

    /**
     * SaveContents
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        super.saveContents(writer, xmlSerializationContext);

        // Written after the inherited content; the tag must stay equal to the one readElement
        // tests.
        writer.writeTextElement("FieldObjectName", fieldObjectName, null);
    }
}
