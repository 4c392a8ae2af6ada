package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
*
* Represents the multicolumn area of a report. 
* 
*/
public class MultiColumnArea extends com.jalrolor.sdk.occa.report.definition.Area implements com.jalrolor.sdk.occa.report.definition.IMultiColumnArea, IClone
{
	/**
	 * Creates a new MultiColumnArea as a deep copy of the given area.
	 */
	public  MultiColumnArea(IMultiColumnArea toCopy)
	{
        // The copy is always deep; the area being copied writes its own fields into this new
        // instance.
        toCopy.copyTo(this, true);
	}

        /**
         * Creates a new MultiColumnArea
         */
	public MultiColumnArea()
	{
	}

        /**
         *  Clones this MultiColumnArea
         *
         */
	public Object clone(boolean cloneContents)
	{
		// The new area starts with all three sizes at 0 until copyTo overwrites them.
		MultiColumnArea newMultiColumnArea = new MultiColumnArea();
		copyTo(newMultiColumnArea, cloneContents);
		return newMultiColumnArea;
	}


	/**
	 * @param toObject This is an IMultiColumnArea object
	 * @param deepCopy whether contents are copied deeply
	 */
	public void copyTo(Object toObject, boolean deepCopy)
	{
		// The base Area fields are copied first, before the type check, so a target that is not an
		// IMultiColumnArea already holds the base fields when the ClassCastException is thrown.
		super.copyTo(toObject, deepCopy);

		if (!(toObject instanceof IMultiColumnArea))
		{
			throw new ClassCastException();
		}

		IMultiColumnArea destinationArea = (IMultiColumnArea)toObject;

		// The three sizes are plain ints, so they are copied by value whether or not deepCopy is
		// set.
		destinationArea.setDetailWidth(m_DetailWidth);
		destinationArea.setDetailHeight(m_DetailHeight);
		destinationArea.setHorizontalGap(m_HorizontalGap);
	}

        /**
         * Creates no child members; always returns null.
         */ 
		@Override
	public Object createMember(String elementName, Attributes attributes,
			XMLSerializationContext context, Map clientData,
			boolean[] appendContents)
	{
            return null;
	}

        /**
         * Does nothing.
         */ 
		@Override
	public void endElement(String elementName, Map clientData)
	{
	}

	/**
	 * Gets the detail height.
	 */
	public int getDetailHeight()
	{
		return m_DetailHeight;
	}

	/**
	 * Gets the detail width.
	 */
	public int getDetailWidth()
	{
		return m_DetailWidth;
	}

	/**
	 * Gets the horizontal gap between detail regions.
	 */
	public int getHorizontalGap()
	{
		return m_HorizontalGap;
	}

        /**
         * Determines whether the given object has the same content as this area.
         */ 
		@Override
	public boolean hasContent(Object obj)
	{
		// A null or non-multicolumn object never matches, so the cast below is always safe.
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof IMultiColumnArea))
		{
			return false;
		}

		IMultiColumnArea toCompare = (IMultiColumnArea) obj;

		/* First compare parent's members */
		if (!super.hasContent(toCompare))
		{
			return false;
		}

		if (m_DetailWidth != toCompare.getDetailWidth())
		{
			return false;
		}
		if (m_DetailHeight != toCompare.getDetailHeight())
		{
			return false;
		}
		if (m_HorizontalGap != toCompare.getHorizontalGap())
		{
			return false;
		}

		return true;
	}

        /**
        * Sets the value of the member named by the given element.
        */
		@Override
	public void readElement(String elementName, String data,
			Attributes attributes, Map clientData)
	{
		// The base class sees every element first; the three names below only add the multicolumn
		// sizes.
		super.readElement(elementName, data, attributes, clientData);

		// These element names must match the ones written in saveContents, or saved sizes are lost
		// on reload.
		if (elementName.equals("DetailWidth"))
		{
			m_DetailWidth = XMLConverter.getInt(data);
		}
		else if (elementName.equals("DetailHeight"))
		{
			m_DetailHeight = XMLConverter.getInt(data);
		}
		else if (elementName.equals("HorizontalGap"))
		{
			m_HorizontalGap = XMLConverter.getInt(data);
		}
	}

        /**
         * This is a serialization method.
         * 
         * @param writer        - the writer
         * @param context       - the serialization context
         * 
         * @exception IOException
         *                Thrown if there are problems writing to the output or
         *                generating the XML document
         * 
         */
		@Override
	public void save(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		// This overload writes a fixed root element name, with header attributes taken from the
		// class name.
		writer.writeStartElement("PriteRio.MultiColumnArea",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(getClass().getName())));
		saveContents(writer, context);

		writer.writeEndElement("PriteRio.MultiColumnArea");
	}

        /**
         * This is a serialization method.
         * 
         * @param writer        - the writer
         * @param name        - the name of the element
         * @param context       - the serialization context
         * 
         * @exception IOException
         *                Thrown if there are problems writing to the output or
         *                generating the XML document
         * 
         */
		@Override
	public void save(XMLWriter writer, String name,
			XMLSerializationContext context) throws IOException
	{
		// This overload writes the element under the name the caller gives.
		writer.writeStartObjectElement(name, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(name);
	}

        /**
         * This is a serialization method.
         * 
         * @param writer        - the writer
         * @param context       - the serialization context
         * 
         * @exception IOException
         *                Thrown if there are problems writing to the output or
         *                generating the XML document
         * 
         */
		@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		// The base fields are written before the sizes, in the same order readElement expects to
		// find them.
		super.saveContents(writer, context);


		writer.writeIntElement("DetailWidth", m_DetailWidth, null);
		writer.writeIntElement("DetailHeight", m_DetailHeight, null);
		writer.writeIntElement("HorizontalGap", m_HorizontalGap, null);
	}

	/**
	 * Sets the detail height of the area.
	 *
	 * @param detailHeight The new detail height
	 */
	public void setDetailHeight(int detailHeight)
	{
		m_DetailHeight = detailHeight;
	}

	/**
	 * Sets the detail width of the area.
	 *
	 * @param detailWidth The new detail width
	 */
	public void setDetailWidth(int detailWidth)
	{
		m_DetailWidth = detailWidth;
	}

	/**
	 * Sets the horizontal gap between detail regions.
	 *
	 * @param horizontalGap The new horizontal gap
	 */
	public void setHorizontalGap(int horizontalGap)
	{
		m_HorizontalGap = horizontalGap;
	}


        /**
         * Does nothing.
         */ 
	public void startElement(String elementName, Map clientData)
	{
	}

    /**
     * All sizes default to 0 when an area is created or when the saved XML has no element for
     * them.
     */
    private int m_DetailWidth = 0;
    private int m_DetailHeight = 0;
    private int m_HorizontalGap = 0;
}
