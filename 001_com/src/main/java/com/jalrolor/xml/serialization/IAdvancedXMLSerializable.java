/*
 * A serializable object that may take element text as raw characters instead of through
 * readElement.
 */
package com.jalrolor.xml.serialization;

import java.util.Map;

import org.xml.sax.Attributes;

public abstract interface IAdvancedXMLSerializable
  extends IXMLSerializable
{
  public abstract boolean readElementCharacters(String elementName, char[] value, Attributes attributes, Map properties);
}
