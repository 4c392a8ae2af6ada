package com.dranetor.xml.serialization;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The handler calls readElementCharacters twice per text chunk: first with null, then with a copy
 * of the chunk. The chunk bypasses readElement's text only when both calls return true.
 */
public interface IAdvancedXMLSerializable extends IXMLSerializable {
	/**
	 * This is called when an element is in the middle of processing and there are character data available for this element if
	 * charValue is <code>null</code>, it means that the char data will not be exposed. Once there's a not <code>null</code> 
	 * char data comes, this method should be called again to check whether the implementation class wants to continue to 
	 * use the char data.
	 * 
	 * @param elementName
	 *            the name of the element
	 * @param charValue
	 *            the char values
	 * @param attributes
	 *            the attributes containing the properties to be used in the reading
	 * @param properties
	 *            The properties to be used for the reading of this element
	 * @return true means to handle the char values, false means to ignore the handling
	 */
	public boolean readElementCharacters(String elementName, char[] charValue, Attributes attributes,
			Map<?,?> properties);

}
