/*
 * Holds an ordered list of prompting units and a free-text user data string, and reads and writes
 * both as XML. During reading, createMember builds each child object through ClassFactory and
 * appends it when the element is named Unit. readElement picks up the UserData text. Both save
 * overloads delegate to saveContents, so the Units wrapper and the UserData element keep the same
 * layout in either form. find scans the list for a unit by name, prompt group reference, or both.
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

public class PromptingUnits extends ReportSDKVector implements com.jalrolor.sdk.prompting.IPromptingUnits, IXMLSerializable
{
	/**
	 * The cast is unchecked, so a stored element of another type throws ClassCastException here.
	 */
	private IPromptingUnit Unit(int idx)
	{
		Object element =  get(idx);
		return (IPromptingUnit)element;
	}

	// Unit Members
	private static final String XML_UNITS_USERDATA = "UserData";
	/**
	 * Stays null until it is set or read from a UserData element, and saveContents passes it to
	 * writeTextElement even when it is null.
	 */
	private String userData = null;
	
	// End Unit Members

	private static final String XML_UNITS_UNIT = "Unit";

	public java.lang.String getUserData()
	{
		return userData;
	}	
	public void setUserData(java.lang.String value)
	{
		this.userData = value;
	}
	
	/**
	 * Returns the first unit that meets every non-empty criterion, and a null or empty argument
	 * acts as a wildcard. For example, find("A", null) matches the first unit named A in any
	 * group, while passing both empty returns null at once rather than the first unit.
	 */
	public IPromptingUnit find(String unitName, String promptGroupRef)
	{
		int nameLen =  (unitName != null)?unitName.length():0;
		int groupRefLen = (promptGroupRef != null)?promptGroupRef.length():0;
		if ( nameLen == 0 && groupRefLen == 0 )
			return null;
		int count = size();
		for ( int i = 0; i < count; i++ )
		{
			IPromptingUnit punit = Unit(i);
			// Null entries are skipped rather than dereferenced.
			if ( punit == null )
				continue;
			if ( nameLen > 0 )
			{
				String name = punit.getName();
				// A unit with a null name never matches a non-empty unitName, and the same holds
				// for groupRef below.
				if ( name == null || !name.equals(unitName) )
					continue;
			} // if (nameLen > 0)
			if ( groupRefLen > 0 )
			{
				String groupRef = punit.getPromptGroupRef();
				if ( groupRef == null || !groupRef.equals(promptGroupRef) )
					continue;
			} // if (groupRefLen > 0)
			return punit;
		}
		return null;		
	}	
	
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
		// An object is created for every child element but is added to the list only when the
		// element is named Unit and creation succeeded; it is returned in every case.
		Object result = ClassFactory.createObject(attributes, context, found);
		if (name.equals(XML_UNITS_UNIT))
		{
			if (result != null)
				this.add(result);
		}
		else
		if (name.equals(XML_UNITS_UNIT))
		{
			if (result != null)
				add(result);
		}
		return result;
	}

	public void readElement(
		String name,
		String value,
		Attributes attributes,
		Map objects)
	{
		// Only UserData is recognized, and other text elements are ignored.
		if (name.equals(XML_UNITS_USERDATA))
		{
			this.userData = value;
		}
	}

	/**
	 * In the root form, the element name and header come from the runtime class name, so a
	 * subclass writes under its own name.
	 */
	public void save(XMLWriter writer, XMLSerializationContext context)
		throws IOException
	{
		String name =
			XMLConverter.getXMLFromClassName(this.getClass().getName());
		Attributes header = XMLSerializationHelper.getHeaderAttributes(name);
		writer.writeStartElement(name, header);
		saveContents(writer, context);
		writer.writeEndElement(name);
	}

	public void save(
		XMLWriter writer,
		String elementName,
		XMLSerializationContext context)
		throws IOException
	{
		// In the nested form, the element name is chosen by the caller, such as a parent object
		// writing this list as one of its members.
		writer.writeStartObjectElement(elementName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context)
		throws IOException
	{
		// the units are wrapped in a "Units" element, each one written as "Unit"
		writer.writeStartElement("Units", null);
		{
			// Each unit must also implement IXMLSerializable, or the cast below throws
			// ClassCastException.
			int count = this.size();
			for (int i = 0; i < count; i++)
			{
				((IXMLSerializable)Unit(i)).save(
					writer,
					XML_UNITS_UNIT,
					context);
			}
		}
		writer.writeEndElement("Units");
		
		// UserData is written after the Units wrapper closes, not inside it.
		writer.writeTextElement(XML_UNITS_USERDATA, this.userData, null);
	}

	
}
