/*
 * Keeps an ordered list of rowsets and moves it to and from XML. During parsing, createMember
 * appends one rowset for each "Rowset" element, in document order. saveContents writes every item
 * under that same "Rowset" tag, so saved output reads back into the same number of items in the
 * same order.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Rowsets extends ReportSDKVector<IRowset> implements IClone, IXMLSerializable
{
    // Methods
    public Rowsets(Rowsets rowsets)
    {
        // Delegates to the copyTo that this class inherits, passing deep as true; a null argument
        // throws NullPointerException from the call.
        rowsets.copyTo(this, true);
    }

    public Rowsets()
    {}

    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map enumeratedExtensionInfo,
                               boolean[] enumeratedBaseInfo)
    {
        Object obj = ClassFactory.createObject(attributes, context, enumeratedBaseInfo);
        // Only "Rowset" elements are appended; for any other name the created object is returned
        // to the parser but not stored.
        if (elementName.equals("Rowset"))
        {
            if (obj != null)
                this.add((IRowset) obj);
        }
        return obj;
    }

    public void endElement(String elName, Map enumeratedExtensionInfo)
    {}

    public IRowset getRowset(int index)
    {
        return get(index);
    }

    public void readElement(String elementName, String elementValue, Attributes attributes, Map enumeratedExtensionInfo)
    {}

    public void save(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
    {
        w.writeStartElement("PriteRio.Rowsets", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(w, context);
        w.writeEndElement("PriteRio.Rowsets");
    }

    public void save(XMLWriter w, String name, XMLSerializationContext context) throws java.io.IOException
    {
        w.writeStartObjectElement(name, "2", this, context);
        saveContents(w, context);
        w.writeEndElement(name);
    }

    public void saveContents(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
    {
        int count = size();
        // Each item is cast to IXMLSerializable before saving, so an IRowset implementation that
        // lacks that interface throws ClassCastException here.
        for (int i = 0; i < count; i++)
        {
            ((IXMLSerializable) get(i)).save(w, "Rowset", context);
        }
    }

    public void startElement(String elementName, Map enumeratedExtensionInfo, Attributes attributes)
    {}
}
