/*
 * Writes one report text object into a single Excel worksheet cell. formatTextObject resets the
 * inherited formatter state and applies the object's clipping, rotation, adornments, background
 * colour and growth setting to cellFormat. It then appends the text either from the simple content
 * or from every run of every formatted paragraph, each with its own font. The accumulated text
 * becomes the cell string, and the cell is written as a label, or as a blank cell when that string
 * is empty.
 */
package com.dranetor.reports.exporters.excel.formatter.rcm;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelObjectFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelTextObjectFormatter;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMTextElement;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextParagraph;

import java.util.Locale;

/**
 * Formatter for IRCMTextObject based on recordContentModel
 * The formatter is not thread safe.
 */
public final class ExcelRCMTextObjectFormatter extends ExcelTextObjectFormatter
{
	/**
	 * Every tab in a formatted text run is replaced by these four spaces; simple content text is
	 * appended without this replacement.
	 */
	private final String tabSpaces = "    ";
	
	public ExcelRCMTextObjectFormatter(ExcelExportFormatterBase exportFormatter, ILoggerService loggerService, Locale locale)
	{
		super(exportFormatter, loggerService, locale);
	}
	
	public void formatTextObject(IRCMTextObject textObject, int startingRowIndex, int startingcolumnIndex)
		throws WorksheetLocationNotEmptyException, CrystalException
	{
		// Runs before any formatting, so that this call builds on the state reset leaves rather
		// than on the previous object's text and format.
		reset();		

        // Apply the Excel-relevant formatting characteristics of the
        // text object to the cell.
        applyCellFormat(cellFormat, textObject.getClipping(), 
                        textObject.getRotation(), 
                        textObject.getAdornments(), 
                        textObject.getDisplayedBackgroundColour(),
                        textObject.canGrow(),
            new ExcelObjectFormatterBase.ObjectTypeInfo(ExcelObjectFormatterBase.ObjectTypeInfo.ObjectType.textObject));

		if (textObject.isSimpleContent())
		{
			formatSimpleContent(textObject.getSimpleContent());
		}
		else
		{
			formatFormattedContent(textObject.getFormattedContent());
		}

		cellValue.setString(toBiffString()); 
        
		// Determine if the object is a label or blank.
		ExcelCell.CellType tempCellType = ExcelCell.CellType.LabelCell;
		
		// An empty string, for example from formatted content with zero paragraphs, makes this a
		// BlankCell.
		if (cellValue.getString().getString().length() == 0)
		{
			tempCellType = ExcelCell.CellType.BlankCell;
		}

        writeCell(tempCellType, startingRowIndex, startingcolumnIndex, 1, 1,
            textObject.getHyperlink(), false);
	}

	private void formatSimpleContent(IRCMSimpleTextContent simpleContent)
	{
		// A rotation of -90 is passed as 270; any other rotation is passed unchanged.
		applyAlignment(simpleContent.getHorizontalAlignment(),
			simpleContent.getVerticalAlignment(),
			simpleContent.getSimpleTextProperties().getReadingOrderType(), 
            cellFormat.rotation == -90 ? 270 : cellFormat.rotation);

		appendText(simpleContent.getFontInfo(), simpleContent.getValueString());
	}

	private void formatFormattedContent(IRCMFormattedTextContent formattedTextContent)
	{
        int nParagraphs = formattedTextContent.getParagraphCount();
        // With zero paragraphs, neither alignment nor text is applied, so the cell string stays
        // empty.
        if (nParagraphs <= 0)
        {
        	return;
        }
        IRCMTextParagraph firstParagraph = null;
        firstParagraph = formattedTextContent.getTextParagraphByIndex(0);
		// Only the first paragraph's alignment and reading order are applied to the cell; later
		// paragraphs add only text and fonts.
		applyAlignment(  firstParagraph.getHorizontalAlignment(), 
						firstParagraph.getVerticalAlignment(),
			            firstParagraph.getReadingOrder(), 
                        cellFormat.rotation == -90 ? 270 : cellFormat.rotation);
		// No separator is appended between paragraphs here, so runs "A" and "B" from two
		// paragraphs are appended in order as "A" then "B".
		for (int i = 0; i < nParagraphs; i++)
        {
            IRCMTextParagraph item = formattedTextContent.getTextParagraphByIndex(i);
            for (int k = 0; k < item.getNElements(); k++)
            {
            	IRCMTextElement sub = item.getNthElement(k);
            	// For example, "a\tb" becomes "a    b".
            	String strValue = sub.getTextRun().replaceAll("\t", tabSpaces);
            	appendText(sub.getFont() ,strValue);
            }
        }
	}
}
