/*
 * Holds a range value as a begin and an end object with a lower and an upper bound type, on top of
 * the description kept by ParameterFieldValue. The copy constructor and clone both go through
 * copyTo, which with the flag set passes the endpoints through copyScalar and otherwise shares
 * them. Reading fills the fields from readElement for text elements and from createMember for
 * object elements. saveContents writes the parent's contents, then LowerBound, UpperBound,
 * BeginValue and EndValue.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a range of values for a range parameter.
 */
public class ParameterFieldRangeValue extends ParameterFieldValue implements IParameterFieldRangeValue, IClone
{
	/**
	 * Both bound types start as noBound, and their setters throw IllegalArgumentException on null.
	 */
	private RangeValueBoundType upperBound = RangeValueBoundType.noBound;
	private RangeValueBoundType lowerBound = RangeValueBoundType.noBound;
	private Object beginValue              = null;
	private Object endValue                = null;

	public ParameterFieldRangeValue(IParameterFieldRangeValue other)
	{
		// The flag is set, so the endpoints come through copyScalar instead of being shared with
		// other.
		other.copyTo(this, true);
	}

	public ParameterFieldRangeValue()
	{
	}

	public Object clone(boolean flag)
	{
		ParameterFieldRangeValue parameterfieldrangevalue = new ParameterFieldRangeValue();
		// clone(false) therefore shares the endpoint objects with this instance, while clone(true)
		// runs them through copyScalar.
		copyTo(parameterfieldrangevalue, flag);
		return parameterfieldrangevalue;
	}

	public String computeText()
	{
		StringBuilder stringbuilder = new StringBuilder();
		// With begin 1, end 5 and both bound types of value() 1, the text is the literal of 1,
		// then " _to_ ", then the literal of 5; any other bound value gives a plain space on that
		// side, as in " to ".
		stringbuilder.append(toLiteral(beginValue));
		if (lowerBound.value() == 1)
			stringbuilder.append(" _");
		else stringbuilder.append(" ");
		stringbuilder.append("to");
		if (upperBound.value() == 1)
			stringbuilder.append("_ ");
		else stringbuilder.append(" ");
		stringbuilder.append(toLiteral(endValue));
		return stringbuilder.toString();
	}

	public void copyTo(Object obj, boolean flag)
	{
		super.copyTo(obj, flag);
		// A target that is not a range value gets ClassCastException after the parent has already
		// copied the description into it.
		if (!(obj instanceof IParameterFieldRangeValue))
			throw new ClassCastException();
		super.copyTo(obj, flag);
		IParameterFieldRangeValue parameterfieldrangevalue = (IParameterFieldRangeValue) obj;
		if (flag)
		{
			parameterfieldrangevalue.setBeginValue(copyScalar(beginValue));
			parameterfieldrangevalue.setEndValue(copyScalar(endValue));
		}
		else
		{
			parameterfieldrangevalue.setBeginValue(beginValue);
			parameterfieldrangevalue.setEndValue(endValue);
		}
		// Bound types are passed over as the same objects whatever the flag.
		parameterfieldrangevalue.setUpperBoundType(upperBound);
		parameterfieldrangevalue.setLowerBoundType(lowerBound);
	}

