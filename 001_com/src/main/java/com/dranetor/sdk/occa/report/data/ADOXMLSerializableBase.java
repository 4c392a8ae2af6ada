/*
 * Supplies do-nothing defaults for every IADOXMLSerializable callback, so subclasses override only
 * the parsing or writing steps they use. It also stores the helper that createADOXMLObject injects
 * through setHelper after building an object.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class ADOXMLSerializableBase
implements IADOXMLSerializable
{


	/**
	 * Null until setHelper runs. ADOXMLRow casts it to ADOXMLSerializationHelper to look up
	 * columns, and ADOXMLSchema passes it on to the objects it creates.
	 */
	IADOXMLSerializable helper = null;


	public ADOXMLSerializableBase() {}


	@Override
	public Object createMember(String elementName, Attributes rawAttributes, XMLSerializationContext serializationContext, Map parentAttributesMap, boolean[] isRef)
	{
		return null;
	}


	@Override
	public void endElement(String name, Map parentAttributesMap)
	{
	}

	@Override
	public void readElement(String elementName, String str, Attributes rawAttributes, Map parentAttributesMap)
	{
	}

	@Override
	public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
	}

	@Override
	public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
	{
	}

	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
	{
	}


	@Override
	public void setHelper(IADOXMLSerializable helper)
	{
		this.helper = helper;
	}


	@Override
	public void startElement(String name, Map parentAttributesMap, Attributes rawAttributes)
	{
	}
}
