/*
 * Serializes an add-object request to XML and rebuilds it while parsing: the RequestBase content
 * comes first, then an integer Position and a nested ReqObject. During parsing, readElement picks
 * up text elements by name and createMember builds nested objects through ClassFactory. The two
 * save methods write the request either as a root element under its fixed type tag or as a child
 * element named by the caller, and both share saveContents.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class AddObjectRequest extends RequestBase
{

	private Object reqObject = null;
	private int position = 0;

	@Override
	public Object createMember(String elemName,
			Attributes attributes,
			XMLSerializationContext context,
			Map unknownObjectMap,
			boolean[] unknownObjectFlag)
	{
		// An object is built for every nested element and returned to the parser, but only a
		// non-null ReqObject is kept.
		Object object = ClassFactory.createObject(
			attributes, context, unknownObjectFlag);
		if (elemName.equals("ReqObject"))
		{
			if (object != null)
			{
				setReqObject(object);
			}
		}
		return object;
	}

	@Override
	public void endElement(String start, Map map)
	{
	}

	public int getPosition()
	{
		return this.position;
	}

	@Override
	public Object getReqObject()
	{
		// Never returns null; a plain placeholder is returned, but not stored, when nothing was set.
		if (this.reqObject == null)
		{
			return new Object();
		}
		return this.reqObject;
	}

	@Override
	public void readElement(String elemName,
			String data,
			Attributes attributes,
			Map map)
	{
		super.readElement(elemName, data, attributes, map);

		if (elemName.equals("Position"))
		{
			// The base class reads its own elements first; Position text is then parsed with
			// XMLConverter.getInt.
			this.position = XMLConverter.getInt(data);
		}
	}

	@Override
	public void save(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement("CrystalAnalysis.AddObjectRequest",
			XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(
			this.getClass().getName())));
		this.saveContents(writer, context);
		writer.writeEndElement("CrystalAnalysis.AddObjectRequest");
	}

	@Override
	public void save(XMLWriter writer,
			String elemName,
			XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(elemName, "2",
			this, context);
		this.saveContents(writer, context);
		writer.writeEndElement(elemName);
	}

	@Override
	public void saveContents(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		super.saveContents(writer, context);
		// Position is always written, as 0 if never set; reqObject must be IXMLSerializable or
		// null here, otherwise the cast throws ClassCastException.
		writer.writeIntElement("Position",
			this.position, null);
		writer.writeObjectElement(
			(IXMLSerializable)
			this.reqObject, "ReqObject", context);
	}

	public void setPosition(int pos)
	{
		this.position = pos;
	}

	public void setReqObject(Object object)
	{
		this.reqObject = object;
	}

	@Override
	public void startElement(String elemName,
			Map map,
			Attributes attributes)
	{
	}
}
