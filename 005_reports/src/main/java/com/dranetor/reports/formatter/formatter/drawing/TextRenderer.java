package com.dranetor.reports.formatter.formatter.drawing;

import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.enums.TextAlignment;
import com.dranetor.reports.common.enums.ReadingOrder;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.encapsulation.TagSet;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutCell;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutLine;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutRunList;
import com.dranetor.reports.formatter.formatter.objectformatter.TextLine;
import com.dranetor.reports.reportdefinition.ParagraphDef;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

/**
 * Renders the lines of a LayoutRunList.
 */
public class TextRenderer
{
	private LayoutRunList textBlock;

	public TextRenderer(LayoutRunList text)
	{
		com.dranetor.reports.common.diagnostics.Assertions.check(text != null);

		this.textBlock = text;
	}

	/**
	 * Renders the text from chars startIndex to startIndex+length. It is assumed
	 * startIndex and length do not exceed the number of chars in this text block.
	 *
	 * @param g2    the graphics context
	 * @param width  the visible width for the text
	 * @param height the visible height for the text
	 * @param startIndex the first char of the text (starts with 0)
	 * @param length    the number of chars to display from the startIndex index
	 */
	public void drawText(Graphics2D g2, int width, int height, int startIndex, int length)
	{
		Cursor2 cursor = new Cursor2();
		cursor.startIndex = startIndex;
		cursor.remaining = length;
		cursor.yOffset = 0.0f; //Start printing at the startIndex line.

		// Whole lines before startIndex are skipped by subtracting their lengths. With lines of 3
		// and 5 cells and startIndex 4, drawing begins at cell 1 of the second line.
		for (int lcv = 0; cursor.remaining > 0 && lcv < this.textBlock.getLineCount(); ++lcv)
		{
			LayoutLine line = this.textBlock.getLine(lcv);
			if (cursor.startIndex >= line.getLength())
			{
				cursor.startIndex -= line.getLength();
			}
			else
			{
				// drawLine sets startIndex to 0 and lowers remaining, so later lines start at
				// their first cell.
				this.drawLine(g2, width, height, line, cursor);
			}
		}
	}

	/**
	 * Draws the given line, starting with the cell at the cursor's start index
	 * and rendering at most the cursor's remaining number of cells.
	 */
	private void drawLine(Graphics2D g2, int width, int height, LayoutLine line, Cursor2 cursor)
	{
		ParagraphDef para = line.getParagraph();

		TextAlignment alignment = para.getTextAlignment();
		boolean rtl = (para.getReadingOrder() == ReadingOrder.RIGHT_TO_LEFT);
		float rightPadding = (float)DimensionUtil.toDouble(para.getRightIndent());
		float leftPadding = (float)DimensionUtil.toDouble(para.getFirstLineIndent());

		float w = (float)DimensionUtil.toDouble(width);
		float h = (float)DimensionUtil.toDouble(height);

		// Room left for the text once both indents are taken off
		float availableWidth = w - (rightPadding+leftPadding);
		float availableHeight = h - (rightPadding+leftPadding);

		// The count is capped at the line length, and whatever is left of remaining carries on to
		// the next line.
		int maxChar = Math.min(line.getLength(), cursor.startIndex + cursor.remaining);
		for (int clcv = cursor.startIndex; clcv < maxChar; ++clcv)
		{
			LayoutCell cell = line.getCell(clcv);

			float yAdvance = (float)DimensionUtil.toDouble(cell.getLineHeight());
			float hOffset = 0.0f; // horizontal starting position
			// This value is used as a rotation in degrees. Only 90 and 270 get a translation and
			// swap width for height when aligning.
			int rotation = this.textBlock.getLayoutCount();

			// After alignmentType, 1 is left, 2 is centre and 3 is right. Right-to-left order has
			// already swapped left and right.
			switch (alignmentType(alignment, rtl))
			{
				case 1:
					break;

				case 2:
					{
						float runLen = cell.getLineSpacing();
						if(rotation != 90 && rotation != 270)
						{
							hOffset += (availableWidth - runLen) / 2.0f;
						}
						else
						{
							hOffset += (availableHeight - runLen + rightPadding) / 2.0f;
						}
						break;
					}

				case 3:
					{
						float runLen = cell.getLineSpacing();
						if(rotation != 90 && rotation != 270)
						{
							hOffset += availableWidth - runLen + rightPadding;
						}
						else
						{
							hOffset += availableHeight - runLen + rightPadding;
						}
						break;
					}

				default:
					com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Unknown alignment type");
					break;
			}

			for (int i = 0; i < cell.getItemCount(); ++i)
			{
				TextLine item = cell.getItem(i);

				TextLayout pendingLayout = item.getPendingLayout();
				TextLayout itemLayout = item.getLayout();

				// item.getWidth() is used as the item's x offset within the cell.
				float dx = hOffset + item.getWidth();

				// if doing a right-to-left layout, the text is simply laid out as
				// if it was left-to-right order, but the starting point is moved so
				// the text all fits on the line.
				if (rtl && pendingLayout == null)
				{
					// dx measures the line from the left-margin but RTL orders
					// the text from the right-margin so invert the term and then
					// move the starting point of the text by the width of the
					// text itself.
					dx = w - (dx + itemLayout.getAdvance());

				}

				// The transform is saved for each item and restored after drawing, so the
				// translate and rotate never build up across items.
				AffineTransform at = g2.getTransform();
				if(rotation == 90)
				{
					// rotate(-90) turns counter-clockwise, so the origin is moved to the
					// bottom-left to keep the text inside the box. For 270 the origin moves to the
					// top-right.
					g2.translate(0.0, h);
				}
				else if(rotation == 270)
				{
					g2.translate(w, 0.0);
				}

				g2.rotate(Math.toRadians(-rotation));

				// The baseline sits one line height below the running y offset.
				itemLayout.draw(g2, dx, cursor.yOffset + yAdvance);
				if (pendingLayout != null)
				{
					// The pending layout uses its own offset and is never mirrored for
					// right-to-left order.
					pendingLayout.draw(g2,
										 hOffset + item.getPendingWidth(),
					                     cursor.yOffset + yAdvance);
				}
				g2.setTransform(at);
			}

			// Advance to the next line

			cursor.yOffset += DimensionUtil.toDouble(cell.getTotalHeight());

			--cursor.remaining;
		}
		cursor.startIndex = 0; // This is the start of a new line.
	}

