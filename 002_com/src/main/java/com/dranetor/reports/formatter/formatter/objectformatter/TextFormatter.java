package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.priterio.paragrapher.PFont;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.FontFactory;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattingFontColourProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Top-level class for text layout
 *
 */
public class TextFormatter
{
	private TextDefinition m_textDefinition;
	private FontRenderContext m_fontRenderContext;
	private FormattedTextDefinition m_formattedTextDefinition;
	/** Indicates whether last call to layoutParagraph laid out entire paragraph */ 
	private boolean m_paragraphComplete;
	
	public TextFormatter(TextDefinition textDefinition, FontRenderContext fontRenderContext)
	{
		m_textDefinition = textDefinition;
		m_fontRenderContext = fontRenderContext;
	}
	
	public FormattedTextDefinition getFormattedTextDefinition()
	{
		return m_formattedTextDefinition;
	}
	
	/**
	 * Splits the text definition into lines.
	 * @param maxWidth Maximum line width, in twips
	 * @param maxHeight Maximum extent in the Y direction
	 * @param numLines Maximum number of lines to lay out, or 0 for no limit
	 * @param reportObjectProperties
	 * @param layoutAll false to only prepare the formatted text definition without laying out lines
	 *  
	 */
	public void layout(int maxWidth, int maxHeight, int numLines, ReportObjectProperties reportObjectProperties, boolean layoutAll)
	{
		m_textDefinition = splitNewlines(m_textDefinition);
		m_textDefinition = substituteFonts(m_textDefinition);
		
		m_formattedTextDefinition = new FormattedTextDefinition(m_textDefinition, reportObjectProperties);
		
		if (!layoutAll)
		{
			return;
		}
		
		boolean canShrink = !reportObjectProperties.isCanGrow();
					
		if (reportObjectProperties.getRotation() != 0)
		{
			int widthTemp = maxWidth;
			maxWidth = maxHeight;
			maxHeight = widthTemp;
		}
		
		// If the object can't grow, lay out the first line of the first paragraph
		// to measure the height of a single line.
		if (canShrink && (m_textDefinition.getParagraphCount() > 0))
		{
			Paragraph paragraph = m_textDefinition.getNthParagraph(0);
			layoutParagraph(paragraph, maxWidth, 1);
						
			m_formattedTextDefinition.getHeight();
			
			// If we have just one paragraph and it fit on one line, then we're done.
			if ((m_textDefinition.getParagraphCount() == 1) && m_paragraphComplete)
			{
				return;
			}

			// Does our maximum height hold no more than one and a fifth lines?
			boolean oneAndAFifthLinesFitsMax20 = (maxHeight <= m_formattedTextDefinition.getHeight() * 1.2);
			
			// Make a new formatted text definition to get rid of any garbage that might be left
			m_formattedTextDefinition = new FormattedTextDefinition(m_textDefinition, reportObjectProperties);
			
			// If only about one line fits, lay out the first paragraph as a single line of unlimited width.
			if (oneAndAFifthLinesFitsMax20)
			{
				paragraph = m_textDefinition.getNthParagraph(0);
				layoutParagraph(paragraph, Integer.MAX_VALUE, 1);
			
				m_formattedTextDefinition.getHeight();
				
				return;
			}
		}

		int lineCount = 0;
		
		for (int i = 0; i < m_textDefinition.getParagraphCount(); i++)
		{
			Paragraph curParagraph = m_textDefinition.getNthParagraph(i);
			
			// Line limit for this paragraph, or 0 for no limit
			int numLinesCappedToLimit = 0;
			
			if (numLines > 0)
			{
				// Calculate how many lines we have left after previous paragraphs
				// used up the rest
				numLinesCappedToLimit = numLines - lineCount;
			}

            int increm = layoutParagraph(curParagraph, maxWidth, numLinesCappedToLimit);
            lineCount += increm;

            assert (numLines == 0) || lineCount <= numLines;

            if ((numLines > 0) && (lineCount == numLines))
            {
                break;
            }
		}
		
		m_formattedTextDefinition.getHeight();
	}

    /**
     * Lays out a single paragraph.
     * @param paragraph
     * @param maxWidth
     * @param numLines
     * @return the number of lines laid out
     */
    private int layoutParagraph(Paragraph paragraph, int maxWidth, int numLines)
    {
        m_paragraphComplete = false;
        FormattedParagraph formattedParagraph;

        /* A paragraph holding only a single empty text element is not split into lines
           and runs; it gets a single empty line instead.
           
           This if branch is the normal case for formatting a paragraph.
        */
        if (!hasOnlyEmptyText(paragraph))
        {          
            formattedParagraph = new FormattedParagraph(paragraph);

            // Determine point metrics for the paragraph
            float leftIndent = (float)Twip.TwipsToPoints(paragraph.getLeftIndent());
            float rightIndent = (float)Twip.TwipsToPoints(paragraph.getRightIndent());
            float firstLineIndent = (float)Twip.TwipsToPoints(paragraph.getFirstLineIndent());
            float maxWidthPoints = (float)Twip.TwipsToPoints(maxWidth);

            String paragraphText = getParagraphText(paragraph);
            if (paragraphText.length() == 0)
            {
                // Empty paragraph
                return 0;
            }

            AttributedString attributedString = buildAttributedString(paragraph, paragraphText);

            BreakIterator breakIterator = BreakIterator.getLineInstance(
                localeForScript(paragraphText, ThreadLocaleInformation.GetPreferredViewingLocale()));

            LineBreakMeasurer measurer = new LineBreakMeasurer(
                attributedString.getIterator(), breakIterator, m_fontRenderContext);

            float firstLineStart = leftIndent + firstLineIndent;
            float firstLineEnd = maxWidthPoints - rightIndent;
            float laterLineStart = leftIndent;
            float laterLineEnd = firstLineEnd;

            // If the right indent went beyond the left margin, ignore it
            if (laterLineEnd <= 0)
            {
                laterLineEnd = maxWidthPoints;
            }

            // If requested line start went beyond the right margin, ignore it
            if (firstLineStart >= laterLineEnd)
            {
                firstLineStart = 0;
            }
            if (laterLineStart >= laterLineEnd)
            {
                laterLineStart = 0;
            }

            float lineStart = firstLineStart;
            float lineEnd = laterLineEnd;

            // Lay out each line in the paragraph
            int lineNum = 0;
            while (measurer.getPosition() < paragraphText.length())
            {
                FormattedTextLine formattedTextLine = layoutLine(
                    paragraph, paragraphText, attributedString, lineStart, lineEnd, measurer);
                formattedParagraph.addLine(formattedTextLine);

                lineStart = laterLineStart;
                lineEnd = laterLineEnd;

                lineNum++;
                if (lineNum == numLines)
                {
                    break;
                }
            }

            m_paragraphComplete = (measurer.getPosition() >= paragraphText.length());

            assignRuns(formattedParagraph, paragraphText);
        
            if (paragraph.getAlignment() == AlignmentType.justified)
			{
			    extendLeftTabs(formattedParagraph, lineEnd);
			}
        }
        else
        {
            formattedParagraph = createTabOnlyParagraph(paragraph);
        }
            
        computeLineMetrics(formattedParagraph);
        m_formattedTextDefinition.addParagraph(formattedParagraph);
        
        int count = formattedParagraph.getLineCount();
        
        assert (numLines == 0) || count <= numLines;

        return count;
    }

