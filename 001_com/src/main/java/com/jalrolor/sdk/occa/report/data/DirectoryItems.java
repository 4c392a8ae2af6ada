/*
 * Holds a list of DirectoryItem objects on top of ReportSDKVector and reads and writes the list as
 * XML. Both add overloads reject null and any element that is not a DirectoryItem before
 * delegating, so later casts to DirectoryItem hold. On reading, createMember adds each
 * deserialized Item child through add. On writing, saveContents emits every element, in index
 * order, as an Item element, which is the element name createMember collects.
 */
package com.jalrolor.sdk.occa.report.data;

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

/**
 * DirectoryItems contains a group of DirectoryItems.
 */
public class DirectoryItems extends ReportSDKVector
implements  IClone, IXMLSerializable
{
    /**
     * Fills the new list from src by calling src's copyTo with deep set to true.
     */
    public DirectoryItems ( DirectoryItems src)
    {
        super();
        src.copyTo( this, true );
    }

    public DirectoryItems()
    {
        super();
    }

    public boolean add(Object VarObject)
    {
        // These checks keep the list limited to DirectoryItem elements, so the cast in
        // getDirectoryItem succeeds for any stored element.
        if (VarObject == null) throw new NullPointerException();
        if (!(VarObject instanceof DirectoryItem)) throw new ClassCastException();
        return super.add(VarObject);
    }

    /**
     * Applies the same element checks as the appending add before inserting at index.
     */
    public void add(int index, Object VarObject)
    {
        if (VarObject == null) throw new NullPointerException();
        if (!(VarObject instanceof DirectoryItem)) throw new ClassCastException();
        super.add(index, VarObject);
    }

    public DirectoryItem getDirectoryItem(int index)
    {
        return (DirectoryItem) get(index);
    }

    public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map classTable, boolean[] hasdata)
    {
        // An object is created for every child element, but only objects from Item elements are
        // added. A null result is skipped because add would throw on it.
        Object obj = ClassFactory.createObject(attrs, context, hasdata);
        if (elementName.equals("Item"))
        {
            if (obj != null)
            {
                add(obj);
            }
        }
        return obj;
    }

    /**
     * Does nothing, as the list has no attributes or text of its own to read.
     */
    public void startElement(String prefix, Map classTable, Attributes attrs)
    {
    }

    public void endElement(String prefix, Map classTable)
    {
    }

    public void readElement(String elemName, String elemText, Attributes attrs, Map classTable)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PriteRio.DirectoryItems", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.DirectoryItems");
    }

    public void save(XMLWriter writer, String prefix, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(prefix, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(prefix);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
    	// Items are saved in index order, each under the prefix "Item" that createMember looks
    	// for.
    	int dc = size();
    	for (int i = 0;i < dc;i++)
    	{
    		 DirectoryItem dir = getDirectoryItem(i);
    		 dir.save(writer, "Item", context);
    	}    	
    }

}
