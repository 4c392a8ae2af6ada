/*
 * Represents a line as a drawing object with its kind set to line, and relies on DrawingObject for
 * geometry, border, copying, comparison and XML content. The line's style has no field of its own:
 * setLineStyle writes it to the inherited border's top and left styles, and getLineStyle uses the
 * object's bounds to choose which side to read. Cloning, hasContent, readElement and saveContents
 * add no state and defer to the superclass after their type checks.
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

public class LineObject extends DrawingObject
	implements
		ILineObject,
		IClone
{

	public LineObject(ILineObject other)
	{
		// The no-argument constructor runs first, so the kind is set before other's values are
		// copied in.
		this();
		other.copyTo(this, true);
	}

	public LineObject()
	{
		super();
		this.setKind(ReportObjectKind.line);
	}

	public Object clone(boolean deepcopy)
	{
		LineObject objCloned = new LineObject();
		copyTo(objCloned, deepcopy);
		return objCloned;
	}

	public void copyTo(Object objTarget, boolean deepcopy)
	{
		// The base class copies first and the ILineObject check follows, so a wrong target type
		// fails only after that copy has run.
		super.copyTo(objTarget, deepcopy);
		if (!(objTarget instanceof ILineObject))
		{
			throw new ClassCastException();
		}
	}

	public Object createMember(String key, Attributes attr,
			XMLSerializationContext ctx, Map genericOptions,
			boolean[] isSerializedByAttribute)
	{
		return super.createMember(key, attr, ctx, genericOptions,
				isSerializedByAttribute);
	}

	public LineStyle getLineStyle()
	{
		IBorder border = getBorder();
		// The bounds decide which border side holds the style. Equal left and right (zero width)
		// sets isHorzLine, and equal top and bottom (zero height) sets isVertLine.
		boolean isHorzLine = (getLeft() == getRight());
		boolean isVertLine = (getTop() == getBottom());
		// When both flags match, the bounds are a point or have both width and height. In that
		// case the left style wins unless it is noLine, and then the top style is returned.
		if (isHorzLine == isVertLine)
		{
			LineStyle style = border.getLeftLineStyle();
			if (style != LineStyle.noLine)
			{
				return style;
			}

			return border.getTopLineStyle();
		}

		// For example, left=right=100, top=200, bottom=500 gives isHorzLine true and isVertLine
		// false, so the left style is returned.
		if (isHorzLine)
		{
			return border.getLeftLineStyle();
		}

		return border.getTopLineStyle();
	}

	public void setLineStyle(LineStyle lineStyle)
	{
		if (lineStyle == null)
		{
			throw new IllegalArgumentException();
		}
		IBorder border = getBorder();
		// Setting both sides makes getLineStyle return this value whatever the bounds are.
		border.setTopLineStyle(lineStyle);
		border.setLeftLineStyle(lineStyle);
	}

	public boolean hasContent(Object objToCompare)
	{
		if (objToCompare == null)
		{
			return false;
		}
		if (!(objToCompare instanceof ILineObject))
		{
			return false;
		}
		ILineObject compareagainst = (ILineObject) objToCompare;

		// Apart from the ILineObject type check, the result rests entirely on the superclass
		// comparison.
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
		writer.writeStartElement("PriteRio.LineObject",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.LineObject");
	}

	public void save(XMLWriter writer, String key, XMLSerializationContext ctx)
			throws IOException
	{
		writer.writeStartObjectElement(key, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(key);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		super.saveContents(writer, ctx);
	} // end of saveContents

	public void startElement(String elementname, Map genericOptions,
			Attributes attr)
	{
	}

}
