package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTabUnit;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextElement;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextLine;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.RunInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnit;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects information about the cells that make up a formatted text object
 * for the cell model.
 */
class CMFormattedTextualObject extends AbstractCellModel
{

	// the text object this cell model element represents
	private AbstractFormattedTextualObject textObject = null;

	CMFormattedTextualObject( AbstractFormattedTextualObject textObject, SectionCellModel fc )
	{
		super( fc, textObject.getSize() );
		this.textObject = textObject;
	}

	@Override
	protected IFormattedObject getFormattedObject()
	{
		return this.textObject;
	}

	@Override
	void layoutCells( CMCellModelOptions cmOptions, int x, int y )
	{
		// ( i ) Add an object to span the complete text.
		CMCellObject textObj = new TextCellObject( this, x + getOffset().x, y + getOffset().y,
				CMCellTypeEnum.DataPageCell );
		// An explicit colour already on the cell wins over the one stored through
		// setBackgroundColor.
		if ( textObj.getBackgroundColour() == null && backgroundColor != null )
		{
			textObj.setBackgroundColour( backgroundColor );
		}

		// ( ii ) Add lines for the text content.
		FormattedTextDefinition ftDef = textObject.getTextDefinition();
		int refCount = this.getParagraphCount();
		if ( 0 == refCount )
		{
			return;
		}
		int ypos = y + getOffset().y;

		for ( int refIdx = 0; refIdx < refCount; ++refIdx )
		{
			// refIdx is relative to the covered range, so it is shifted by firstParagraphIndex to
			// address ftDef's full paragraph list.
			FormattedParagraph fPara = ftDef.getParagraph( refIdx + this.firstParagraphIndex );
			int lineCount = fPara.getLineCount();
			for ( int lineIdx = 0; lineIdx < lineCount; ++lineIdx )
			{
				FormattedTextLine fTextLine = fPara.getLine( lineIdx );

				// the first line carries the object spanning the whole text
				List objects = new ArrayList();
				// Only the very first line of the range carries the cell that spans the whole
				// text. Every other line gets an empty list.
				if ( refIdx == 0 && lineIdx == 0 )
				{
					objects.add( textObj );
				}
				addCells( ypos, objects );
				// getLeading is the line height (see CMTextLine.getHeight), so ypos
				// moves to the top of the next line.
				ypos += fTextLine.getLeading();

				// check the minimum object height
				if ( cmOptions.getMinObjectHeight() > fTextLine.getLeading() && fTextLine.getLeading() > 0 )
				{
					cmOptions.setMinObjectHeight( fTextLine.getLeading() );
				}
			}
		}
	}

	/**
	 * Returns type of the Formatted Object
	 */
	@Override
	FormattedObjectType getObjectType()
	{
		return FormattedObjectType.text;
	}

	/**
	 * @returns integer, the number of the paragraphs in the formatted object
	 */
	public int getParagraphCount()
	{
		if ( !pagesResolved )
		{
			if ( textObject.isEmpty() )
			{
				return 0;
			}

			FormattedTextDefinition ftDef = textObject.getTextDefinition();
			// without a text definition there is nothing to render
			if ( ftDef == null )
			{
				return 0;
			}

			// Now detect the range of paragraphs this object is covering.
			computeParagraphRange();
			// The range is computed once and cached. isClipped shares this flag, so
			// whichever of the two runs first does the work.
			pagesResolved = true;
		}
		// The range is inclusive at both ends, and both indexes refer to ftDef's full paragraph
		// list. An empty text object never sets pagesResolved, so it is re-checked and returns 0
		// on every call.
		return lastParagraphIndex - firstParagraphIndex + 1;
	}

