/*
 * Holds one range: a lower and an upper bound kept as strings, a bound type for each end, and a
 * flag that marks the whole range as null. readElement fills the fields from text elements and
 * saveContents writes them back under the same five tags, so the two must change together. copyTo
 * and clone copy every field into another IRangeValue, and hasContent compares every field with
 * another one.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RangeValue implements IRangeValue, IXMLSerializable, IClone {
    private static final String RANGE_VALUE_TAG = "RangeValue";
    private static final String IS_NULL_TAG = "IsNull";

    private static final String LOWER_BOUND_TAG = "LBound";
    private static final String UPPER_BOUND_TAG = "UBound";
    private static final String LOWER_BOUND_TYPE_TAG = "LBoundType";
    private static final String UPPER_BOUND_TYPE_TAG = "UBoundType";

    private boolean isNull;
    /**
     * Bounds stay null until set or read from LBound or UBound.
     */
    private String lowerBound;
    private String upperBound;
    private RangeValueBoundType lowerBoundType;
    private RangeValueBoundType upperBoundType;

    /**
     * Starts as a non-null range with both ends unbounded and both bound strings null.
     */
    public RangeValue() {
        this.isNull = false;
        this.upperBoundType = RangeValueBoundType.noBound;
        this.lowerBoundType = RangeValueBoundType.noBound;
    }

    @Override
    public void startElement(final String xmlTag, final Map context, final Attributes attributes) {
    }

    @Override
    public void endElement(final String xmlTag, final Map context) {
    }

    /**
     * A range has no nested objects, so none is created; every field arrives through readElement.
     */
    @Override
    public Object createMember(final String xmlTag, final Attributes attributes, final XMLSerializationContext serializationContext, final Map context, final boolean[] serializationFlags) {
        return null;
    }

    /**
     * Unknown tags are ignored. Bound type text must be exactly Unbounded, Exclusive or Inclusive,
     * otherwise from_string throws IndexOutOfBoundsException and reading fails.
     */
    @Override
    public void readElement(final String xmlTag, final String value, final Attributes attributes, final Map context) {
        if (xmlTag.equals("IsNull")) {
            this.isNull = XMLConverter.getBoolean(value);
        } else if (xmlTag.equals("LBound")) {
            this.lowerBound = value;
        } else if (xmlTag.equals("UBound")) {
            this.upperBound = value;
        } else if (xmlTag.equals("LBoundType")) {
            this.lowerBoundType = RangeValueBoundType.from_string(value);
        } else if (xmlTag.equals("UBoundType")) {
            this.upperBoundType = RangeValueBoundType.from_string(value);
        }
    }

    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        final String tag = "RangeValue";
        // As root, the element is always named RangeValue; only the header attributes depend on
        // the runtime class.
        xmlWriter.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void save(final XMLWriter xmlWriter, final String tag, final XMLSerializationContext context) throws IOException {
        xmlWriter.writeStartObjectElement(tag, "2", this, context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(tag);
    }

    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext serializationContext) throws IOException {
        // Written in the same order and under the same tag names that readElement checks.
        xmlWriter.writeBooleanElement("IsNull", this.isNull, null);
        xmlWriter.writeTextElement("LBound", this.lowerBound, null);
        xmlWriter.writeTextElement("UBound", this.upperBound, null);
        xmlWriter.writeEnumElement("LBoundType", this.lowerBoundType, null);
        xmlWriter.writeEnumElement("UBoundType", this.upperBoundType, null);
    }

    @Override
    public boolean getIsNull() {
        return this.isNull;
    }

    @Override
    public void setIsNull(final boolean isNull) {
        this.isNull = isNull;
    }

    @Override
    public String getLowerBound() {
        return this.lowerBound;
    }

    @Override
    public void setLowerBound(final String lowerBound) {
        this.lowerBound = lowerBound;
    }

    @Override
    public String getUpperBound() {
        return this.upperBound;
    }

    @Override
    public void setUpperBound(final String upperBound) {
        this.upperBound = upperBound;
    }

    @Override
    public RangeValueBoundType getUpperBoundType() {
        return this.upperBoundType;
    }

    @Override
    public void setUpperBoundType(final RangeValueBoundType upperBoundType) {
        this.upperBoundType = upperBoundType;
    }

    @Override
    public RangeValueBoundType getLowerBoundType() {
        return this.lowerBoundType;
    }

    @Override
    public void setLowerBoundType(final RangeValueBoundType lowerBoundType) {
        this.lowerBoundType = lowerBoundType;
    }

    @Override
    public Object clone(final boolean isDeep) {
        // The copy starts from constructor defaults, then copyTo overwrites every field.
        final RangeValue clonedObject = new RangeValue();
        this.copyTo(clonedObject, isDeep);
        return clonedObject;
    }

    @Override
    public void copyTo(final Object target, final boolean isDeep) {
        // A null target throws NullPointerException and a target that is not an IRangeValue throws
        // ClassCastException, both before any field is written. isDeep makes no difference:
        // strings cannot change and bound types are shared constants, so deep and shallow copies
        // are the same.
        if (target == null) {
            throw new NullPointerException();
        }

        if (!(target instanceof IRangeValue)) {
            throw new ClassCastException();
        }

        final IRangeValue rangeValue = (IRangeValue)target;
        rangeValue.setIsNull(this.isNull);
        rangeValue.setLowerBound(this.lowerBound);
        rangeValue.setUpperBound(this.upperBound);
        rangeValue.setLowerBoundType(this.lowerBoundType);
        rangeValue.setUpperBoundType(this.upperBoundType);
    }

    @Override
    public boolean hasContent(final Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IRangeValue)) {
            return false;
        }

        final IRangeValue otherRangeValue = (IRangeValue)other;
        // Bound types are compared with == because only the three constants of RangeValueBoundType
        // can exist; bound strings go through CloneUtil.equalStrings. An argument of another type
        // returns false instead of throwing as copyTo does.
        return this.isNull == otherRangeValue.getIsNull() && CloneUtil.equalStrings(this.lowerBound, otherRangeValue.getLowerBound()) && CloneUtil.equalStrings(this.upperBound, otherRangeValue.getUpperBound()) && this.lowerBoundType == otherRangeValue.getLowerBoundType() && this.upperBoundType == otherRangeValue.getUpperBoundType();
    }
}
