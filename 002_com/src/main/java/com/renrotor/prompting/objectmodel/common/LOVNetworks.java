/*
 * Keeps an ordered list of LOV networks, built on ClonableList, with XML reading and writing and
 * lookup by UUID. Each network is written with its own tagged save under the LOVNetwork tag, and
 * createMember adds each object read back for that tag to the end of the list. findByID scans the
 * list in order.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVNetworks extends ClonableList<ILOVNetwork> implements ILOVNetworks
{
    private final String XML_LOVNETWORKS_VALUE = "LOVNetwork";

    public LOVNetworks()
    {
    }

    /**
     * Start Gobbledygook XML serialization support.
     *
     * Save method is also implemented.
     */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext serialCtx,
                               Map map, boolean[] arr)
    {
        Object obj = ClassFactory.createObject(attributes, serialCtx, arr);
        // Null results and objects read for other element names are returned without being added
        // to the list.
        if (localName.equals(XML_LOVNETWORKS_VALUE) && obj != null)
        {
            this.add((ILOVNetwork)obj);
        }
        return obj;
    }

    public void endElement(String localName, Map map)
    {
    }

    public void readElement(String localName, String content, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext serialCtx) throws IOException
    {
        // Save full type here; no slide or version
        String fullTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(fullTypeName, SerializationHelper.getHeaderAttributes(fullTypeName));
        saveContents(writer, serialCtx);
        writer.writeEndElement(fullTypeName);
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext serialCtx) throws IOException
    {
        String version = "2";
        writer.writeStartObjectElement(tag, version, this, serialCtx);
        saveContents(writer, serialCtx);
        writer.writeEndElement(tag);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext serialCtx) throws IOException
    {
        int numElems = this.size();
        // Each element uses the tag that createMember matches on, so networks are read back in the
        // order they were written.
        for (int i = 0; i < numElems; ++i)
        {
            get(i).save(writer, XML_LOVNETWORKS_VALUE, serialCtx);
        }
    }

    public void startElement(String localName, Map map, Attributes attributes)
    {
    }

    // end of Gobbledegook
    public ILOVNetwork findByID(UUID guid)
    {
        // A null UUID is rejected up front rather than matching a network whose ID is null.
        if (guid == null)
        {
            throw new IllegalArgumentException();
        }
        // Linear scan that returns the first network with an equal ID, or null when none matches.
        for (ILOVNetwork i : this)
        {
            UUID iguid = i.getID();
            if (guid.equals(iguid))
            {
                return i;
            }
        }
        return null;
    }
}