	/**
	 * This computes the first and last paragraph index as well as the ranges of
	 * characters that needs to be used from the first and last paragraphs.
	 */
	private void computeParagraphRange()
	{
		FormattedTextDefinition ftDef = textObject.getTextDefinition();
		if ( ftDef == null )
		{
			return;
		}

		firstParagraphIndex = 0;
		// With zero paragraphs this is -1, so getParagraphCount yields -1 - 0 + 1 = 0.
		lastParagraphIndex = ftDef.getParagraphCount() - 1;
		int startOffset = textObject.getStartOffset();

		// Save here the expected range. Once the range is figured out, the end
		// will be reset to the actual end.
		int windowStart = startOffset + 1;
		int windowEnd = windowStart + textObject.getLineLength( startOffset ) - 1;

		int total = 0;
		for ( int lc = 0; lc < ftDef.getParagraphCount(); ++lc )
		{
			FormattedParagraph fPara = ftDef.getParagraph( lc );
			if ( windowStart <= total + fPara.getCharCount() )
			{
				// We have found the first paragraph:
				int start = 0;
				if ( windowStart > total )
				{
					// paraoffset is the 1-based position of windowStart inside this paragraph.
					// Subtracting 1 makes it a 0-based character index.
					int paraoffset = windowStart - total;
					start = paraoffset - 1;
				}
				if ( windowEnd <= total + fPara.getCharCount() )
				{
					// This is the last paragraph, end the search.
					fPara.setRange( start, windowEnd - total - 1 );
					lastParagraphIndex = lc;
					break;
				}
				else
				{
					fPara.setRange( start, fPara.getCharCount() - 1 );
				}
			}
			else
			{
				// We are still searching for the first paragraph:
				++firstParagraphIndex;
			}

			total += fPara.getCharCount();
		}
	}

	/**
	 * @returns ICMTextParagraph
	 * @param paraIndex
	 *            , int
	 */
	public ICMTextParagraph getTextParagraph( int paraIndex )
	{
		// paraIndex counts from the first covered paragraph, not from the start of the text
		// definition.
		int index = paraIndex + this.firstParagraphIndex;
		FormattedTextDefinition ftDef = textObject.getTextDefinition();
		return new CMTextParagraph( ftDef.getParagraph( index ) );
	}

	/**
	 * Check if the underlying object is vertically clipped
	 */
	@Override
	public boolean isClipped()
	{
		ClippingType clippingType = this.getClipping();
		// The result is cached through the clipping type. After the first call, later calls return
		// the stored answer without re-measuring.
		if ( null != clippingType )
		{
			return clippingType != ClippingType.None;
		}

		if ( !pagesResolved )
		{
			if ( textObject.isEmpty() )
			{
				setClipping( ClippingType.None );
				return false;
			}

			// Now detect the range of paragraphs this object is covering.
			computeParagraphRange();
			pagesResolved = true;
		}

		FormattedTextDefinition ftDef = textObject.getTextDefinition();
		if ( ftDef == null )
		{
			setClipping( ClippingType.None );
			return false;
		}

		// This covers a definition with no paragraphs (lastParagraphIndex -1) and an index left
		// from a different paragraph list.
		if ( lastParagraphIndex < 0 || lastParagraphIndex >= ftDef.getParagraphCount() )
		{
			setClipping( ClippingType.None );
			return false;
		}

		FormattedParagraph fPara = ftDef.getParagraph( lastParagraphIndex );
		int paraBottom, lineCount = fPara.getLineCount();
		if ( lineCount == 0 )
		{
			setClipping( ClippingType.None );
			return false;
		}
		else
		{
			FormattedTextLine tLine = fPara.getLine( lineCount - 1 );
			// The bottom of the last covered line is its offset plus its height. The text is
			// clipped when that bottom lies below the object's height cy.
			paraBottom = tLine.getOffset() + tLine.getLeading();
		}

		if ( textObject.getSize().cy < paraBottom )
		{
			setClipping( ClippingType.Vertical );
			return true;
		}

		setClipping( ClippingType.None );
		return false;
	}

	private int firstParagraphIndex = 0;

	private int lastParagraphIndex = 0;

	// used to know if the pages have been resolved yet.
	private boolean pagesResolved = false;

	// used to remember the backgroundColor for the FormattedObject
	private Color backgroundColor = null;