	/**
	 * Writes the chars from startIndex to startIndex+numChars of this
	 * TextRenderer's text, line by line.
	 */
	public void writeTo(FormatterContext context,
					  ITslvOutputRecordArchive listener,
					  TagSet tagset,
	                  int startIndex,
				      int numChars) throws ReadException
	{
		// This follows the same skipping as drawText but sizes each line's slice exactly. With
		// numChars 6, startIndex 1 and lines of 3 and 5, it writes 2 then 4.
		int numCharsLeft = numChars,
			firstCharIndexForLine = startIndex;

		for (int lcv = 0; numCharsLeft > 0 &&
			 lcv < this.textBlock.getLineCount(); ++lcv)
		{
			LayoutLine line = this.textBlock.getLine(lcv);
			if (firstCharIndexForLine < line.getLength())
			{
				// Calculate how many chars to display for the current line

				int numCharsForLine = line.getLength() - firstCharIndexForLine;
				if (numCharsLeft < numCharsForLine)
					numCharsForLine = numCharsLeft;

				// Display the line

				line.writeTo(context, listener, tagset, firstCharIndexForLine, numCharsForLine);

				// Update values

				firstCharIndexForLine = 0; // This is the start of a new line, so reset.
				numCharsLeft -= numCharsForLine;
			}
			else
			{
				firstCharIndexForLine -= line.getLength();
			}
		}
	}

	/** Converts an alignment into a value (left, center, right) representing the alignment */
	private static int alignmentType(TextAlignment alignment, boolean rtl)
	{
		// Left and right swap under right-to-left order, and type 4 is drawn as left. An unknown
		// type asserts and then throws IllegalArgumentException.
		switch (alignment.getType())
		{
			case 1:
				return rtl ? 3 : 1;
			case 2:
				return 2;
			case 3:
				return rtl ? 1 : 3;
			case 4:
				return 1;
			default:
				com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Unknown alignment type");
				throw new IllegalArgumentException();
		}
	}

	/** Struct to help pass parameters */
	private static class Cursor2
	{
		/**
		 * These fields are mutable and shared between drawText and drawLine, so progress carries
		 * from one line to the next.
		 */
		public int startIndex;
		public int remaining;
		public float yOffset;
	}
}
