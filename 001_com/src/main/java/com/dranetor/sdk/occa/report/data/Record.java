/*
 * Holds one row of a record batch as an ordered list of column values and moves it to and from
 * XML. Values come in either through createMember, which appends objects built for Item elements,
 * or through readElement, which appends variant values. save and saveContents write them back as
 * Item elements in column order. toProperties flattens the same values into attribute pairs keyed
 * by column position, which RecordBatch uses to write each row element.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 *
 *  @exclude
 */
public class Record extends ReportSDKVector<Object> implements IClone, IXMLSerializable
{
	public Record(Record record)
	{
		// Fills the new record from the given one through copyTo with deep set to true; a null
		// argument fails on this call.
		record.copyTo(this, true);
	}

	public Record()
	{
	}

	public void addValue(int index, Object value)
	{
		add(index, value);
	}

	public Object createMember(String tag, Attributes attributes,
							   XMLSerializationContext context,
							   Map propsMap, boolean[] isClassNameAdded)
	{
		// The object is built for every tag and returned even when it is not kept; only an Item
		// element with a non-null object becomes a new column value, appended at the end.
		Object obj = ClassFactory.createObject(attributes, context, isClassNameAdded);
		if (tag.equals("Item"))
		{
			if (obj != null)
			{
				add(obj);
			}
		}
		return obj;
	}

	public void endElement(String namespace, Map propsMap)
	{
	}

	private String toXmlString(Object v)
	{
		if (v == null)
		{
			return "";
		}
		// Floating-point values keep their fraction; only int-sized integer types use the integer
		// form, and any other Number is written in full by its string form.
		if (v instanceof Double)
		{
			return XMLConverter.getDoubleString(((Double) v).doubleValue());
		}
		if (v instanceof Float)
		{
			// A Float goes through its own decimal string before widening, so 0.1f is written from
			// "0.1" instead of the longer expansion a direct cast to double would give.
			return XMLConverter.getDoubleString(Double.parseDouble(v.toString()));
		}
		if (v instanceof BigDecimal)
		{
			// toPlainString avoids exponent notation, so a value such as 1E+3 is written as 1000.
			return ((BigDecimal) v).toPlainString();
		}
		if (v instanceof Integer || v instanceof Short || v instanceof Byte)
		{
			return XMLConverter.getIntegerString(((Number) v).intValue());
		}
		if (v instanceof Boolean)
		{
			return XMLConverter.getBooleanString(((Boolean) v).booleanValue());
		}

		if (v instanceof Date)
		{
			return ADOXMLSerializationHelper.formatDateTime((Date) v);
		}
		if (v instanceof ByteArray)
		{
			return ((ByteArray) v).toString();
		}
		return v.toString();
	}

	protected int getCount()
	{
		return this.size();

	}

	/**
	 * Returns a value in current record at the specified index.
	 *  Throws IndexOutOfBoundsException if index is not within the valid range.
	 */
	public Object getValue(int index)
	{
		if (index >= size())
		{
			throw new IndexOutOfBoundsException();
		}
		return this.get(index);
	}

	Properties toProperties()
	{
		Properties properties = new Properties();
		int valuesCount = getCount();
		for (int i = 0; i < valuesCount; i++)
		{
			Object value = getValue(i);
			// Null values add no key, so keys keep the column index with gaps: values [5, null,
			// "x"] give C0=5 and C2=x.
			if (value == null)
			{
				continue;
			}
			String valueStr = toXmlString(value);
			// put the value with key "C<col number>"
			String key = "C" + i;
			properties.setProperty(key, valueStr);
		}

		return properties;
	}

	public void readElement(String namespace, String tag, Attributes attribs,
							Map propsMap)
	{
		// The first argument, not tag, is compared to Item; tag and attributes then build the
		// variant value, which is appended even when null.
		if (namespace.equals("Item"))
		{
			Object obj = XMLSerializationHelper.getVariantObject(tag, attribs, propsMap);
			add(obj);
		}
	}

	public void save(com.dranetor.xml.serialization.XMLWriter writer,
					 com.dranetor.xml.serialization.XMLSerializationContext context)
			throws IOException
	{
		String className = XMLConverter.getXMLFromClassName(getClass().getName());
		Properties ns = XMLSerializationHelper.getHeaderAttributes(className);
		writer.writeStartElement("PriteRio.Record", ns);
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.Record");
	}

	public void save(com.dranetor.xml.serialization.XMLWriter writer, String tag,
					 com.dranetor.xml.serialization.XMLSerializationContext context)
			throws IOException
	{
		writer.writeStartObjectElement(tag, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(tag);
	}

	public void saveContents(com.dranetor.xml.serialization.XMLWriter writer,
							 com.dranetor.xml.serialization.XMLSerializationContext context)
			throws IOException
	{
		int count = size();
		for (int i = 0; i < count; i++)
		{
			Object obj = getValue(i);
			// Every position, null or not, is written as one Item element in index order, so the
			// column order in the output matches the list.
			XMLSerializationHelper.writeVariantObject(writer, "Item", obj, context);
		}
	}

	public void startElement(String namespace, Map propsMap, Attributes attribs)
	{
	}
}
