package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Representation of a constant value in a Value.
 */
public class ConstantValue extends Value implements IConstantValue, IClone {

	/**
	 * May hold any object read from XML or set by callers. Null is allowed and sorts before
	 * non-null values in compareValue.
	 */
	private Object value = null;

    public ConstantValue(IConstantValue original)
	{
		original.copyTo(this, true);
	}

	public ConstantValue()
	{	   
	}

    /**
     * Builds a fresh ConstantValue and copies into it, so the clone has no controller attached.
     */
    public Object clone(boolean cloneInternals)
	{
		ConstantValue clone = new ConstantValue();
		copyTo(clone, cloneInternals);
		return clone;
	}

    /**
     * Compare the value with another value. Returns a value less than zero if this object's value is less than the
     * specified value. Returns a value equal to zero if this object's value is equivalent to the specified value.
     * Returns a value greater than zero if this object's value is greater than the specified value.
     */
	public int compareValue(ConstantValue constantValue)
	{
		// A null on either side is smaller than a non-null value. Two nulls compare as equal.
		if (value == null || constantValue == null || constantValue.getValue() == null)
		{
			if(value == null && (constantValue == null || constantValue.getValue() == null)) return 0;
			// one must be null for this to happen
			return value == null? -1:1;
		}

		// values are compared as strings, ignoring case.
		String objThis = value.toString();
		// Calls toString on the other object's value, which is known to be non-null here.
		String objOther = constantValue.getValue().toString();
		return (objThis.compareToIgnoreCase(objOther));
	}

    public String computeText()
    {
        return toComputeText(value);
    }

    /**
     * The target may be any IConstantValue. With cloneInternals true it gets a copy made by
     * cloneSimple; otherwise the same value reference is shared.
     */
    public void copyTo(Object object, boolean cloneInternals) {
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof IConstantValue)) {
            throw new ClassCastException();
        }
        IConstantValue constantValue = (IConstantValue)object;
        if (cloneInternals) {
            constantValue.setValue(cloneSimple(this.value));
        }
        else {
            constantValue.setValue(this.value);
        }
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext cxt, Map map, boolean[] flags) {
        Object result = ClassFactory.createObject(attributes, cxt, flags);
        // A complex "Value" child replaces the current value. Simple values arrive through
        // readElement instead.
        if (name.equals("Value") && (result != null))
        {
            value = result;
        }

        return result;
    }

    public String displayText(Locale locale)
    {
        return formatForDisplay(value, locale);
    }

    //IXMLSerializable

    public void endElement(String str, Map map) {
        // do nothing
    }

	public Object getValue()
	{
		return this.value;
	}


    public boolean hasContent(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof IConstantValue))
            return false;
        IConstantValue iconstantvalue = (IConstantValue)obj;
        // Compares only the held value, and returns false for null or for objects that are not
        // IConstantValue.
        return CloneUtil.equalObjects(value, iconstantvalue.getValue());
    }

    //IXMLSerializable

    public void readElement(String elementName, String elementValue, Attributes attributes, Map map) {
        // The base class reads its own elements first; "Value" is then decoded as a typed variant.
        super.readElement(elementName, elementValue, attributes, map);
        if (elementName.equals("Value"))
        {
            value = XMLSerializationHelper.getVariantObject(elementValue, attributes, map);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext cxt) throws java.io.IOException {
        writer.writeStartElement(
            "PriteRio.ConstantValue",
            XMLSerializationHelper.<String>getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, cxt);

        writer.writeEndElement("PriteRio.ConstantValue");
    }

    public void save(XMLWriter writer, String str, XMLSerializationContext cxt) throws java.io.IOException {
        writer.writeStartObjectElement(
            str,
            "2",
            this,
            cxt);
        saveContents(writer, cxt);
        writer.writeEndElement(str);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext cxt) throws java.io.IOException {
        // Base-class content is written before "Value", and readElement expects the same layout
        // when reading back.
        super.saveContents(writer, cxt);
        XMLSerializationHelper.writeVariantObject(writer, "Value", value, cxt);
    }

	public void setValue(final Object object)
	{
        // The assignment goes through the controllable mixin, so controlled instances route the
        // change through their controller.
        controllable.makeChange(
            new IChange()
			{
				public void run() {
                    value = object;
				}
			});
	}

    //IXMLSerializable

    public void startElement(String str, Map map, Attributes attributes) {
        // do nothing
    }

    public String toString()
	{
		if (this.value != null)
		{
			return this.value.toString();
		}
		
		// With no value, this falls back to the base class representation rather than returning
		// null text.
		return super.toString();
	}
}
