/*
 * Keeps an ordered list of prompts and serializes them to and from XML. Reading adds each object
 * that ClassFactory builds for a Prompt child element. The list has no text fields of its own, so
 * readElement ignores everything. Both save overloads wrap the same saveContents, which writes
 * each prompt as a Prompt element with no extra wrapper around them.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Prompts extends ReportSDKVector implements IPrompts, IXMLSerializable
{
	/**
	 * The cast is unchecked, so an element that is not an IPrompt throws ClassCastException here.
	 */
	private IPrompt Prompt(int idx)
	{
		Object element =  get(idx);
		return (IPrompt)element;
	}

	// Prompt Members
	private static final String XML_PROMPTS_PROMPT = "Prompt";
	// End Prompt Members
	
	public void startElement(String name, Map objects, Attributes attributes)
	{
	}

	public void endElement(String name, Map objects)
	{
	}

	public Object createMember(
		String name,
	Attributes attributes,
	XMLSerializationContext context,
	Map objects,
	boolean[] found)
	{
		// An object is created for every child, but it is added only when the element is named
		// Prompt and creation did not return null.
		Object result = ClassFactory.createObject(attributes, context, found);
		if (name.equals(XML_PROMPTS_PROMPT))
		{
			if (result != null)
				this.add(result);
		}
		return result;
	}

	public void readElement(
		String name,
	String value,
	Attributes attributes,
	Map objects)
	{
	}
	

	/**
	 * Save the XML of this object into an XML writer. This will write the xml as though
	 * it is the root document.
	 * 
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// The class-derived name only feeds the header attributes; the start and end tags both use
		// XML_PROMPTS_PROMPT, and the two must stay identical for well-formed output.
		String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
		Attributes header = XMLSerializationHelper.getHeaderAttributes(name);
		writer.writeStartElement(XML_PROMPTS_PROMPT,header);
		
		saveContents(writer,context);

		writer.writeEndElement(XML_PROMPTS_PROMPT);

	}

	public void save(XMLWriter writer,String elementName,  XMLSerializationContext context)	throws IOException
	{
		// In the nested form, the caller supplies the element name, and the object is written with
		// the same contents as the root form.
		writer.writeStartObjectElement(elementName,"2",this, context);
		
		saveContents(writer,context);
		
		writer.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter writer,XMLSerializationContext  context)
	throws IOException
	{
		{
			// An empty list writes nothing between the start and end tags, and every element must
			// implement IXMLSerializable for the cast below.
			int count = this.size();
			for ( int i = 0; i < count; i++)
			{
				((IXMLSerializable)Prompt(i)).save(writer,XML_PROMPTS_PROMPT, context);
			}
		}
	}

	
}
