/*
 * Ordered list of report sections that accepts only non-null ISection items and reads and writes
 * them as XML. When reading, createMember adds each section built for a Section element; when
 * saving, every item is written in index order as a Section element.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Sections extends ReportSDKVector
    implements IClone, IXMLSerializable
{

    /**
     * Fills this list from value through copyTo with cloneSubObjects true; a null value throws
     * NullPointerException.
     */
    public Sections(Sections value)
    {
        value.copyTo(this, true);
    }

    public Sections()
    {
    }

    /**
     * ClassFactory creates an object for any element name, but it is appended only for Section,
     * and add then rejects any object that is not an ISection with ClassCastException. The created
     * object is returned either way.
     */
    public Object createMember(String elementName, Attributes attributeList, XMLSerializationContext context, Map suppressedProperties, boolean isValueNull[])
    {
        Object obj = ClassFactory.createObject(attributeList, context, isValueNull);
        if(elementName.equals("Section") && obj != null)
            add(obj);
        return obj;
    }

    public void endElement(String elementName, Map suppressedProperties)
    {
    }

    /**
     * The cast holds for items inserted through the add overrides below, which accept only
     * ISection values.
     */
    public ISection getSection(int nIndex)
    {
        return (ISection)get(nIndex);
    }

    public void readElement(String elementName, String elementValue, Attributes attributeList, Map suppressedProperties)
    {
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext context)
        throws IOException
    {
        xmlwriter.writeStartElement("PriteRio.Sections", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, context);
        xmlwriter.writeEndElement("PriteRio.Sections");
    }

    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext context)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(elementName, "2", this, context);
        saveContents(xmlwriter, context);
        xmlwriter.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext context)
        throws IOException
    {
        int size = size();
        for(int i = 0; i < size; i++)
        {
            // Each section must also be IXMLSerializable, or this cast throws ClassCastException
            // part way through, after the earlier sections have already been written.
            IXMLSerializable item = (IXMLSerializable)getSection(i);
            item.save(xmlwriter, "Section", context);
        }

    }

    public void startElement(String qName, Map suppressedProperties, Attributes attributeList)
    {
    }

    /**
     * Both add overrides check the value before inserting, so a rejected value leaves the list
     * unchanged: null throws NullPointerException and any other non-ISection throws
     * ClassCastException.
     */
    public boolean add(Object value)
    {
        if(value == null)
            throw new NullPointerException();
        if(!(value instanceof ISection))
            throw new ClassCastException();
        else
            return super.add(value);
    }

    public void add(int index, Object value)
    {
        if(value == null)
            throw new NullPointerException();
        if(!(value instanceof ISection))
            throw new ClassCastException();
        else
            super.add(index, value);
    }
}
