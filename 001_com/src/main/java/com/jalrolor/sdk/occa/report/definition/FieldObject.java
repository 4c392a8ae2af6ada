/*
 * A report object that shows the value of a named data field, carrying the data source name, a
 * value type, a font color and a field format. The no-argument constructor sets the kind to field
 * and a default size of 1440 by 200, and the font color and field format are created on demand by
 * their getters. Setting the value type also passes it to FieldHelper together with the object's
 * field format. Copying, comparing, reading and saving run ReportObject's version first and then
 * handle these four members, while createMember builds the two nested members itself and hands
 * every other tag to ReportObject.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * field object
 */
public  class FieldObject extends ReportObject implements IFieldObject, IClone {
    /**
     * One field behind two pairs of accessors: getDataSource/setDataSource and
     * getDataSourceName/setDataSourceName read and write the same value.
     */
    private String dataSource = null;
    private IFontColor fontColor = null;
    private IFieldFormat fieldFormat = null;
    /**
     * Starts as unknownField; setFieldValueType rejects null, but readElement assigns whatever
     * FieldValueType.from_string returns.
     */
    private FieldValueType fieldValueType = FieldValueType.unknownField;

    /**
     * Calling this() first sets the kind and default size, so values that the source's copyTo does
     * not set keep those defaults.
     */
    public FieldObject( IFieldObject fieldObj) {
        this();

        //The copy constructor should call copyTo with a deep copy
        fieldObj.copyTo(this, true);
    }

    public FieldObject() {
        super();
        setKind(ReportObjectKind.field);
        // Integer.valueOf(...).intValue() yields the plain int, so the default is 1440 wide and
        // 200 high.
        setWidth(Integer.valueOf(1440).intValue());
        setHeight(Integer.valueOf(200).intValue());
    }

    /**
     * Gets name of the data field that will be displayed in the field object.
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Gets name of the data field that will be displayed in the field object.
     * Same as getDataSource.
     */
    public String getDataSourceName() {
        return dataSource;
    }

    /**
     * Sets name of the data field that will be displayed in the field object.
     * Same as setDataSource.
     */
    public void setDataSourceName(String value) {
        dataSource = value;
    }
    /**
     * Gets the field format, creating it if absent.
     */
    public IFieldFormat getFieldFormat() {
        // Never returns null from here on; copyTo and saveContents read the field directly and
        // still see null if no getter or setter has run.
        if (fieldFormat == null) {
            fieldFormat = new FieldFormat();
        }
        return fieldFormat;
    }

    /**
     * Field value type property.
     */
    public FieldValueType getFieldValueType() {
        return fieldValueType;
    }

    /**
     * Gets the font color, creating it if absent.
     */
    public IFontColor getFontColor() {
        if (fontColor == null) {
            fontColor = new FontColor();
        }
        return fontColor;
    }

    /**
     * Sets name of the data field that will be displayed in the field object.
     */
    public void setDataSource(String value) {
        dataSource = value;
    }

    /**
     * Sets the field format.
     */
    public void setFieldFormat(IFieldFormat value) {
        fieldFormat = value;
    }

    /**
     * Field value type property.
     */
    public void setFieldValueType(FieldValueType value) {
        // Null is rejected before the type or the format changes.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        fieldValueType = value;

        // A format is created if absent, so FieldHelper always gets a non-null format, which is
        // this object's own instance and not a copy.
        if (fieldFormat == null) {
            fieldFormat = new FieldFormat();
        }
        FieldHelper.updateFieldFormatWithFieldValueType(fieldFormat, fieldValueType);
    }

    /**
     * Sets the font color.
     */
    public void setFontColor(IFontColor value) {
        fontColor = value;
    }

    /**
     * Make a copy of this object.
     * @param copyNested
     */
    public Object clone(boolean copyNested) {
        FieldObject obj = new FieldObject();
        this.copyTo(obj, copyNested);
        return obj;
    }

