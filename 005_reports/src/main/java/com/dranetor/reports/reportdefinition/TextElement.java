package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;

/** 
 * Class <code>TextElement</code> is a leaf paragraph element consisting
 * of a string literal and formatting.
 * 
 */
public class TextElement extends ParagraphElement
{
	//===========================================================================
	// Constructors
	//===========================================================================    

	TextElement ()
	{
		super ();
	}

	TextElement (String newText, FontColourProperties newFontColour, int newAlignment)
	{
		super (newFontColour, newAlignment);
		text = newText;
	}

	//===========================================================================
	// Instance fields
	//===========================================================================    

	private String text;

	//===========================================================================
	// Methods to read state
	//===========================================================================    

	public String getText ()
	{
		return text;
	}

	/**
	 * Creates a copy of the given element.
	 */
	static TextElement copy (TextElement x)
	{
		return new TextElement (x.getText (), x.getFontColour (), x.getAlignment ());
	}

	//===========================================================================
	// Methods to build up state
	//===========================================================================    

	/**
	 * Joins two paragraph bits if they are visiblly similar enough.
	 * 
	 * @return 
	 *    Returns <code>true</code> if the two components were similar and 
	 *    newElement was joined to this element. Returns <code>false</code> if 
	 *    not similar and no join was executed.
	 * 
	 */
	protected boolean isEmptyText (ParagraphElement newElement)
	{
		// Despite its name, this joins text. It returns true when the other element is empty
		// (nothing is added) or this one is empty (this takes the other's text and formatting). It
		// also returns true when font, colour and alignment match by reference, in which case the
		// text is appended.
		if (!(newElement instanceof TextElement))
		{
			return false;
		}
		TextElement other = (TextElement) newElement;
		if (other.getText ().length () == 0)
		{
			return true; // Ignore empty
		}
		if (text.length () == 0)
		{
			this.setFontColour (other.getFontColour ());
			this.setAlignment (other.getAlignment ());
			this.text = other.getText ();
			return true;
		}
		FontColourProperties otherFontColour = other.getFontColour ();
		if ((otherFontColour.getFont () == this.getFontColour ().getFont ()) && (otherFontColour.getColour () == this.getFontColour ().getColour ()) && (other.getAlignment () == this.getAlignment ()))
		{
			this.text += other.getText ();
			return true; // join succeeded...
		}
		return false;
	}

	/**
	 * Inserts text into the string.
	 *
	 */
	void insertText (String newText, int start)
	{
		String oldText = getText ();
		// Out-of-range starts are clamped. A negative start prepends and a start past the end
		// appends. Inserting "X" at 1 into "abc" gives "aXbc".
		if (start <= 0)
		{
			this.setText (newText + oldText);
		}
		else if (start >= oldText.length ())
		{
			this.setText (oldText + newText);
		}
		else
		{
			this.setText (oldText.substring (0, start) + newText + oldText.substring (start));
		}
	}

	/**
	 * Sets the text of this element directly.
	 *
	 */
	void setText (String newText)
	{
		text = newText;
	}

	public int getType ()
	{
		// Returns the text length. It throws while text is still null, as after the no-argument
		// constructor before readFields.
		return getText ().length ();
	}

	//===========================================================================
	// Serialization / Deserialization
	//===========================================================================    

	void writeTo2 (ITslvOutputRecordArchive writer, ReportDocument report) throws ReportException, ArchiveException
	{
		int v = 1792;
		// Record 194 holds text and alignment, then the base formatting follows, then an empty
		// record 195 closes the element. readFields expects this sequence.
		writer.startRecord (194, v, 4);
		writer.storeString (text);
		writer.storeInt16s (getAlignment ());
		writer.endRecord ();
		super.writeTo (writer, report);
		writer.startRecord (195, v, 0);
		writer.endRecord ();
	}

	static ParagraphElement load (ITslvInputRecordArchive reader, ParagraphDef owner, ReportDocument report) throws ReportException, ArchiveException
	{
		TextElement elem = new TextElement ();
		elem.readFields (reader, owner, report);
		return elem;
	}

	void readFields (ITslvInputRecordArchive reader, ParagraphDef owner, ReportDocument report) throws ReportException, ArchiveException
	{
		// The caller must already have opened record 194; this method only closes it.
		text = reader.loadString ();
		// Alignment is optional; records without it keep the superclass default.
		if (reader.getNBytesLeftInRecord () > 0)
		{
			this.setAlignment (reader.loadInt16s ());
		}
		reader.skipRestOfRecord ();

		super.loadFontColour (reader, report);
		reader.loadRecord (195, 1792, 101);
		reader.skipRestOfRecord ();
	}
}
