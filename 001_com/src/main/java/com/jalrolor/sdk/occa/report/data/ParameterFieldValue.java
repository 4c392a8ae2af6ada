/*
 * Abstract base for parameter field values that adds an optional description to Value. copyTo and
 * hasContent handle only the description, and the range subclass calls them before its own fields.
 * readElement and saveContents chain to Value first and then deal with the Description element.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class ParameterFieldValue extends Value implements IParameterFieldValue, IClone
{
	private String description = null;

	public abstract Object clone(boolean flag);

	/**
	 * Copies only the description; a target that is not an IParameterFieldValue gets
	 * ClassCastException before anything is written.
	 */
	public void copyTo(Object obj, boolean flag)
	{
		if (!(obj instanceof IParameterFieldValue))
			throw new ClassCastException();
		((IParameterFieldValue) obj).setDescription(description);
	}

	public Object createMember(String s, Attributes attributes,
			XMLSerializationContext xmlserializationcontext, Map map, boolean flag[])
	{
		// No child objects are built at this level, so a subclass that keeps this version gets
		// null for every element.
		return null;
	}

	public void endElement(String s, Map map)
	{
	}

	public String getDescription()
	{
		return description;
	}

	public boolean hasContent(Object obj)
	{
		// A null or non-parameter-value argument yields false without comparing; otherwise
		// CloneUtil.equalStrings decides on the descriptions.
		if (obj == null)
			return false;
		if (!(obj instanceof IParameterFieldValue))
			return false;
		IParameterFieldValue parameterfieldvalue = (IParameterFieldValue) obj;
		if (!CloneUtil.equalStrings(description, parameterfieldvalue.getDescription()))
			return false;
		return true;
	}

	public void readElement(String s, String s1, Attributes attributes, Map map)
	{
		super.readElement(s, s1, attributes, map);
		if (s.equals("Description"))
			description = s1;
	}

	public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
			throws IOException
	{
		// The root element name stays fixed for any subclass that does not override this, while
		// the header attributes follow the runtime class.
		xmlwriter
				.writeStartElement(
						"PriteRio.ParameterFieldValue",
						XMLSerializationHelper
								.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass()
										.getName())));
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement("PriteRio.ParameterFieldValue");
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
		// Written after Value's contents, matching readElement, which hands each element to Value
		// before checking for Description.
		xmlwriter.writeTextElement("Description", description, null);
	}

	public void setDescription(String s)
	{
		description = s;
	}

	public void startElement(String s, Map map)
	{
	}
}