    /**
     * Copy this FieldObject to the given object
     */
    public void copyTo(Object dest, boolean copyNested) {
        super.copyTo(dest, copyNested);

        if (!(dest instanceof IFieldObject)) {
            throw new ClassCastException();
        }

        IFieldObject newObject = (IFieldObject)dest;
        newObject.setDataSource(this.dataSource);
        // On a FieldObject destination this setter creates or updates the destination's format,
        // but setFieldFormat below then replaces it with this object's format or a clone of it.
        newObject.setFieldValueType(fieldValueType);

        // Cloned only when present and copyNested is true; otherwise the reference, possibly null,
        // is shared or assigned as is.
        if (fontColor != null && copyNested) {
            newObject.setFontColor((IFontColor)fontColor.clone(copyNested));
        } else {
            newObject.setFontColor(fontColor);
        }

        if (fieldFormat != null && copyNested) {
            newObject.setFieldFormat((IFieldFormat)fieldFormat.clone(copyNested));
        } else {
            newObject.setFieldFormat(fieldFormat);
        }
    }

    /**
     * Test that the other object has identically valued content
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IFieldObject)) {
            return false;
        }

        IFieldObject otherObject = (IFieldObject) other;
        if ( ! super.hasContent(otherObject)) {
            return false;
        }
        // Value types are compared by reference.
        if (this.fieldValueType != otherObject.getFieldValueType()) {
            return false;
        }
        // Data source names are compared with case taken into account, unlike the heading name in
        // FieldHeadingObject.
        if (!CloneUtil.equalStrings(this.dataSource, otherObject.getDataSource())) {
            return false;
        }
        // The getters on this side create a default font color or field format if missing, so
        // comparing also fills in those members here.
        if (!CloneUtil.hasContent(this.getFontColor(), otherObject.getFontColor())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.getFieldFormat(), otherObject.getFieldFormat())) {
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
        if (tag.equals("DataSource")) {
            dataSource = data;
        } else if (tag.equals("FieldValueType")) {
            // Assigning the field directly skips setFieldValueType, so reading the type does not
            // pass it to FieldHelper; the format comes only from the FieldFormat member read by
            // createMember.
            fieldValueType = FieldValueType.from_string(data);
        }
    }

    /**
     * End reading element
     */
    public void endElement(String tag, Map options) {
    }

    /**
     * StartElement
     */
    public void startElement(String tag, Map options, Attributes xmlAttributes) {
    }

    /**
     * Create member.
     */
    public Object createMember(String tag, Attributes attributeList, XMLSerializationContext xmlSerializationContext, Map options, boolean[] abortReading) {
        // ClassFactory is called only for FontColor and FieldFormat; a null result keeps the
        // current member, and every other tag is handed to ReportObject, whose result is returned.
        Object obj = null;
        if (tag.equals("FontColor")) {
            obj = ClassFactory.createObject(attributeList, xmlSerializationContext, abortReading);
            if (obj != null) {
                fontColor = (IFontColor)obj;
            }
        } else if (tag.equals("FieldFormat")) {
            obj = ClassFactory.createObject(attributeList, xmlSerializationContext, abortReading);
            if (obj != null) {
                fieldFormat = (IFieldFormat)obj;
            }
        } else {
            return super.createMember(tag, attributeList, xmlSerializationContext, options, abortReading);
        }
        return obj;
    }

    /**
     * Save to xml
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        // The header attributes come from the runtime class name, so a subclass records its own
        // class.
        writer.writeStartElement("PriteRio.FieldObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        saveContents(writer, xmlSerializationContext);

        writer.writeEndElement("PriteRio.FieldObject");

    }

    /**
     * Save the object.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        writer.writeStartObjectElement(elementName, "2", this, xmlSerializationContext);

        saveContents(writer, xmlSerializationContext);

        writer.writeEndElement(elementName);
    }

    /**
     * SaveContents
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        super.saveContents(writer, xmlSerializationContext);

        // These tags must match those handled in readElement and createMember; fontColor and
        // fieldFormat are written from the fields, so members never created are passed as null.
        writer.writeTextElement("DataSource", this.getDataSource(), null);
        writer.writeEnumElement("FieldValueType", fieldValueType, null);
        writer.writeObjectElement((IXMLSerializable)fontColor, "FontColor", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)fieldFormat, "FieldFormat", xmlSerializationContext);
    }
}
