/*
 * Builds two sample RTF files in the JVM temp directory from the constructor, so running main is
 * the whole test. Each builder follows the same order: create an RTFDocument, initialize it with a
 * temp folder and logger, toggle settings on the document's live text or paragraph format objects
 * between writeText calls, then writeTo a file and close. The first file exercises character
 * formatting and the second paragraph spacing, tab stops and indents. The document buffers its
 * body in its own temp file until writeTo prepends the header tables.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * A manual test of the RTF DOM classes.  It writes two sample documents to the
 * temp folder: one exercising text formatting and one exercising paragraph formatting.
 */
public class RTFDOMUnitTest
{
	private final String tempDir;

	public RTFDOMUnitTest()
	{
		// Only the output files use this directory; each document also gets it separately for its
		// own temp file.
		tempDir = System.getProperty("java.io.tmpdir");
		try
		{
			createTextFormatFile();
			createParagraphFormatFile();
		}
		catch (Exception e)
		{
			// Any failure, including an IOException from the first file, stops the second file
			// from being written.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	private void createTextFormatFile() throws IOException
	{
		RTFDocument doc = new RTFDocument();
		// initialize must run before any writing because it creates the writer and the format
		// objects; getTextFormat would return null before it.
		doc.initialize(Locale.CANADA, System.getProperty("java.io.tmpdir"), new LoggerServiceProvider());
		RTFTextFormatState formatter = doc.getTextFormat();
		// Each setting is switched off right after its sample text so the next line shows only one
		// effect.
		formatter.reset();
		formatter.setBold(true);
		doc.writeText("BOLD text here");
		formatter.setBold(false);
		doc.lineBreak();
		formatter.setItalic(true);
		doc.writeText("ITALIC text here");
		formatter.setItalic(false);
		doc.lineBreak();
		formatter.setUnderline(true);
		doc.writeText("UNDERLINE text here");
		formatter.setUnderline(false);
		doc.lineBreak();
		formatter.setStrike(true);
		doc.writeText("STRUCKOUT text here");
		formatter.setStrike(false);
		doc.lineBreak();
		formatter.setFont("Arial Narrow", RTFDefaults.DEFAULT_FONT_FAMILY, 0, 0);
		doc.writeText("ARIAL NARROW text here");
		formatter.applyFontFromDocument();
		doc.lineBreak();
		formatter.setFontSize(20.6f);
		doc.writeText("20.6 fontsize text here");
		formatter.applyFontFromDocument();
		doc.lineBreak();
		formatter.setCharacterSpacing(40);
		doc.writeText("2pt expanded character spacing text here");
		formatter.setCharacterSpacing(- 40);
		doc.writeText("2pt condensed character spacing text here");
		formatter.resetCharacterSpacing();
		doc.lineBreak();
		formatter.setForegroundColour(new Color(255,0,0));
		doc.writeText("RED coloured text here");
		formatter.resetForegroundColour();
		doc.lineBreak();
		formatter.setBackgroundColour(new Color(200,200,200));
		doc.writeText("Background coloured text here");
		formatter.resetBackgroundColour();
		// writeTo closes the body writer, writes the header tables, then copies the temp file's
		// body into this stream and appends the closing brace.
		File outFile = new File(tempDir, "textformat.rtf" );
		try (FileOutputStream out = new FileOutputStream(outFile))
		{
			doc.writeTo(out);
		}
		finally
		{
			// close runs even if writeTo fails, deleting the document's temp file.
			doc.close();
		}
	}

	private void createParagraphFormatFile() throws IOException
	{
		RTFDocument doc = new RTFDocument();
		doc.initialize(Locale.CANADA, System.getProperty("java.io.tmpdir"), new LoggerServiceProvider());
		RTFTextFormatState textFormatter = doc.getTextFormat();
		RTFParagraphFormatState paraFormatter = doc.getParagraphFormat();

		textFormatter.reset();
		// Gives paragraphs without explicit tab stops a default tab width for the tab characters
		// below.
		doc.getDocumentProperties().setDefaultTabWidth(360);

		// startParagraph writes \par\pard and calls resetState on the paragraph format, so
		// settings here apply only until the next startParagraph.
		doc.startParagraph();
		textFormatter.setBold(true);
		doc.writeText("Paragraph1 : ");
		textFormatter.setBold(false);
		doc.writeText("some\tText in this\tparagraph\tand some\ttabs.");
		doc.endParagraph();

		doc.startParagraph();
		paraFormatter.setBackgroundColor(new Color(192,192,192));
		paraFormatter.setSpaceBefore(720);
		paraFormatter.setSpaceAfter(144);
		paraFormatter.addTabStop(1440, RTFHelpers.toAlignmentCode(AlignmentType.left));
		paraFormatter.addTabStop(2160, RTFHelpers.toAlignmentCode(AlignmentType.left));
		paraFormatter.addTabStop(5040, RTFHelpers.toAlignmentCode(AlignmentType.right));
		paraFormatter.addTabStop(9360, RTFHelpers.toAlignmentCode(AlignmentType.right));
		textFormatter.setBold(true);
		doc.writeText("Paragraph2 :");
		textFormatter.setBold(false);
		doc.writeText("some\tText in this\tparagraph\tand some\ttabs.");
		doc.lineBreak();
		doc.writeText("some\tText in this\tparagraph\tand some\ttabs.\tThis is a second line.");

		// No endParagraph is needed here because startParagraph's \par closes the previous
		// paragraph.
		doc.startParagraph();
		paraFormatter.setSpaceAfter(200);
		paraFormatter.setSpaceBefore(300);
		paraFormatter.addTabStop(720, RTFHelpers.toAlignmentCode(AlignmentType.left));
		paraFormatter.addTabStop(7200, RTFHelpers.toAlignmentCode(AlignmentType.right));
		paraFormatter.addTabStop(10800, RTFHelpers.toAlignmentCode(AlignmentType.decimal));
		textFormatter.setBold(true);
		doc.writeText("Paragraph3 :");
		textFormatter.setBold(false);
		doc.writeText("some\tText in this\tparagraph\tand some\ttabs.");

		doc.startParagraph();
		// Raised from the default size of 10 so the indent test is easier to see.
		textFormatter.setFontSize(12.0f);
		// RTF measures the first-line indent from the left indent, so 720 + (-1440) puts the first
		// line at -720, a hanging indent.
		paraFormatter.setFirstLineIndent(-1440);
		paraFormatter.setLeftIndent(720);
		paraFormatter.setRightIndent(160);
		doc.writeText("This is a paragraph with lots of text in it.  It is used to test the indentations in ERTF DOM.  The DOM " +
					  "has support for paragraph indentations and it will be tested with this text paragraph");

		doc.startParagraph();
		// Resets the text format so the 12 point size and other text settings do not carry into
		// this paragraph.
		textFormatter.reset();
		doc.writeText("This is the folowwing paragraph.  This should not have any decorations from the previous paragraphs");

		File outFile = new File(tempDir, "paraformat.rtf" );
		try (FileOutputStream out = new FileOutputStream(outFile))
		{
			doc.writeTo(out);
		}
		finally
		{
			doc.close();
		}
	}

	public static void main(String[] args)
	{
		new RTFDOMUnitTest();
	}
}
