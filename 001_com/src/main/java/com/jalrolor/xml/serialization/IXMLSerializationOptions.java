/*
 * Lets an object opt into the context's clone-on-lookup and skip-writing handling.
 */
package com.jalrolor.xml.serialization;

public abstract interface IXMLSerializationOptions
{
  public abstract boolean skipWritingIdenticalObject();
}