	/**
	 * @return void
	 * @param backgroundColor
	 *            , Color
	 */
	public void setBackgroundColor( Color backgroundColor )
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Instances of this inner class are provided as ICMTextParagraph elements
	 * by objects of type CMFormattedTextualObject
	 */
	protected class CMTextParagraph implements ICMTextParagraph
	{

		/**
		 * Constructs the CMTextParagraph to represent paragraph elements of the
		 * cell model
		 * 
		 * @param paragraph
		 *            This is the containment object for the CMTextLine
		 *            subclass, which access the paragraph in order to obtain
		 *            line information
		 */
		public CMTextParagraph( FormattedParagraph paragraph )
		{
			this.paragraph = paragraph;
		}

		/**
		 * The container for access of information for an individual paragraph
		 */
		final FormattedParagraph paragraph; // Final because this is a read

		// only structure

		/**
		 * @returns double
		 */
		@Override
		public double getMultipleLineSpacing()
		{
			if ( paragraph.getLineSpacingType() == LineSpacingType.multiple )
			{
				int lineSpacingValue = paragraph.getLineSpacingValue();
				// The value is fixed point with 16 fractional bits. For example, 98304 / 65536 =
				// 1.5 lines.
				return (double)lineSpacingValue / 65536.0;
			}
			else
			{
				return 0.0;
			}
		}

		/**
		 * @returns int
		 */
		@Override
		public int getExactLineSpacing()
		{
			if ( paragraph.getLineSpacingType() == LineSpacingType.exact )
			{
				return paragraph.getLineSpacingValue();
			}
			else
			{
				return 0;
			}
		}

		/**
		 * @returns LineSpacingType
		 */
		@Override
		public LineSpacingType getLineSpacingType()
		{
			return paragraph.getLineSpacingType();
		}

		/**
		 * Tests whether tab units are supported in addition to elements
		 * 
		 * @returns boolean
		 */
		@Override
		public boolean testTabUnitSupport()
		{
			return paragraph.supportsTabUnits();
		}

		/**
		 * @returns ReadingOrderType
		 */
		@Override
		public ReadingOrderType getReadingOrder()
		{
			return paragraph.getReadingOrder();
		}

		/**
		 * @returns int
		 */
		@Override
		public int getTextLineCount()
		{
			return paragraph.getLineCount();
		}

		/**
		 * @returns ICMTextLine
		 * @param index
		 *            int
		 */
		@Override
		public ICMTextLine getTextLineByIndex( int index )
		{
			FormattedTextLine line = paragraph.getLine( index );
			if ( line != null )
			{
				return new CMTextLine( line );
			}
			return null;
		}

		@Override
		public int getRightIndent()
		{
			return paragraph.getRightIndent();
		}

		@Override
		public int getLeftIndent()
		{
			return paragraph.getLeftIndent();
		}

		@Override
		public int getFirstLineIndent()
		{
			return paragraph.getFirstLineIndent();
		}

		@Override
		public int getTabStopCount()
		{
			return paragraph.getTabStopCount();
		}

		@Override
		public int getTabStopByIndex( int index )
		{
			return paragraph.getTabStopPosition( index );
		}

		@Override
		public AlignmentType getTabStopAlignmentByIndex( int index )
		{
			return paragraph.getTabStopAlignment( index );
		}

		@Override
		public AlignmentType getHorizontalAlignment()
		{
			return paragraph.getOwner().getAlignment();
		}

		@Override
		public AlignmentType getVerticalAlignment()
		{
			return AlignmentType.defaultAligned;
		}

		/**
		 * CMTextLine instances get returned by the accessor functions of
		 * CMTextParagraph
		 */
		protected class CMTextLine implements ICMTextLine
		{

			/**
			 * Constructs a CMTextLine for querries of the cell model related to
			 * the content of individual text lines
			 * 
			 * @param line
			 *            The source for content information on this line
			 */
			public CMTextLine( FormattedTextLine line )
			{
				this.line = line;
			}

			/**
			 * Constructs a CMTextLine instance; the offset is not used
			 * 
			 * @param line
			 *            The desired target "lineinfo" object
			 * @param offset
			 *            The offset, ignored
			 */
			public CMTextLine( FormattedTextLine line, TwipPoint offset )
			{
				this.line = line;
			}

