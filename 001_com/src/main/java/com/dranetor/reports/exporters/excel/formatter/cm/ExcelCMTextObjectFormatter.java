/*
 * Turns a report text object into one label cell whose rich text is built up paragraph by
 * paragraph. formatTextObject walks the paragraphs and their lines. formatTextLine chooses between
 * tab-unit output and plain element output, and formatTabUnit expands tab elements into spaces;
 * all of them append to the inherited text buffer and font runs through appendText. The tab-unit
 * choice is taken from the first paragraph and stored in a field that formatTextLine reads, so it
 * must be set before any line is formatted.
 */
package com.dranetor.reports.exporters.excel.formatter.cm;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelObjectFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelTextObjectFormatter;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTabUnit;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextElement;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextLine;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextParagraph;

import java.util.Locale;

public final class ExcelCMTextObjectFormatter extends ExcelTextObjectFormatter
{
	/**
	 * Each tab element is written as these four spaces instead of a tab character.
	 */
	private final String TAB_INDENT = "    ";

	/**
	 * Set from the first paragraph of each object and kept between calls; it stays true until the
	 * first object sets it.
	 */
	private boolean tabUnitsSupported = true;

	public ExcelCMTextObjectFormatter(ExcelExportFormatterBase exportFormatter, ILoggerService logger, Locale locale)
	{
		super(exportFormatter, logger, locale);
	}

	public void formatTextObject(ICMTextObject textObject) throws WorksheetLocationNotEmptyException
	{
		reset();

		applyCellFormat(cellFormat, textObject.isClipped(), textObject.getRotation(), textObject.getAdornments(), textObject.getBackgroundColour(),
			textObject.canGrow(), textObject.isCloseBorder(), new ExcelObjectFormatterBase.CloseBorderInfo(textObject.isCloseAtLeft(), textObject.isCloseAtRight(), textObject
				.isCloseAtTop(), textObject.isCloseAtBottom()), new ExcelObjectFormatterBase.ObjectTypeInfo(ExcelObjectFormatterBase.ObjectTypeInfo.ObjectType.textObject));
		int pcount = textObject.getParagraphCount();
		// An object with no paragraphs writes no cell, and it returns before the text buffers are
		// cleared at the end.
		if (pcount <= 0)
			return;

		// have to see whether next line is last paragraph, so we don't write tailing \n.
		for (int i = 0; i < pcount; i++)
		{
			// Paragraphs are joined by newlines with none after the last one, so three paragraphs
			// give two newlines.
			boolean lastPara = (i == pcount - 1) ? true : false;
			ICMTextParagraph para = textObject.getTextParagraphByIndex(i);
			if (i == 0)
			{
				// the first paragraph decides the alignment of the cell
				applyAlignment(para.getHorizontalAlignment(), para.getVerticalAlignment(), para.getReadingOrder(), (cellFormat.rotation == -90) ? 270 : cellFormat.rotation);
				// Tab-unit support is also fixed by the first paragraph and applies to every later
				// line in the object.
				tabUnitsSupported = para.testTabUnitSupport();
			}
			// This is recomputed for each paragraph, so the indent of the last paragraph is the
			// one that reaches the cell.
			cellFormat.indent = computeCharCount(para.getLeftIndent(), 105);
			for (int j = 0; j < para.getTextLineCount(); j++)
			{
				formatTextLine(para.getTextLineByIndex(j));
			}
			if (!lastPara)
				text.append("\n"); // new paragraph
		}
		// Done formatting - Make the cell
		cellValue.setString(toBiffString());
		ExcelCell.CellType cellType = ExcelCell.CellType.LabelCell;
		// Text that comes out empty is written as a blank cell instead of an empty label.
		if (cellValue.getString().getString().length() == 0)
			cellType = ExcelCell.CellType.BlankCell;
		writeCell(cellType, textObject.getStartingRowIndex(), textObject.getStartingColumnIndex(), textObject.getRowSpan(), textObject.getColumnSpan(), textObject
			.getHyperlink(), true);
		// Clearing the text and font runs after the write keeps this object's text out of the next
		// object formatted.
		text.delete(0, text.length());
		fontRuns.clear();
	}

	/**
	 * Format a text line to Excel format
	 */
	private void formatTextLine(ICMTextLine textLine)
	{
		// With tab units, each unit's tab elements are written as spaces; without them, each
		// element's text is appended with its own font, in order.
		if (tabUnitsSupported)
		{
			int tabUnitCount = textLine.getTabUnitCount();
			for (int i = 0; i < tabUnitCount; i++)
			{
				formatTabUnit(textLine.getTabUnitByIndex(i));
			}
		}
		else
		{
			int elemCount = textLine.getElementCount();
			for (int i = 0; i < elemCount; i++)
			{
				ICMTextElement elem = textLine.getTextElementByIndex(i);
				appendText(elem.getFont(), elem.getTextRun()); // append element.
			}
		}
	}

	/**
	 * Format a tab unit - leading and trailing tab elements are written as runs of spaces,
	 * the elements between them as text
	 */
	private void formatTabUnit(ICMTabUnit tabUnit)
	{
		int leadingTabCount = tabUnit.getLeadingTabElementCount();
		int trailingTabCount = tabUnit.getTrailingTabElementCount();
		int elemCount = tabUnit.getElementCount();
		// Element i counts as a tab element when it falls in the first leadingTabCount or the last
		// trailingTabCount positions. For 5 elements with 1 leading and 2 trailing, indices 0, 3
		// and 4 become spaces, and indices 1 and 2 are written as text.
		for (int i = 0; i < elemCount; i++)
		{
			if ((i < leadingTabCount) || (i >= (elemCount - trailingTabCount)))
			{
				if (null != TAB_INDENT)
					text.append(TAB_INDENT);
				continue; // tab element written as spaces.
			}
			ICMTextElement elem = tabUnit.getTextElementByIndex(i);
			appendText(elem.getFont(), elem.getTextRun()); // append element.
		}
	}
}
