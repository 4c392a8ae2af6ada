/*
 * Extends Area with three integer multi-column settings: a detail width, a detail height and a
 * horizontal gap. In copyTo, hasContent, readElement and saveContents the inherited Area part is
 * handled first and the three fields follow. Setters route each change through the inherited
 * controllableMixin as an IChange, while readElement writes the fields directly. Copy construction
 * and clone both start with zeros and fill in values through copyTo.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Implements IMultiColumnArea.
 */

public class MultiColumnArea extends Area implements IMultiColumnArea, IClone
{
	/**
	 * All three fields start at zero, and neither the setters nor the XML reader restrict their
	 * range, so negative values are kept.
	 */
	private int detailWidth;
	private int detailHeight;
	private int horizontalGap;

	public MultiColumnArea(IMultiColumnArea other)
	{
		detailWidth = 0;
		detailHeight = 0;
		horizontalGap = 0;
		// other's copyTo writes into this object, so the values arrive through this object's
		// setters.
		other.copyTo(this, true);
	}

	public MultiColumnArea()
	{

		detailWidth = 0;
		detailHeight = 0;
		horizontalGap = 0;
	}

	public Object clone(boolean deepcopy)
	{
		MultiColumnArea objCloned = new MultiColumnArea();
		copyTo(objCloned, deepcopy);
		return objCloned;
	}

	public void copyTo(Object objTarget, boolean deepcopy)
	{
		// Area copies its properties first and the type check comes after, so a target that is not
		// an IMultiColumnArea has its Area part copied before the exception.
		super.copyTo(objTarget, deepcopy);
		if (!(objTarget instanceof IMultiColumnArea))
			throw new ClassCastException();

		IMultiColumnArea target = (IMultiColumnArea) objTarget;
		target.setDetailWidth(detailWidth);
		target.setDetailHeight(detailHeight);
		target.setHorizontalGap(horizontalGap);
	}

	public Object createMember(String key, Attributes attr,
			XMLSerializationContext ctx, Map genericOptions,
			boolean[] isSerializedByAttribute)
	{
		// This returns null instead of delegating to Area, so no child members are created while
		// reading this element.
		return null;
	}

	public void endElement(String key, Map genericOptions)
	{
	}

	public int getDetailHeight()
	{
		return detailHeight;
	}

	public int getDetailWidth()
	{
		return detailWidth;
	}

	public int getHorizontalGap()
	{
		return horizontalGap;
	}

	public boolean hasContent(Object objToCompare)
	{
		if (objToCompare == null)
			return false;
		if (!(objToCompare instanceof IMultiColumnArea))
		{
			return false;
		} else
		{
			IMultiColumnArea compareagainst = (IMultiColumnArea) objToCompare;

			// Area properties are compared first, then the three fields by exact equality, and any
			// mismatch returns false.
			if (!super.hasContent(compareagainst))
				return false;
			if (detailWidth != compareagainst.getDetailWidth())
				return false;
			if (detailHeight != compareagainst.getDetailHeight())
				return false;
			if (horizontalGap != compareagainst.getHorizontalGap())
				return false;
			else
				return true;
		}
	}

	public void readElement(String key, String text_value, Attributes attr,
			Map genericOptions)
	{
		// Area sees every key first. The three names below are then checked, and a key matching
		// none of them is left to Area alone.
		super.readElement(key, text_value, attr, genericOptions);
		if (key.equals("DetailWidth"))
			detailWidth = XMLConverter.getInt(text_value);
		else if (key.equals("DetailHeight"))
			detailHeight = XMLConverter.getInt(text_value);
		else if (key.equals("HorizontalGap"))
			horizontalGap = XMLConverter.getInt(text_value);
	}

	public void save(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		writer.writeStartElement("PriteRio.MultiColumnArea",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.MultiColumnArea");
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
		// Area content is written before the three fields, which is the same order readElement
		// handles them in.
		super.saveContents(writer, ctx);
		writer.writeIntElement("DetailWidth", detailWidth, null);
		writer.writeIntElement("DetailHeight", detailHeight, null);
		writer.writeIntElement("HorizontalGap", horizontalGap, null);
	}

	public void setDetailHeight(final int p)
	{
		// Changes go through the inherited controllableMixin; unlike the indent setters, no
		// range check is made before the change.
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				// The inner class writes the outer field using p, whose value is fixed when the
				// setter is called.
				detailHeight = p;
			}
		});
	}

	public void setDetailWidth(final int p)
	{
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				detailWidth = p;
			}
		});
	}

	public void setHorizontalGap(final int p)
	{
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				horizontalGap = p;
			}
		});
	}

	public void startElement(String elementname, Map genericOptions)
	{
	}
}
