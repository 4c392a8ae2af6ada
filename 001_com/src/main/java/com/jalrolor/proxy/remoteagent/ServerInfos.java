/*
 * Stores a list of ServerInfo entries and reads and writes them as repeated ServerInfo child
 * elements. While reading, the parser calls createMember for each child element, and the object
 * that ClassFactory builds joins the list. While saving, saveContents writes each entry in list
 * order under that same element name, so saved output reads back in.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public final class ServerInfos extends ArrayList implements IXMLSerializable
{

	/**
	 * The object is built from the element's attributes whatever the element name, but it joins
	 * the list only for ServerInfo elements and only when it is non-null. It is returned in every
	 * case so the parser can fill it.
	 */
	public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map oirptObjects, boolean[] flags) {
		Object obj = ClassFactory.createObject(attributes, context, flags);
		if (elementName.equals("ServerInfo") && obj!=null)
		{
			add(obj);
		}
		return obj;
	}
	public void endElement(String elementName, Map oirptObjects) {
	}
	public ServerInfo getServerInfo(int idx){
		// The cast throws ClassCastException if anything other than a ServerInfo was added to the
		// list.
		return (ServerInfo)get(idx);
	}
	public void readElement(String elementName, String elementValue, Attributes attributes, Map oirptObjects) {

	}
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
			writer.writeStartElement( "PriteRio.ServerInfos", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
			saveContents( writer, context );
			writer.writeEndElement( "PriteRio.ServerInfos" );
	}

	public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
	{
		writer.writeStartObjectElement( elementName, "2", this, context);
		saveContents(writer, context );
		writer.writeEndElement( elementName );
	}



	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// An empty list writes only the enclosing start and end elements; list order is kept, so
		// index 0 is written first.
		int length = size();
		for (int counter = 0; counter < length; counter++)
		{
      ServerInfo serverInfo = getServerInfo(counter);
			serverInfo.save(writer,"ServerInfo",context);
		}
	}
	public void startElement(String elementName, Map oirptObjects, Attributes attributes) {
	}
}