	/**
	 * Returns the end of a number, given a specific start.
	 * @param text String to search
	 * @param startIndex
	 * @param lastIndex end of the text segment to search
	 * @return index just past the number's integer digits, or the index of the decimal symbol
	 *         (-1 if none) when no number starts there
	 */
	private int findNumberEnd(String text, int startIndex, int lastIndex)
    {
        NumericFieldProperties nfp = new NumericFieldProperties(true);
        
        String decimalSymbol = nfp.getDecimalSymbol();
        int dotIndex = text.indexOf(decimalSymbol, startIndex);
        
        if ((dotIndex >= 0) && (dotIndex > lastIndex))
        {
            dotIndex = -1 ;
        }
        
        if (dotIndex != startIndex && text.length() > startIndex)
        {
            String num = text.substring(startIndex, dotIndex < 0 ? lastIndex : dotIndex);
            
            /*
             * assume the number is of the form: 
             * <non-digits> <digits> [<thousandSeps> <digits>]*
             *
             * Where <thousandsSep> is the thousands separator, and
             * <non-digits> is anything except a digit
             */
            
            // find first digit.  if there is no digit, then this is not a number, and we don't have to skip it
            int firstDigitOffset;
            for (firstDigitOffset = 0; ((firstDigitOffset < num.length()) && ( ! Character.isDigit(num.charAt(firstDigitOffset)))); ++firstDigitOffset);
            if ( firstDigitOffset == num.length() )
                return dotIndex;
            
            // look for rest of number
            String thousandsSep = nfp.getThousandSymbol();
            int thousandsSepLen = thousandsSep.length();
                        
            int checkOffset = firstDigitOffset;
            while (checkOffset < num.length())
            {
                if (Character.isDigit(num.charAt(checkOffset)))
                {
                    checkOffset++;
                }
                else if(num.substring(checkOffset).startsWith(thousandsSep))
                {
                    checkOffset += thousandsSepLen;
                }
                else
                {
                    break;
                }
            }
          
            return startIndex + checkOffset;
        }
        else
        {
            return dotIndex;
        }
        
    }	

    /**
	 * Create a FormattedParagraph across a paragraph with just empty TextElements in it. We cannot
	 * use the normal layout methods since the algorithms depend on having at least one text layout 
	 * in order to operate.
	 * @param paragraph
	 * @return A formatted paragraph for the given input paragraph.
	 */
	private FormattedParagraph createTabOnlyParagraph(Paragraph paragraph)
	{
	    FormattedParagraph formattedParagraph;
	    formattedParagraph = new FormattedParagraph(paragraph);
        
        FormattedTextLine oneAndOnlyLine = new FormattedTextLine();
        TabUnit oneAndOnlyTabUnit = new TabUnit(AlignmentType.left, 0f, 0f, 0 /* char index */, 0 /* char count */);
        oneAndOnlyLine.addTabUnit(oneAndOnlyTabUnit);
        formattedParagraph.addLine(oneAndOnlyLine);
        
        return formattedParagraph;
	}

    /**
     * Finds the index of the next TextElement in elements
     * @param startIndex Starting index
     * @return Index of the next TextElement, or -1 if not found 
     */
    private int findNextTextElement(Paragraph paragraph, int startIndex)
    {
        int i = startIndex;
        int n = paragraph.getElements().size();
        while (i < n)
        {
            if (paragraph.getElements().get(i) instanceof TextElement)
            {
                return i;
            }
            i++;
        }
        return -1;
    }

	/**
	 * Creates a list of runs for the given formattedParagraph
	 * @param formattedParagraph
	 * @param paragraphText 
	 */
	private void assignRuns(FormattedParagraph formattedParagraph, String paragraphText)
	{
		List runs = new ArrayList();
		Paragraph paragraph = formattedParagraph.getParagraph();		
				
		int curElementIndex = 0;
		int curIndexInElement = 0;
		int curCharIndex = 0;
		int curRunIndex = 0;

		BidiAnalysis bidiAnalysis = 
			BidiAnalysis.analyze(paragraphText, paragraph.getReadingOrder());
		
		for (int i = 0; i < formattedParagraph.getLineCount(); ++i)
		{
			FormattedTextLine formattedTextLine = formattedParagraph.getNthLine(i);
			int lineFirstCharIndex = formattedTextLine.getFirstCharIndex();
			
			assert(curCharIndex == lineFirstCharIndex) : "Failed Assert: curCharIndex == lineFirstCharIndex";
			
			BidiAnalysis lineBidiAnalysis = bidiAnalysis.forRange(
				curCharIndex, curCharIndex + formattedTextLine.getCharCount());
			
			int curBidiRunIndex = 0; // index within the BiDiAnalysis's collection of runs for the current run
						
			int lineFirstRunIndex = curRunIndex;

			// Get the first element that is a TextElement (to start with)
			curElementIndex = findNextTextElement(paragraph, curElementIndex);
			assert(curElementIndex >= 0);
			TextElement curTextElement = (TextElement) paragraph.getElements().get(curElementIndex);
		
			// Split each tab unit of the line into runs
			for (int tabUnitIndex = 0; tabUnitIndex < formattedTextLine.getTabUnitCount(); ++tabUnitIndex)
			{
				TabUnit curTabUnit = formattedTextLine.getNthTabUnit(tabUnitIndex);

				// Add the tabs that come before this tab unit
				while (curCharIndex < curTabUnit.getFirstCharIndex())
				{
					assert(curTextElement.getText().charAt(curIndexInElement) == '\t') : "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'";
					
					// The run consists of a single tab that's not within a tab unit
					RunInfo runInfo = new RunInfo(1, curElementIndex, curIndexInElement, true, -1 /*invalid level*/);

					runs.add(runInfo);

					curRunIndex++;

					if (curIndexInElement + 1 < curTextElement.getLength())
					{
						// There are additional characters in this text element
						curIndexInElement++;
					}
					else
					{
						// No more text in this element: move on to the next one
						curElementIndex++;
						curIndexInElement = 0;
												
						// Find the next TextElement
						int nextTextElementIndex = findNextTextElement(paragraph, curElementIndex);
						if (nextTextElementIndex >= 0)
						{
							curTextElement = (TextElement) paragraph.getElements().get(nextTextElementIndex);
							curElementIndex = nextTextElementIndex;
						}
						else
						{
							curTextElement = null;
						}
					}
					curCharIndex++;
				}

				int tabFirstRunIndex = curRunIndex;
				
				// the run index in the unit and the char index offset of the decimal alignment character
				int runIndexInLine = 0;
				int charIndexOffset = 0;
				
				// Add any letters of this tab unit
				int onePastTabUnitIndex = curTabUnit.getFirstCharIndex() + curTabUnit.getCharCount();
				int nextRunLength = 0;
				
				while (curCharIndex < onePastTabUnitIndex)
				{
					int curRunElementIndex = curElementIndex;
					int curRunIndexInElement = curIndexInElement;
					
					// Compute runInfo length
					int runLength;
					int charsLeftInElement = curTextElement.getLength() - curIndexInElement;
					int charsLeftInTabUnit = onePastTabUnitIndex - curCharIndex;
					int charsLeftInRun = lineBidiAnalysis.getRunLimit(curBidiRunIndex) + lineFirstCharIndex - curCharIndex;
					
					runLength = Math.min(charsLeftInRun, charsLeftInElement);
					runLength = Math.min(runLength, charsLeftInTabUnit);
					
					int curRunBidiLevel = lineBidiAnalysis.getRunLevel(curBidiRunIndex);
					
					if (runLength == charsLeftInRun)
						curBidiRunIndex++;
						
					if (runLength == charsLeftInElement)
					{
						// Advance to the next TextElement
						curElementIndex++;
						curIndexInElement = 0;
						int nextTextElementIndex = findNextTextElement(paragraph, curElementIndex);
						if (nextTextElementIndex >= 0) 
						{
							curTextElement = (TextElement) paragraph.getElements().get(nextTextElementIndex);
							curElementIndex = nextTextElementIndex;
						} 
						else 
						{
							curTextElement = null;
						}
					}
					else
					{
						curIndexInElement += runLength;
						assert(curIndexInElement < curTextElement.getLength()) : "Failed Assert: curIndexInElement < curTextElement.getLength()";
					}

					RunInfo runInfo = new RunInfo(runLength, curRunElementIndex, curRunIndexInElement, false /*not a tab*/, curRunBidiLevel);
					runs.add(runInfo);

					// If this run holds the alignment character, then remember the run index (relative to the start
					// of the tab unit) and the character offset from the start of the run.
					if (curTabUnit.getAlignment() == AlignmentType.decimal)
					{
						int alignmentCharIndex = curTabUnit.getAlignmentCharIndex();
						if ((alignmentCharIndex >= curCharIndex) && (alignmentCharIndex <= (curCharIndex + runLength)))
						{
							runIndexInLine = curRunIndex - tabFirstRunIndex;
							charIndexOffset = alignmentCharIndex - curCharIndex;
						}
					}
					
					curRunIndex++;
					
					nextRunLength = runLength;
					curCharIndex += nextRunLength;
				}
				
				curTabUnit.setRunInfo(tabFirstRunIndex, curRunIndex - tabFirstRunIndex);

				if (curTabUnit.getAlignment() == AlignmentType.decimal)
					curTabUnit.setAlignmentRunPosition(runIndexInLine, charIndexOffset);
			}

			// Add the tabs that are after the last tab unit
			while (curCharIndex < lineFirstCharIndex + formattedTextLine.getCharCount())
			{
				assert(curTextElement.getText().charAt(curIndexInElement) == '\t') : "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'";

				// The run consists of a single tab that's not within a tab unit
				RunInfo runInfo = new RunInfo(1, curElementIndex, curIndexInElement, true, -1 /*invalid level*/);

				runs.add(runInfo);

				curRunIndex++;

				if (curIndexInElement + 1 < curTextElement.getLength())
				{
					// There are additional characters in this text element
					curIndexInElement++;
				}
				else
				{
					// No more text in this element: move on to the next one
					curElementIndex++;
					curIndexInElement = 0;

					// Find the next TextElement
					int nextTextElementIndex = findNextTextElement(paragraph, curElementIndex);
					if (nextTextElementIndex >= 0)
					{
						curTextElement = (TextElement) paragraph.getElements().get(nextTextElementIndex);
						curElementIndex = nextTextElementIndex;
					} 
					else 
					{
						curTextElement = null;
					}
				}
				curCharIndex++;
			}

			formattedTextLine.setRunInfo(lineFirstRunIndex, curRunIndex - lineFirstRunIndex);
		}

		formattedParagraph.setRuns(runs);
	}
	
