/*
 * Holds the rowset schema read from XML. When an ElementType element starts, createADOXMLObject
 * builds it and the schema keeps it. Start and end events for other elements are then forwarded to
 * it. Its entries are read back by index as ADOXMLAttributeType column definitions through
 * columnName and columnType. getColumnCount reports -1 until an ElementType exists, and writing a
 * schema throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

class ADOXMLSchema
extends ADOXMLSerializableBase
{

	/**
	 * Null until an ElementType element is created; a later ElementType replaces the earlier one.
	 */
	private ADOXMLElementType elementType = null;


	public ADOXMLSchema() {}

	/**
	 * The -1 sentinel tells a schema without ElementType apart from one that has zero columns.
	 */
	int getColumnCount()
	{
		if (this.elementType == null)
		{
			return -1;
		}
		return this.elementType.size();
	}


	/**
	 * Throws NullPointerException before ElementType is read, IndexOutOfBoundsException past the
	 * end, and ClassCastException for an entry that is not an ADOXMLAttributeType.
	 */
	public String columnName(int index)
	{
		if (this.elementType == null)
		{
			throw new NullPointerException();
		}
		else if (index >= this.elementType.size())
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			Object attribute = this.elementType.get(index);

			if (attribute instanceof ADOXMLAttributeType)
			{
				return ((ADOXMLAttributeType)attribute).getName();
			}
			else
			{
				throw new ClassCastException();
			}
		}
	}


	/**
	 * Applies the same checks as columnName but returns the entry's var type instead of its name.
	 */
	public String columnType(int index)
	{
		if (this.elementType == null)
		{
			throw new NullPointerException();
		}
		else if (index >= this.elementType.size())
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			Object attribute = this.elementType.get(index);

			if (attribute instanceof ADOXMLAttributeType)
			{
				return ((ADOXMLAttributeType)attribute).getVarType();
			}
			else
			{
				throw new ClassCastException();
			}
		}
	}


	@Override
	public Object createMember(String elementName, Attributes rawAttributes, XMLSerializationContext serializationContext, Map parentAttributesMap, boolean[] isRef)
	{
		Object member = null;

		if (isElementType(elementName))
		{
			// This may be null when the class for the name cannot be resolved or built;
			// elementType then stays as it was.
			member = ADOXMLSerializationHelper.createADOXMLObject(elementName, this.helper);

			if (member != null && elementName.equals("ElementType"))
			{
				this.elementType = (ADOXMLElementType)member;
			}
		}
		return member;
	}


	@Override
	public void endElement(String name, Map parentAttributesMap)
	{
		// The end of ElementType itself and empty names are not forwarded.
		if (!isElementType(name) && name != null && name.length() > 0 && this.elementType != null)
		{
			this.elementType.endElement(name, parentAttributesMap);
		}
	}

	ADOXMLElementType getElementType()
	{
		return this.elementType;
	}

	static boolean isElementType(String name)
	{
		return name.equals("ElementType");
	}

	@Override
	public void readElement(String elementName, String str, Attributes rawAttributes, Map parentAttributesMap)
	{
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
		if (isElementType(name))
		{
			// Attributes are passed as null, so ElementType's own attributes are not read here.
			// Elements that start before any ElementType exists are dropped.
			this.createMember(name, (Attributes)null, (XMLSerializationContext)null, parentAttributesMap, (boolean[])null);
		}
		else if (this.elementType != null)
		{
			this.elementType.startElement(name, parentAttributesMap, rawAttributes);
		}
	}
}
