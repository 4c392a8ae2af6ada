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

import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *  DateTimeFieldFormat class.
 */
public class DateTimeFieldFormat
implements IDateTimeFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {

    /**
     *  Constructor.
     *
     *  @param i_dateTimeFieldFormat IDateTimeFieldFormat representing DateTimeFieldFormat formatting
     *              options to be used
     */
    public DateTimeFieldFormat(IDateTimeFieldFormat i_dateTimeFieldFormat) {
        // The source must not be null; it writes its separator, order and a deep copy of its
        // condition formulas into this new instance.
        i_dateTimeFieldFormat.copyTo(this, true);
    }

    /**
     *  Initializes an instance of <code>DateTimeFieldFormat</code>.
     */
    public DateTimeFieldFormat() {
    }
    
    /**
     * Initializes an instance of <code>DateTimeFieldFormat</code> with a date and time separator
     * of two spaces. The <code>Locale</code> is not used.
     * 
     */
    public DateTimeFieldFormat(Locale locale) {
        // Only the separator differs from the no-argument constructor; the order still defaults to
        // dateThenTime and the formulas stay null.
        dateTimeSeparator = "  ";
    }

    /**
     *  Create copy of this object, use the i_createReferences to determine whether child objects
     *  should be referenced by the new instance, else they are copied if they exist.
     *
     *  @param i_createReferences boolean
     *
     *  @return Object
     */
    @Override public Object clone(boolean i_createReferences) {
        DateTimeFieldFormat newInst = new DateTimeFieldFormat();

        // Passing false makes the copy share the same condition formula map as this instance, so
        // edits through either are seen by both.
        copyTo(newInst, i_createReferences);

        return newInst;
    }

    /**
     *  Copy contents of this object into i_targetObj, use the i_createreferences to determine
     *  whether child objects should be referenced by the new instance, else they are copied if they exist.
     *
     *  @param i_targetObj Object
     *  @param i_createreferences boolean
     */
    @Override public void copyTo(Object i_targetObj, boolean i_createreferences) {
        // Null targets and targets that are not an IDateTimeFieldFormat are rejected before any
        // property is written.
        if (i_targetObj == null) throw new NullPointerException();
        if (!(i_targetObj instanceof IDateTimeFieldFormat)) throw new ClassCastException();

        IDateTimeFieldFormat target = (IDateTimeFieldFormat)i_targetObj;

        // A null separator is copied as is; the target's setter is the one that decides what to do
        // with it.
        target.setDateTimeSeparator(dateTimeSeparator);

        // dateTimeOrder is never null here, since the field has a default and the setter rejects
        // null, so the target's setter sees a valid value.
        target.setDateTimeOrder(dateTimeOrder);

        // The map is cloned only when references are requested and a map exists; otherwise the
        // target gets the same map or null.
        if (conditionFormulas != null && i_createreferences)
            target.setConditionFormulas((DateTimeFieldFormatConditionFormulas)conditionFormulas.clone(i_createreferences));
        else
            target.setConditionFormulas(conditionFormulas);
    }

    /**
     *  Enables creation of objects that are members of this object in the serialization hierarchy.
     *  Creates the condition formulas when localName is "ConditionFormulas", otherwise returns null.
     *
     *  @param localName java.lang.String
     *  @param xmlAttributes org.xml.sax.Attributes
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     *  @param objCollection java.util.Map
     *  @param pushedXMLFormat boolean[]
     *
     *  @return java.lang.Object
     */
    @Override public Object createMember(java.lang.String localName
                                     ,org.xml.sax.Attributes xmlAttributes
                                     ,XMLSerializationContext scp
                                     ,java.util.Map objCollection
                                     ,boolean[] pushedXMLFormat) {
        Object obj = null;

        // Only a ConditionFormulas child is built here; any other child element yields null and
        // the member is left unchanged.
        if (localName.equals("ConditionFormulas")) {
            obj = ClassFactory.createObject(xmlAttributes,scp,pushedXMLFormat);
            // A null result from the factory leaves any existing condition formulas in place.
            if (obj != null) {
                conditionFormulas = (DateTimeFieldFormatConditionFormulas)obj;
            }
        }

        return obj;
    }
    /**
     *  Callback function that indicates end of this object in the XML.
     *
     *  @param elementName java.lang.String
     *  @param objCollection java.util.Map
     */
    @Override public void endElement(String elementName,java.util.Map objCollection) {
    }

    /**
     *  Get the ConditionFormulas property.  This is a map containing
     *  conditional formula information, keyed by the formula type.
     */
    @Override public DateTimeFieldFormatConditionFormulas getConditionFormulas() {
        // The map is created lazily on first read, so calling this getter changes the object;
        // peekConditionFormulas avoids that.
        if (conditionFormulas == null) {
            conditionFormulas = new DateTimeFieldFormatConditionFormulas();
        }
        return conditionFormulas;
    }

    /**
     *  Get the DateTimeOrder property.  This determines the order in which the date
     *  time elements will be displayed.
     */
    @Override public DateTimeOrder getDateTimeOrder() {
        return dateTimeOrder;
    }

    /**
     *  Get the DateTime separator, the string which will be placed between the
     *  date and time for the field output.
     */
    @Override public String getDateTimeSeparator() {
        return dateTimeSeparator;
    }

    /**
     *  Determines whether this object's properties match those of i_other.
     *
     *  @param i_other java.lang.Object
     *
     *  @return boolean
     */
    @Override public boolean hasContent(Object i_other) {
        if (i_other == null) return false;

        if (!(i_other instanceof IDateTimeFieldFormat)) return false;

        IDateTimeFieldFormat target = (IDateTimeFieldFormat)i_other;

        // Order values are shared singletons, so a reference comparison is enough here.
        if (dateTimeOrder != target.getDateTimeOrder()) return false;

        // equalStrings is used so that a null separator on either side can be compared.
        if (!CloneUtil.equalStrings(dateTimeSeparator, target.getDateTimeSeparator())) return false;

        DateTimeFieldFormatConditionFormulas targetConditionFormulas;

        // For this class the map is peeked rather than fetched, so the comparison does not create
        // an empty map on the other object.
        if (target instanceof DateTimeFieldFormat)
            targetConditionFormulas = ((DateTimeFieldFormat)target).peekConditionFormulas();
        else
            targetConditionFormulas = target.getConditionFormulas();

        if (!CloneUtil.hasContent(conditionFormulas, targetConditionFormulas)) return false;

        return true;
    }

    /**
     *  Accessor for property ConditionFormulas that does not create it when missing.
     */
    DateTimeFieldFormatConditionFormulas peekConditionFormulas() {
        // Returns null when no formulas have been set or read, unlike getConditionFormulas.
        return conditionFormulas;
    }

    /**
     *  Set a specific Attribute value
     *  Callback function for reading attributes & element character data
     *  Note: elementName will be the local name (no namespace prefix)
     *
     *  @param elementName String
     *  @param characterData String
     *  @param attr org.xml.sax.Attributes
     *  @param objCollection java.util.Map
     */
    @Override public void readElement(String elementName, String characterData, Attributes attr, Map objCollection) {
        if (elementName.equals("DateTimeOrder")) {
            // An unknown order name makes from_string throw IndexOutOfBoundsException during
            // reading.
            dateTimeOrder = DateTimeOrder.from_string(characterData);
        }
        else if (elementName.equals("DateTimeSeparator")) {
            // Any character data is taken as is, so whitespace in the XML becomes part of the
            // separator.
            dateTimeSeparator = characterData;
        }
    }

    /**
     *  Write the XML representation of this object starting with the <format> tag.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void save(XMLWriter xmlWriter, XMLSerializationContext scp) throws java.io.IOException {
        xmlWriter.writeStartElement("PriteRio.DateTimeFieldFormat"
                                   ,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()))
                                   );
        saveContents(xmlWriter,scp);
        xmlWriter.writeEndElement("PriteRio.DateTimeFieldFormat");
    }

    /**
     *  Write the XML representation of this object starting with the <format> tag.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param localName java.lang.String
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void save(XMLWriter xmlWriter, String localName, XMLSerializationContext scp) throws java.io.IOException {
        xmlWriter.writeStartObjectElement(localName,"2",this,scp);
        saveContents(xmlWriter,scp);
        xmlWriter.writeEndElement(localName);
    }

    /**
     *  Write the contents of this object.
     *
     *  @param xmlWriter "com.jalrolor.xml.serialization.XMLWriter"
     *  @param scp "com.jalrolor.xml.serialization.XMLSerializationContext"
     */
    @Override public void saveContents(XMLWriter xmlWriter, XMLSerializationContext scp) throws java.io.IOException {
        // The separator is written first and the order second; readElement matches by name, so
        // this order is not needed to read the object back.
        xmlWriter.writeTextElement("DateTimeSeparator", getDateTimeSeparator(), null);
        xmlWriter.writeEnumElement("DateTimeOrder", dateTimeOrder, null);

        DateTimeFieldFormatConditionFormulas serializeCondtionFormulas = null;
        // An empty map is written as a null object, so reading it back leaves conditionFormulas
        // null rather than empty.
        if (conditionFormulas != null && conditionFormulas.count() > 0) {
            serializeCondtionFormulas = conditionFormulas;
        }
        xmlWriter.writeObjectElement(serializeCondtionFormulas,"ConditionFormulas", scp);
    }

    /**
     *  Set the ConditionFormulas property.  This is a map containing conditional
     *  formula information, keyed by the formula type.
     */
    @Override public void setConditionFormulas(DateTimeFieldFormatConditionFormulas i_formulas) {
        conditionFormulas = i_formulas;
    }

    /**
     *  Set the DateTimeOrder property.  This determines the order in which the date
     *  time elements will be displayed.
     */
    @Override public void setDateTimeOrder(DateTimeOrder i_order) {
        // Null is rejected so the order can always be written and compared without a null check.
        if (i_order == null) throw new IllegalArgumentException();
        dateTimeOrder = i_order;
    }

    /**
     *  Set the DateTime separator, the string which will be placed between the
     *  date and time for the field output.
     */
    @Override public void setDateTimeSeparator(String i_str) {
        dateTimeSeparator = i_str;
    }

    /**
     *  Returns true if this instance of the object does NOT have to be serialized if a duplicate instance is encountered.
     */
    @Override public boolean skipWritingIdenticalObject() {
        // Returning true lets the writer skip instances it has already written as identical.
        return true;
    }
    /**
     *  Optional callback function to indicate the start of this object in the XML object.
     *
     *  @param elementName java.lang.String
     *  @param objCollection java.util.Map
     *  @param attr org.xml.sax.Attributes
     *
     */
    @Override public void startElement(String elementName,java.util.Map objCollection,org.xml.sax.Attributes attr) {
    }

    //
    // Member Variables
    //

    private DateTimeOrder dateTimeOrder = DateTimeOrder.dateThenTime;
    /**
     * Null means no separator has been set; the Locale constructor sets it to two spaces instead.
     */
    private String dateTimeSeparator = null;

    private DateTimeFieldFormatConditionFormulas conditionFormulas = null;

}
