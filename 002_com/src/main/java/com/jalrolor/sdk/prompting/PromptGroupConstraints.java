/*
 * A list of prompt group constraints, built on ReportSDKVector, that reads and writes itself as a
 * sequence of Constraint elements. While loading, each object the factory builds for a Constraint
 * tag is appended in document order. saveContents writes the items in index order, each under the
 * same tag, so a saved list loads back in the same order.
 */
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
 * A set of IPromptGroupConstraint
 */
public class PromptGroupConstraints extends ReportSDKVector implements
    IPromptGroupConstraints, IXMLSerializable
{
    private static final String XML_CONSTRAINTS_CONSTRAINT = "Constraint";


    public PromptGroupConstraints()
    {
    }

    /*
    *   IXMLSerializable interfaces
    */

    public Object createMember(String localName, Attributes sx, XMLSerializationContext context,
                               Map namespaceTable, boolean[] continueDeserialize)
    {
        Object objResult = ClassFactory.createObject(sx, context, continueDeserialize); // This may return null so make sure to check null in further processings

        // Null results and objects under other tags are not added, so the list's size counts only
        // the Constraint elements that produced an object.
        if (localName.equals(XML_CONSTRAINTS_CONSTRAINT) && objResult != null)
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
        writer.writeStartElement("PromptGroupConstraints", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement("PromptGroupConstraints");
    }

    public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(localName, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(localName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The size is read once before the loop, so the items written are exactly those present
        // when the loop starts.
        int nCount = this.size();
        IXMLSerializable child = null;
        // write each element to xml with correct tag name.
        for (int i = 0; i < nCount; i++)
        {
            child = (IXMLSerializable) this.get(i);
            // Each item is cast to IXMLSerializable and saved in nested form under Constraint. An
            // item added through the vector that does not implement that interface ends the save
            // with a ClassCastException.
            child.save(writer, XML_CONSTRAINTS_CONSTRAINT, context);
        }
    }
}