	/**
	 * Extends the last tab unit of every line but the paragraph's last to the given width,
	 * if that tab unit is left-aligned.
	 */
	private void extendLeftTabs(FormattedParagraph paragraph, float width)
	{
		for (int lineIndex = 0; lineIndex < paragraph.getLineCount() - 1; lineIndex++)
		{
			FormattedTextLine curLine = paragraph.getNthLine(lineIndex);
		
			if (curLine.getTabUnitCount() > 0)
			{
				// Extend the last tab unit if it is left-aligned
				TabUnit lastTab = curLine.getNthTabUnit(curLine.getTabUnitCount() - 1);
		
				if (lastTab.getAlignment() == AlignmentType.left)
				{
					lastTab.extendTo(width);
					
					curLine.setExtent(width);
				}
			}
		}
	}
	
	
	private static class LayoutState
	{
		public LayoutState(float lineWidth)
        {
            this.lineWidth = lineWidth;
        }

        public boolean lineEnded = false;
		public boolean firstUnit = true;
		public float unitStart = 0f;
		public final float lineWidth;
		public TabStop tabStop = null;
		public float lineExtent;
		public float previousExtent;
	}

	// Lays out one line, starting at the measurer's current position
	private FormattedTextLine layoutLine(
		Paragraph paragraph,
		String text,
		AttributedString attributedString,
		float lineStart,
		float lineWidth,
		LineBreakMeasurer measurer)
	{
		FormattedTextLine formattedTextLine = new FormattedTextLine();
		
		LayoutState layoutState = new LayoutState(lineWidth);
		layoutState.unitStart = lineStart;
		layoutState.lineExtent = lineStart;

		int lineStartIndex = measurer.getPosition();
		
		while (measurer.getPosition() < text.length()) 
		{
			TabUnit nextUnit = nextTabUnit(
				paragraph, text, layoutState, measurer); 
			
			if (nextUnit == null)
			{
				layoutState.lineEnded = true;
				break;
			} 
			else 
			{
				formattedTextLine.addTabUnit(nextUnit);
				layoutState.firstUnit = false;
			}
		}
		
		if (formattedTextLine.getTabUnitCount() == 0)
		{
			// If we got this far, the line had at least one character (possibly cut off 
			// if it was too wide) or a tab at the end of the last line ended up on this
			// line.  Create a very simple tab unit to cover the characters.
			assert measurer.getPosition() > lineStartIndex : "Failed Assert: measurer.getPosition() > lineStartIndex";
			TabUnit nextUnit =
				new TabUnit(
			        AlignmentType.left,
			        lineStart,
			        0f /* width */,
			        lineStartIndex,
			        measurer.getPosition() - lineStartIndex);				
			formattedTextLine.addTabUnit(nextUnit);
		}
		
		formattedTextLine.setCharInfo(lineStartIndex, measurer.getPosition() - lineStartIndex);
		formattedTextLine.setExtent(layoutState.lineExtent);
		return formattedTextLine;
	}
		
