/*
 * Keeps a text as an ordered list of paragraphs and treats it as one flat run of characters, where
 * a position is found by adding up paragraph lengths in list order. Text is built from plain, RTF
 * or HTML input through create, then edited by inserting elements at flat positions, appending
 * lines, copying ranges from another definition and merging neighbouring paragraphs. Each stored
 * paragraph has this object registered as a dependent, so every insert path registers it and every
 * removal path unregisters and disposes the paragraph. Forwarded change notices, field-value
 * formatting and two archive formats (counted paragraphs and tslv records) work over the same
 * list.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TextDefinition extends CDObjectWithDependencies implements IDependeeChangedListener
{

	/**
	 * Order here is the order of flat character positions. Only insertParagraph adds to the list,
	 * and it registers this object as a dependent of each paragraph it adds.
	 */
	private List paragraphs = new ArrayList();
	// The text object that shows this text; null while the text is held by none.
	private TextObject textObject = null;

	/**
	 * Replaces any earlier text object without checking it.
	 */
	void setTextObject(TextObject textObject)
	{
		this.textObject = textObject;
	}

	/**
	 * Detaches the given text object; another object's attachment is left alone.
	 */
	void removeTextObject(TextObject textObject)
	{
		if (this.textObject == textObject)
		{
			this.textObject = null;
		}
	}

	TextObject getTextObject()
	{
		return this.textObject;
	}

	/**
	 * charAttribute is a flat character position across all paragraphs, resolved by
	 * insertElementAt. The field element gets a fresh FieldProperties and the same font and colour
	 * as the text.
	 */
	public static TextDefinition createWithField(String text, FieldDefinition field, int charAttribute,
	                               FontColourProperties fcProperties, int textAlignment,
	                               ParagraphFormat paragraphFormat, ReportDefinition reportContext,
	                               StringFieldProperties.TextInterpretationType interpretation)
	{
		TextDefinition freshText = create(text, fcProperties, textAlignment, paragraphFormat,
		                              reportContext, interpretation);

		freshText.insertElementAt (new FieldElement (field, fcProperties,
					                                                new FieldProperties ()), charAttribute);
		return freshText;
	}

	/**
	 * For rtf or html the parser fills td directly. Only the uninterpreted branch adds a paragraph
	 * here.
	 */
	static public TextDefinition create(String plainText, FontColourProperties properties,
	                                int textAlignment, ParagraphFormat paragraphFormat,
	                                ReportDefinition reportContext,
	                                StringFieldProperties.TextInterpretationType interpretation)
	{
		// plainText must not be null, even for the rtf and html branches.
		CrystalAssert.assertTrue(plainText != null);
		TextDefinition td = new TextDefinition ();
		try
		{
			if (interpretation == StringFieldProperties.TextInterpretationType.rtf)
			{
				HtmlTextParser rtfParser = new HtmlTextParser (td, properties, paragraphFormat,
				                                                       reportContext);
				rtfParser.parseRtf(plainText);
			}
			else if (interpretation == StringFieldProperties.TextInterpretationType.html)
			{
				HtmlTextParser rtfParser = new HtmlTextParser (td, properties, paragraphFormat,
				                                                       reportContext);
				rtfParser.parseHtml(plainText);
			}
		}
		catch (Exception e)
		{
			// A fresh instance throws away anything the parser had already added. Switching to
			// uninterpreted makes the block below keep the raw input as plain text instead.
			td = new TextDefinition ();
			interpretation = StringFieldProperties.TextInterpretationType.uninterpreted;
		}

		if (interpretation == StringFieldProperties.TextInterpretationType.uninterpreted)
		{
			// appendText asserts that a paragraph exists, so one carrying the paragraph format is
			// added before the text goes in.
			Paragraph plain = new Paragraph (reportContext);
			plain.applyFormat(paragraphFormat);
			td.addParagraph (plain);
			td.appendText (plainText, properties, textAlignment, true);
		}

		return td;
	}

	void clear()
	{
		clearParagraphs ();
	}


	//
	// IDependeeChangedListener interface methods
	//
	public void onDependeeChanged(Object dependee, ChangeType which, Object extra)
	{
		// Only PROPAGATE notices from paragraphs are passed on to this object's dependents. Every
		// other change type stops here.
		if (which == ChangeType.PROPAGATE)
		{
			notifyDependents (which, extra);
		}
	}

	public int getParagraphCount()
	{
		return paragraphs.size ();
	}

	public Paragraph getParagraph(int paragraphIndex)
	{
		return (Paragraph) paragraphs.get (paragraphIndex);
	}

	public boolean hasFieldParagraphs()
	{
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			Paragraph paragraph = (Paragraph) it.next ();
			if (paragraph.hasFieldElement())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Only paragraphs reporting a field element are asked, and the Set absorbs a field that occurs
	 * more than once.
	 */
	public void collectFieldNames(Set names)
	{
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			Paragraph paragraph = (Paragraph) it.next ();
			if (paragraph.hasFieldElement())
			{
				paragraph.collectFieldDefinitions(names);
			}
		}

	}

	boolean addParagraph(Paragraph paragraph)
	{
		// -1 is outside every valid index, so the paragraph is appended.
		return insertParagraph (paragraph, -1);
	}

	/**
	 * An index below 0 or at or beyond the size appends instead. The dependent is registered
	 * before the list changes, and the result is always true.
	 */
	protected boolean insertParagraph(Paragraph paragraph, int paragraphIndex)
	{
		paragraph.addDependent(this);
		if (paragraphIndex >= 0 && paragraphIndex < paragraphs.size ())
		{
			paragraphs.add (paragraphIndex, paragraph);
		}
		else
		{
			paragraphs.add (paragraph);
		}
		return true;

	}

	/**
	 * Walks paragraphs and subtracts each length until the position fits. For lengths 5 and 3,
	 * position 7 gives 7-5=2 in the second paragraph, and position 5 stays at the end of the
	 * first. The last paragraph takes any position past the total, with an offset beyond its
	 * length. The list must not be empty, because get(0) is called first.
	 */
	boolean insertElementAt(ParagraphElement element, int charAttribute)
	{
		int adjustedAttribute = charAttribute;
		int paragraphCount = paragraphs.size ();
		int i = 0;
		Paragraph paragraph = null;
		for (; ; )
		{
			paragraph = (Paragraph) paragraphs.get (i);
			CrystalAssert.assertTrue(paragraph != null);
			int paragraphLength = paragraph.getTotalLength();
			if (paragraphLength >= adjustedAttribute || i == paragraphCount - 1)
			{
				// insert the element into this paragraph:
				return paragraph.insertTextAt(element, adjustedAttribute);
			}
			// the position lies beyond this paragraph:
			adjustedAttribute -= paragraphLength;
			i++;
		}
	}

	void removeAllParagraphs()
	{
		// Removal goes through the iterator, so the list can shrink while it is being walked. Each
		// paragraph is unregistered before it is disposed.
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			Paragraph paragraph = (Paragraph) it.next ();
			paragraph.removeDependent(this);
			it.remove ();
			paragraph.dispose();
		}
	}

	boolean removeParagraphAt(int paragraphIndex)
	{
		// A bad index returns false and leaves the list as it is.
		if (paragraphIndex < 0 || paragraphIndex >= paragraphs.size ())
		{
			return false;
		}


		Paragraph paragraph = (Paragraph) paragraphs.remove (paragraphIndex);
		paragraph.removeDependent(this);
		paragraph.dispose();
		return true;
	}

	/**
	 * Each paragraph covers the half-open range [start, start+length). For lengths 5 and 3,
	 * position 4 maps to the first paragraph and position 5 to the second. A position at or past
	 * the total maps to the last paragraph, and an empty list returns null.
	 */
	Paragraph getParagraphAt(int charAttribute)
	{
		Paragraph paragraph = null;
		int base = 0;
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			paragraph = (Paragraph) it.next ();
			CrystalAssert.assertTrue(paragraph != null);
			int paragraphSize = paragraph.getTotalLength();
			base += paragraphSize;
			if (base > charAttribute)
			{
				break;
			}
			else
			{
				paragraph = null;
			}
		}

		if (paragraph == null && paragraphs.size () != 0)
		{
			paragraph = (Paragraph) paragraphs.get (paragraphs.size () - 1);
		}

		return paragraph;
	}

	/**
	 * Follows the same walk as getParagraphAt, keeping the start of the reached paragraph in
	 * previousBase.
	 */
	int getOffsetInParagraph(int charAttribute)
	{
		Paragraph paragraph = null;
		int base = 0;
		int previousBase = 0;
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			paragraph = (Paragraph) it.next ();
			CrystalAssert.assertTrue(paragraph != null);
			int paragraphSize = paragraph.getTotalLength();
			previousBase = base;
			base += paragraphSize;
			if (base > charAttribute)
			{
				break;
			}
			else
			{
				paragraph = null;
			}
		}

		if (paragraph == null && paragraphs.size () != 0)
		{
			paragraph = (Paragraph) paragraphs.get (paragraphs.size () - 1);
		}


		// For lengths 5 and 3, position 6 gives 6-5=1. Past the end, previousBase stays at the
		// start of the last paragraph, so position 10 gives 5, beyond that paragraph's length of
		// 3.
		return charAttribute - previousBase;
	}

	// Find the next paragraph after the parameter
	Paragraph getNextParagraph(Paragraph paragraph)
	{
		Paragraph result = null;

		if (paragraph != null)
		{

			// walk all the paragraphs and find the next one.
			for (Iterator it = paragraphs.iterator (); it.hasNext (); )
			{
				Paragraph compareParagraph = (Paragraph) it.next ();
				if (paragraph == compareParagraph)
				{
					// Ok, we found it Now let's see if there is another one
					if (it.hasNext ())
					{
						Paragraph nextParagraph = (Paragraph) it.next ();
						result = nextParagraph;
					}
					break;
				}
			}
		}
		else
		{
			Paragraph firstParagraph = (Paragraph) paragraphs.get (0);
			result = firstParagraph;
		}
		return result;
	}

	/**
	 * Combine the parameter paragraph with the one that follows
	 * @param paragraph Paragraph with which the successor should be merged
	 *
	 */
	void mergeNextParagraph(Paragraph paragraph)
	{
		// Elements are moved one at a time to the end of paragraph. The successor is fetched
		// before the old element is removed, because getNextElement navigates from an element
		// still held by nextParagraph.
		Paragraph nextParagraph = getNextParagraph (paragraph);
		if (nextParagraph != null)
		{

			ParagraphElement element = nextParagraph.getNextElement(null);
			while (element != null)
			{
				paragraph.appendElement(element);
				ParagraphElement oldElement = element;
				element = nextParagraph.getNextElement(element);
				nextParagraph.removeElement (oldElement);
			}

			// If elements remain, nextParagraph is kept, so no content is disposed with it.
			if (nextParagraph.getElementCount() != 0)
			{
				CrystalAssert.assertTrueWithMessage (false, "nextParagraph.getParagraphElementCount () != 0");

				return;
			}

			// Goes through removeParagraph, so the emptied paragraph is unregistered and disposed.
			removeParagraph (nextParagraph);
		}

	}

	int getTotalLength()
	{
		int length = 0;
		Paragraph paragraph = null;
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			paragraph = (Paragraph) it.next ();

			length += paragraph.getTotalLength();
		}

		return length;
	}

	boolean removeParagraph(Paragraph paragraph)
	{
		// Returns false for a paragraph not in the list, leaving it registered and undisposed.
		if (paragraphs.indexOf (paragraph) == -1)
		{
			return false;
		}
		paragraphs.remove (paragraphs.indexOf (paragraph));
		paragraph.removeDependent(this);
		paragraph.dispose();
		return true;
	}

	boolean clearParagraphs()
	{
		removeAllParagraphs ();
		return true;
	}


	/**
	 * Reads the font of the first element of the first paragraph. The only accepted defaultFont is
	 * 0.
	 */
	LogicalFont getFirstFont(int defaultFont)
	{
		CrystalAssert.assertTrue(defaultFont == 0);
		LogicalFont firstFont = null;
		Paragraph para = getParagraph (0);
		if (para != null)
		{
			ParagraphElement element = para.getElement (0);
			if (element != null)
			{
				firstFont = element.getFontColourProperties().getFont ();
			}
		}
		return firstFont;
	}

	Color getFirstColour()
	{
		Color color = null;
		Paragraph para = getParagraph (0);
		if (para != null)
		{
			ParagraphElement element = para.getElement (0);
			if (element != null)
			{
				color = element.getFontColourProperties().getColour ();
			}
		}
		return color;
	}

	/**
	 * Each paragraph binds its own fields to the section.
	 */
	void assignSection(Section section)
	{
		int numParagraphs = paragraphs.size ();
		for (int i = 0; i < numParagraphs; ++i)
		{
			Paragraph para = getParagraph (i);
			if (para != null)
			{
				para.bindFieldsToSection(section);
			}
		}
	}


	/**
	 * Appends the given text using the properties of the last element of the last paragraph
	 */
	void appendTextAtEnd(String newText, boolean lastNewlineIsSpurious)
	{
		// Reuses the font, colour and spacing of the last element of the last paragraph. That
		// paragraph must hold at least one element.
		CrystalAssert.assertTrue(getParagraphCount () != 0);
		Paragraph para = getParagraph (getParagraphCount () - 1);
		CrystalAssert.assertTrue(para != null);
		CrystalAssert.assertTrue(para.getElementCount() != 0);

		ParagraphElement element = para.getElement (para.getElementCount() - 1);

		appendText (newText, element.getFontColourProperties(), element.getSpacing(), lastNewlineIsSpurious);
	}

	/**
	 * Appends the given text to the end of this TextDefinition, starting a new paragraph
	 * for each further line.
	 */
	void appendText(String newText, FontColourProperties textProperties, int textAlignment,
	                 boolean lastNewlineIsSpurious)
	{
		// Adds the first line to the current last paragraph. Each further line goes into a new
		// paragraph made by Paragraph.copy and appended. With lastNewlineIsSpurious, only the
		// final line loses one trailing "\n" before it is added.
		CrystalAssert.assertTrue(newText != null);
		CrystalAssert.assertTrue(getParagraphCount () != 0);
		Paragraph para = getParagraph (getParagraphCount () - 1);


		CrystalAssert.assertTrue(para != null);

		String lines[] = StringUtil.splitByNewLine (newText);
		for (int i = 0; i < lines.length; ++i)
		{
			if (lastNewlineIsSpurious && i == lines.length - 1 && lines[i].endsWith ("\n"))
			{
				lines[i] = lines[i].substring (0, lines[i].length () - 1);
			}
			para.addElement (new TextElement (lines[i], textProperties, textAlignment));
			if (i + 1 < lines.length)
			{
				para = Paragraph.copy(para);
				addParagraph (para);
			}
		}
	}

	private static final String NEWLINE = "\n";

	/**
	 * Appends source characters in [start, end) to this definition, continuing its last paragraph.
	 * Each further source paragraph becomes a new copied paragraph. Field elements are copied
	 * whole: a start inside a field moves past it, while an end inside a field still copies it
	 * entirely.
	 */
	void copyRange(TextDefinition source, int start, int end)
	{
		if (end < start)
		{
			CrystalAssert.assertTrueWithMessage(false, "stopPos < startPos");
			throw new IllegalArgumentException ("stopPos < startPos");
		}

		// copy nothing
		if (end == start)
		{

			return;
		}

		CrystalAssert.assertTrue(getParagraphCount () != 0);

		// find the start position
		int sourceParagraphIdx = 0;
		Paragraph sourceParagraph = null;
		int sourceElementIdx = 0;
		ParagraphElement sourceElement = null;
		int sourceIndex = 0;
		int currentPosition = 0;

		boolean foundStart = false;
		boolean foundEnd = false;


		// Skips whole elements that end at or before start. After the breaks, sourceParagraphIdx,
		// sourceElementIdx and sourceIndex mark where copying begins.
		for (sourceParagraphIdx = 0; sourceParagraphIdx < source.getParagraphCount (); ++sourceParagraphIdx)
		{
			sourceParagraph = source.getParagraph (sourceParagraphIdx);
			for (sourceElementIdx = 0; sourceElementIdx < sourceParagraph.getElementCount(); ++sourceElementIdx)
			{
				sourceElement = sourceParagraph.getElement (sourceElementIdx);

				if (start >= currentPosition + sourceElement.getLength ())
				{
					currentPosition += sourceElement.getLength ();
				}
				else
				{
					// Example: for text "Hello" (length 5) followed by a field of length 4, start
					// 2 lands in the text with sourceIndex 2. Start 6 lands inside the field, so
					// start moves to 9 and the search goes on.
					if (sourceElement instanceof FieldElement
						&& start > currentPosition)
					{
						// we need to start COPYING at the start of a field element... not at the end
						//   let's keep traversing
						start = currentPosition += sourceElement.getLength ();
					}
					else
					{
						sourceIndex = start - currentPosition;
						foundStart = true;
						break;
					}
				}
			}
			if (foundStart)
			{
				break;
			}
		}

		// start position not found in the source
		if (!foundStart)
		{
			return;
		}

		Paragraph paragraph = getParagraph (getParagraphCount () - 1);

		boolean firstParagraph = true;
		// sourceElementIdx is used only for the first paragraph and is reset to 0 at the end of
		// each pass.
		for (int i = sourceParagraphIdx; !foundEnd && i < source.getParagraphCount (); ++i)
		{
			Paragraph sourceParagraph1 = source.getParagraph (i);
			if (!firstParagraph)
			{
				paragraph = Paragraph.copy(sourceParagraph1);
				addParagraph (paragraph);
			}

			for (int j = sourceElementIdx; !foundEnd && j < sourceParagraph1.getElementCount(); ++j)
			{
				sourceElement = sourceParagraph1.getElement (j);

				CrystalAssert.assertTrueWithMessage(sourceIndex <= sourceElement.getLength (),
				           "Failed Assert: sourceIndex <= sourceElement.getLength ()");

				// Takes the rest of the element by default, or trims it when end falls inside.
				// Continuing the example with end 7, "llo" is copied (7-0-2=3 from index 2, then
				// 5-2), and then the field is copied whole because 7 <= 5+4.
				int sourceLength = sourceElement.getLength () - sourceIndex;
				if (end <= currentPosition + sourceElement.getLength ())
				{
					sourceLength = end - currentPosition - sourceIndex;
					foundEnd = true;
				}

				if (sourceElement instanceof FieldElement)
				{
					FieldElement fieldElement = (FieldElement) sourceElement;
					FieldElement newElement = FieldElement.copyElement(fieldElement);
					paragraph.addElement (newElement);
				}
				else
				{
					CrystalAssert.assertTrue(sourceElement instanceof TextElement);
					// the whole element is copied
					if (sourceIndex == 0 && sourceLength == sourceElement.getLength ())
					{
						paragraph.addElement (TextElement.copyOf((TextElement) sourceElement));
					}
					else
					{
						// we have a text element to chop up.
						String subText = ((TextElement) sourceElement).getText ().substring (
						                     sourceIndex, sourceIndex + sourceLength);
						paragraph.addElement (new TextElement (subText, sourceElement.getFontColourProperties(),
						        sourceElement.getSpacing()));
					}
				}

				// in case we enter this loop again.
				sourceIndex = 0;
				currentPosition += sourceElement.getLength ();
			}
			sourceElementIdx = 0;
			firstParagraph = false;
		}
	}


	/**
	 * Set by freeze. Nothing in this class clears it.
	 */
	protected boolean frozen = false;

	public boolean isFrozen()
	{
		return frozen;
	}

	void freeze()
	{
		frozen = true;
	}

	/**
	 * States for formatFieldsWithLocale: plain text, first text inside a field, and text after the
	 * field's value has been written.
	 */
	private static int STATE_PLAIN = 0;
	private static int STATE_IN_FIELD = 1;
	private static int STATE_FIELD_VALUE = 2;


	/**
	 * Builds a separate copy in which text inside each field is replaced or removed. Tag elements,
	 * where type 1 opens a field and type 2 closes it, are tracked but not copied. The result is
	 * null when nothing changed, and this definition is never modified.
	 */
	public TextDefinition formatFieldsWithLocale (int orientation, Locale locale)
	{
		boolean madeChange = false;
		// the copy that is returned when something changed
		TextDefinition returnTD = new TextDefinition ();
		int state = STATE_PLAIN;
		FieldElement fieldElement = null;

		int paragraphcount = getParagraphCount ();
		for (int i = 0; i < paragraphcount; i++)
		{
			Paragraph currentParagraph = getParagraph (i);
			Paragraph newParagraph = Paragraph.copy(currentParagraph);

			int elementCount = currentParagraph.getElementCount();
			for (int j = 0; j < elementCount; j++)
			{
				ParagraphElement element = currentParagraph.getElement (j);

				CrystalAssert.assertTrue(element instanceof TextElement
				           || element instanceof TagElement);

				// tag elements mark the start (1) and end (2) of a field
				if (element instanceof TagElement)
				{
					TagElement tagElement = (TagElement) element;
					int tagType = tagElement.getTagType();
					if (tagType == 1)
					{
						CrystalAssert.assertTrue(state == STATE_PLAIN); // start fields can't be nested
						state = STATE_IN_FIELD;
						CrystalAssert.assertTrue(fieldElement == null);
						fieldElement = (FieldElement) tagElement.getTaggedElement();
					}
					else if (tagType == 2)
					{
						CrystalAssert.assertTrue(state == STATE_IN_FIELD
						           || state == STATE_FIELD_VALUE);
						state = STATE_PLAIN;
						fieldElement = null;
					}
				}

				if (element instanceof TextElement)
				{
					TextElement te = (TextElement) element;
					TextElement newText = null;
					if (state == STATE_IN_FIELD)
					{
						FieldProperties fp = fieldElement.getFieldProperties();

						// With orientation 1, a field that suppresses duplicates keeps an emptied
						// copy of its text. Otherwise the text is left out and no change is
						// recorded.
						if (orientation == 1)
						{
							// drop the numeric values here
							if (fp.isSuppressIfDuplicate())
							{
								newText = TextElement.copyOf(te);
								// remove its text
								newText.setText ("");
								madeChange = true;
							}
						}
						else
						{
							// Otherwise the first text element inside the field becomes
							// orientation formatted as a number with the field's properties and
							// locale; for example 3 becomes its formatted text. STATE_FIELD_VALUE
							// then drops any further text until the closing tag.
							madeChange = true;
							// replace the field's text with the given value, formatted
							// with the field's properties
							newText = TextElement.copyOf(te);
							newText.setText (FormattedFieldValue.create(
							                        NumberValue.fromLong(orientation),
							                        ValueType.numberType, fp, locale, true).getText ());
							state = STATE_FIELD_VALUE;
						}
					}
					else if (state == STATE_PLAIN)
					{
						newText = TextElement.copyOf(te);
					}

					if (newText != null)
					{
						newParagraph.addElement (newText);
					}
				}
			}

			returnTD.addParagraph (newParagraph);
		}

		// if we didn't make a change then return null, to signify NO CHANGE

		return madeChange ? returnTD: null;
	}



	//=========================================
	//============ Persistence ===============
	//=========================================


	void saveParagraphs(IOutputArchive output) throws SaveLoadException, ArchiveException
	{
		// Writes the count first, because loadParagraphs reads it back to know how many paragraphs
		// follow, in the same order.
		int numParagraphs = paragraphs.size ();
		output.writeLength(numParagraphs);
		Paragraph p;
		for (int i = 0; i < numParagraphs; ++i)
		{
			p = (Paragraph) paragraphs.get (i);
			p.writeToArchive(output);
		}
	}

	void loadParagraphs(IInputArchive input, Section s) throws SaveLoadException, ArchiveException
	{
		Paragraph temp;
		// Loaded paragraphs are appended after any already present, and the list is not cleared
		// first.
		int numParagraphs = input.readCount();
		for (int i = 0; i < numParagraphs; ++i)
		{
			temp = new Paragraph(s.getReportDefinition());
			temp.readFromArchive(input, s);
			addParagraph(temp);
		}
	}

	// Record Methods

	/** Load the text definition from a tslv record archive */
	public void loadRecords(ITslvInputRecordArchive input,
	        TextObject textObject, int paraCount)
	throws SaveLoadException, ArchiveException
	{
		Paragraph temp;

		// The record stream carries no count of its own here, so the caller supplies paraCount.
		// Paragraphs are appended in stream order.
		for (int i = 0; i < paraCount; i++)
		{
			temp = Paragraph.load(input, textObject);
			addParagraph(temp);
		}
	}

	public void saveRecords(ITslvOutputRecordArchive output)
	throws SaveLoadException, ArchiveException
	{
		// count paragraphs
		int paraCount = (this == null) ? 0 : this.getParagraphCount ();

		// write the paragraphs
		for (int i = 0; i < paraCount; i++)
		{
			this.getParagraph (i).writeRecords(output);
		}
	}


	void collectDependencies(Set depMap, DependencyFieldSetOptions dependencyFieldSetOptions)
	{
		// every element of every paragraph adds its dependencies to the given set
		for (Iterator it = paragraphs.iterator (); it.hasNext (); )
		{
			Paragraph para = (Paragraph) it.next ();
			int numElements = para.getElementCount();
			for (int i = 0; i < numElements; i++)
			{
				ParagraphElement elem = para.getElement (i);
				elem.collectDependencies(depMap, dependencyFieldSetOptions);
			}
		}
	}

	/**
	 * Returns this text definition if it has no field paragraphs, otherwise a new one
	 * built from all its paragraphs and elements by a TextDefinitionBuilder.
	 */
	public TextDefinition resolveFields()
	{
		// Returns this same instance rather than a copy, so changes made through the result also
		// reach this object.
		if (!hasFieldParagraphs())
		{
			return this;
		}

		TextDefinitionBuilder builder = new TextDefinitionBuilder();


		for (Iterator it = paragraphs.iterator(); it.hasNext();)
		{
			Paragraph paragraph = (Paragraph)it.next();
			builder.startParagraph(paragraph);

			int elementCount = paragraph.getElementCount();
			for (int i = 0; i < elementCount; i++)
			{
				ParagraphElement element = paragraph.getElement (i);
				builder.addElement(element);
			}
		}

		return builder.build();
	}

	public String getPlainText()
	{
		StringBuilder b = new StringBuilder();
		// An empty definition leaves p null and is handled by the loop below.
		Paragraph p = this.paragraphs.isEmpty() ? null : (Paragraph)this.paragraphs.get(0);
		// A single paragraph with a single element takes that element's text directly. Otherwise
		// the texts of all paragraphs are concatenated in order, with no separator added here.
		if(this.paragraphs.size() == 1 && p.getElementCount() == 1)
		{
			b.append( p.getElement(0).getText() );
		}
		else
		{
			Iterator iter = this.paragraphs.iterator();
			while (iter.hasNext())
			{
				b.append(((Paragraph)iter.next()).getText());
			}
		}
		//If we see the non breakable space character we convert it
		//to normal breakable space.
		return b.toString().replace('\u00A0',' ');

	}





	/**
	 * Position of an element: paragraph index and offset within the paragraph
	 */
	class Location
	{
		/**
		 * offset holds the element index from indexOfElement, not a character position.
		 */
		Location(int paragraphIndex, int offset)
		{
			this.paragraphIndex = paragraphIndex;
			this.offset = offset;
		}

		public int getParagraphIndex()
		{
			return paragraphIndex;
		}

		public int getOffset()
		{
			return offset;
		}

		private int paragraphIndex;
		private int offset;
	}

	/**
	 * Searches for the ParagraphElement element.
	 * @param element the element to be located
	 * @return the paragraph and offset containing the given element, or null
	 */
	Location findLocation(ParagraphElement element)
	{
		// Returns the first paragraph, in list order, that contains the element. A null element or
		// one found in no paragraph gives null.
		if (element != null)
		{
			for (int i = 0; i < getParagraphCount (); i++)
			{
				Paragraph p = getParagraph (i);
				int offset = p.indexOfElement(element);
				if (offset >= 0)
				{
					return new Location (i, offset);
				}
			}
		}
		return null;
	}

}
