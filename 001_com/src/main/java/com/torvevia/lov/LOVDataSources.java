/*
 * Holds an ordered collection of LOV data sources that can be read from XML, saved back, searched
 * by UUID and changed through a controller. On reading, createMember keeps only LOVDataSource
 * child elements, and saveContents writes each entry under that same tag, so a save and a read
 * give the same list. Add and remove are routed to the prompting controller's LOV data source
 * controller, while replacing an entry in place is refused.
 */
package com.torvevia.lov;

import com.torvevia.prompting.internal.IPromptingControllerInterface;
import com.dranetor.client.helper.SDKCommonResourceManager;
import com.dranetor.sdk.occa.report.lib.ControllableList;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVDataSources extends ControllableList<ILOVDataSource>
    implements ILOVDataSources
{

    public LOVDataSources()
    {
    }

    /**
     * Objects the factory builds for other element names, or null results, are returned without
     * being added to the list.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean refNeeded[])
    {
        Object obj = ClassFactory.createObject(attributes, context, refNeeded);
        if(elementName.equals("LOVDataSource") && obj != null)
            add((ILOVDataSource)obj);
        return obj;
    }

    public void endElement(String elementName, Map map)
    {
    }

    public void readElement(String elementName, String elementText, Attributes attributes, Map map)
    {
    }

    /**
     * Both the element name and the header attributes come from the tag derived from the runtime
     * class name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties props = SerializationHelper.getHeaderAttributes(xmlTag);
        writer.writeStartElement(xmlTag, props);
        saveContents(writer, context);
        writer.writeEndElement(xmlTag);
    }

    public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Each source saves itself under a LOVDataSource element, in list order, by index.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        int size = size();
        for(int i = 0; i < size; i++)
        {
            ILOVDataSource lovDs = get(i);
            lovDs.save(writer, "LOVDataSource", context);
        }

    }

    public void startElement(String elementName, Map properties, Attributes attributes)
    {
    }

    /**
     * Rejects a null UUID up front; otherwise a linear scan returns the first source whose UUID
     * equals the argument, or null.
     */
    public ILOVDataSource findByID(UUID ID)
    {
        if(ID == null)
            throw new IllegalArgumentException();
        ILOVDataSource ldsTemp;
        for(Iterator iter = iterator(); iter.hasNext();)
        {
            ldsTemp = (ILOVDataSource)iter.next();
            if(ID.equals(ldsTemp.getUUID()))
                return ldsTemp;
        }

        return null;
    }


    /**
     * The prompting controller is reached through the mixin's controller interface, and the add is
     * forwarded with the requested position.
     */
    protected void doControllerAdd(int track, ILOVDataSource objToAdd)
        throws ReportSDKException
    {
        ((IPromptingControllerInterface)m_controllableMixin.getControllerInterface()).getLOVDataSourceController().add(track, objToAdd);
    }

    /**
     * The controller receives the element currently at the index, not the index itself.
     */
    protected void doControllerRemove(int track)
        throws ReportSDKException
    {
        ((IPromptingControllerInterface)m_controllableMixin.getControllerInterface()).getLOVDataSourceController().remove(get(track));
    }

    /**
     * In-place replacement always fails with a runtime exception whose message is localized to the
     * controller's locale; callers must remove and add instead.
     */
    protected void doControllerSet(int track, ILOVDataSource newObject)
        throws ReportSDKException
    {
        String errorStr = SDKCommonResourceManager.getString("Error_CannotModifyLOVDS", m_controllableMixin.getControllerInterface().getLocale());
        throw new ReportSDKRuntimeException(errorStr);
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    private static final String LOV_DATA_SOURCE_ELEMENT = "LOVDataSource";

}