	// Lays out the next tab unit of the line and updates the layout state,
	// or returns null if nothing more fits on the line.
	private TabUnit nextTabUnit(
		Paragraph paragraph,
		String text,
		LayoutState lineLayoutState,
		LineBreakMeasurer measurer)
	{		
		AlignmentType tabAlignment;
		TabUnit nextTabUnit;
				
		// We wrap before the next tab.
		int startCharIndex = measurer.getPosition();
		
		advanceTabs(paragraph, text, lineLayoutState, measurer);
		
		if (lineLayoutState.lineEnded) 
			return null;	

		int endCharIndex = measurer.getPosition();  // first character after the skipped tabs

		int charsLayedOut = endCharIndex - startCharIndex;
		boolean isFirstTextprefix =
			lineLayoutState.firstUnit
				&& (charsLayedOut <= 1);

		int nextTabKindIndex  = text.indexOf('\u0009', measurer.getPosition());
		assert (nextTabKindIndex != 0) : "Failed Assert: nextTabIndex != 0";

		int endOfTextSegment;
		if (nextTabKindIndex >= 0) 
		{
			// The text segment ends at the next tab
			endOfTextSegment = nextTabKindIndex;
		} 
		else 
		{
			// There are no more tabs: the segment runs to the end of the text
			endOfTextSegment = text.length();
		}
			
		TextLayout firstTextLayout = null;

		try
		{
			firstTextLayout = measurer.nextLayout(
			lineLayoutState.lineWidth - lineLayoutState.unitStart,
			endOfTextSegment,
			!isFirstTextprefix);
		}
		catch (IllegalArgumentException excp)
		{
			handleLayoutException(paragraph, text, measurer, endCharIndex, excp);
		}
			
		tabAlignment = getTabAlignment(lineLayoutState);
		
		// If tab = decimal, para = right, then use centred alignment
		if ( (tabAlignment == AlignmentType.decimal) && (paragraph.getAlignment() == AlignmentType.right) )
		{
		    tabAlignment = AlignmentType.centred;
		}

		if(tabAlignment == AlignmentType.decimal)
		{
		    int numberEndIndex = findNumberEnd(text, endCharIndex, endOfTextSegment);
		    if (numberEndIndex > endCharIndex)
		    {
		        // A number or decimal symbol follows: align it as a decimal
		        return resolveDecimalTab(paragraph, text, startCharIndex, endCharIndex, endOfTextSegment, lineLayoutState, measurer, firstTextLayout, charsLayedOut, isFirstTextprefix, numberEndIndex);
		    }
		    else if (numberEndIndex == endCharIndex)
		    {
		        // if the text section starts with the decimal symbol, align like left
		        tabAlignment = AlignmentType.left;
		    }
		    else
		    {
		        // otherwise align right
		        tabAlignment = AlignmentType.right;
		    }
		}
		
		if (firstTextLayout != null)
		{
		    float layoutTabPoints = getTabPosition(lineLayoutState);
		    float unitStartPoints = computeTabX(firstTextLayout, lineLayoutState, layoutTabPoints, tabAlignment);
		    if (unitStartPoints < lineLayoutState.unitStart)
		    {
		        // If the span doesn't fit before the tab position, left-justify it at the unit start
		        tabAlignment = AlignmentType.left;
		        layoutTabPoints = unitStartPoints = lineLayoutState.unitStart;
		    }

		    lineLayoutState.lineExtent = unitStartPoints + firstTextLayout.getVisibleAdvance();
		    lineLayoutState.unitStart = unitStartPoints + firstTextLayout.getAdvance();
		
		    nextTabUnit =
			    new TabUnit(
				    tabAlignment,
				    layoutTabPoints,
				    lineLayoutState.lineExtent,
				    endCharIndex,
				    measurer.getPosition() - endCharIndex);				
		
		    return nextTabUnit;
		}
		
		resetMeasurer(measurer, lineLayoutState, charsLayedOut, measurer.getPosition() - 1);
		return null;
	}

	private void handleLayoutException(Paragraph paragraph, String text, LineBreakMeasurer measurer, int endCharIndex, IllegalArgumentException excp)
    {
        // In a right-to-left paragraph, skip a single whitespace character the measurer
        // could not lay out; rethrow in every other case.
		if (excp == null)
		{
		    throw new CrystalIllegalArgumentException("JRC00005042");
		}
		if (paragraph.getReadingOrder() != ReadingOrderType.rightToLeftOrder)
		{
		    throw excp;
		}
		if ((measurer.getPosition() - endCharIndex) > 0)
		{
		    throw excp;
		}
		if (!Character.isWhitespace(text.charAt(endCharIndex)))
		{
		    throw excp;
		}
		measurer.setPosition(endCharIndex + 1);
    }

    /**
     * Lays out a decimal-aligned tab unit whose text contains a number.
     * 
     * @param paragraph
     * @param text
     * @param startTextIndex position before the skipped tabs
     * @param startCharIndex position of the first character after the skipped tabs
     * @param endOfTextSegment end of the text up to the next tab
     * @param lineLayoutState
     * @param measurer
     * @param firstTextLayout layout of the whole segment, or null
     * @param measureStartIndex number of characters skipped as tabs
     * @param isFirstTextprefix
     * @param decimalIndex index where the integer part of the number ends
     * @return the TabUnit laid out, or null if nothing fits on the line
     */
    private TabUnit resolveDecimalTab(Paragraph paragraph, String text,
                                   int startTextIndex, int startCharIndex, int endOfTextSegment, 
                                   LayoutState lineLayoutState, LineBreakMeasurer measurer, 
                                   TextLayout firstTextLayout, int measureStartIndex,
                                   boolean isFirstTextprefix, int decimalIndex)
    {
        measurer.setPosition(startCharIndex);

        // first we will lay out up until the decimal position, see if that will fit
        TextLayout decimalTextlayout = measurer.nextLayout(
            lineLayoutState.lineWidth - lineLayoutState.unitStart, 
            decimalIndex, 
            false);
            
        if(decimalTextlayout == null)
        {
            if (lineLayoutState.firstUnit && firstTextLayout != null)
            {
                assert(false);
                return null;
            }
            resetMeasurer(measurer, lineLayoutState, measureStartIndex, startTextIndex);
            return null;
        }

        if(measurer.getPosition() < decimalIndex)
        {
            // we could not fit the integer part of the number, treat like left
            measurer.setPosition(startCharIndex);
            TextLayout leftTextLayout = measurer.nextLayout(
                lineLayoutState.lineWidth - lineLayoutState.unitStart,
                endOfTextSegment,
                !isFirstTextprefix);

            if (leftTextLayout == null)
            {
                resetMeasurer(measurer, lineLayoutState, measureStartIndex, startTextIndex);
                return null;
            }

            float unitStartPoints = lineLayoutState.unitStart;
            lineLayoutState.lineExtent = unitStartPoints + leftTextLayout.getVisibleAdvance();
            lineLayoutState.unitStart = unitStartPoints + leftTextLayout.getAdvance();
            lineLayoutState.lineEnded = true;
                
            return new TabUnit(
                AlignmentType.left,
                unitStartPoints,
                lineLayoutState.lineExtent,
                startCharIndex,
                measurer.getPosition() - startCharIndex);
        }

        float unitMinStart = getTabPosition(lineLayoutState);
        float unitStartPoints = computeTabX(
            decimalTextlayout,
            lineLayoutState,
            unitMinStart,
            AlignmentType.decimal);
        float overflow = 0f;
    
        if (unitStartPoints < lineLayoutState.unitStart)
        {
            // Shift the unit right so it doesn't start before the previous unit ends
            overflow = lineLayoutState.unitStart - unitStartPoints;
            unitStartPoints = lineLayoutState.unitStart;
        }
    
        assert(unitStartPoints >= 0f);
    
        int fractionStart = measurer.getPosition();
            
        // get remaining space 
        float remainingSpace = lineLayoutState.lineWidth - lineLayoutState.unitStart - decimalTextlayout.getAdvance();
        boolean useFirstLayout = true;

        if (endOfTextSegment > decimalIndex)
        {
            // measure the rest of the segment after the integer part
            TextLayout fractionTextLayout = measurer.nextLayout(remainingSpace, endOfTextSegment, true);

            if ((fractionTextLayout == null || endOfTextSegment - fractionStart > 1 && fractionTextLayout.getCharacterCount() < 2)
                && firstTextLayout != null)
            {
                // The rest doesn't fit: use the layout of the whole segment and end the line
                decimalTextlayout = firstTextLayout;
                if (unitStartPoints + firstTextLayout.getVisibleAdvance() > lineLayoutState.lineWidth)
                {
                    unitStartPoints = lineLayoutState.lineWidth - firstTextLayout.getVisibleAdvance();
                }
                if (unitStartPoints < lineLayoutState.unitStart)
                {
                    unitStartPoints = lineLayoutState.unitStart;
                }
                assert unitStartPoints + firstTextLayout.getVisibleAdvance() <= lineLayoutState.lineWidth;
                assert unitStartPoints >= lineLayoutState.unitStart;
                measurer.setPosition(startCharIndex + firstTextLayout.getCharacterCount());
                lineLayoutState.lineEnded = true;
                useFirstLayout = false;
            }

            if (fractionTextLayout != null && firstTextLayout != null)
            {
                if (hasMixedDirection(firstTextLayout))
                {
                    unitStartPoints = unitMinStart - decimalTextlayout.getVisibleAdvance()
                        - fractionTextLayout.getVisibleAdvance() - overflow;
                }
                if (unitStartPoints < lineLayoutState.unitStart)
                {
                    overflow += lineLayoutState.unitStart - unitStartPoints;
                    unitStartPoints = lineLayoutState.unitStart;
                }
                float visibleAdvance = firstTextLayout.getVisibleAdvance();
                if (unitStartPoints + visibleAdvance > lineLayoutState.lineWidth)
                {
                    unitStartPoints = lineLayoutState.lineWidth - visibleAdvance;
                }
                assert unitStartPoints >= lineLayoutState.unitStart;
                assert unitStartPoints + visibleAdvance <= lineLayoutState.lineWidth;
            }
        }

        if (useFirstLayout && firstTextLayout != null)
        {
            decimalTextlayout = firstTextLayout;
            measurer.setPosition(startCharIndex + firstTextLayout.getCharacterCount());
        }

        assert decimalTextlayout != null;
        lineLayoutState.lineExtent = unitStartPoints + decimalTextlayout.getVisibleAdvance();
        lineLayoutState.unitStart = unitStartPoints + decimalTextlayout.getAdvance();
            
        return new TabUnit(
            unitMinStart + overflow,
            lineLayoutState.lineExtent,
            startCharIndex,
            measurer.getPosition() - startCharIndex,
            decimalIndex);
    }

