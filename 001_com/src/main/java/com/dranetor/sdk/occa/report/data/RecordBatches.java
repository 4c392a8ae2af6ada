/*
 * Holds the record batches of a data set and writes them as one rs:data element. createMember
 * appends each batch built for a RecordBatch element, and saveContents has every batch write its
 * own rows inside the enclosing element.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *
 *  @exclude
 */
public class RecordBatches extends ReportSDKVector<com.dranetor.sdk.occa.report.data.IRecordBatch> implements IClone, IXMLSerializable
{
	public RecordBatches(RecordBatches recordBatches)
	{
		recordBatches.copyTo(this, true);
	}

	public RecordBatches()
	{

	}

	public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map propsMap, boolean[] isClassNameAdded)
	{
		Object obj = ClassFactory.createObject(attributes, context, isClassNameAdded);
		// Other tags still get their object built and returned, but it is not added to the list.
		if (tag.equals("RecordBatch") && obj != null)
		{
			add((IRecordBatch)obj);
		}
		return obj;
	}

	public void endElement(String namespace, Map propsMap)
	{

	}

	public IRecordBatch getRecordBatch(int index)
	{
		return this.get(index);
	}

	public void readElement(String nameSpace, String property, Attributes attribs, Map properties)
	{
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// No header attributes are passed, unlike Record and Records; the second save uses the
		// caller's tag instead of rs:data.
		writer.writeStartElement("rs:data", null);
		saveContents(writer, context);
		writer.writeEndElement("rs:data");
	}

	public void save(XMLWriter writer, String property, XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement(property, null);
		saveContents(writer, context);
		writer.writeEndElement(property);
	}

	static final String prefix = "rs:";
	static final String dataTag = "data";

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		int count = size();
		for (int i = 0; i < count; i++)
		{
			// Each element must be a RecordBatch; another IRecordBatch implementation stored here
			// would fail this cast when saving.
			RecordBatch recordBatch = (RecordBatch) get(i);
			recordBatch.save(writer, context);
		}
	}

	public void startElement(String namespace, Map propsMap, Attributes attribs)
	{
	}

}
