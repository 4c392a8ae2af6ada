/*
 * Describes one server as a server name and an adapter name, serialized as two text elements. A
 * new instance starts with the defaults LocalHost and TCPIP. readElement replaces these only for
 * elements that are present. Both save methods write the same children through saveContents.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public final class ServerInfo implements IXMLSerializable
{
	public ServerInfo() {
	}

	public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map oirptObjects, boolean[] flags) {
		return null;
	}
	public void endElement(String elementName, Map oirptObjects) {
	}

	/**
	 * Unmatched element names are ignored, so a missing element leaves that field at its default
	 * rather than clearing it.
	 */
	public void readElement(String elementName, String elementValue, Attributes attributes, Map oirptObjects) {
		if( elementName.equals("Server" )){
			m_ServerName = elementValue;
		}
		else if( elementName.equals("Adapter" )){
			m_Adapter = elementValue;
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
			// Root element name is PriteRio.ServerOptions, not ServerInfo; readers of the
			// top-level form must expect that name.
			writer.writeStartElement( "PriteRio.ServerOptions", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
			saveContents( writer, context );
			writer.writeEndElement( "PriteRio.ServerOptions" );
	}

	public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
	{
		// Nested form used by ServerInfos, which saves each entry under the element name
		// ServerInfo.
		writer.writeStartObjectElement( elementName, "2", this, context);
		saveContents(writer, context );
		writer.writeEndElement( elementName );
	}



	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// Writes the same element names that readElement matches, so saved output reads back into
		// the same fields.
		writer.writeTextElement( "Server",m_ServerName, null);
		writer.writeTextElement( "Adapter",m_Adapter, null);
	}

	public void startElement(String elementName, Map oirptObjects, Attributes attributes) {
	}

	/**
	 * These public fields can be set directly as well as through XML reading; the defaults apply
	 * until one of the two happens.
	 */
	public String m_ServerName = "LocalHost";
	public String m_Adapter = "TCPIP";
}
