/*
 * Keeps an ordered list of value objects and reads and writes them as XML. createMember builds
 * each child through ClassFactory and appends it when the element is named Value. There are no
 * text fields, so readElement does nothing. Both save overloads wrap saveContents, which writes
 * each stored element as a Value element.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Values 
extends ReportSDKVector implements IValues, IXMLSerializable, IClone
{
	private static final String XML_PARAMETERVALUES_TYPENAME = "Values";     
	private static final String XML_PARAMETERVALUES_VALUE = "Value";
	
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
			// An object is created for every child but is added only for Value elements and only
			// when it is non-null; it is returned regardless.
			Object result = ClassFactory.createObject(attributes, context, found);
			if (name.equals(XML_PARAMETERVALUES_VALUE))
			{
				if (result != null)
					this.add(result);
			}
			else
				if (name.equals(XML_PARAMETERVALUES_VALUE))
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
		String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
		Attributes header = XMLSerializationHelper.getHeaderAttributes(name);
		// In the root form, the tags use the fixed Values name while the header attributes are
		// derived from the runtime class name.
		writer.writeStartElement(XML_PARAMETERVALUES_TYPENAME,header);
		saveContents(writer,context);
		writer.writeEndElement(XML_PARAMETERVALUES_TYPENAME);
	}
	
	public void save(XMLWriter writer,String elementName,  XMLSerializationContext context)	throws IOException
	{
		// In the nested form, the caller chooses the element name, and the contents are identical
		// to the root form.
		writer.writeStartObjectElement(elementName,"2",this, context);
		saveContents(writer,context);
		writer.writeEndElement(elementName);
	}
	
	public void saveContents(XMLWriter writer,XMLSerializationContext  context)
	throws IOException
	{
			// Elements are cast to IXMLSerializable only at write time, so an added object that
			// does not implement it throws ClassCastException here rather than when it was added.
			int count = this.size();
			for ( int i = 0; i < count; i++)
			{
				((IXMLSerializable)get(i)).save(writer,XML_PARAMETERVALUES_VALUE, context);
			}
	}
}