    /**
	 * Returns the alignment type for the given layout state's tab stop (if any).
	 */
	private AlignmentType getTabAlignment(LayoutState layoutState)
	{
		AlignmentType tabAlignment;
		
		if (layoutState.tabStop == null)
		{
			tabAlignment = AlignmentType.left;
		}
		else
		{
			tabAlignment = layoutState.tabStop.getTabKind();
		}
		return tabAlignment;
	}

	/**
	 * Returns the position for the given layout state's tab stop (if any).
	 */
	private float getTabPosition(LayoutState layoutState)
	{
		float unitMinStart;

		if (layoutState.tabStop == null)
		{
			unitMinStart = layoutState.unitStart;
		}
		else
		{
			unitMinStart = (float)Twip.TwipsToPoints(layoutState.tabStop.getXOffset());
		}
		return unitMinStart;
	}

	/**
	 * Computes the x location of the tab unit based on the unit alignment.
	 * @param firstTextLayout
	 * @param layoutState
	 * @param tabX the tab position, in points
	 * @param tabAlignment the alignment for this tab unit
	 * @return the start x location of the tab unit
	 */
	private float computeTabX(TextLayout firstTextLayout, LayoutState layoutState, float tabX, AlignmentType tabAlignment)
	{
		float x = 0;
		switch(tabAlignment)
		{
			case left:	
				x = tabX;
				break;
				
			case centred:
				x = tabX - (firstTextLayout.getVisibleAdvance()/2f);
				break;
				
			case right:
				x = tabX - firstTextLayout.getVisibleAdvance();
				break;
				
			case decimal:
				x = tabX - firstTextLayout.getAdvance();
				break;
			
			default:
				assert(false) : "Unknown alignment type";
				throw new IllegalStateException();
		}
		return x;
	}
	
	/**
	 * If there was a problem fitting with the tab, potentially reset the measurer to resetIndex 
	 * @param measurer
	 * @param layoutState
	 * @param measureStartIndex number of tab characters skipped before the failed layout
	 * @param resetIndex
	 */
	private void resetMeasurer(LineBreakMeasurer measurer, LayoutState layoutState, int measureStartIndex, int resetIndex)
	{
		if (measureStartIndex > 0) 
		{
			// Move the measurer back so the skipped tabs are laid out again on the next line
			assert measurer.getPosition() > resetIndex : "Failed Assert: measurer.getPosition() > resetIndex";
			measurer.setPosition(resetIndex);
			
			// Restore the line extent from before the tabs
			layoutState.lineExtent = layoutState.previousExtent;
		}
		layoutState.lineEnded = true;
	}

	/**
	 * Advances the LineBreakMeasurer past the series of repeated tabs at the current position.
	 * 
	 * @param layoutState
	 * @param measurer
	 */
	private void advanceTabs(Paragraph paragraph, String text, LayoutState layoutState, LineBreakMeasurer measurer)
	{
	    int point = measurer.getPosition();
	    layoutState.tabStop = null;
	    layoutState.previousExtent = layoutState.lineExtent;
	    int lineWidth = Twip.PointsToTwips(layoutState.lineWidth);
	    int startPos = Twip.PointsToTwips(layoutState.unitStart);
	    while(!layoutState.lineEnded && text.charAt(point) == '\u0009')
	    {
	        layoutState.tabStop = paragraph.findEffectiveTabStop(startPos, lineWidth);
	        // null out a tab that has hit the edge  
	        if(layoutState.tabStop == null)
	        {
				// If the first tab of the line can't fit, let it consume the line
				// so that layout still advances.
	            if (layoutState.firstUnit && point == measurer.getPosition())
	            {
	                point++;
	                assert(layoutState.lineExtent == layoutState.unitStart) : "Failed Assert: layoutState.lineExtent == layoutState.unitStartPoints";
	            }
	            layoutState.lineEnded = true;
	        }
	        else
	        {
	            // will fit
	            startPos = layoutState.tabStop.getXOffset();
	            layoutState.previousExtent = layoutState.lineExtent;
				layoutState.lineExtent = (float)Twip.TwipsToPoints(startPos);
				if(layoutState.tabStop.getTabKind() == AlignmentType.left)
				{
					layoutState.unitStart = (float)Twip.TwipsToPoints(layoutState.tabStop.getXOffset());
				}
				else
				{
					layoutState.unitStart = layoutState.previousExtent;
				}
	            point++;
	            if(point >= text.length())
	            {
				// If we consume the entire string, we may as well mark the line as ended
	                layoutState.lineEnded = true;
	            }
	        }
	    }
	
	    measurer.setPosition(point);
	}
	

