/*
 * Holds one data row read from the attributes of a single XML element. readElement asks the helper
 * for each schema column name and stores that attribute's value in column order, with null for a
 * missing attribute. It then appends the __FirstRecNum_ value when one is present. getValue and
 * getColumnCount read that list back, and getFirstRecordKey parses the stored number. The helper
 * must be an ADOXMLSerializationHelper whose schema is already loaded when readElement runs. Child
 * elements are ignored, and every save method throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

class ADOXMLRow
extends ADOXMLSerializableBase
{

	private static final String FIRST_RECORD_NUM_ATTRIBUTE = "__FirstRecNum_";
	/**
	 * Raw attribute strings, one per named column, followed by the first record number when
	 * present; any entry may be null.
	 */
	private ArrayList values = new ArrayList();
	private String firstRecordNumValue;


	public ADOXMLRow() {}


	@Override
	public Object createMember(String elementName, Attributes rawAttributes, XMLSerializationContext serializationContext, Map parentAttributesMap, boolean[] isRef)
	{
		return null;
	}

	@Override
	public void endElement(String name, Map parentAttributesMap)
	{
	}


	/**
	 * Counts every stored value, so a row that carried __FirstRecNum_ reports one more than its
	 * named columns.
	 */
	public int getColumnCount()
	{
		return values.size();
	}

	public int getFirstRecordKey()
	{
		// The first record number is kept as read from its own attribute, or null when absent.
		String value = this.firstRecordNumValue;

		if (value != null && value.length() > 0)
		{
			// Non-numeric text throws NumberFormatException; an absent or empty value gives 0.
			return Integer.parseInt(value);
		}
		return 0;
	}


	public String getValue(int index)
	{
		// A negative index also ends in IndexOutOfBoundsException, thrown by ArrayList.get.
		if (index >= this.values.size())
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			Object value = this.values.get(index);

			if (value == null)
			{
				return null;
			}
			else if (value instanceof String)
			{
				return (String)value;
			}
			else
			{
				throw new ClassCastException();
			}
		}
	}

	@Override
	public void readElement(String elementName, String str, Attributes rawAttributes, Map parentAttributesMap)
	{
		int columnCount = ((ADOXMLSerializationHelper)this.helper).getColumnCount();

		for (int column = 0; column < columnCount; column++)
		{
			String columnName = ((ADOXMLSerializationHelper)this.helper).columnName(column);

			// Columns with null or empty names are skipped, which shifts value indexes against
			// schema indexes after such a column. A schema without ElementType reports -1, so the
			// loop runs zero times.
			if (columnName != null && columnName.length() > 0)
			{
				String value = rawAttributes.getValue(columnName);
				this.values.add(value);
			}
		}

		String firstRecordNum = rawAttributes.getValue("__FirstRecNum_");
		this.firstRecordNumValue = firstRecordNum;

		if (firstRecordNum != null)
		{
			this.values.add(firstRecordNum);
		}
	}

	@Override
	public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
		throw new InternalError();
	}

	@Override
	public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
	{
		throw new InternalError();
	}


	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
		throw new InternalError();
	}

	@Override
	public void startElement(String name, Map parentAttributesMap, Attributes rawAttributes)
	{
	}
}
