/*
 * Keeps an ordered list of PropertyBag objects and reads and writes it as XML. While parsing,
 * createMember appends each child element named PropertyBag in document order. Saving writes each
 * bag back under that element name in list order, so the order survives a round trip. The
 * remaining parse callbacks do nothing.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * PropertyBag list class
 */
public class PropertyBags extends ReportSDKVector<PropertyBag> implements IClone, IXMLSerializable
{
	/**
	 * create a propertybags
	 * @param other instance to copy
	 */

	public PropertyBags(final PropertyBags other)
	{
		// Copies the other list into this one with the deep flag set, as PropertyBag.clone passes
		// it; a null argument throws NullPointerException.
		other.copyTo(this, true);
	}

	/**
	 * create empty propertybag
	 */
	public PropertyBags()
	{
	}

	/**
	 * @see IXMLSerializable#createMember
	 */
	public Object createMember(final String name, final Attributes attrs, final XMLSerializationContext handler,
			final Map ht, final boolean[] isObjectRef)
	{
		final Object obj = ClassFactory.createObject(attrs, handler, isObjectRef);
		if (name.equals("PropertyBag"))
		{
			// The cast comes before the null check. A null result passes the cast and is then
			// skipped, while a created object of another type throws ClassCastException.
			final PropertyBag bag = (PropertyBag) obj;
			if (bag != null)
			{
				this.add(bag);
			}
		}

		return obj;
	}

	/**
	 * @see IXMLSerializable#endElement
	 */
	public void endElement(final java.lang.String name, final Map parseData)
	{
	}

	/**
	 * return the i-th member
	 *
	 * @param i the index
	 * @return propertybag
	 */
	public PropertyBag getPropertyBag(final int i)
	{
		return this.get(i);
	}

	/**
	 * @see IXMLSerializable#readElement
	 */
	public void readElement(String name, String value, Attributes attrs, Map parseData)
	{
	}

	/**
	 * @see IXMLSerializable#save
	 */
	public void save(XMLWriter writer, XMLSerializationContext handler) throws IOException
	{
		// The element name stays this fixed string even in a subclass, while the header attributes
		// come from the runtime class name. The end tag must match the start tag.
		String tag = "PriteRio.PropertyBags";
		writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, handler);
		writer.writeEndElement(tag);
	}

    /**
	 * @see IXMLSerializable#save
	 */
    public void save(XMLWriter writer, String nodeName, XMLSerializationContext handler) throws IOException
    {
    	writer.writeStartObjectElement(nodeName, "2", this, handler);
    	saveContents(writer, handler);
    	writer.writeEndElement(nodeName);
    }


	/**
     * @see IXMLSerializable#saveContents
     */
	public void saveContents(XMLWriter writer, XMLSerializationContext handler) throws IOException
	{
		// Entries are written in index order under the name PropertyBag, which is the name
		// createMember looks for when reading them back.
		int n = size();
		for (int i = 0; i < n; ++i)
		{
			PropertyBag bag = this.get(i);
			writer.writeObjectElement(bag, "PropertyBag", handler);
		}
	}

	/**
	 * @see IXMLSerializable#startElement
	 */
	public void startElement(final String name, final Map parseData, final Attributes attrs) 
	{
	}

}
