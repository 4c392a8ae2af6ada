/*
 * A vector that accepts only IValue elements and supplies convenience adds that wrap plain
 * numbers, strings and bounds into discrete or range parameter values. The XML saving methods
 * write each element under a "Value" tag. On reading, createMember builds each "Value" child
 * through ClassFactory and appends it. Every path into the list, including the convenience adds
 * and XML reading, goes through the overridden add checks.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Values extends ReportSDKVector implements IClone, IXMLSerializable {
    /**
     * Fills the new list by a deep copy from in, using the inherited copyTo; a null argument
     * throws NullPointerException.
     */
    public Values(final Values in) {
        in.copyTo(this, true);
    }

    public Values() {
    }

    /**
     * Calls this class's own add(Object), so the wrapped value passes the same null and type
     * checks.
     */
    public void add(final String s) {
        final ParameterFieldDiscreteValue pfdv = new ParameterFieldDiscreteValue();
        pfdv.setValue(s);
        this.add(pfdv);
    }

    public void add(final double d) {
        final ParameterFieldDiscreteValue pfdv = new ParameterFieldDiscreteValue();
        pfdv.setValue(new Double(d));
        this.add(pfdv);
    }

    /**
     * Builds one range with numeric ends; include1 sets the lower bound type and include2 sets the
     * upper bound type.
     */
    public void add(final double d1, final RangeValueBoundType include1, final double d2, final RangeValueBoundType include2) {
        final ParameterFieldRangeValue pfrv = new ParameterFieldRangeValue();
        pfrv.setBeginValue(new Double(d1));
        pfrv.setLowerBoundType(include1);
        pfrv.setEndValue(new Double(d2));
        pfrv.setUpperBoundType(include2);
        this.add(pfrv);
    }

    /**
     * Same as the numeric overload, but the ends are stored exactly as passed, without boxing or
     * copying.
     */
    public void add(final Object min, final RangeValueBoundType lowerBoundType, final Object max, final RangeValueBoundType upperBoundType) {
        final ParameterFieldRangeValue pfrv = new ParameterFieldRangeValue();
        pfrv.setBeginValue(min);
        pfrv.setLowerBoundType(lowerBoundType);
        pfrv.setEndValue(max);
        pfrv.setUpperBoundType(upperBoundType);
        this.add(pfrv);
    }

    /**
     * Rejects null with NullPointerException and any non-IValue with ClassCastException before
     * inserting, so getValue's cast cannot fail on stored elements.
     */
    public void add(final int index, final Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof IValue)) {
            throw new ClassCastException();
        }
        super.add(index, object);
    }

    public boolean add(final Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof IValue)) {
            throw new ClassCastException();
        }
        return super.add(object);
    }

    /**
     * Throws IndexOutOfBoundsException, as the underlying get does, when i is outside the list.
     */
    public IValue getValue(final int i) {
        return (IValue) this.get(i);
    }

    public void save(final XMLWriter writer_inout, final XMLSerializationContext serializationContext_in) throws IOException {
        writer_inout.writeStartElement("PriteRio.Values", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer_inout, serializationContext_in);
        writer_inout.writeEndElement("PriteRio.Values");
    }

    public void save(final XMLWriter writer_inout, final String name_in, final XMLSerializationContext serializationContext_in) throws IOException {
        writer_inout.writeStartObjectElement(name_in, "2", this, serializationContext_in);
        this.saveContents(writer_inout, serializationContext_in);
        writer_inout.writeEndElement(name_in);
    }

    /**
     * Each element must also implement IXMLSerializable, otherwise the cast throws
     * ClassCastException while saving.
     */
    public void saveContents(final XMLWriter writer_inout, final XMLSerializationContext serializationContext_in) throws IOException {
        for (int size = this.size(), i = 0; i < size; ++i) {
            ((IXMLSerializable) this.getValue(i)).save(writer_inout, "Value", serializationContext_in);
        }
    }

    public void readElement(final String tagName_in, final String value_in, final Attributes amap_in, final Map context_in) {
    }

    public Object createMember(final String tagName_in, final Attributes amap_in, final XMLSerializationContext serializationContext_in, final Map context_in, final boolean[] attr_in) {
        // The object is built from the element's attributes. It is appended only for "Value" tags
        // and when it is not null, and the append goes through add, which throws if the object is
        // not an IValue.
        final Object member = ClassFactory.createObject(amap_in, serializationContext_in, attr_in);
        if (tagName_in.equals("Value") && member != null) {
            this.add(member);
        }
        return member;
    }

    public void startElement(final String tagName_in, final Map attroutbuffer_in, final Attributes amap_in) {
    }

    public void endElement(final String tagName_in, final Map context_in) {
    }
}
