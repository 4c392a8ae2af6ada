/*
 * Holds an ordered list that admits only non-null PropertyBag elements, and reads and writes that
 * list as XML. Saving wraps the list in an element and writes each bag as a child named
 * PropertyBag. Reading goes the other way through createMember, which builds each child and
 * appends it, so a saved list reloads in the same order. The start, read and end element callbacks
 * do nothing, because only the children are written.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PropertyBags extends ReportSDKVector implements IClone, IXMLSerializable
{
    /**
     * Fills this new list through the source's copyTo with the flag true; a null source throws
     * NullPointerException.
     */
    public PropertyBags(PropertyBags bags)
    {
        bags.copyTo(this, true);
    }

    public PropertyBags()
    {
    }

    /**
     * Casts the element at the index; the add overrides keep every element added through them a
     * PropertyBag, so the cast holds for those elements.
     */
    public PropertyBag getPropertyBag(int index)
    {
        return (PropertyBag)this.get (index);
    }

    @Override
    public boolean add(Object element)
    {
        // Null is rejected before the type check, so a null element raises NullPointerException
        // rather than ClassCastException.
        if (null == element)
        {
            throw new NullPointerException();
        }

        if (!(element instanceof PropertyBag))
        {
            throw new ClassCastException();

        }
        else
        {
            return super.add(element);
        }
    }

    @Override
    public void add(int index, Object element)
    {
        // Same checks as the single-argument add, made before anything is inserted at the index.
        if (null == element)
        {
            throw new NullPointerException();
        }

        if (!(element instanceof PropertyBag))
        {
            throw new ClassCastException();

        }
        else
        {
            super.add(index, element);
        }
    }

    @Override
	public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    @Override
	public void startElement(String name, Map map, Attributes attributes)
    {
    }

    @Override
	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        // The object is built from the attributes whatever the element name; a non-PropertyBag
        // name or a null result is returned without being added.
        Object member = ClassFactory.createObject(attributes, context, flags);
        if (name.equals ("PropertyBag") && member != null)
        {
            this.add (member);
        }

        return member;
    }

    @Override
	public void endElement(String name, Map map)
    {
    }

    @Override
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The root element carries header attributes made from this class's XML name.
        writer.writeStartElement( "PriteRio.PropertyBags", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents ( writer, context );
        writer.writeEndElement( "PriteRio.PropertyBags" );
    }

    @Override
	public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement ( elementName, "2", this, context );
        this.saveContents ( writer, context );
        writer.writeEndElement( elementName );
    }

    @Override
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        int size = this.size();

        // Children are written in index order, which is the order createMember appends them when
        // they are read back.
        for (int i = 0; i < size; ++i)
        {
            writer.writeObjectElement (  this.getPropertyBag ( i ),"PropertyBag", context );
        }

    }
}
