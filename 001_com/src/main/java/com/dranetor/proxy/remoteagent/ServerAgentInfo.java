/*
 * Holds an agent identifier and a server version number and moves them to and from XML as AgentID
 * and ServerVersion elements. It has no nested objects, so createMember returns null and
 * readElement takes both values. save wraps saveContents in a CrystalAnalysis.ServerAgentInfo
 * element, and the two-argument form uses a property element named by the caller.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ServerAgentInfo implements IXMLSerializable
{
    private String agentId = null;
    private int serverVersion = 0;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // No element is turned into a child object.
        return null;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }
    public String getAgentId()
    {
        // An unset id reads as an empty string that is then stored, so later saves write it
        // instead of null.
        if (this.agentId == null)
            this.agentId = "";
        return this.agentId;
    }
    public int getServerVersion()
    {
        return this.serverVersion;
    }

    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        // AgentID, with a capital D, is spelled the same here and in saveContents, and the two
        // must stay in step.
        if (xmlLocalElementName.equals("AgentID"))
        {
            this.agentId = xmlElementContent;
        }
        else if (xmlLocalElementName.equals("ServerVersion"))
        {
            // The version text is parsed with XMLConverter.getInt. Without the element the version
            // stays 0.
            this.serverVersion = XMLConverter.getInt(xmlElementContent);
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // The header attributes come from the runtime class name, while the element name stays
        // fixed.
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.ServerAgentInfo",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.ServerAgentInfo");
    }

    public void save(XMLWriter xmlWriter,
                     String xmlPropertyName,
                     XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartObjectElement(xmlPropertyName,
                                          "2",
                                          this,
                                          context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(xmlPropertyName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
                                       throws IOException
    {
        // agentId is passed as stored, so it reaches the writer as null if it was never set or
        // read. The int version is always written.
        xmlWriter.writeTextElement("AgentID",
                                   agentId,
                                   null);
        xmlWriter.writeIntElement("ServerVersion",
                                  this.serverVersion,
                                  null);
    }
        public void setAgentId(String id)
    {
        this.agentId = id;
    }
        public void setServerVersion(int version)
    {
        this.serverVersion = version;
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}