			/**
			 * The encapsulated formatted text line
			 */
			FormattedTextLine line = null;

			/**
			 * @returns float
			 */
			@Override
			public float getWidth()
			{
				return line.getTextExtent();
			}

			/**
			 * @returns int
			 */
			@Override
			public int getAscent()
			{
				return line.getAscent();
			}

			/**
			 * @returns int
			 */
			@Override
			public int getDescent()
			{
				return line.getDescent();
			}

			/**
			 * @returns int
			 */
			@Override
			public int getHeight()
			{
				return line.getLeading();
			}

			/**
			 * Gets a particular text element of the text line in question
			 * 
			 * @param index
			 *            The index of the element to be retrieved
			 * @returns #ICMTextElement The CMLineElement for the element in
			 *          question
			 */
			@Override
			public ICMTextElement getTextElementByIndex( int index )
			{
				if ( line.getSpanEnd() > 0 )
				{
					if ( index < line.getSpanEnd() )
					{
						// index is relative to the line's span start. The valid range is
						// 0..getSpanEnd()-1, which matches getElementCount.
						RunInfo runInfo = paragraph.getRunInfos().get( line.getSpanStart() + index );
						// The run's length field is what selects the owning element in the
						// paragraph owner's element list.
						ParagraphElement element = ( paragraph.getOwner().getElements() )
								.get( runInfo.elementIndex );
						if ( element != null )
						{
							return new CMLineElement( element, runInfo );
						}
					}
				}
				else if ( line.getSpanEnd() == 0 && index == 0 )
				{
					FontColourProperties fcp = ( paragraph.getOwner().getElements() ).get( 0 ).getFontColourProperties();
					return new CMLineElement( fcp );
				}
				return null;
			}

			/**
			 * Gets the information about a tab unit of the text line in
			 * question
			 * 
			 * @param index
			 *            The index of the tab unit inside the text line
			 * @returns ICMTabUnit
			 */
			@Override
			public ICMTabUnit getTabUnitByIndex( int index )
			{
				// All CMTabUnit objects of this line read this shared index. A tab unit's answers
				// therefore describe the most recently requested tab unit, so use each one before
				// fetching the next.
				currentTabUnitIndex = index;
				TabUnit tab = line.getTabUnit( index );
				if ( tab != null )
				{
					return new CMTabUnit( tab );
				}
				return null;
			}

			/**
			 * @returns int
			 */
			@Override
			public int getTabUnitCount()
			{
				return line.getTabUnitCount();
			}

			/**
			 * @returns int
			 */
			@Override
			public int getElementCount()
			{
				return line.getSpanEnd();
			}

			/**
			 * The CMLineElement is a text element of a line in a text
			 * paragraph.
			 */
			public class CMLineElement implements ICMTextElement
			{

				public CMLineElement( ParagraphElement pe, RunInfo runInfo )
				{
					paragraphElement = pe;
					this.runInfo = runInfo;
					fontProperties = paragraphElement.getFontColourProperties();
				}

				public CMLineElement( FontColourProperties fp )
				{
					fontProperties = fp;
				}

				ParagraphElement paragraphElement = null;

				RunInfo runInfo = null;

				FontColourProperties fontProperties = null;

				int elementIndex = -1;

				/**
				 * @returns char[]
				 */
				@Override
				public char[] getWhiteSpaces()
				{
					return null;
				}

				/**
				 * @returns char[]
				 */
				@Override
				public char[] getClusterBoundaries()
				{
					return null;
				}

				/**
				 * @returns boolean
				 */
				@Override
				public boolean isRTLReadingOrder()
				{
					return false;
				}

				/**
				 * @returns TextElementType
				 */
				@Override
				public TextElementType getTextElementType()
				{
					if ( line.getTabUnitCount() == 0 && line.getSpanEnd() == 0 )
					{
						return TextElementType.lineEnd;
					}
					else if ( runInfo != null )
					{
						if ( runInfo.isTab )
						{
							return TextElementType.tab;
						}
					}
					return TextElementType.text;
				}

