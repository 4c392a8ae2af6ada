package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * A run of plain text that shares one font, colour and alignment; its length is the number of
 * chars in its text.
 */
public class TextElement extends ParagraphElement
{
	private String text;

	TextElement()
	{
	}

	TextElement(String text, FontColourProperties fontColour, int textAlignment)
	{
		super(fontColour, textAlignment);
		this.setText(text);
	}

	//=========================================
	//============ Public Methods =============
	//=========================================

	@Override
	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		// The text is never null through this setter, so getLength is safe. The load paths below
		// assign the field directly and skip this guard.
		this.text = (text == null) ? "": text;
	}

	@Override
	public int getLength()
	{
		return getText ().length ();
	}

	// We need a "factory constructor", returning this subclass of
	// ParagraphElement.
	static TextElement copyOf(TextElement element)
	{
		return new TextElement(element.getText (),
			element.getFontColourProperties(), element.getSpacing());
	}

	//=========================================
	//======== Other Protected Methods ========
	//=========================================

	// Takes another ParagraphElement, and tries to add it's text to this one.
	// ONLY if the TextElements have the same font, colour and alignment

	@Override
	protected boolean canMergeWith(ParagraphElement b)
	{
		if (!(b instanceof TextElement))
		{

			return false; //a text element can only be combined with another one
		}
		TextElement textToMerge = (TextElement) b;

		// An empty incoming element is always absorbed, even if its style differs. Only when both
		// are empty does it pass its style on.
		if (textToMerge.getText().length () == 0)
		{
			// allow empty text elements to merge... BUT BE CAREFUL!!!!!!!
			if (this.text.length () == 0)
			{
				this.setFontColourProperties(textToMerge.getFontColourProperties());
				this.setSpacing(textToMerge.getSpacing());
			}
			return true;
		}

		if (this.text.length () == 0)
		{
			// raid the empty text element and use it's font/colour and anything else...
			this.setFontColourProperties(textToMerge.getFontColourProperties());
			this.setSpacing(textToMerge.getSpacing());
			this.text = textToMerge.getText ();
			return true;
		}

		// otherwise both text elements are not empty.

		// Make sure that they are of the same Font and Color: 
		FontColourProperties others = textToMerge.getFontColourProperties();
		// Fonts and colours are compared by reference, so equal but separate objects do not merge.
		if (others.getFont () == this.getFontColourProperties().getFont () && 
		    others.getColour () == this.getFontColourProperties().getColour () &&
		    textToMerge.getSpacing() == this.getSpacing ())
		{
			this.text = this.text + textToMerge.getText ();
			return true;
		}

		return false;
	}

	/**
	 * Inserts the given text into this object's text.
	 * @param substring The text to be inserted
	 * @param offset The position at which to insert the text
	 */
	void insertText(String substring, int offset)
	{
		String currentText = getText ();
		// Offsets past either end are clamped instead of throwing, so -3 prepends and any offset
		// at or past the length appends.
		if (offset <= 0)
		{
			setText(substring + currentText);
		}
		else if (offset >= currentText.length ())
		{
			setText(currentText + substring);
		}
		else
		{
			setText(currentText.substring (0, offset) + substring +
			         currentText.substring (offset));
		}
	}

	//=========================================
	//============ Streaming Code =============
	//=========================================

	//=================
	// Private Methods:
	//=================

	// Expects Archive to be correctly positioned
	private void writeText(IOutputArchive output) throws SaveLoadException, ArchiveException
	{
		// Write Data: (TextElement)
		output.writeString(this.text);
		output.writeInt(this.getSpacing());
	}

	@Override
	void writeFontProperties(IOutputArchive output) throws SaveLoadException, ArchiveException
	{
		super.writeFontProperties(output);
		writeText(output);
	}

	// Expects Archive to be correctly positioned
	private void readText(IInputArchive input) throws SaveLoadException, ArchiveException
	{
		// Read data: (TextElement)
		this.text = input.readString();
		this.setSpacing(input.readByte());
	}

	@Override
	void readFromArchive(IInputArchive input, Section section) throws SaveLoadException, ArchiveException
	{
		super.readFromArchive(input, section);
		readText(input);
	}

	@Override
	void writeRecords(ITslvOutputRecordArchive output, ReportDefinition context) throws SaveLoadException, ArchiveException
	{
		// Write Text Element to text buffer
		output.startRecord(194, 1792, 4);
		writeText(output);
		output.endRecord();

		// Write base class to text buffer
		super.writeFontRecords(output, context);

		// Stamp Text Element end
		output.startRecord(195, 1792, 0);
		output.endRecord();


	}

	static ParagraphElement fromRecords(ITslvInputRecordArchive input, Paragraph paragraph, ReportDefinition context) throws SaveLoadException, ArchiveException
	{
		TextElement newElement = new TextElement();
		newElement.loadRecord(input, paragraph, context);

		return newElement;
	}

	void loadRecord(ITslvInputRecordArchive input, Paragraph paragraph, ReportDefinition context) throws SaveLoadException, ArchiveException
	{
		// read incoming text buffer
		this.text = input.readString();
		// The alignment is optional in this record. When it is missing, the alignment keeps its
		// default value.
		if (input.getRemainingRecordLength() > 0)
		{
			// the stored alignment is capped at this value
			final int maxTextAlignment = 10000;

			int textAlignment = input.readInt();
			if (textAlignment > maxTextAlignment)
			{
				textAlignment = maxTextAlignment;
			}
			this.setSpacing(textAlignment);
		}

		input.endRecord();
		super.readFontProperties(input, context);

		// Text Element end record
		input.startRecord(195, 1792, 101);
		input.endRecord();
	}
}
