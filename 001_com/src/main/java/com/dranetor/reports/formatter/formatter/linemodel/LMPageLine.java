/*
 * Holds one horizontal line of laid-out report objects together with its baseline offset, height
 * and background colour. load rebuilds the line from an IModelLine: it turns each layout unit into
 * a plain-text, rich-text or graphic object through createObject and, in the same pass, tracks
 * whether the units share one background colour. BaselineComparator lets callers sort lines by
 * ascending baseline offset, and dump writes the line and each of its objects to a debug file.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.IModelLine;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;
import com.dranetor.reports.formatter.formatter.linemodel.rtf.LMGraphicObject;
import com.dranetor.reports.formatter.formatter.linemodel.rtf.LMRichTextObject;
import com.dranetor.reports.formatter.formatter.linemodel.txt.LMPlainTextObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A container for ILMObjects that has a pageLine of objects. 
 * This page line represents a horizontal row (or line).
 *
 * This PageLine itself contains information about the pageLine's baseline offset, 
 * line height and background color along with the list of objects it contains.
 */
class LMPageLine implements ILMPageLine
{
	private final ArrayList<ILMObject> objects = new ArrayList<ILMObject>();
	private int baselineOffset = 0;
	private int lineHeight = 0;
	/**
	 * Stays noColour unless load finds a shared colour wide enough or setBackgroundColour assigns
	 * one.
	 */
	private ColourValue backgroundColour = ColourValue.noColour;

	/**
	 * Orders lines by ascending baseline offset; a null argument trips the assertion and then
	 * compares as equal.
	 */
	static class BaselineComparator implements Comparator<ILMPageLine>
	{
		public int compare(ILMPageLine line1, ILMPageLine line2)
		{
			if (line1 == null || line2 == null)
			{
				CrystalAssert.ASSERT(false);
				return 0;
			}
			int thisOffset = line1.getBaselineOffset();
			int thatOffset = line2.getBaselineOffset();
			if (thisOffset > thatOffset)
			{
				return 1;
			}
			else if (thisOffset < thatOffset)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
	}

	public LMPageLine()
	{
	}

	public final int getBaselineOffset()
	{
		return baselineOffset;
	}

	public final int getLineHeight()
	{
		return lineHeight;
	}

	final void setBaselineOffset(int offset)
	{
		this.baselineOffset = offset;
	}

	final void setLineHeight(int height)
	{
		this.lineHeight = height;
	}

	public final int getObjectCount()
	{
		return this.objects.size();
	}

	public ILMObject getObjectByIndex(int index)
	{
		// An out-of-range index asserts and yields null; an in-range slot can also hold null when
		// createObject had nothing to build for its unit.
		if ((index < objects.size()) && (index >= 0))
		{
			return this.objects.get(index);
		}
		CrystalAssert.ASSERT(false);
		return null;
	}

	final void setBackgroundColour(ColourValue colour)
	{
		this.backgroundColour = colour;
	}

	public final ColourValue getBackgroundColour()
	{
		return backgroundColour;
	}

	/**
	 * Clear all the ILMObjects from the objects.
	 */
	void clearObjects()
	{
		this.objects.clear();
	}

	void reset()
	{
		// Unlike clearObjects, this also returns the colour, height and baseline to their
		// defaults.
		this.objects.clear();
		this.backgroundColour = ColourValue.noColour;
		this.lineHeight = 0;
		this.baselineOffset = 0;
	}
	
