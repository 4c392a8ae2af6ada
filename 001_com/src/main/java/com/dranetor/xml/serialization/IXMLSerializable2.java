package com.dranetor.xml.serialization;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This interface works like IAdvancedXMLSerializable.
 */
public interface IXMLSerializable2 extends IXMLSerializable {
	/**
	 * Called with character data of the current element
	 * 
	 * @param elementName
	 *            the current element name
	 * @param value
	 *            the char values
	 * @param attributes
	 *            the SAX attributes
	 * @param properties
	 *            the properties to be used for the reading of this element
	 */
	boolean readElementCharacters(String elementName, char[] value, Attributes attributes, Map<?,?> properties);
}