	/**
	 * Fills in the line metrics (ascent, descent, line spacing) into each line, based on the line 
	 * spacing of the paragraph. Requires the entire formatted paragraph (all lines) to be present
	 * @param formattedParagraph
	 */
	private void computeLineMetrics(FormattedParagraph formattedParagraph)
	{		
		Paragraph curParagraph = formattedParagraph.getParagraph();
		
		List runs = formattedParagraph.getRuns();

		for (int lineIndex = 0; lineIndex < formattedParagraph.getLineCount(); ++lineIndex)
		{
			FormattedTextLine curLine = formattedParagraph.getNthLine(lineIndex);
			float maxAscent = 0f;
			float maxDescent = 0f;
			
			// For empty lines, get the line metrics from the font of the first element
			// so we can compute correct line spacing on line breaks.
			if (curLine.isEmpty())
			{
				ParagraphElement paragraphElement = (ParagraphElement) curParagraph.getElements().get(0);
				FontColourProperties fc = paragraphElement.getFontColour();
				Font font = getPFont(fc).getFont(null);
				LineMetrics lineMetrics = font.getLineMetrics(" ", m_fontRenderContext);
				maxAscent = lineMetrics.getAscent();
				maxDescent = lineMetrics.getDescent();
			}
			else
			{
				int runIndex = curLine.getFirstRunIndex();
				int onePastRunIndex = runIndex + curLine.getRunCount();

				while (runIndex < onePastRunIndex)
				{ 					
					RunInfo run = (RunInfo) runs.get(runIndex);
					ParagraphElement paragraphElement =
						(ParagraphElement) curParagraph.getElements().get(run.elementIndex);
					FontColourProperties fc = paragraphElement.getFontColour();
					Font font = getPFont(fc).getFont(null);
					String paragraphSubstring = " ";
					if (!run.isTabRun)
					{
						TextElement textElement = (TextElement)paragraphElement; 
						
						paragraphSubstring =
							textElement.getText().substring(run.indexInElement, run.indexInElement + run.charCount);
					}
					LineMetrics lineMetrics = 
						font.getLineMetrics(paragraphSubstring, m_fontRenderContext);

					maxAscent = Math.max(maxAscent, lineMetrics.getAscent());
					// Include the leading in the descent so that descenders are not cut off.
					maxDescent = Math.max(maxDescent, lineMetrics.getDescent() + lineMetrics.getLeading());

					runIndex++;
				}
			}

			int reducedLineSpacing;
			int maxAscentTwips;
			int maxDescentTwips;

			LineSpacingType lineSpacingType = curParagraph.getLineSpacingType();
			int lineSpacingValue = curParagraph.getLineSpacingValue();
			// For exact line spacing, the value is in twips
			
			if (lineSpacingType == LineSpacingType.multiple)
			{
				// For multiple line spacing, the value is instead a fixed-point number,
				// so the value must be converted from its encoded form
				// to line spacing which can be used for ascent/descent/leading 
				// computation.
				maxAscentTwips = Twip.PointsToTwips(maxAscent);
				maxDescentTwips = Twip.PointsToTwips(maxDescent);
				reducedLineSpacing = Twip.PointsToTwips(
					Paragraph.FixedPointToDouble(lineSpacingValue)
								* (maxAscent + maxDescent));
			}
			else
			{
				assert lineSpacingType == LineSpacingType.exact;
				reducedLineSpacing = lineSpacingValue;
				maxDescentTwips = Twip.PointsToTwips(maxDescent);
				maxAscentTwips = Math.max(0, reducedLineSpacing - maxDescentTwips);
			}

			curLine.setAscent(maxAscentTwips);
			curLine.setDescent(maxDescentTwips);
			curLine.setLineSpacing(reducedLineSpacing);
		}
	}
	
	private boolean hasOnlyEmptyText(Paragraph paragraph)
	{
	    assert paragraph.getElements().size() > 0 : "Failed Assert: paragraph.getParagraphElementCount() > 0";
	    if (paragraph.getElements().size() == 1)
	    {
    	    Object firstElement = paragraph.getElements().get(0);
    	    if (firstElement instanceof TextElement)
    	    {
    	        int length = ((TextElement)firstElement).getLength();
    	        if (length == 0)
    	        {
    	            return true;
    	        }
    	    }
	    }
	    return false;
	}
	
	private String getParagraphText(Paragraph paragraph)
	{
		StringBuilder stringBuilder = new StringBuilder();

		Iterator iterator = paragraph.getElements().iterator();

		while (iterator.hasNext())
		{
			ParagraphElement paragraphElement = (ParagraphElement)iterator.next();
			if (paragraphElement instanceof TextElement)
			{
				TextElement textElement = (TextElement)paragraphElement; 

				FontColourProperties fc = paragraphElement.getFontColour();
				Font font = getPFont(fc).getFont(null);

				stringBuilder.append(DrawString.checkForSymbols(textElement.getText(), font));
			}
		}

		return stringBuilder.toString();
	}
	
