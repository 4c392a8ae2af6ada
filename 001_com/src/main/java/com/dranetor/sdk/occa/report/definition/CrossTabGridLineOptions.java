/*
 * Describes how one cross-tab grid line is drawn: its line style, color, width and whether it is
 * drawn at all. The four setters hand each assignment to controllableMixin.makeChange, and copyTo
 * goes through the target's setters, so copying into another instance takes the same path as a
 * caller changing it. XML reading and writing use four child elements, one per field, written by
 * saveContents and matched by tag name in readElement, which assigns the fields directly.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabGridLineOptions implements ICrossTabGridLineOptions, IXMLSerializable, IControllable
{
	/**
	 * Defaults of a blank entry: single line, black, width zero and drawn; the no-argument
	 * constructor keeps them as they are.
	 */
	private LineStyle lineStyle = LineStyle.singleLine;
	private Color color = Color.black;
	private int width = 0;
	private boolean isDraw = true;

	private final ControllableMixin controllableMixin = new ControllableMixin(this);

	private static final String lineStyleTag = "CrossTabGridLineOptions.LineStyle";
	private static final String colorTag = "CrossTabGridLineOptions.Color";
	private static final String widthTag = "CrossTabGridLineOptions.Width";
	private static final String isDrawTag = "CrossTabGridLineOptions.IsDraw";

	public CrossTabGridLineOptions()
	{
	}

	/**
	 * Assigns the fields directly, without going through controllableMixin.makeChange.
	 */
	public CrossTabGridLineOptions(LineStyle new_lineStyle, Color new_color, int new_width, boolean new_isDraw)
	{
		lineStyle = new_lineStyle;
		color = new_color;
		width = new_width;
		isDraw = new_isDraw;
	}

	/**
	 * Copy-constructor
	 * @param gridLineOptions information to copy
	 */
	public CrossTabGridLineOptions(ICrossTabGridLineOptions gridLineOptions)
	{
		// A null source leaves all four defaults in place.
		if (gridLineOptions == null)
		{
			return;
		}
		gridLineOptions.copyTo(this, true);
	}

	public LineStyle getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle(final LineStyle newValue)
	{
		// The field is only assigned inside the run method of the change passed to
		// controllableMixin.makeChange; the other three setters follow the same pattern.
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				lineStyle = newValue;
			}
		});
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(final Color newValue)
	{
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				color = newValue;
			}
		});
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(final int newValue)
	{
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				width = newValue;
			}
		});
	}

	public boolean getIsDraw()
	{
		return isDraw;
	}

	public void setIsDraw(final boolean newValue)
	{
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				isDraw = newValue;
			}
		});
	}

	public Object clone(boolean isDeep)
	{
		// Starts from the defaults, and copyTo then sets all four fields; isDeep makes no
		// difference, since copyTo never reads it.
		CrossTabGridLineOptions newGLO = new CrossTabGridLineOptions();
		copyTo(newGLO, isDeep);
		return newGLO;
	}

	public void copyTo(Object toObject, boolean isDeep)
	{
		if (toObject == null)
		{
			throw new NullPointerException();
		}
		else if(!(toObject instanceof ICrossTabGridLineOptions))
		{
			throw new ClassCastException();
		}

		// Works with any ICrossTabGridLineOptions target through its setters; the Color reference
		// is shared, which is harmless because java.awt.Color is immutable.
		ICrossTabGridLineOptions to = (ICrossTabGridLineOptions)toObject;
		to.setLineStyle(lineStyle);
		to.setColor(color);
		to.setWidth(width);
		to.setIsDraw(isDraw);
	}

	public boolean hasContent(Object withObject)
	{
		if (withObject == null)
			return false;

		// Any implementation of the interface is compared through its getters, field by field; the
		// first difference returns false.
		if(withObject instanceof ICrossTabGridLineOptions)
		{
			ICrossTabGridLineOptions from = (ICrossTabGridLineOptions)withObject;

			if(lineStyle != from.getLineStyle())
			{
				return false;
			}
			// Colors are compared by content, so equal colors held in different Color instances
			// count as the same.
			if(color == null ? from.getColor() != null : !color.equals(from.getColor()))
			{
				return false;
			}
			if(width != from.getWidth())
			{
				return false;
			}
			if(isDraw != from.getIsDraw())
			{
				return false;
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	public Object createMember(String id, Attributes attributes, XMLSerializationContext aContext,
		Map dtdVersions, boolean[] pbSDKVersion)
	{
		// Has no child objects, so no member is ever created.
		return null;
	}

	public void startElement(String name, Map dtdVersions, Attributes attrs)
	{
	}

	public void endElement(String id, Map dtdVersions)
	{
	}

	public void readElement(String readString, String value, Attributes attributes, Map dtdVersions)
	{
		// Each value is read as an int or boolean and turned back the way saveContents wrote it,
		// for example the color through ColorConverter.toColor; unknown tags are ignored.
		if(readString.equals(lineStyleTag))
		{
			lineStyle = LineStyle.from_int(XMLConverter.getInt(value));
		}
		else if(readString.equals(colorTag))
		{
			color = ColorConverter.toColor(XMLConverter.getInt(value));
		}
		else if(readString.equals(widthTag))
		{
			width = XMLConverter.getInt(value);
		}
		else if(readString.equals(isDrawTag))
		{
			isDraw = XMLConverter.getBooleanValue(value);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext aContext) throws IOException
	{
		// Write out the object.
		String xmlClass = XMLConverter.getXMLFromClassName(getClass().getName());

		writer.writeStartElement(xmlClass, XMLSerializationHelper.getHeaderAttributes(xmlClass));

		saveContents(writer, aContext);

		writer.writeEndElement(xmlClass);
	}

	public void save(XMLWriter writer, String element, XMLSerializationContext aContext) throws IOException
	{
		writer.writeStartObjectElement(element, "2", this, aContext);
		saveContents(writer, aContext);
		writer.writeEndElement(element);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext aContext) throws IOException
	{
		// Line style and color are stored as ints via value() and ColorConverter.toInt;
		// readElement matches by tag, so this order is not needed for reading.
		writer.writeIntElement(lineStyleTag, lineStyle.value(), null);
		writer.writeIntElement(colorTag, ColorConverter.toInt(color), null);
		writer.writeIntElement(widthTag, width, null);
		writer.writeBooleanElement(isDrawTag, isDraw, null);
	}

	public void doControllerModification(Object NewMember)
	{
	}

	public ControllableMixin getControllableMixin()
	{
		return this.controllableMixin;
	}

	public boolean isDirectlyControllable()
	{
		// Not directly controllable, and enumerateMembers visits nothing, since every field is a
		// plain value.
		return false;
	}

	public void enumerateMembers(IMemberVisitor actor)
	{
	}
}
