/*
 * Holds an agent identifier and a server version number and converts them to and from XML through
 * the IXMLSerializable callbacks. On reading, readElement fills the fields by matching each child
 * element's name. On writing, both save methods wrap saveContents in their own start and end
 * elements. No nested objects are built while reading, so createMember returns null.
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

public class ServerAgentInfo implements IXMLSerializable
{

	public ServerAgentInfo() {
	}

	public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map oirptObjects, boolean[] flags) {
		return null;
	}
	public void endElement(String elementName, Map oirptObjects) {
	}
	/**
	 * Turns a null ID into an empty string and stores it, so this never returns null and later
	 * calls see the same stored value.
	 */
	public String getAgentId(){
		if( agentId == null ){
			agentId = "";
		}
		return agentId;
	}
	public void setAgentId(String agentId){
		this.agentId = agentId;
	}
	public int getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}
	/**
	 * Only the names AgentID and ServerVersion are matched; any other element is ignored and the
	 * fields keep their values.
	 */
	public void readElement(String elementName, String elementValue, Attributes attributes, Map oirptObjects) {
		if( elementName.equals("AgentID" )){
			agentId = elementValue;
		}
		else if ( elementName.equals( "ServerVersion" ))
		{
			serverVersion = XMLConverter.getInt(elementValue);
		}
	}
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
			// Top-level form: the header attributes come from the runtime class name, so a
			// subclass writes its own class name here.
			writer.writeStartElement( "CrystalAnalysis.ServerAgentInfo", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
			saveContents( writer, context );
			writer.writeEndElement( "CrystalAnalysis.ServerAgentInfo" );
	}

	public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
	{
		// Nested form: the caller picks the element name, which lets this object sit inside a
		// larger document.
		writer.writeStartObjectElement( elementName, "2", this, context);
		saveContents(writer, context );
		writer.writeEndElement( elementName );
	}



	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// Writes the field rather than getAgentId(), so a null ID is passed to the writer as null.
		writer.writeTextElement( "AgentID",agentId, null);
		writer.writeIntElement( "ServerVersion", serverVersion, null );
	}

	public void startElement(String elementName, Map oirptObjects, Attributes attributes) {
	}




	private String agentId = null;
	private int serverVersion = 0;
}