				/**
				 * @returns IFontInfo
				 */
				@Override
				public IFontInfo getFont()
				{
					return fontProperties;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getCharacterSpacing()
				{
					if ( runInfo != null )
					{
						if ( runInfo.isTab )
						{
							return 0;
						}
						return paragraphElement.getFlags();
					}
					return 0;
				}

				/**
				 * @returns String
				 */
				@Override
				public String getTextRun()
				{
					// A line with no tab units and no runs is rendered as a single line break.
					if ( line.getTabUnitCount() == 0 && line.getSpanEnd() == 0 )
					{
						return "\n";
					}
					// Elements built from font properties alone carry no run, so they have no
					// text.
					if ( runInfo == null )
					{
						return ""; 
					}
					else if ( runInfo.isTab )
					{
						return "\t";
					}
					String finalString;
					String temp = ( (TextElement)paragraphElement ).getText();
					// This branch is taken only when startOffset is 0, so the substring below is the
					// element's whole text.
					if ( CMFormattedTextualObject.this.getFormattedObject() == null && runInfo.startOffset == 0
							&& line.getTabUnitCount() == 1 )
					{
						finalString = ( temp.substring( runInfo.startOffset, runInfo.startOffset + temp.length() ) );
					}
					else
					{
						// The run covers length characters of the element text, starting at
						// startOffset.
						finalString = temp.substring( runInfo.startOffset, runInfo.startOffset + runInfo.length );
					}
					return finalString;
				}
			}

			/**
			 * The CMTabUnit class provides the functions of the ICMTabUnit
			 * Interface. An element from this class is returned by the
			 * getTabUnitByIndex function of the parent CMTextLine object
			 */
			protected class CMTabUnit implements ICMTabUnit
			{

				TabUnit tabUnit = null;

