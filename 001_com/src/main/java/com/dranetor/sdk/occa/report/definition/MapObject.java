/*
 * Represents a map report object: a ReportObject whose kind is set to map in both constructors and
 * which has no fields of its own. Copying, comparison, XML reading and XML content writing all
 * defer to ReportObject. This class adds only type checks against IMapObject and its own fixed
 * root element name for top-level saves.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class MapObject extends ReportObject implements IMapObject, IClone
{

	public MapObject(IMapObject other)
	{
		super();
		setKind(ReportObjectKind.map);
		// This runs after the kind is set, and other's copyTo writes its values into this object.
		other.copyTo(this, true);
	}

	public MapObject()
	{
		super();
		setKind(ReportObjectKind.map);
	}

	public Object clone(boolean deepcopy)
	{
		MapObject objCloned = new MapObject();
		copyTo(objCloned, deepcopy);
		return objCloned;
	}

	public void copyTo(Object objTarget, boolean deepcopy)
	{
		// Base properties are copied before the IMapObject check, so a wrong target type fails
		// only after that copy has run.
		super.copyTo(objTarget, deepcopy);
		if (!(objTarget instanceof IMapObject))
		{
			throw new ClassCastException();
		}
	}

	public Object createMember(String key, Attributes attr,
			XMLSerializationContext ctx, Map genericOptions,
			boolean[] isSerializedByAttribute)
	{
		// ReportObject creates any child elements, since this class has none of its own.
		return super.createMember(key, attr, ctx, genericOptions,
				isSerializedByAttribute);
	}

	public void endElement(String key, Map genericOptions)
	{
	}

	public boolean hasContent(Object objToCompare)
	{
		if (objToCompare == null)
		{
			return false;
		}
		// A non-IMapObject never matches, even when its base properties would.
		if (!(objToCompare instanceof IMapObject))
		{
			return false;
		}
		IMapObject compareagainst = (IMapObject) objToCompare;

		if (!super.hasContent(compareagainst))
		{
			return false;
		}
		return true;
	}

	public void readElement(String key, String text_value, Attributes attr,
			Map genericOptions)
	{

		// dispatch XML KEYS
		//
		super.readElement(key, text_value, attr, genericOptions);

	} // end of function readElement

	public void save(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		// The top-level form uses a fixed root element name, with header attributes taken from the
		// runtime class name.
		writer.writeStartElement("PriteRio.MapObject",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.MapObject");
	}

	public void save(XMLWriter writer, String key, XMLSerializationContext ctx)
			throws IOException
	{
		// The nested form takes its element name from the caller's key.
		writer.writeStartObjectElement(key, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(key);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		// This writes only inherited content, and readElement reads the same keys back through the
		// superclass.
		super.saveContents(writer, ctx);
	} // end of saveContents

	public void startElement(String elementname, Map genericOptions,
			Attributes attr)
	{
	}

}
