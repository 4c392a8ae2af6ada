package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A set of IPromptGroup
 */
public class PromptGroups extends ReportSDKVector implements IPromptGroups,
    IXMLSerializable

{
    private static final String XML_PROMPTGROUPS_PROMPTGROUP = "PromptGroup";


    public PromptGroups()
    {
    }

    /*
     *   IXMLSerializable interfaces
    */

    public Object createMember(String localName, Attributes sx, XMLSerializationContext context, Map namespaceTable,
                               boolean[] continueDeserialize)
    {

        // ask the factory to give us a reference of type that corresponds to "sx" attribute in the xml
        Object objResult = ClassFactory.createObject(sx, context, continueDeserialize); // This may return null so make sure to check null in further processings

        // Only PromptGroup elements are kept, and null results are skipped, so loading never adds
        // null entries.
        if (localName.equals(XML_PROMPTGROUPS_PROMPTGROUP) && objResult != null)
        {
            // read a value and add to the collection
            this.add(objResult);
        }

        return objResult;
    }

    public void startElement(String localName, Map namespaceTable, Attributes sx)
    {
    }

    public void readElement(String localName, String value, Attributes sx, Map namespaceTable)
    {
    }

    public void endElement(String localName, Map namespaceTable)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PromptGroups", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement("PromptGroups");
    }

    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(localName, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(localName);
    }

    /**
     * Every element is written under the PromptGroup tag, which createMember expects when reading
     * back; an empty collection writes no children.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        int nCount = this.size();
        IXMLSerializable child = null;
        // write each element to xml with correct tag name.
        for (int i = 0; i < nCount; i++)
        {
            // Each element must implement IXMLSerializable or this cast throws, leaving the output
            // half written.
            child = (IXMLSerializable) this.get(i);
            child.save(writer, XML_PROMPTGROUPS_PROMPTGROUP, context);
        }
    }
}
