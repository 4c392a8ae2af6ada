/*
 * Holds an ordered list of IIndex entries and reads and writes them as XML. While parsing,
 * createMember creates each child element and appends it when the tag is Index. When saving, each
 * entry is written as an Index element, under either a root tag taken from the class name or a tag
 * the caller chooses. The controller add and remove hooks only assert, because
 * isDirectlyControllable returns false.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Indexes. An inheritable collection of Index objects.
 */
public class Indexes extends ReportSDKVector<IIndex> implements IXMLSerializable
{
    private static final String indexTag = "Index";

    public IIndex getIndex(int index)
    {
        // Plain lookup by position through the inherited get.
        return this.get(index);
    }

    protected void doControllerAdd(int index, final IIndex value) throws ReportSDKException
    {
        // With assertions enabled this fails, because isDirectlyControllable returns false.
        // Otherwise it does nothing, as does the remove hook below.
        assert(isDirectlyControllable());
    }

    protected void doControllerRemove(int index) throws ReportSDKException
    {
        assert(isDirectlyControllable());
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

    // IXMLSerializable
    public void startElement(String tag, Map idToObject, Attributes attribs)
    {
    }

    public Object createMember(String tag, Attributes attribs, XMLSerializationContext context, Map idToObject, boolean[] needAnotherPass)
    {
        Object member = ClassFactory.createObject(attribs, context, needAnotherPass);

        if (tag.equals(indexTag))
        {
            // A null result from ClassFactory is not added, so the list holds only created
            // objects. The result is still returned to the caller.
            if (member != null) this.add((IIndex) member);
        }

        return member;
    }

    public void endElement(String tag, Map idToObject)
    {
    }

    public void readElement(String tag, String value, Attributes attribs, Map idToObject)
    {
    }

    public void save(XMLWriter ds, XMLSerializationContext context) throws IOException
    {
        String firstTagName = XMLConverter.getXMLFromClassName(this.getClass().getName());

        ds.writeStartElement(firstTagName, XMLSerializationHelper.getHeaderAttributes(firstTagName));
        saveContents(ds, context);
        ds.writeEndElement(firstTagName);
    }

    public void save(XMLWriter ds, String name, XMLSerializationContext context) throws IOException
    {
        ds.writeStartObjectElement(name, "2", this, context);
        saveContents(ds, context);
        ds.writeEndElement(name);
    }

    public void saveContents(XMLWriter ds, XMLSerializationContext context) throws IOException
    {
        // Each element is cast to Index, so an entry that implements IIndex but is not an Index
        // throws ClassCastException here. Entries are written in list order.
        for (Iterator i = this.iterator(); i.hasNext();)
        {
            Index index = (Index) i.next();
            ds.writeObjectElement(index, indexTag, context);
        }
    }
}
