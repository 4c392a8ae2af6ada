/*
 * Describes an image stored in a blob field: its picture type, width, height and raw bytes. Width,
 * height and type are read as text in readElement, while the bytes come in as a nested object
 * through createMember. saveContents writes all four back. copyTo and hasContent treat the bytes
 * as the only deep part.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.PictureType;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BlobFieldImageAttributes implements IClone, IXMLSerializable
{
	/**
	 * Starts as unknown, and the setter maps null back to unknown.
	 */
	private PictureType		pictureType	= PictureType.unknown;
	private int				width		= 0;
	private int				height		= 0;
	private IByteArray		pictureData	= null;

	/**
	 * Takes a deep copy, so the new object gets its own byte array.
	 */
	public BlobFieldImageAttributes(BlobFieldImageAttributes source)
	{
		source.copyTo(this, true);
	}

	public BlobFieldImageAttributes()
	{
	}

	// IClone interface implementation
 
	public Object clone(boolean deep)
	{
		BlobFieldImageAttributes blobFieldImageAttributes = new BlobFieldImageAttributes();
		this.copyTo(blobFieldImageAttributes, deep);
		return blobFieldImageAttributes;
	}

	public void copyTo(Object destination, boolean deep)
	{
		// A null destination also fails this instanceof test, so it throws ClassCastException
		// rather than NullPointerException.
		if ((destination instanceof BlobFieldImageAttributes) == false)
		{
			throw new ClassCastException();
		}
		BlobFieldImageAttributes destinationAttributes = (BlobFieldImageAttributes) destination;
		destinationAttributes.setHeight(this.height);
		destinationAttributes.setWidth(this.width);
		//
		if ((pictureData != null) && (deep == true))
		{
			// A deep copy wraps the bytes in a new ByteArray; a shallow copy shares the source
			// IByteArray.
			IByteArray pictureData2 = new ByteArray(pictureData.getBytes());
			destinationAttributes.setPictureData(pictureData2);
		}
		else
		{
			destinationAttributes.setPictureData(this.pictureData);
		}
		destinationAttributes.setPictureType(this.pictureType);
	}

	public Object createMember(String name, Attributes attrs,
			XMLSerializationContext factory, Map hash, boolean[] pbUseFallBack)
	{
		Object ret = null;
		//
		if (name.equals("PictureData") == true)
		{
			// Only "PictureData" creates a member; every other name returns null.
			ret = ClassFactory.createObject(attrs, factory, pbUseFallBack);
			if (ret != null)
			{
				pictureData = (IByteArray) ret;
			}
		}
		return ret;
	}

	public void endElement(String name, Map hash)
	{
		// Does nothing
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public PictureType getPictureType()
	{
		return pictureType;
	}

	public IByteArray getPictureData()
	{
		return pictureData;
	}

	public boolean hasContent(Object pOther)
	{
		// Any object that is not a BlobFieldImageAttributes, null included, returns false. Sizes
		// and type are compared first.
		if ((pOther instanceof BlobFieldImageAttributes) == false)
		{
			return false;
		}
		BlobFieldImageAttributes other = (BlobFieldImageAttributes) pOther;
		//
		if (other.getHeight() != this.height)
		{
			return false;
		}
		if (other.getWidth() != this.width)
		{
			return false;
		}
		if (pictureType.equals(other.getPictureType()) == false)
		{
			return false;
		}
		// Byte content is compared with equals on the stored array. Two null arrays count as
		// equal, and one null against one non-null counts as different.
		if (this.pictureData != null)
		{
			if (pictureData.equals(other.getPictureData()) == false)
			{
				return false;
			}
		}
		else if (other.getPictureData() != null)
		{
			return false;
		}
		return true;
	}

	public void readElement(String name, String data, Attributes attrs, Map hash)
	{
		if (name.equals("PictureType") == true)
		{
			// The type text goes through PictureType.from_string, and width and height through
			// XMLConverter.getInt.
			this.pictureType = PictureType.from_string(data);
		}
		else if (name.equals("Width") == true)
		{
			this.width = XMLConverter.getInt(data);
		}
		else if (name.equals("Height") == true)
		{
			this.height = XMLConverter.getInt(data);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{
		writer.writeStartElement(ms_XMLElementName, XMLSerializationHelper
				.getHeaderAttributes(XMLConverter.getXMLFromClassName(this
						.getClass().getName())));
		saveContents(writer, factory);
		writer.writeEndElement(ms_XMLElementName);
	}

	public void save(XMLWriter writer, String tag,
			XMLSerializationContext factory) throws IOException
	{
		writer.writeStartObjectElement(tag, "2", this, factory);
		saveContents(writer, factory);
		writer.writeEndElement(tag);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{
		// PictureData is written as a nested object, which createMember rebuilds on read; the
		// other three fields are plain text elements.
		writer.writeEnumElement("PictureType", pictureType, null);
		writer.writeObjectElement((IXMLSerializable) pictureData, "PictureData", factory);
		writer.writeIntElement("Width", width, null);
		writer.writeIntElement("Height", height, null);
	}

	public void setHeight(int value)
	{
		this.height = value;
	}

	public void setPictureType(PictureType pictureType)
	{
		// Turns null into unknown, so a copy from a null type still leaves a usable value.
		if (pictureType == null)
		{
			this.pictureType = PictureType.unknown;
		}
		else
		{
			this.pictureType = pictureType;
		}
	}

	public void setPictureData(IByteArray pictureData)
	{
		this.pictureData = pictureData;
	}

	public void setWidth(int value)
	{
		this.width = value;
	}

	public void startElement(String name, Map hash, Attributes attrs)
	{
		// Does nothing
	}

	/**
	 * Root element name used only by the untagged save.
	 */
	private static final String	ms_XMLElementName	= "PriteRio.BlobFieldImageAttributes";
}