				/**
				 * A constructor for the tab unit, used by the CMTextLine
				 * object's getTabUnitByIndex(int)
				 * 
				 * @param source
				 *            The source tab unit for the current tab unit client
				 */
				public CMTabUnit( TabUnit source )
				{
					tabUnit = source;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getTrailingTabElementCount()
				{
					// Only the last tab unit of the line owns the runs that follow it up to the
					// end of the line.
					if ( currentTabUnitIndex == line.getTabUnitCount() - 1 )
					{
						int lastCharIndex = tabUnit.getStartIndex() + tabUnit.getCount();
						// For example, span start 2 and span end 8 give a line end of 10. A tab
						// unit at 5 with count 3 ends at 8, which leaves 2 trailing elements.
						return ( line.getSpanStart() + line.getSpanEnd() ) - lastCharIndex;
					}
					return 0; // Not the last tab unit, so no trailing elements
				}

				/**
				 * @returns int
				 */
				@Override
				public int getLeadingTabElementCount()
				{
					// A tab unit's elements start where the previous tab unit ended, or at the
					// line's span start for the first tab unit.
					int firstCharIndex = line.getSpanStart();
					if ( currentTabUnitIndex > 0 )
					{
						TabUnit prev = line.getTabUnit( currentTabUnitIndex - 1 );
						firstCharIndex = prev.getStartIndex() + prev.getCount();
					}
					int leading = 0;
					int lastCharIndex = tabUnit.getStartIndex() + tabUnit.getCount();
					// Counting stops at the first run without the isTab flag. Only an
					// unbroken leading sequence of flagged runs is counted.
					for ( int i = firstCharIndex; i < lastCharIndex; ++i )
					{
						RunInfo info = paragraph.getRunInfos().get( i );
						if ( !info.isTab )
						{
							return leading;
						}
						else
						{
							++leading;
						}
					}
					return leading;
				}

				/**
				 * @returns int[]
				 */
				@Override
				public int[] getVisualToLogicalOrderArray()
				{
					// The visual order is always reported as identical to the logical order:
					// element i maps to i.
					int[] array = new int[tabUnit.getCount()];
					for ( int i = 0; i < tabUnit.getCount(); ++i )
					{
						array[i] = i;
					}
					return array;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getAlignmentCharN()
				{
					return 0;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getAlignmentRunN()
				{
					return 0;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getPosition()
				{
					// The tab unit position is held in points and is reported in twips.
					return Twip.PointsToTwips( tabUnit.getPosition() );
				}

				/**
				 * @returns AlignmentType
				 */
				@Override
				public AlignmentType getAlignment()
				{
					return AlignmentType.left;
				}

				/**
				 * @returns int
				 */
				@Override
				public int getElementCount()
				{
					int finalCount = 0;
					int firstCharIndex = line.getSpanStart();
					if ( currentTabUnitIndex > 0 )
					{
						TabUnit prev = line.getTabUnit( currentTabUnitIndex - 1 );
						firstCharIndex = prev.getStartIndex() + prev.getCount();
					}
					if ( currentTabUnitIndex == line.getTabUnitCount() - 1 )
					{
						int lastCharIndex = tabUnit.getStartIndex() + tabUnit.getCount();
						int realLineEnd = ( line.getSpanStart() + line.getSpanEnd() );
						// This counts the gap before the tab unit, the tab unit itself and, for
						// the last tab unit, the trailing runs. For example, first 2, start 5 and
						// count 3 give 3 + 3 = 6 elements, plus the trailing ones.
						finalCount = ( tabUnit.getStartIndex() - firstCharIndex ) + tabUnit.getCount()
								+ realLineEnd - lastCharIndex;
					}
					else
					{
						finalCount = ( tabUnit.getStartIndex() - firstCharIndex ) + tabUnit.getCount();
					}
					return finalCount;
				}

				/**
				 * Gets the given text element inside the tab unit. The index
				 * counts from the end of the previous tab unit; for the last
				 * tab unit of the line it may also reach the trailing elements.
				 * 
				 * @param index
				 *            The index of the text element
				 */
				@Override
				public ICMTextElement getTextElementByIndex( int index )
				{
					int firstCharIndex = line.getSpanStart();
					if ( currentTabUnitIndex > 0 )
					{
						TabUnit prev = line.getTabUnit( currentTabUnitIndex - 1 );
						firstCharIndex = prev.getStartIndex() + prev.getCount();
					}
					// If the tab unit begins right at firstCharIndex, index is counted from the
					// tab unit's start. If there is a gap before it, index is counted from
					// firstCharIndex, so the gap elements come first. A tab unit that starts
					// before firstCharIndex yields null.
					if ( tabUnit.getStartIndex() == firstCharIndex )
					{
						// For the last tab unit, indexes past its own count stay valid while they
						// still fall inside the line's span, which is how the trailing elements
						// are reached.
						if ( index < tabUnit.getCount() || ( currentTabUnitIndex == line.getTabUnitCount() - 1 )
								&& tabUnit.getStartIndex() + index < line.getSpanStart() + line.getSpanEnd() )
						{
							RunInfo info = paragraph.getRunInfos().get( tabUnit.getStartIndex() + index );
							ParagraphElement element = ( paragraph.getOwner().getElements() )
									.get( info.elementIndex );
							if ( element != null )
							{
								return new CMLineElement( element, info );
							}
						}
					}
					else if ( tabUnit.getStartIndex() > firstCharIndex )
					{
						if ( ( index < tabUnit.getStartIndex() - firstCharIndex + tabUnit.getCount() )
								|| ( currentTabUnitIndex == line.getTabUnitCount() - 1 )
								&& firstCharIndex + index < line.getSpanStart() + line.getSpanEnd() )
						{
							RunInfo info = paragraph.getRunInfos().get( firstCharIndex + index );
							ParagraphElement element = ( paragraph.getOwner().getElements() )
									.get( info.elementIndex );
							if ( element != null )
							{
								return new CMLineElement( element, info );
							}
						}
					}
					return null;
				}
			}

			/**
			 * Tracks the current tab unit index, used for tab unit related
			 * queries sent to the line
			 */
			private int currentTabUnitIndex = 0;
		}
	}
}
