/*
 * Holds a server name and an adapter name, with defaults LocalHost and TCPIP, and moves them to
 * and from XML as Server and Adapter elements. The two public fields can be changed directly,
 * since there are no setters. readElement replaces a default only when its element appears, and
 * saveContents writes both fields, which start non-null.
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

public final class ServerInfo implements IXMLSerializable
{
    public String m_ServerName = "LocalHost";
    public String m_Adapter = "TCPIP";

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // There are no nested objects, so no child element is built.
        return null;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }

    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        // A missing element leaves its default in place. A repeated element keeps the last value.
        if (xmlLocalElementName.equals("Server"))
        {
            this.m_ServerName = xmlElementContent;
        }
        else if (xmlLocalElementName.equals("Adapter"))
        {
            this.m_Adapter = xmlElementContent;
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        // The top-level tag is PriteRio.ServerOptions and not ServerInfo, so readers must
        // expect that name.
        xmlWriter.writeStartElement(
                "PriteRio.ServerOptions",
                XMLSerializationHelper.getHeaderAttributes(s));
        // The content is the same under either outer element, so a nested ServerInfo and a
        // top-level one differ only in their wrapper.
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.ServerOptions");
    }

    public void save(XMLWriter xmlWriter,
                     String xmlPropertyName,
                     XMLSerializationContext context) throws IOException
    {
        // ServerInfos uses this form, passing ServerInfo as the property name for each entry.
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
        // These element names must match readElement. Both fields are written as they stand.
        xmlWriter.writeTextElement("Server",
                                   this.m_ServerName,
                                   null);
        xmlWriter.writeTextElement("Adapter",
                                   this.m_Adapter,
                                   null);
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}
