/*
 * Holds an ordered list of Record objects and writes them to XML, one Record element per entry.
 * Reading goes through createMember, which appends each object built for a Record element;
 * readElement and the element hooks do nothing.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *
 * @exclude
 */
public class Records extends ReportSDKVector<com.dranetor.sdk.occa.report.data.Record> implements IClone, IXMLSerializable
{
	public Records(Records hashValues)
	{
		hashValues.copyTo(this, true);
	}

	public Records()
	{

	}

	public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map propsMap, boolean[] isClassNameAdded)
	{
		Object obj = ClassFactory.createObject(attributes, context, isClassNameAdded);
		// The object is returned for every tag, but only one built for a Record element joins the
		// list, appended at the end.
		if (tag.equals("Record") && obj != null)
		{
			Record record = (Record)obj;
			add(record);
		}
		return obj;
	}
	public void endElement(String namespace, Map map)
	{
	}

	public Record getRecord(int index)
	{
		return this.get(index);
	}

	public void readElement(String nameSpace, String property, Attributes attribs, Map properties)
	{
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		String className = XMLConverter.getXMLFromClassName(getClass().getName());
		Properties nsPrefix = XMLSerializationHelper.getHeaderAttributes(className);
		// The outer element name is fixed; its header attributes come from the runtime class name.
		writer.writeStartElement("PriteRio.Records", nsPrefix);
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.Records");
	}

	public void save(XMLWriter writer, String property, XMLSerializationContext context) throws IOException
	{
		// Used when the list is nested under a caller-chosen tag.
		writer.writeStartObjectElement(property, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(property);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		int count = this.size();
		for (int i = 0; i < count; i++)
		{
			// Each entry is saved through its tag-taking save with the tag Record, so each record
			// opens an object element of its own rather than the fixed element its other save
			// writes.
			IXMLSerializable serializableObject = (IXMLSerializable) this.get(i);
			serializableObject.save(writer, "Record", context);
		}

	}

	public void startElement(String namespace, Map map, Attributes attributes)
	{
	}
}