	/**
	 * Fills this line from the model line. The line takes a background colour
	 * when all objects share one colour and they cover more than 60% of the total width.
	 */
	void load(IModelLine line, int totalWidth)
	{
		// Only the objects are cleared here; backgroundColour keeps its earlier value unless the
		// check below assigns a new one, so a reused line keeps an old colour unless reset is
		// called first.
		this.clearObjects();
		this.baselineOffset = line.getBottom();
		this.lineHeight = line.getLineHeight();
		int sumWidth = 0;
		ColourValue currentColour = ColourValue.noColour;
		boolean calculateBg = true;
		int objCount = line.getUnitCount();
		for (int i = 0; i < objCount; i++)
		{
			LayoutUnit cell = line.getUnit(i);
			ILMObject rundata = this.createObject(cell);
			// The result of createObject is added even when null, which keeps each object index
			// equal to its unit index.
			this.objects.add(rundata);			
			LMUserData userData = cell.getUserData();
			// Once one unit has no colour or differs from the first colour seen, calculateBg stays
			// false and later widths no longer count.
			if (calculateBg)
			{
				if (ColourValue.noColour != userData.backgroundColour)
				{

					if (currentColour != ColourValue.noColour)
					{
						if (currentColour.equals(userData.backgroundColour))
						{
							sumWidth += userData.bounds.getWidth();					
						}
						else
						{
							calculateBg = false;
						}
					}
					else
					{
						currentColour = userData.backgroundColour;
						sumWidth += userData.bounds.getWidth();
					}
				}
				else
				{
					calculateBg = false;
				}
			}
		}
		float percentage ;
		if (calculateBg && (ColourValue.noColour != currentColour))
		{
            percentage = (float)sumWidth / (float)totalWidth * 100F;
			if (percentage > 60F)
			{
				this.backgroundColour = currentColour;
			}
		}
	}
	
	private ILMObject createObject(LayoutUnit unit)
	{
		AbstractLMObject obj = null;
		// The checks run in this order, so a unit carrying plain text is built as plain text even
		// if it also has a text line or graphic.
		if(unit.getUserData().text != null)
		{
			obj = new LMPlainTextObject();
		}
		else if(unit.getUserData().textLine != null)
		{
			obj = new LMRichTextObject();
		}
		else if(unit.getUserData().graphicObject != null)
		{
			obj = new LMGraphicObject();
		}
		else
		{
			return null;
		}
		// The new object is laid out from the same unit before it is returned.
		obj.applyLayout(unit);
		
		return obj;
	}

	/**
	 * For debugging purposes only.
	 * Makes a call to the dump function for each object that this
	 * pageLine contains.
	 **/
	void dump(RandomAccessFile file)
		throws IOException
	{
		if (file == null)
			return;
		int subObjectCount = objects.size();
		StringBuilder builder = new StringBuilder();
		int[] bgColour = new int[3];
		if (backgroundColour != ColourValue.noColour)
		{
			// Each channel prints in the range 0 to 255. With no colour, all three print as -1.
			bgColour[0] = (backgroundColour.getColorRef() >> 16) & 0xff;
			bgColour[1] = (backgroundColour.getColorRef() >> 8) & 0xff;
			bgColour[2] = (backgroundColour.getColorRef() >> 0) & 0xff;
		}
		else
		{
			bgColour[0] = (byte)0xff;
			bgColour[1] = (byte)0xff;
			bgColour[2] = (byte)0xff;
		}
		builder.append("----------------\r\n");
		builder.append("  ObjectCount : ");
		builder.append(subObjectCount);
		builder.append("\r\n  BaselineOffset : ");
		builder.append(this.baselineOffset);
		builder.append("\r\n  LineHeight : ");
		builder.append(this.lineHeight);
		builder.append("\r\n  backgroundcolour: (R: ");
		builder.append(String.valueOf(bgColour[0]));
		builder.append(" G: ");
		builder.append(String.valueOf(bgColour[1]));
		builder.append(" B: ");
		builder.append(String.valueOf(bgColour[2]));
		builder.append(")\r\n");
		// writeChars writes each character as two bytes, so the dump is UTF-16 big-endian text
		// rather than one byte per character.
		file.writeChars(builder.toString());

		for (int counter = 0; counter < subObjectCount; counter++)
		{
			builder = new StringBuilder();
			builder.append("  Object: ");
			builder.append(counter);
			builder.append("\r\n");
			file.writeChars(builder.toString());

			// Slots for units that createObject could not map are null and get only their index
			// header.
			if (this.objects.get(counter) != null)
			{
				this.objects.get(counter).debugDump(file);
			}
		}
		builder = new StringBuilder();
		builder.append("----------------\r\n");
		file.writeChars(builder.toString());
	}	
}