	public Object createMember(String s, Attributes attributes,
			XMLSerializationContext xmlserializationcontext, Map map, boolean flag[])
	{
		// A child object is created for every element name, but only a non-null one for BeginValue
		// or EndValue is kept; the created object is returned either way.
		Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, flag);
		if (s.equals("BeginValue"))
		{
			if (obj != null)
				beginValue = obj;
		}
		else if (s.equals("EndValue") && obj != null)
			endValue = obj;
		return obj;
	}

	public String displayText(Locale locale)
	{
		StringBuilder stringbuilder = new StringBuilder();
		// Each side is chosen separately: a bound type of value() 2 gives a square bracket,
		// anything else a parenthesis. So begin 1, end 5, lower value 2 and upper value 0 give
		// "[", formatted 1, " - ", formatted 5, ")".
		if (lowerBound.value() == 2)
			stringbuilder.append("[");
		else stringbuilder.append("(");
		stringbuilder.append(formatValue(beginValue, locale));
		stringbuilder.append(" - ");
		stringbuilder.append(formatValue(endValue, locale));
		if (upperBound.value() == 2)
			stringbuilder.append("]");
		else stringbuilder.append(")");
		return stringbuilder.toString();
	}

	public void endElement(String s, Map map)
	{
	}

	public Object getBeginValue()
	{
		return beginValue;
	}

	public Object getEndValue()
	{
		return endValue;
	}

	public RangeValueBoundType getLowerBoundType()
	{
		return lowerBound;
	}

	public RangeValueBoundType getUpperBoundType()
	{
		return upperBound;
	}

	public boolean hasContent(Object obj)
	{
		if (obj == null)
			return false;
		if (!(obj instanceof IParameterFieldRangeValue))
			return false;
		IParameterFieldRangeValue parameterfieldrangevalue = (IParameterFieldRangeValue) obj;
		// Stops at the first difference: description through the parent, then bound types by
		// reference, then both endpoints with CloneUtil.equalObjects.
		if (!super.hasContent(parameterfieldrangevalue))
			return false;
		if (upperBound != parameterfieldrangevalue.getUpperBoundType())
			return false;
		if (lowerBound != parameterfieldrangevalue.getLowerBoundType())
			return false;
		if (!CloneUtil.equalObjects(beginValue, parameterfieldrangevalue.getBeginValue()))
			return false;
		if (!CloneUtil.equalObjects(endValue, parameterfieldrangevalue.getEndValue()))
			return false;
		return true;
	}

	public void readElement(String s, String s1, Attributes attributes, Map map)
	{
		super.readElement(s, s1, attributes, map);
		if (s.equals("UpperBound"))
			upperBound = RangeValueBoundType.from_string(s1);
		else if (s.equals("LowerBound"))
			lowerBound = RangeValueBoundType.from_string(s1);
		else if (s.equals("BeginValue"))
			beginValue = XMLSerializationHelper.getVariantObject(s1, attributes, map);
		else if (s.equals("EndValue"))
			endValue = XMLSerializationHelper.getVariantObject(s1, attributes, map);
	}

	public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
			throws IOException
	{
		// The root element name is fixed while the header attributes follow the runtime class
		// name.
		xmlwriter
				.writeStartElement(
						"PriteRio.ParameterFieldRangeValue",
						XMLSerializationHelper
								.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass()
										.getName())));
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement("PriteRio.ParameterFieldRangeValue");
	}

	public void save(XMLWriter xmlwriter, String s,
			XMLSerializationContext xmlserializationcontext) throws IOException
	{
		xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement(s);
	}

	public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
			throws IOException
	{
		super.saveContents(xmlwriter, xmlserializationcontext);
		// These element names are the ones readElement and createMember match when the value is
		// read back.
		xmlwriter.writeTextElement("LowerBound", lowerBound.toString(), null);
		xmlwriter.writeTextElement("UpperBound", upperBound.toString(), null);
		XMLSerializationHelper.writeVariantObject(xmlwriter, "BeginValue", beginValue,
				xmlserializationcontext);
		XMLSerializationHelper.writeVariantObject(xmlwriter, "EndValue", endValue,
				xmlserializationcontext);
	}

	public void setBeginValue(Object obj)
	{
		beginValue = obj;
	}

	public void setEndValue(Object obj)
	{
		endValue = obj;
	}

	public void setLowerBoundType(RangeValueBoundType rangevalueboundtype)
	{
		if (rangevalueboundtype == null)
			throw new IllegalArgumentException();
		lowerBound = rangevalueboundtype;
	}

	public void setUpperBoundType(RangeValueBoundType rangevalueboundtype)
	{
		if (rangevalueboundtype == null)
			throw new IllegalArgumentException();
		upperBound = rangevalueboundtype;
	}

	public void startElement(String s, Map map, Attributes attributes)
	{
	}
}
