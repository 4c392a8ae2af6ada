/*
 * Sends a formula to be checked, together with the names of its context and container objects, and
 * converts the request to and from XML. The formula is a nested object rebuilt through
 * createMember, while the two names arrive as text in readElement. saveContents writes Formula,
 * ContextObjectName and ContainerObjectName in that order after the base content. Unlike
 * CheckFormulaRequest, its getters return null when a value was never set.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CheckFormulaNewRequest extends RequestBase
{
	public CheckFormulaNewRequest()
	{
		super();
	}

	public String getContainerObjectName()
	{
		return containerObjectName;
	}

	public String getContextObjectName()
	{
		return contextObjectName;
	}

	@Override
	public Object createMember(String elemName,
			Attributes attributes,
			XMLSerializationContext context,
			Map unknownObjectMap,
			boolean[] unknownObjectFlag)
	{
		Object object = null;
		// Only the Formula element is built through ClassFactory; any other nested element gets
		// null without being created, and a null result keeps the earlier formula.
		if (elemName.equals("Formula"))
		{
			object = ClassFactory.createObject(attributes, context, unknownObjectFlag);
			if (object != null)
			{
				formula = (IFormula) object;
			}
		}

		return object;
	}

	@Override
	public void endElement(String start, Map map)
	{
	}

	public IFormula getFormula()
	{
		return formula;
	}

	@Override
	public void readElement(String elemName,
			String data,
			Attributes attributes,
			Map map)
	{
		// Base elements are handled first; names are stored as received, and a repeated element
		// overwrites, so the last one wins.
		super.readElement(elemName, data, attributes, map);

		if (elemName.equals("ContextObjectName"))
		{
			contextObjectName = data;
		}
		else if (elemName.equals("ContainerObjectName"))
		{
			containerObjectName = data;
		}

	}

	@Override
	public void save(XMLWriter writer,
			XMLSerializationContext context) throws IOException
	{
		// Uses the PriteRio prefix, while most sibling requests write CrystalAnalysis.
		writer.writeStartElement("PriteRio.CheckFormulaNewRequest",
			XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(
			this.getClass().getName())));
		this.saveContents(writer, context);
		writer.writeEndElement("PriteRio.CheckFormulaNewRequest");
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
		// The formula must be IXMLSerializable or null for this cast; the two names are written
		// even when they are null.
		writer.writeObjectElement(
			(IXMLSerializable)
			formula, "Formula", context);
		writer.writeTextElement("ContextObjectName", contextObjectName, null);
		writer.writeTextElement("ContainerObjectName", containerObjectName, null);
	}

	public void setContainerObjectName(String name)
	{
		this.containerObjectName = name;
	}

	public void setContextObjectName(String name)
	{
		this.contextObjectName = name;
	}

	public void setFormula(IFormula form)
	{
		formula = form;
	}

	@Override
	public void startElement(String elemName,
			Map map,
			Attributes attributes)
	{
	}

	/**
	 * These fields stay null until a setter or parsing fills them.
	 */
	private IFormula formula = null;
	private String contextObjectName = null;
	private String containerObjectName = null;
}
