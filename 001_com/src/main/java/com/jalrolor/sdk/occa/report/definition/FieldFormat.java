/*
 * Holds one common format plus six optional type-specific formats (boolean, numeric, date, time,
 * date-time, string) for a field, and copies, compares and XML-serializes them as a unit. The
 * common format is created on demand by its getter, while the other six stay null until a setter
 * or XML reading fills them. clone builds an empty instance and then calls copyTo, which either
 * shares each part or clones it depending on copyNested. On reading, createMember builds each
 * child through ClassFactory and stores it by tag, and both save overloads wrap the same
 * saveContents, which writes the seven children in a fixed order.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

public class FieldFormat implements IFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {

    /**
     * Null until getCommonFormat, setCommonFormat or createMember fills it; saveContents and
     * copyTo read the field directly, so they see null when it was never created.
     */
    private ICommonFieldFormat commonFormat  = null;
    private IBooleanFieldFormat booleanFormat = null;
    private INumericFieldFormat numericFormat = null;
    private IDateFieldFormat    dateFormat    = null;
    private ITimeFieldFormat    timeFormat    = null;
    private IDateTimeFieldFormat dateTimeFormat = null;
    private IStringFieldFormat  stringFormat   = null;

    /**
     * Deep-copies the source by running the source's own copyTo into this new empty instance; a
     * null source throws NullPointerException at that call.
     */
    public FieldFormat( IFieldFormat fieldFormat) {
        //The copy constructor should call copyTo with a deep copy
        fieldFormat.copyTo(this, true);
    }

    public FieldFormat() {
    }

    public IBooleanFieldFormat getBooleanFormat() {
        return booleanFormat;
    }

    /**
     * Never returns null: the first call on an empty instance stores a new CommonFieldFormat, so
     * even a read-only caller such as hasContent changes this object's state.
     */
    public ICommonFieldFormat getCommonFormat() {
        if (commonFormat == null) {
            commonFormat = new CommonFieldFormat();
        }
        return commonFormat;
    }

    public IDateFieldFormat getDateFormat() {
        return dateFormat;
    }

    public IDateTimeFieldFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    public INumericFieldFormat getNumericFormat() {
        return numericFormat;
    }

    public IStringFieldFormat getStringFormat() {
        return stringFormat;
    }

    public ITimeFieldFormat getTimeFormat() {
        return timeFormat;
    }

    public void setBooleanFormat(IBooleanFieldFormat value) {
        booleanFormat = value;
    }

    public void setCommonFormat(ICommonFieldFormat value) {
        commonFormat = value;
    }

    public void setDateFormat(IDateFieldFormat value) {
        dateFormat = value;
    }

    public void setDateTimeFormat(IDateTimeFieldFormat value) {
        dateTimeFormat = value;
    }

    public void setNumericFormat(INumericFieldFormat value) {
        numericFormat = value;
    }

    public void setStringFormat(IStringFieldFormat value) {
        stringFormat = value;
    }

    public void setTimeFormat(ITimeFieldFormat value) {
        timeFormat = value;
    }

    public boolean skipWritingIdenticalObject() {
        return true;
    }

    /**
     * Make a copy of this object.
     * @param copyNested
     */
    public Object clone(boolean copyNested) {
        // With copyNested false, the clone shares all seven part objects with this one, so editing
        // a part through either instance is seen by both.
        IFieldFormat obj = new FieldFormat();
        this.copyTo(obj, copyNested);
        return obj;
    }


    /**
     * Copy this FieldFormat to the given object
     */
    public void copyTo(Object dest, boolean copyNested) {
        // Both checks run before any setter, so a null or wrongly typed destination is left
        // untouched.
        if (dest == null) {
            throw new NullPointerException();
        }

        if (!(dest instanceof IFieldFormat)) {
            throw new ClassCastException();
        }
        IFieldFormat newField = (IFieldFormat)dest;

        // Each part is cloned only when it is non-null and copyNested is true; otherwise the
        // reference itself is assigned, including null, so a missing part on the source clears
        // that part on the destination.
        if (commonFormat != null && copyNested) {
            newField.setCommonFormat((ICommonFieldFormat)getCommonFormat().clone(copyNested));
        } else {
            newField.setCommonFormat(commonFormat);
        }

        if (booleanFormat != null && copyNested) {
            newField.setBooleanFormat((IBooleanFieldFormat)getBooleanFormat().clone(copyNested));
        } else {
            newField.setBooleanFormat(booleanFormat);
        }

        if (numericFormat != null && copyNested) {
            newField.setNumericFormat((INumericFieldFormat)getNumericFormat().clone(copyNested));
        } else {
            newField.setNumericFormat(numericFormat);
        }
        if (dateFormat != null && copyNested) {
            newField.setDateFormat((IDateFieldFormat)getDateFormat().clone(copyNested));
        } else {
            newField.setDateFormat(dateFormat);
        }
        if (timeFormat != null && copyNested) {
            newField.setTimeFormat((ITimeFieldFormat)getTimeFormat().clone(copyNested));
        } else {
            newField.setTimeFormat(timeFormat);
        }
        if (dateTimeFormat != null && copyNested) {
            newField.setDateTimeFormat((IDateTimeFieldFormat)getDateTimeFormat().clone(copyNested));
        } else {
            newField.setDateTimeFormat(dateTimeFormat);
        }
        if (stringFormat != null && copyNested) {
            newField.setStringFormat((IStringFieldFormat)getStringFormat().clone(copyNested));
        } else {
            newField.setStringFormat(stringFormat);
        }

    }

    /**
     * Test that the other object has identically valued content
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IFieldFormat)) {
            return false;
        }

        IFieldFormat otherObject = (IFieldFormat) other;
        // Only the common format goes through the getter, so this object gets a default common
        // format created if it had none; the other six are passed as raw fields, possibly null.
        if (!CloneUtil.hasContent(getCommonFormat(), otherObject.getCommonFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.booleanFormat, otherObject.getBooleanFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.numericFormat, otherObject.getNumericFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.dateFormat, otherObject.getDateFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.timeFormat, otherObject.getTimeFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.dateTimeFormat, otherObject.getDateTimeFormat())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.stringFormat, otherObject.getStringFormat())) {
            return false;
        }

        return true;
    }

    /**
     * Create member.
     */
    public Object createMember(String tag, Attributes attributeList, XMLSerializationContext xmlSerializationContext, Map options, boolean[] abortReading) {
        // The object is built before the tag is checked, so it is created and returned for any
        // tag, recognised or not; a null result leaves the matching field as it was.
        Object obj = ClassFactory.createObject(attributeList, xmlSerializationContext, abortReading);
        if (tag.equals("CommonFormat")) {
            if (obj != null) {
                commonFormat = (ICommonFieldFormat)obj;
            }
        } else if (tag.equals("BooleanFormat")) {
            if (obj != null) {
                booleanFormat = (IBooleanFieldFormat)obj;
            }
        } else if (tag.equals("NumericFormat")) {
            if (obj != null) {
                numericFormat = (INumericFieldFormat)obj;
            }
        } else if (tag.equals("DateFormat")) {
            if (obj != null) {
                dateFormat = (IDateFieldFormat)obj;
            }
        } else if (tag.equals("TimeFormat")) {
            if (obj != null) {
                timeFormat = (ITimeFieldFormat)obj;
            }
        } else if (tag.equals("DateTimeFormat")) {
            if (obj != null) {
                dateTimeFormat =(IDateTimeFieldFormat) obj;
            }
        } else if (tag.equals("StringFormat")) {
            if (obj != null) {
                stringFormat = (IStringFieldFormat)obj;
            }
        }
        return obj;
    }

    /**
     * Read an element
     */
    public void readElement(String tag, String data, Attributes attributes, Map options)
    {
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
     * Save to xml
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        // Writes a fixed wrapper element whose header attributes come from this object's runtime
        // class name, so a subclass records its own class.
        writer.writeStartElement("PriteRio.FieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        saveContents(writer, xmlSerializationContext);

        writer.writeEndElement("PriteRio.FieldFormat");

    }

    /**
     * Save the object.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        // Unlike the overload above, the element name comes from the caller, which lets a parent
        // store this format under its own member tag.
        writer.writeStartObjectElement(elementName, "2", this, xmlSerializationContext);

        saveContents(writer, xmlSerializationContext);

        writer.writeEndElement(elementName);
    }

    /**
     * SaveContents
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerializationContext) throws java.io.IOException {
        // These tag names must match those tested in createMember for a saved format to read back
        // into the same fields; the common format is written from the field, not the getter, so an
        // unused one is passed as null.
        writer.writeObjectElement((IXMLSerializable)commonFormat, "CommonFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)booleanFormat, "BooleanFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)numericFormat, "NumericFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)dateFormat, "DateFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)timeFormat, "TimeFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)dateTimeFormat, "DateTimeFormat", xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)stringFormat, "StringFormat", xmlSerializationContext);
    }
}
