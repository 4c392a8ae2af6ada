/*
 * Keeps an ordered list of XML-serializable objects and reads and writes them as child elements
 * named Object. During parsing, createMember builds each child and appends it. Saving writes the
 * entries back in list order under the same name, so their order survives a round trip. The other
 * parse callbacks do nothing.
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

public class Objects extends ReportSDKVector<IXMLSerializable> implements IXMLSerializable
{
	public Objects()
	{
	}

	public Objects(Objects other)
	{
		// Copies the other list into this one with the deep flag set; a null argument throws
		// NullPointerException.
		other.copyTo(this, true);
	}

	/*
	 * @see IXMLSerializable#createMember
	 */
	public Object createMember(String name, Attributes attrs, XMLSerializationContext handler, Map ht, boolean[] isObjectRef)
	{
		Object obj = ClassFactory.createObject(attrs, handler, isObjectRef);
		// An object is built for every child element, but only one named Object is appended, and
		// any other is still returned. A built object that is not IXMLSerializable fails the cast
		// with ClassCastException.
		if (name.equals("Object"))
		{
			if (obj != null)
			{
				add((IXMLSerializable) obj);
			}
		}

		return obj;
	}

	/*
	 * @see IXMLSerializable#endElement
	 */
	public void endElement(String name, Map parseData)
	{
	}

	/*
	 * @see IXMLSerializable#readElement
	 */
	public void readElement(String name, String value, Attributes attrs, Map parseData)
	{
	}

	/*
	 * @see IXMLSerializable#save
	 */
	public void save(XMLWriter writer, XMLSerializationContext handler) throws IOException
	{
		// The tag comes from the runtime class name, so a subclass saves under its own tag.
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, handler);
		writer.writeEndElement(tag);
	}

	/*
	 * @see IXMLSerializable#save
	 */
	public void save(XMLWriter writer, String nodeName, XMLSerializationContext handler) throws IOException
	{
		writer.writeStartObjectElement(nodeName, "2", this, handler);
		saveContents(writer, handler);
		writer.writeEndElement(nodeName);
	}

	/*
	 * @see IXMLSerializable#saveContents
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext handler) throws IOException
	{
		int n = size();
		for (int i = 0; i < n; ++i)
		{
			Object obj = get(i);
			// This check also skips null entries, since instanceof is false for null.
			if (obj instanceof IXMLSerializable)
			{
				IXMLSerializable serializable = (IXMLSerializable) obj;
				writer.writeObjectElement(serializable, "Object", handler);
			}
		}
	}

	/*
	 * @see IXMLSerializable#startElement
	 */
	public void startElement(String name, Map parseData, Attributes attrs) 
	{
	}
}