	private AttributedString buildAttributedString(Paragraph paragraph, String paragraphText)
	{
		AttributedString attributedString = new AttributedString(paragraphText);

		int elementLength = 0;
		Iterator iterator = paragraph.getElements().iterator();
		int index = 0;

		while (iterator.hasNext())
		{
			ParagraphElement paragraphElement = (ParagraphElement)iterator.next();
			if (paragraphElement instanceof TextElement)
			{
				TextElement textElement = (TextElement)paragraphElement; 

				if (textElement.getLength() == 0)
				{
					continue;
				}

				elementLength = textElement.getLength();
				FontColourProperties fc = textElement.getFontColour();

				PFont pfont = getPFont(fc);
				Font font = pfont.getFont(null);
				attributedString.addAttribute(TextAttribute.FONT, font, index, index + elementLength);

				attributedString.addAttribute(TextAttribute.FOREGROUND, fc.getColour(), index, index + elementLength);

                                if (pfont.isUnderlined())
				{
					attributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL,
															index, index + elementLength);
				}
				
				if (pfont.isStruckOut())
				{
					attributedString.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON,
															index, index + elementLength);
				}
				
				if (textElement.getCharacterSpacing() > 0 || pfont.rotateCJKGlyphs())
				{
					DrawString.addCharacterAttributes(attributedString, paragraphText, index, textElement.getLength(),
						font, (float)Twip.TwipsToPoints(textElement.getCharacterSpacing()), pfont.rotateCJKGlyphs(), m_fontRenderContext);
				}

				index += elementLength;
			}
		}

		assert index == paragraphText.length() : "Failed Assert: index == paragraphText.length()";

		if (paragraph.getReadingOrder() == ReadingOrderType.rightToLeftOrder)
		{
			attributedString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL, 0, index);
		}
		else
		{
			attributedString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR, 0, index);
		}

		return attributedString;
	}
	
	private int minCharacterLevel(TextLayout textLayout)
	{
		int minimumLevel = Integer.MAX_VALUE;

		for (int i = 0; i < textLayout.getCharacterCount(); i++)
		{
			byte level = textLayout.getCharacterLevel(i);
			if (level < minimumLevel)
			{
				minimumLevel = level;
			}
		}
		return minimumLevel;
	}
	
	private boolean hasMixedDirection(TextLayout textLayout)
	{
		int rightToLeftLevel = minCharacterLevel(textLayout);
		
		if (textLayout.getCharacterLevel(-1) == rightToLeftLevel)
		{
			return false;
		}
		
		return true;
	}
	
	/** Splits each paragraph of the text definition at its line breaks.
	 * @param textDefinition
	 * @return a new text definition holding the split paragraphs
	 */
	private static TextDefinition splitNewlines(TextDefinition textDefinition)
	{
		TextDefinition splitTextDefinition = new TextDefinition();
		
		for (int i = 0; i < textDefinition.getParagraphCount(); i++)
		{
		    Paragraph curParagraph = textDefinition.getNthParagraph(i);
            List splitParagraphs = splitParagraphAtNewlines(curParagraph);
            for (Iterator it = splitParagraphs.iterator(); it.hasNext();)
            {
                Paragraph b = (Paragraph) it.next();
                splitTextDefinition.addParagraph(b);
            }
		}
		
		return splitTextDefinition;
	}
	
	private static List<Paragraph> splitParagraphAtNewlines(Paragraph p)
	{
	    List<Paragraph> splitParagraphs = new ArrayList<Paragraph>();
        Paragraph newParagraph = Paragraph.createEmptyCopyOf(p);

        Iterator iterator = p.getElements().iterator();

        while (iterator.hasNext()) {
            ParagraphElement paragraphElement = (ParagraphElement) iterator
                    .next();
            if (paragraphElement instanceof TextElement && paragraphElement.getLength() != 0) {
                TextElement textElement = (TextElement) paragraphElement;

                FontColourProperties fontColourProperties = textElement.getFontColour();
                String text = textElement.getText();
                int startIndex = 0;
                boolean foundNewLine = false;

                int j = 0;
                while (j < text.length()) {
                    int crIndex = text.indexOf('\r', j);
                    int lfIndex = text.indexOf('\n', j);
                    if ((crIndex != -1) || (lfIndex != -1)) {
                        foundNewLine = true;
                        int index2;
                        if ((crIndex != -1) && (lfIndex != -1)) {
                            if (Math.abs(crIndex - lfIndex) == 1) { // CrLf
                                if (lfIndex == text.length() - 1 || crIndex == text.length() - 1)
                                    break; // Don't split
                                
                                index2 = Math.min(crIndex, lfIndex);
                                j = Math.max(crIndex, lfIndex);
                                
                            } else {
                                j = index2 = Math.min(crIndex, lfIndex);
                            }
                        } else {
                            j = index2 = Math.max(crIndex, lfIndex);
                        }

                        if (index2 == text.length() - 1) {
                            // Don't split, final line break
                            break;
                        }
                        
                        TextElement partialTextElement = new TextElement(text.substring(startIndex, index2), fontColourProperties, textElement.getCharacterSpacing());
                        newParagraph.addElement(partialTextElement);
                        splitParagraphs.add(newParagraph);
                        newParagraph = Paragraph.createEmptyCopyOf(p);
                        startIndex = j + 1;
                    }
                    else {
                        break;
                    }
                    j++;
                }

                if (!foundNewLine) {
                    newParagraph.addElement(new TextElement(text, fontColourProperties, textElement.getCharacterSpacing()));
                }
                else if (startIndex < text.length()) {
                    newParagraph.addElement(new TextElement(text.substring(startIndex), fontColourProperties, textElement.getCharacterSpacing()));
                }

            } else {
                newParagraph.addElement(paragraphElement);
            }
        }
        splitParagraphs.add(newParagraph);
        
        return splitParagraphs;
	}
	
	private static TextDefinition substituteFonts(
		TextDefinition textDefinition)
	{
		TextDefinition substitutedTextDefinition = new TextDefinition();

		for (int i = 0; i < textDefinition.getParagraphCount(); i++)
		{
			Paragraph curParagraph = textDefinition.getNthParagraph(i);
			
			substitutedTextDefinition.addParagraph(
				substituteParagraphFonts(curParagraph),
				i);
		}

		return substitutedTextDefinition;
	}
	
	private static Paragraph substituteParagraphFonts(Paragraph p)
	{
		Paragraph newParagraph = Paragraph.createEmptyCopyOf(p);

		Iterator iterator = p.getElements().iterator();

		while (iterator.hasNext())
		{
			ParagraphElement paragraphElement = (ParagraphElement)iterator.next();
			if (paragraphElement instanceof TextElement && paragraphElement.getLength() != 0)
			{
				TextElement textElement = (TextElement)paragraphElement; 

				FontColourProperties fontColourProperties = textElement.getFontColour();
				
				// Check for symbol fonts
				Font font = getPFont(fontColourProperties).getFont(null);
				String substitutedText = DrawString.checkForSymbols(textElement.getText(), font);

				// If the selected font is available and can display up to the end of the string, 
				// or if there is no text, we don't need to
				// do anything - just add in this text element
				boolean selectedFontAvailable = FontFactory.isFontAvailable(fontColourProperties.getFontName());
				
				// Evaluation order is important here: if selectedFontAvailable is false, we don't want to waste time
				// checking to see if the font can display the entire string, since we haven't found it in the first place.
				boolean selectedFontCanDisplayAll = selectedFontAvailable && (-1 == font.canDisplayUpTo(substitutedText));
                if (selectedFontCanDisplayAll || substitutedText == null || substitutedText.length() == 0)
                {
					newParagraph.addElement(textElement);					
				}
				else
				{
					List<TextElement> splitTextElements = splitByFontCoverage(((TextElement)paragraphElement).getText(), substitutedText,
                        fontColourProperties, textElement.getCharacterSpacing());
					for (TextElement newTextElement : splitTextElements)
                    {
                        newParagraph.addElement(newTextElement);
                    }
				}
			}
			else
			{
				newParagraph.addElement(paragraphElement);
			}
		}

		return newParagraph;
	}
    
    private static List<TextElement> splitByFontCoverage(String originalText, String substitutedText, FontColourProperties fontColourProperties, int characterSpacing)
    {
        List<TextElement> splitTextElements = new ArrayList<TextElement>();
        
        // Split the text into text elements, each with a font that can display it.
        assert(substitutedText != null && substitutedText.length() > 0);
        
        FormattingFontColourProperties ffcp = new FormattingFontColourProperties(fontColourProperties, fontColourProperties
            .getFontName());

        Font subFont = null;
        
        // Let's see if the font already is available, in which case we can work off of it
        if (FontFactory.isFontAvailable(fontColourProperties.getFontName())) {
            subFont = FontFactory.getExistingFont(fontColourProperties.getFontName());
            // If the existing font reports 0 from canDisplayCharacters, find a substitute font based on it
            if ( 0 == PFont.canDisplayCharacters(substitutedText.toCharArray(), 0, substitutedText.length(), subFont))
            {
                String fontName = subFont != null ? subFont.getName() : fontColourProperties.getFontName();
                subFont = PFont.substituteFontIfNecessary(substitutedText, fontName, fontColourProperties.getFont().getPitch().value());
            }
        } else {
            subFont = FontFactory.getBestFont(fontColourProperties.getFontName(),
                                              fontColourProperties.getFont().getPitch().value(),
                                              fontColourProperties.getFont().getFamily().value());
            // This is the substitute font to use for ffcp so set it
            ffcp.setFontName(FontFactory.rotateFaceName(fontColourProperties.getFontName(), subFont.getName()));
            if (-1 == subFont.canDisplayUpTo(substitutedText))
            {
                splitTextElements.add(new TextElement(substitutedText, ffcp, characterSpacing));
                return splitTextElements;
            }
            subFont = PFont.substituteFontIfNecessary(substitutedText, subFont.getName(), fontColourProperties.getFont().getPitch().value());
        }
        
		// Recursively find the set of fonts necessary to display the text.
		splitTextElements = splitByFallbackFonts(originalText, substitutedText.toCharArray(), 0, substitutedText.length(), ffcp, subFont, characterSpacing);
        
        return splitTextElements;
    }
    
    private static List<TextElement> splitByFallbackFonts(String originalText, char[] text, int beginIndex, int endIndex, FormattingFontColourProperties ffcp, Font subFont, int characterSpacing)
    {
        List<TextElement> splitTextElements = new ArrayList<TextElement>();
        
        int closedIndex = beginIndex;

        if (null == subFont)
        {
            splitTextElements.add(new TextElement(originalText.substring(beginIndex, endIndex), ffcp, characterSpacing));
        }
        else
        {
            // Make a new ffcp with the font we want to use
            FormattingFontColourProperties newffcp = new FormattingFontColourProperties(ffcp.getOriginalFontColour(), FontFactory.rotateFaceName(ffcp.getFontName(), subFont.getName()));

            List coveredInfo = PFont.canDisplay(originalText.toCharArray(), text, beginIndex, endIndex, subFont);
            if (coveredInfo.size() == 0)
            {
                splitTextElements.add(new TextElement(originalText.substring(beginIndex, endIndex), ffcp, characterSpacing));
                return splitTextElements;
            }
            
            // the miniRun consists of a stretch of characters not covered by subFont, followed by an
            // optional terminator string that is covered by subFont
            int miniRunBegin;
            int miniRunEnd;
            String terminator; 
            while (closedIndex < endIndex)
            {
                // reset the miniRun vars
                miniRunBegin = closedIndex;
                miniRunEnd = closedIndex;
                terminator = "";
                
                if (coveredInfo.size() > 0)
                {
                    // the terminator is the next stretch covered by subFont
                    terminator = (String) coveredInfo.get(0);
                    
                    int terminatorIndex = originalText.indexOf(terminator, closedIndex);
                    if (terminatorIndex != closedIndex)
                    {
                        // the miniRun ends where the terminator starts
                        miniRunBegin = closedIndex;
                        miniRunEnd = terminatorIndex;
                    }
                }
                else
                {
                    miniRunBegin = closedIndex;
                    miniRunEnd = endIndex;
                }
    
                if (miniRunEnd - miniRunBegin > 0)
                {
                    // Recurse on the miniRun with a substitute font for it
                    List<TextElement> subList = splitByFallbackFonts(originalText, text, miniRunBegin, miniRunEnd, ffcp,
            PFont.substituteFontIfNecessary(text, miniRunBegin, miniRunEnd, ffcp.getFontName(),
            ffcp.getFont().getPitch().value()), characterSpacing);
                    for (TextElement element : subList)
                    {
                        splitTextElements.add(element);
                    }
                }
                
                // Now for the part that is covered by subFont
                if (terminator.length() > 0)
                {
                    splitTextElements.add(new TextElement(terminator, newffcp, characterSpacing));
                    coveredInfo.remove(0);
                }
                
                closedIndex += (miniRunEnd - miniRunBegin) + terminator.length();
            }
        }
        
        return splitTextElements;
    }
    
    private static final Map<FontColourProperties, SoftReference<PFont>> fontCache =
        Collections.synchronizedMap(new WeakHashMap<FontColourProperties, SoftReference<PFont>>(64, 0.5f));
    private static final ReferenceQueue<PFont> staleReferenceQueue = new ReferenceQueue<PFont>();
    private static int cacheInsertCount = 0;
    
    public static PFont getPFont(FontColourProperties fcp)
    {
    	SoftReference<PFont> ref = fontCache.get(fcp);
    	if (ref != null)
    	{
    		PFont font = ref.get();
    		if (font != null)
    		{
    			// Cache hit
    			return font;
    		}
    	}
    	
    	// Cache miss
    	// Periodically evict the entries whose soft references have been cleared
    	if (cacheInsertCount > 64)
    	{
    		// Don't need to call this on every insertion into the map
    		evictStaleEntries();
    		cacheInsertCount = 0;
    	}

    	// In case the font name has an @ symbol that has to be stripped
    	String fontName = fcp.getFontName();
		boolean atPrefixed = false;       
        if (fontName.startsWith("@"))
        {
            fontName = fontName.substring(1);
            atPrefixed = true;
        }
        
    	PFont font = new PFont(
            fontName, 
            fcp.getFont().getPitch().value(), 
            fcp.getFont().getFamily().value(), 
            1, 
            fcp.getFontSize(), 
            fcp.getFont().getWeight(), 
            fcp.getFont().isItalic(), 
            fcp.getFontUnderline(), 
            fcp.getFontStrikeOut(),
            atPrefixed);
    	
    	// Create a soft reference that's tied to the staleReferenceQueue
    	// Whenever we want to GC the map, we just need to look for anything in the
    	// staleReferenceQueue
    	SoftReference<PFont> fontRef = new SoftReference<PFont>(font, staleReferenceQueue);
    	fontCache.put(fcp, fontRef);
    	cacheInsertCount++;
    	
    	return font;
    }
    
    /**
     * Looks for stale entries in the stale reference queue, and evicts the corresponding
     * entries from the font cache.
     * This method should be called every now and then so that the entries in the font cache
     * are evicted in a timely manner.
     */
    private static void evictStaleEntries()
    {
    	Set<Reference<? extends PFont>> staleReferenceSet = new HashSet<Reference<? extends PFont>>();
    	
    	// Just look through the reference queue and build a set of everything we've found
    	Reference<? extends PFont> ref = null;
    	while ((ref = staleReferenceQueue.poll()) != null /* non-blocking! */)
    	{
    		staleReferenceSet.add(ref);
    	}
    	
    	// Just return if there are no stale reference to process
    	if (staleReferenceSet.size() <= 0)
    	{
    		return;
    	}
    	
    	// Now go through the entry set and determine which references are to be evicted.
    	// Keys to be evicted are added to this list, and removed from the cache in a second pass
    	// because we can't remove from the cache while entrySet is being iterated with its iterator.
    	List<FontColourProperties> staleEntryList = new ArrayList<FontColourProperties>(staleReferenceSet.size());
    	for (Map.Entry<FontColourProperties, SoftReference<PFont>> cacheEntry : fontCache.entrySet())
    	{
    		// Check if the soft reference inside this cache entry was in the stale reference set
    		if (staleReferenceSet.contains(cacheEntry.getValue()))
    		{
    			// Stale entry found: add this key to the stale entry list
    			staleEntryList.add(cacheEntry.getKey());
    		}
    	}
    	
    		
    	// Now process the stale entry list and evict the cache entries with the keys in the list
    	for (FontColourProperties key : staleEntryList)
    	{
    		fontCache.remove(key);
    	}
    }

    
    /**
     * Returns the locale to use for line breaking of the given text: a Thai locale if the
     * text contains any Thai character, otherwise the given locale.
     * 
     * @param stringData
     * @param locale
     * @return The Thai locale, or locale if the text has no Thai characters
     */
    private static Locale localeForScript(String stringData, Locale locale) 
    {
		final Character.UnicodeBlock thai = Character.UnicodeBlock.THAI;  // makes for more concise code
		
		for (int i = 0; i < stringData.length(); ++i)
		{
			Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(stringData.charAt(i));
			
			if (unicodeBlock == thai)
			{
				return new Locale("th");
			}
		}
		
		return locale;
	}
}
