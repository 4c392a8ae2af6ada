/*
 * Carries one nested object for an add-report-object request and converts it to and from XML.
 * Parsing fills the object through createMember, which hands every nested element to ClassFactory
 * but keeps only a non-null ReqObject, and all text elements are left to RequestBase. Saving
 * writes the base contents and then ReqObject, either as a root element with a fixed type tag and
 * header attributes or as a child element named by the caller.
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

public class AddReportObjectRequest extends RequestBase
{

	private Object reqObject = null;

	@Override
	public Object createMember(String elemName,
			Attributes attributes,
			XMLSerializationContext context,
			Map unknownObjectMap,
			boolean[] unknownObjectFlag)
	{
		// The object is returned whatever the element name; a null result leaves any earlier
		// reqObject in place.
		Object object = ClassFactory.createObject(
			attributes, context, unknownObjectFlag);
		if (elemName.equals("ReqObject"))
		{
			if (object != null)
			{
				this.reqObject = object;
			}
		}
		return object;
	}

	@Override
	public void endElement(String start, Map map)
	{
	}

	public void getBounds(int x, int y, int w, int h)
	{
	}

	@Override
	public Object getReqObject()
	{
		// Never returns null; a bare Object placeholder is returned, not stored, when none is set.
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
		// No element of this class is read as text; only the base class fields are filled here.
		super.readElement(elemName, data, attributes, map);
	}

	@Override
	public void save(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		// Root form: the header attributes come from this object's runtime class name, so a
		// subclass writes its own name in them.
		writer.writeStartElement("CrystalAnalysis.AddReportObjectRequest",
			XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(
			this.getClass().getName())));
		this.saveContents(writer, context);
		writer.writeEndElement("CrystalAnalysis.AddReportObjectRequest");
	}

	@Override
	public void save(XMLWriter writer,
			String elemName,
			XMLSerializationContext context) throws IOException
	{
		// Child form: the element name comes from the caller, and saveContents is shared with the
		// root form, so both carry the same fields.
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
		// The cast requires reqObject to be IXMLSerializable or null; the placeholder from
		// getReqObject is never stored, so it does not reach here.
		writer.writeObjectElement(
			(IXMLSerializable)
			this.reqObject, "ReqObject", context);
	}

	public void setBounds(int x, int y, int w, int h)
	{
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
