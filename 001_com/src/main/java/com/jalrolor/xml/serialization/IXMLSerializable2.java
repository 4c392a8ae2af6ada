/*
 * A serializable variant declaring the same readElementCharacters method as
 * IAdvancedXMLSerializable.
 */
package com.jalrolor.xml.serialization;

import java.util.Map;

import org.xml.sax.Attributes;

public abstract interface IXMLSerializable2
  extends IXMLSerializable
{
  public abstract boolean readElementCharacters(String elementName, char[] value, Attributes attributes, Map properties);
}
