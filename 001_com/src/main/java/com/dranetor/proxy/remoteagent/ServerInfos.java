/*
 * Keeps a list of ServerInfo entries that is read from and written to XML, with ArrayList as its
 * storage. During parsing, ClassFactory creates each nested ServerInfo element and it is appended
 * in document order. Saving writes every entry back as a ServerInfo property element, inside
 * either a PriteRio.ServerInfos wrapper or one named by the caller.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public final class ServerInfos extends ArrayList implements IXMLSerializable
{
    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {

        // An object is built for any child element, but only non-null results under the ServerInfo
        // name join the list. Duplicates are kept.
        Object ret = ClassFactory.createObject(attributes, context, objectReturned);
        if (xmlLocalElementName.equals("ServerInfo"))
        {
            if (ret != null)
            {
                add(ret);
            }
        }
        return ret;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }
    public ServerInfo getServerInfo(int index)
    {
        // The cast throws ClassCastException if the list holds something other than a ServerInfo.
        // get throws IndexOutOfBoundsException for a bad index.
        return (ServerInfo) get(index);
    }
    /**
     * The list has no text fields of its own, so text elements are ignored.
     */
    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "PriteRio.ServerInfos",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.ServerInfos");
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
        for (int i = 0, count = size(); i < count; i++)
        {
            // Entries are saved under the same ServerInfo name that createMember accepts, so a
            // saved list reads back entry by entry. An empty list writes only the wrapper.
            getServerInfo(i).save(xmlWriter, "ServerInfo", context);
        }
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}
