package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.priterio.paragrapher.PFont;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.FontFactory;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.progress.WorkerProgress;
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
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays out a TextDefinition into FormattedTextDefinition lines within a width and an optional line
 * budget. An instance keeps state between steps: format replaces textDefinition with split and
 * font-substituted copies, and every formatParagraph call rewrites allTextConsumed.
 */
public class TextFormatter
{
	private TextDefinition textDefinition;

	/** Local reference to the FRC. Used to calculate the line metrics. */
	private FontRenderContext fontRenderContext;

	/** Used to report progress while formatting. */
	private final WorkerProgress progress;
	private FormattedTextDefinition formattedText;
	private boolean allTextConsumed;

	/**
	 * progress may be null.
	 */
	public TextFormatter(TextDefinition textDefinition_, FontRenderContext fontRenderContext_, WorkerProgress progress_)
	{
		this.textDefinition = textDefinition_;
		this.fontRenderContext = fontRenderContext_;
		this.progress = progress_;
	}

	/**
	 * Returns null before format has run.
	 */
	public FormattedTextDefinition getFormattedText()
	{
		return this.formattedText;
	}

	/** format the text */
	public void format(int width, int maxWidth, int height, ReportObjectProperties objectProperties)
	{
		// For any nonzero rotation the width and maxWidth arguments are swapped before use.
		boolean canGrow = objectProperties.canGrow();
		if (objectProperties.getRotation() != 0)
		{
			int swap = width;
			width = maxWidth;
			maxWidth = swap;
		}
		// Split paragraphs on newline characters
		this.textDefinition = splitDefinition(this.textDefinition);

		// Replace text elements which have chars that can't be
		// displayed using the font specified for the element.
		this.textDefinition = copyDefinition(this.textDefinition);

		this.formattedText = new FormattedTextDefinition(this.textDefinition, objectProperties);
		if (!canGrow && this.textDefinition.paragraphCount() > 0)
		{
			// The text cannot grow vertically (as the other copy of this code, 002
			// TextFormatter.layout, reads it), and there is at least one
			// paragraph to format.

			// Format the first line of the first paragraph on its own...
			formatParagraph(this.textDefinition.getParagraph(0), width, 1);
			this.formattedText.computeHeight();
			if (this.textDefinition.paragraphCount() == 1 && this.allTextConsumed)
			{
				// Only one paragraph, which fits entirely on one line
				// within the width, so there's no point in trying to wrap it
				// differently...
				return;
			}
			// Compares maxWidth with the height of the single trial line plus 20%. Example: a
			// trial height of 200 gives a threshold of 240, so maxWidth 240 takes the single-line
			// branch and 241 does not.
			boolean textShouldWrap = maxWidth <= this.formattedText.computeHeight() * 1.2D;
			// A fresh result, so the trial paragraph added above is dropped before the real
			// layout.
			this.formattedText = new FormattedTextDefinition(this.textDefinition, objectProperties);
			if (textShouldWrap)
			{
				// Format the first paragraph on a single line of unlimited width.
				formatParagraph(this.textDefinition.getParagraph(0), Integer.MAX_VALUE, 1);
				this.formattedText.computeHeight();
				// Only the first paragraph is laid out on this path; later paragraphs are not
				// added to formattedText.
				return;
			}
		}

		// actualHeight counts lines, since formatParagraph returns a line count. height is
		// therefore a line budget, with 0 or less meaning no limit.
		int actualHeight = 0;
		int paragraph = 0;

		while (paragraph < this.textDefinition.paragraphCount())
		{
			// The remaining budget is passed on; 0 tells formatParagraph not to stop early.
			int drawableHeight = (height <= 0) ? 0 : (height - actualHeight);
			actualHeight += formatParagraph(this.textDefinition.getParagraph(paragraph), width, drawableHeight);

			// Unless height is 0 (no limit), we should not have formatted over
			// the limit.
			assert (height == 0 || actualHeight <= height);
			// Stops once the budget is used exactly; formatParagraph never returns more lines than
			// it was allowed.
			if (height > 0 && actualHeight == height)
			{
				break;
			}

			++paragraph;
		}
		this.formattedText.computeHeight();
	}

	/**
	 * Format a paragraph and return the number of lines it takes.
	 */
	private int formatParagraph(Paragraph paragraph_, int width, int maxHeight)
	{
		// Progress is optional and advances once per paragraph, including the trial formatting in
		// format.
		if (this.progress != null)
		{
			this.progress.step();
		}

		// Reset first, so the early return below leaves it false.
		this.allTextConsumed = false;

		FormattedParagraph formattedParagraph;
		int lineCount;
		if (isEmptyParagraph(paragraph_))
		{
			// An empty paragraph takes up a single line.
			formattedParagraph = createEmptyParagraph(paragraph_);
		}
		else
		{
			formattedParagraph = new FormattedParagraph(paragraph_);

			final float indent = (float) Twip.TwipsToPoints(paragraph_.getLeftIndent());
			final float rightIndent = (float) Twip.TwipsToPoints(paragraph_.getRightIndent());
			final float firstLineIndent = (float) Twip.TwipsToPoints(paragraph_.getFirstLineIndent());
			// Widths and indents arrive in twips; layout works in points.
			final float rd = (float) Twip.TwipsToPoints(width);

			final String paragraphText = getParagraphText(paragraph_);
			// Text can be empty even with elements, for example when none is a TextElement.
			// Nothing is then added to formattedText, and 0 lines are reported.
			if (paragraphText.length() == 0)
			{
				lineCount = 0;
				return lineCount;
			}
			AttributedString attributedString = buildAttributedString(paragraph_, paragraphText);
			final LineBreakMeasurer measurer = new LineBreakMeasurer(attributedString.getIterator(), this.fontRenderContext);

			float x = indent + firstLineIndent; // The first line only is indented.
			float lineStartX = indent;
			float lineEnd = rd - rightIndent;
			// A right indent that uses up the whole width is ignored rather than leaving no room.
			if (lineEnd <= 0)
			{
				lineEnd = rd;
			}
			// Make sure we have room for at least one letter.
			if (x >= lineEnd)
			{
				x = 0;
			}
			if (lineStartX >= lineEnd)
			{
				lineStartX = 0;
			}
			lineCount = 0;
			while (measurer.getPosition() < paragraphText.length())
			{
				FormattedTextLine textLine = layoutLine(paragraph_, paragraphText, attributedString, x, lineEnd, measurer);
				formattedParagraph.addLine(textLine);
				// Subsequent lines are indented also
				x = lineStartX;
				++lineCount;
				// maxHeight 0 never equals lineCount after the increment, so 0 lays out every
				// line.
				if (lineCount == maxHeight)
				{
					break;
				}
			}
			// Lets format tell whether the one-line trial used the whole paragraph.
			this.allTextConsumed = (measurer.getPosition() >= paragraphText.length());

			// Runs are built from the finished lines and must exist before computeLineSpacing
			// reads them.
			assignRunInfo(formattedParagraph, paragraphText);
			if (paragraph_.getAlignment() == AlignmentType.justified)
			{
				justifyLines(formattedParagraph, lineEnd);
			}
		}
		computeLineSpacing(formattedParagraph);
		this.formattedText.addParagraph(formattedParagraph);

		// The count comes from the lines actually added, so an empty paragraph reports 1.
		lineCount = formattedParagraph.getLineCount();
		assert (maxHeight == 0 || lineCount <= maxHeight);
		return lineCount;
	}

	/**
	 * Searches for the decimal point noting that thousands separators may also be present. If the decimal point is not directly at the start position, this
	 * returns the position just after the leading number (its digits and thousands separators).
	 * 
	 * @param paraText - The paragraph's text
	 * @param startPos - The starting position to search from
	 * @param maxEnd - The maximum ending position for the first number
	 * @return The decimal point's position or -1 if it can't be found.
	 */
	private int findDecimalIndex(String paraText, int startPos, int maxEnd)
	{
		// Decimal and thousands symbols come from a NumericFieldProperties built anew on each
		// call.
		NumericFieldProperties numericFieldProperties = new NumericFieldProperties(true);
		int decimalIndex = paraText.indexOf(numericFieldProperties.getDecimalSymbol(), startPos);
		// A decimal symbol beyond maxEnd belongs to later text and is ignored.
		if (decimalIndex >= 0 && decimalIndex > maxEnd)
		{
			decimalIndex = -1;
		}
		// A decimal symbol right at startPos is returned as is. Example with '.' and ',': for
		// "1,234.5" from 0 the result is 5, the decimal index. For "$1,234 x" with maxEnd 8 the
		// scan skips "$", passes "1,234" and returns 6, the index after the number.
		if (decimalIndex != startPos && paraText.length() > startPos)
		{
			String thousandsSubstring = paraText.substring(startPos, ((decimalIndex < 0) ? maxEnd : decimalIndex));
			int idx;
			for (idx = 0; idx < thousandsSubstring.length(); idx++)
			{
				if (Character.isDigit(thousandsSubstring.charAt(idx)))
				{
					break;
				}
			}
			// Didn't find anything that looks like a number, so return the
			// decimal point's position.
			if (idx == thousandsSubstring.length())
			{
				// For text without digits the result is the decimal index, or -1 when there is
				// none.
				return decimalIndex;
			}
			// If we found a digit, it's probably safe to assume we found a
			// number so let's start seeing how far that number goes by passing
			// the digits first, then matching the thousands separator and then
			// the digits again.
			String thousandsSep = numericFieldProperties.getThousandSymbol();
			while (idx < thousandsSubstring.length())
			{
				// Go through the digits first
				if (Character.isDigit(thousandsSubstring.charAt(idx)))
				{
					++idx;
					continue;
				}
				// Otherwise try and match the thousands separator
				if (thousandsSubstring.substring(idx).startsWith(thousandsSep))
				{
					// Step over the thousands separator
					idx += thousandsSep.length();
					continue;
				}
				break;
			}
			return (startPos + idx);
		}
		else
		{
			return decimalIndex;
		}
	}

	/**
	 * Create a FormattedParagraph that consists of only one line which does not grow.
	 */
	private FormattedParagraph createEmptyParagraph(Paragraph paragraph_)
	{
		// The single tab unit is left aligned at x 0 and covers no characters.
		FormattedParagraph formattedParagraph = new FormattedParagraph(paragraph_);
		FormattedTextLine emptyLine = new FormattedTextLine();
		emptyLine.addTabUnit(new TabUnit(AlignmentType.left, 0, 0, 0, 0));
		formattedParagraph.addLine(emptyLine);
		return formattedParagraph;
	}

	/** Returns the index of the first text element at or after the specified index, or -1. */
	private int findTextElementIndex(Paragraph paragraph_, int currentIndex)
	{
		// Non-text elements add no characters to the paragraph text, so they are skipped when
		// mapping characters to elements.
		int elementCount = paragraph_.getElements().size();

		int index = currentIndex;
		while (index < elementCount)
		{
			// Step over any elements that are not TextElements
			if ((ParagraphElement) paragraph_.getElements().get(index) instanceof TextElement)
			{
				return index;
			}
			index++;
		}

		return -1;
	}

	/** Assign the RunInfo objects to the formatted paragraph */
	private void assignRunInfo(FormattedParagraph formattedParagraph_, String paragraphText)
	{
		// Splits every line into RunInfo records. Each text run stays inside one tab unit, one
		// TextSegments segment and one text element, so a run ends at whichever boundary comes
		// first. Each tab between units becomes its own one-character run. Character indices
		// assume the text element lengths add up to the paragraph text length, the same rule
		// buildAttributedString asserts.
		ArrayList runs = new ArrayList();
		Paragraph paragraph = formattedParagraph_.getParagraph();

		RunLayout decimalPointPositions = RunLayout.create(paragraphText, paragraph.getReadingOrder());

		// The text element that the current TextRun lies in.
		TextElement curTextElement;
		// The element position carries over from line to line; it is not reset for each line.
		int curTextElementIndex = 0;
		int curIndexInElement = 0;

		int curCharIndex = 0; // The current index in the paragraph text.

		int curRun = 0; // The current run.

		for (int i = 0; i < formattedParagraph_.getLineCount(); i++)
		{
			FormattedTextLine line = formattedParagraph_.getLine(i);
			int lineStartCharIndex = line.getFirstCharIndex();

			assert curCharIndex == lineStartCharIndex : "Failed Assert: curCharIndex == lineFirstCharIndex";

			// Extract out the decimal information for the current line.
			RunLayout linePositions = decimalPointPositions.subLayout(curCharIndex, curCharIndex + line.getCharCount());

			// The current segment within the line
			int layoutSegment = 0;

			// Save the first run index for the line
			int lineStartRun = curRun;

			// Set the current text element
			curTextElementIndex = findTextElementIndex(paragraph, curTextElementIndex);
			assert (curTextElementIndex >= 0);

			curTextElement = (TextElement) paragraph.getElements().get(curTextElementIndex);

			for (int j = 0; j < line.getTabUnitCount(); j++)
			{
				TabUnit curUnit = line.getTabUnit(j);

				// Characters before the unit start are tabs stepped over by resolveTabs. Each one
				// becomes a one-character tab run with no decimal position.
				while (curCharIndex < curUnit.getRangeStart())
				{
					assert curTextElement.getText().charAt(curIndexInElement) == '\t' : "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'";

					runs.add(RunInfo.textRun(1, curTextElementIndex, curIndexInElement, true, -1));
					curRun++;
					// Step over the \t
					if (curIndexInElement + 1 < curTextElement.getLength())
					{
						curIndexInElement++;
					}
					else // Get the next text element
					{
						curTextElementIndex++;
						curIndexInElement = 0; // reset position

						int nextTextElement = findTextElementIndex(paragraph, curTextElementIndex);

						if (nextTextElement >= 0)
						{
							curTextElement = (TextElement) paragraph.getElements().get(nextTextElement);
							curTextElementIndex = nextTextElement;
						}
						else
						// no more text elements
						{
							curTextElement = null;
						}
					}
					curCharIndex++;
				}

				// Save the first run index for the unit
				int firstUnitRun = curRun;

				int segLength = 0;

				int decimalPointRun = 0;
				int decimalPointOffset = 0;

				int endUnitIndex = curUnit.getRangeStart() + curUnit.getRangeLength();

				while (curCharIndex < endUnitIndex)
				{
					// Save the current element
					int prevCurTextElementIndex = curTextElementIndex;
					int prevCurIndexInElement = curIndexInElement;

					int curUnitMaxSeg = endUnitIndex - curCharIndex;
					int curTERunMax = curTextElement.getLength() - curIndexInElement;

					int layoutSegLen = linePositions.getRunLimit(layoutSegment);

					// The segment end is an offset from the line start, turned here into the
					// characters left in the segment. Example: line start 10, segment end 6 and
					// curCharIndex 12 give 4.
					int curSegTillEnd = lineStartCharIndex + layoutSegLen - curCharIndex;

					// The run ends at the unit end, the segment end or the element end, whichever comes first
					segLength = Math.min(curUnitMaxSeg, Math.min(curSegTillEnd, curTERunMax));

					// Cache the decimal position
					int decimalPointPos = linePositions.getRunLevel(layoutSegment);

					// Update layoutSegment
					if (segLength == curSegTillEnd)
					{
						// Moves to the next segment only when this run reaches the segment's end.
						layoutSegment++;
					}

					if (segLength == curTERunMax)
					{
						// Get the next text element
						curTextElementIndex++;
						curIndexInElement = 0; // reset position

						int nextTextElement = findTextElementIndex(paragraph, curTextElementIndex);
						if (nextTextElement >= 0)
						{
							curTextElement = (TextElement) paragraph.getElements().get(nextTextElement);
							curTextElementIndex = nextTextElement;
						}
						else
						{
							// no more text elements
							curTextElement = null;
						}
					}
					else
					{
						curIndexInElement += segLength;

						// should always be on the current text element
						assert curIndexInElement < curTextElement.getLength() : "Failed Assert: curIndexInElement < curTextElement.getLength()";
					}
					// The run records where it began, which is why the element position was saved
					// before advancing.
					runs.add(RunInfo.textRun(segLength, prevCurTextElementIndex, prevCurIndexInElement, false, decimalPointPos).terminatedIf(segLength == curTERunMax));

					if (curUnit.getAlignment() == AlignmentType.decimal)
					{
						int alignmentCharIndex = curUnit.getDecimalOffset();

						// The test includes the run end. A decimal index exactly between two runs
						// of the same unit matches both, and the later run wins with offset 0.
						if (alignmentCharIndex >= curCharIndex && alignmentCharIndex <= (curCharIndex + segLength))
						{
							// The decimal point alignment char is in this run.
							decimalPointRun = curRun - firstUnitRun;
							// decimalPointRun is counted from the unit's first run, not from the
							// paragraph's.
							decimalPointOffset = alignmentCharIndex - curCharIndex;
						}
					}
					curCharIndex += segLength;
					curRun++;
				}
				// Run indices are paragraph-wide; each unit and each line stores its first run and
				// a count.
				curUnit.setIndexRange(firstUnitRun, (curRun - firstUnitRun));

				if (curUnit.getAlignment() == AlignmentType.decimal)
				{
					curUnit.setDecimalParts(decimalPointRun, decimalPointOffset);
				}
			}

			// Finish off with any tabs
			while (curCharIndex < (lineStartCharIndex + line.getCharCount()))
			{
				assert curTextElement.getText().charAt(curIndexInElement) == '\t' : "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'";

				runs.add(RunInfo.textRun(1, curTextElementIndex, curIndexInElement, true, -1));
				++curRun;
				// Step over the \t
				if (curIndexInElement + 1 < curTextElement.getLength())
				{
					curIndexInElement++;
				}
				else
				// Get the next text element
				{
					curTextElementIndex++;
					curIndexInElement = 0; // reset position

					int nextTextElement = findTextElementIndex(paragraph, curTextElementIndex);

					if (nextTextElement >= 0)
					{
						curTextElement = (TextElement) paragraph.getElements().get(nextTextElement);
						curTextElementIndex = nextTextElement;
					}
					else
					// no more text elements
					{
						curTextElement = null;
					}
				}
				curCharIndex++;
			}
			line.setRunRange(lineStartRun, (curRun - lineStartRun));
		}
		formattedParagraph_.setRuns(runs);
	}

	private void justifyLines(FormattedParagraph paragraph, float width)
	{
		// The last line is never justified, and a line is stretched only when its last unit is
		// left aligned.
		for (int i = 0; i < paragraph.getLineCount() - 1; i++)
		{
			FormattedTextLine line = paragraph.getLine(i);
			if (line.getTabUnitCount() > 0)
			{
				TabUnit unit = line.getTabUnit(line.getTabUnitCount() - 1);
				if (unit.getAlignment() == AlignmentType.left)
				{
					unit.setWidth(width);
					// adjust the line extent to the rightx
					line.setExtent(width);
				}
			}
		}
	}

	/**
	 * Lays out one line of the paragraph, starting at the measurer's current position.
	 * 
	 * @param paragraph_ the paragraph containing this line
	 * @param paragraphText the paragraph's text
	 * @param attributedString the text to layout
	 * @param x the x position to start drawing at
	 * @param rightx the x position to stop drawing at
	 * @param measurer the measurer positioned at the start of the line
	 * @return the line, containing all the text and tab layout information
	 */
	private FormattedTextLine layoutLine(Paragraph paragraph_, String paragraphText, AttributedString attributedString, float x, float rightx,
	                                     LineBreakMeasurer measurer)
	{
		final FormattedTextLine textLine = new FormattedTextLine();
		// rightx becomes the layout width; x may be inset by the first line indent.
		final LayoutState layoutState = new LayoutState(rightx);
		layoutState.currentX = x;
		layoutState.lineExtent = x;
		final int lineStartIndex = measurer.getPosition();

		final int numChars = paragraphText.length();

		while (measurer.getPosition() < numChars)
		{
			TabUnit unit = nextTabUnit(paragraph_, paragraphText, layoutState, measurer);
			if (unit == null)
			{
				// Reached the end of this line, stop laying out units
				layoutState.lineDone = true;
				break;
			}
			textLine.addTabUnit(unit);
			layoutState.firstInLine = false;
		}

		// This happens, for example, when resolveTabs stepped over a leading tab with no tab stop.
		// The measurer moved but no unit was made, so the dummy unit covers those characters.
		if (textLine.getTabUnitCount() == 0)
		{
			// Didn't even get one tab unit on the line.
			// Just create dummy one.
			assert measurer.getPosition() > lineStartIndex : "Failed Assert: measurer.getPosition() > lineStartIndex";
			textLine.addTabUnit(new TabUnit(AlignmentType.left, x, 0, lineStartIndex, measurer.getPosition() - lineStartIndex));
		}

		// The range starts where the measurer stood on entry and ends where the last unit or reset
		// left it.
		textLine.setCharRange(lineStartIndex, measurer.getPosition() - lineStartIndex);
		textLine.setExtent(layoutState.lineExtent);

		return textLine;
	}

	/** Returns the next TabUnit, or null when the line is done. */
	private TabUnit nextTabUnit(Paragraph paragraph_, String paragraphText, LayoutState layoutState, LineBreakMeasurer measurer)
	{
		// The positions before and after resolveTabs give the number of tab characters stepped
		// over.
		final int oldPos = measurer.getPosition();
		resolveTabs(paragraph_, paragraphText, layoutState, measurer);
		if (layoutState.lineDone) // Didn't get a tab unit.
		{
			return null;
		}
		else
		// Got a tab unit.
		{
			// Rather than starting where the LineBreakMeasurer was set
			// we may have stepped over some tabs and so must start
			// from there
			int currentPos = measurer.getPosition();
			int tabCount = currentPos - oldPos;
			// The first unit on a line, after at most one tab, may break inside a word. Later
			// units pass true to nextLayout and get null when their next word does not fit.
			boolean isFirstUnit = layoutState.firstInLine && tabCount <= 1;

			final int nextTabIndex = paragraphText.indexOf('\t', measurer.getPosition());
			assert nextTabIndex != 0 : "Failed Assert: nextTabIndex != 0";
			// Each unit ends before the next tab, so tab characters never fall inside a unit.
			int limit = (nextTabIndex >= 0) ? nextTabIndex : paragraphText.length();

			TextLayout layout = null;
			try
			{
				layout = measurer.nextLayout(layoutState.width - layoutState.currentX, limit, !isFirstUnit);
			}
			catch (IllegalArgumentException e)
			{
				handleLayoutException(paragraph_, paragraphText, measurer, currentPos, e);
			}
			AlignmentType alignment = getTabAlignment(layoutState);
			// A decimal tab in a right-aligned paragraph is treated as centred.
			if (alignment == AlignmentType.decimal && paragraph_.getAlignment() == AlignmentType.right)
			{
				alignment = AlignmentType.centred;
			}

			if (alignment == AlignmentType.decimal)
			{
				// A decimal or number end after the unit start gives a decimal unit. At the unit
				// start it falls back to left alignment. -1, meaning neither a decimal symbol nor
				// a digit before limit, gives right alignment.
				final int nextDecimalIndex = findDecimalIndex(paragraphText, currentPos, limit);
				if (nextDecimalIndex > currentPos)
				{
					return layoutDecimalUnit(paragraph_, paragraphText, oldPos, currentPos, limit, layoutState, measurer, layout, tabCount, isFirstUnit,
					    nextDecimalIndex);
				}
				else
				{
					// Align the decimal tab as a left tab if the
					// position is at the beginning of the field.
					if (nextDecimalIndex == currentPos)
					{
						alignment = AlignmentType.left;
					}
					else
					{
						alignment = AlignmentType.right;
					}
				}
			}
			if (layout == null)
			{
				// Nothing more fits on this line; the unit goes on the next one.
				resetMeasurer(measurer, layoutState, tabCount, measurer.getPosition() - 1);
				return null;
			}
			// Without a tab stop the unit starts at the current x.
			float tabX = getTabPosition(layoutState);
			float currentTabX = tabX;

			// Align the layout to the current tab position
			float rtlValue = alignLayout(layout, layoutState, currentTabX, alignment);
			currentTabX = rtlValue;

			// Does currentTabPosition cut off the beginning of the layout?
			// This occurs when trying to lay out a layout that is too wide
			// to fit on the line. Prevent the layout from overflowing.
			if (currentTabX < layoutState.currentX)
			{
				currentTabX = layoutState.currentX;
				alignment = AlignmentType.left;
				tabX = currentTabX;
			}

			// The extent uses the visible advance, which leaves out trailing whitespace; the next
			// unit starts after the full advance.
			layoutState.lineExtent = currentTabX + layout.getVisibleAdvance();
			layoutState.currentX = currentTabX + layout.getAdvance();

			return new TabUnit(alignment, tabX, layoutState.lineExtent, currentPos, measurer.getPosition() - currentPos);
		}
	}

	/**
	 * Rethrows the exception unless the paragraph is right-to-left and the measurer is stuck on a whitespace character, which is then stepped over.
	 */
	private void handleLayoutException(Paragraph paragraph_, String paragraphText, LineBreakMeasurer measurer, int currentPos,
	                                   IllegalArgumentException e)
	{
		if (e == null)
		{
			throw new IllegalArgumentException();
		}
		if (paragraph_.getReadingOrder() != ReadingOrderType.rightToLeftOrder)
		{
			throw e;
		}
		else
		{
			if (measurer.getPosition() - currentPos > 0)
			{
				throw e;
			}
			if (!Character.isWhitespace(paragraphText.charAt(currentPos)))
			{
				throw e;
			}
			// Stepping over one whitespace character lets layout go on; layout remains null when
			// this returns normally.
			measurer.setPosition(currentPos + 1);
		}
	}

	/** Lays out a unit that is aligned to a decimal tab stop. */
	private TabUnit layoutDecimalUnit(Paragraph paragraph_, String paragraphText, int oldPos, int currentPos, int limit, LayoutState layoutState,
	                                  LineBreakMeasurer measurer, TextLayout layout, int tabCount, boolean isFirstUnit, int nextDecimalIndex)
	{
		float tabX;
		// Restarts from the unit start, undoing the whole-unit layout made by the caller.
		measurer.setPosition(currentPos);
		// Layout from current position to the decimal index
		TextLayout decimalPartLayout = measurer.nextLayout(layoutState.width - layoutState.currentX, nextDecimalIndex, false);
		if (decimalPartLayout == null)
		{
			if (layoutState.firstInLine && layout != null)
			{
				assert (false);
				return null;
			}
			else
			{
				// This implies that we will be laying out the unit on the
				// next line...
				resetMeasurer(measurer, layoutState, tabCount, oldPos);
				return null;
			}
		}
		else
		{
			if (measurer.getPosition() < nextDecimalIndex)
			{
				// Didn't manage to go as far as the decimal index, so lay out
				// the text up to the next tab as a left aligned unit.
				measurer.setPosition(currentPos);
				decimalPartLayout = measurer.nextLayout(layoutState.width - layoutState.currentX, limit, !isFirstUnit);
				if (decimalPartLayout == null)
				{
					resetMeasurer(measurer, layoutState, tabCount, oldPos);
					return null;
				}
				else
				{
					tabX = layoutState.currentX;
					layoutState.lineExtent = tabX + decimalPartLayout.getVisibleAdvance();
					layoutState.currentX = tabX + decimalPartLayout.getAdvance();
					// Nothing else goes on this line
					layoutState.lineDone = true;

					return new TabUnit(AlignmentType.left, tabX, layoutState.lineExtent, currentPos, measurer.getPosition() - currentPos);
				}
			}
			else // The text up to the decimal point fits.
			{
				float currentDecimalTabX = getTabPosition(layoutState);

				// Align the part before the decimal point
				float decimalAlignedTabPosition = alignLayout(decimalPartLayout, layoutState, currentDecimalTabX, AlignmentType.decimal);

				// diff is how far the unit was pushed right to avoid overlapping earlier text; it
				// is added to the recorded tab position.
				float diff = 0;
				if (decimalAlignedTabPosition < layoutState.currentX)
				{
					diff = layoutState.currentX - decimalAlignedTabPosition;
					decimalAlignedTabPosition = layoutState.currentX;
				}

				assert (decimalAlignedTabPosition >= 0);

				boolean okToSplit = true;
				final int curMeasurerPos = measurer.getPosition();

				// The width left for the part after the decimal point
				float rightLayoutWidth = layoutState.width - layoutState.currentX - decimalPartLayout.getAdvance();
				// Only when text follows the decimal point before the next tab.
				if (limit > nextDecimalIndex)
				{
					TextLayout rightTextLayout = measurer.nextLayout(rightLayoutWidth, limit, true);

					// Either the rest won't fit or too little of it fits, so use
					// the layout of the whole unit.
					if ((rightTextLayout == null || ((limit - curMeasurerPos) > 1 && rightTextLayout.getCharacterCount() < 2)) && layout != null)
					{
						decimalPartLayout = layout;
						// Keeps the whole layout between currentX and width. The right edge is
						// clamped first, so the left clamp wins when both apply.
						if (decimalAlignedTabPosition + layout.getVisibleAdvance() > layoutState.width)
						{
							decimalAlignedTabPosition = layoutState.width - layout.getVisibleAdvance();
						}
						if (decimalAlignedTabPosition < layoutState.currentX)
						{
							decimalAlignedTabPosition = layoutState.currentX;
						}
						assert decimalAlignedTabPosition + layout.getVisibleAdvance() <= layoutState.width;
						assert decimalAlignedTabPosition >= layoutState.currentX;
						measurer.setPosition(currentPos + layout.getCharacterCount());
						layoutState.lineDone = true;
						okToSplit = false;
					}
					if (rightTextLayout != null && layout != null)
					{
						// The decimal point may be of different levels than
						// the surrounding text.
						if (isLevelMismatch(layout))
						{
							// Example: tab at 100, parts 30 and 20 wide and diff 0 give 50.
							decimalAlignedTabPosition = (currentDecimalTabX - decimalPartLayout.getVisibleAdvance() - rightTextLayout
							    .getVisibleAdvance()) - diff;
						}
						if (decimalAlignedTabPosition < layoutState.currentX)
						{
							diff = diff + (layoutState.currentX - decimalAlignedTabPosition);
							decimalAlignedTabPosition = layoutState.currentX;
						}
						float layoutWidth = layout.getVisibleAdvance();

						if (decimalAlignedTabPosition + layoutWidth > layoutState.width)
						{
							decimalAlignedTabPosition = layoutState.width - layoutWidth;
						}
						assert decimalAlignedTabPosition >= layoutState.currentX;
						assert decimalAlignedTabPosition + layoutWidth <= layoutState.width;
					}
				}

				// When the split was accepted, the unit is still drawn from the caller's
				// whole-unit layout, and the measurer moves to its end.
				if (okToSplit && layout != null)
				{
					decimalPartLayout = layout;
					measurer.setPosition(currentPos + layout.getCharacterCount());
				}

				assert decimalPartLayout != null;
				layoutState.lineExtent = decimalAlignedTabPosition + decimalPartLayout.getVisibleAdvance();
				layoutState.currentX = decimalAlignedTabPosition + decimalPartLayout.getAdvance();

				// The stored tab position includes diff, and the unit keeps the decimal index for
				// run assignment.
				return new TabUnit(currentDecimalTabX + diff, layoutState.lineExtent, currentPos, measurer.getPosition() - currentPos, nextDecimalIndex);
			}
		}
	}

	private AlignmentType getTabAlignment(LayoutState layoutState)
	{
		if (layoutState.tabStop == null)
		{
			return AlignmentType.left;
		}
		else
		{
			return layoutState.tabStop.getAlignment();
		}
	}

	private float getTabPosition(LayoutState layoutState)
	{
		if (layoutState.tabStop == null)
		{
			return layoutState.currentX;
		}
		else
		{
			return (float) Twip.TwipsToPoints(layoutState.tabStop.getPosition());
		}
	}

	/** Returns the x position of a layout aligned to the tab position with the given alignment. */
	private float alignLayout(TextLayout layout, LayoutState layoutState, float currentTabX, AlignmentType tabAlignment)
	{
		// Example: tab at 100 with visible width 40 gives 100 for left, 80 for centred and 60 for
		// right. A decimal layout of advance 30 gives 70.
		float xVal = 0.0F;

		switch (tabAlignment)
		{
		case left:
			xVal = currentTabX;
			break;
		case centred:
			xVal = currentTabX - layout.getVisibleAdvance() / 2;
			break;
		case right:
			xVal = currentTabX - layout.getVisibleAdvance();
			break;
		case decimal:
			// The layout ends at the decimal point, so its full advance
			// goes before the tab position.
			xVal = currentTabX - layout.getAdvance();
			break;
		default:
			assert (false) : "Unknown alignment type";
			throw new IllegalStateException();
		}
		return xVal;
	}

	/** Reset the position of the linebreakmeasurer to the old position. */
	private void resetMeasurer(LineBreakMeasurer measurer, LayoutState layoutState, int tabUnitCount, int oldPos)
	{
		// Rewinds only when tabs were stepped over; the extent then goes back to its value before
		// the last tab stop. The line always ends.
		if (tabUnitCount > 0)
		{
			assert measurer.getPosition() > oldPos : "Failed Assert: measurer.getPosition() > resetIndex";
			// Step back to include the tab character.
			measurer.setPosition(oldPos);
			layoutState.lineExtent = layoutState.unitStart;
		}
		layoutState.lineDone = true;
	}

	/**
	 * Set the layoutState.tabStop to the next tab stop and layoutState.lineDone true if we have gone as far as the tab stops can go.
	 */
	private void resolveTabs(Paragraph paragraph_, String paragraphText, LayoutState layoutState, LineBreakMeasurer measurer)
	{

		// Clears the tab stop of the previous unit. With no tab at the position, the unit is left
		// aligned at currentX.
		layoutState.tabStop = null;

		layoutState.unitStart = layoutState.lineExtent;

		// Both values are twips, matching tab stop positions, whatever the names say.
		int paragraphWidthXPos = Twip.PointsToTwips(layoutState.width);
		int currentPointsX = Twip.PointsToTwips(layoutState.currentX);
		int i = measurer.getPosition();
		// The position is below the text length here. Callers check it, and a tab at the last
		// character ends the line before the next charAt.
		while (!layoutState.lineDone && paragraphText.charAt(i) == '\t')
		{
			layoutState.tabStop = paragraph_.getTabStopInRange(currentPointsX, paragraphWidthXPos);
			if (layoutState.tabStop != null)
			{
				currentPointsX = layoutState.tabStop.getPosition();
				layoutState.unitStart = layoutState.lineExtent;
				layoutState.lineExtent = (float) Twip.TwipsToPoints(currentPointsX);
				// A left aligned unit starts at the tab stop, any other one
				// is measured from the start of the unit.
				if (layoutState.tabStop.getAlignment() == AlignmentType.left)
				{
					layoutState.currentX = (float) Twip.TwipsToPoints(layoutState.tabStop.getPosition());
				}
				else
				{
					layoutState.currentX = layoutState.unitStart;
				}

				// Step over tab character.
				i++;
				if (i >= paragraphText.length())
				{
					layoutState.lineDone = true;
				}
			}
			else if (layoutState.firstInLine && i == measurer.getPosition())
			{
				assert layoutState.lineExtent == layoutState.currentX : "Failed Assert: layoutState.lineExtent == layoutState.unitStartPoints";
				// Step over this tab so that we can draw something
				i++;
				layoutState.lineDone = true;
			}
			else
			{
				// There are no more tab stops on this line.
				layoutState.lineDone = true;
			}
		}
		// Tabs not consumed stay for the next line.
		measurer.setPosition(i);
	}

	private void computeLineSpacing(FormattedParagraph formattedParagraph_)
	{
		Paragraph paragraph = formattedParagraph_.getParagraph();
		List runs = formattedParagraph_.getRuns();

		for (int i=0; i<formattedParagraph_.getLineCount(); i++)
		{
			FormattedTextLine line = formattedParagraph_.getLine(i);
			// Descent includes the font leading. Tab runs are measured with a space, and an empty
			// line uses the first element's font.
			float maxAscent = 0;
			float maxDescent = 0;

			if (line.isEmpty())
			{
				ParagraphElement paragraphElement = (ParagraphElement) paragraph.getElements().get(0);
				PFont pfont = toPFont(paragraphElement.getFontColourProperties());
				Font font = pfont.getFont(null);

				LineMetrics lineMetrics = font.getLineMetrics(" ", fontRenderContext);

				maxAscent = lineMetrics.getAscent();
				maxDescent = lineMetrics.getDescent() + lineMetrics.getLeading();
			}
			else
			{
				int curRun = line.getFirstRun();
				int endIndexRun = curRun + line.getRunCount();
				while (curRun < endIndexRun)
				{
					RunInfo ri = (RunInfo) runs.get(curRun);

					ParagraphElement paragraphElement = (ParagraphElement) paragraph.getElements().get(ri.elementIndex);
					PFont pfont = toPFont(paragraphElement.getFontColourProperties());
					Font font = pfont.getFont(null);

					String text = " ";
					if (!ri.isTab)
					{
						text = ((TextElement) paragraphElement).getText().substring(ri.indexInElement, ri.indexInElement + ri.length);
					}
					LineMetrics lineMetrics = font.getLineMetrics(text, fontRenderContext);
					maxAscent = Math.max(maxAscent, lineMetrics.getAscent());
					maxDescent = Math.max(maxDescent, lineMetrics.getDescent() + lineMetrics.getLeading());
					curRun++;
				}
			}
			LineSpacingType lineSpacingType = paragraph.getLineSpacingType();

			int lineSpacing = paragraph.getLineSpacing();

			int ascentwords = 0;
			int descentwords = 0;
			int internalLeadWords = 0;

			// Example: if getLineSpacingMultiple returns 1.5 and ascent plus descent is 12pt, the
			// line height is 18pt, about 360 twips.
			if (lineSpacingType == LineSpacingType.multiple)
			{
				ascentwords = Twip.PointsToTwips(maxAscent);
				descentwords = Twip.PointsToTwips(maxDescent);

				internalLeadWords = Twip.PointsToTwips(Paragraph.fixedToDouble(lineSpacing) * (maxAscent + maxDescent));
			}
			else
			{
				// Every type other than multiple is handled as exact; the assertion checks this
				// only when enabled.
				assert (lineSpacingType == LineSpacingType.exact);
				descentwords = Twip.PointsToTwips(maxDescent);
				internalLeadWords = lineSpacing;
				// The fixed spacing in twips is the line height, and the ascent takes what the
				// descent leaves, never below 0. Example: spacing 240 with a 4pt (80 twip) descent
				// gives ascent 160.
				ascentwords = Math.max(0, internalLeadWords - descentwords);
			}
			line.setAscent(ascentwords);
			line.setDescent(descentwords);
			line.setLineHeight(internalLeadWords);
		}
	}

	private boolean isEmptyParagraph(Paragraph paragraph_)
	{
		// Requires at least one element. Only a single zero-length text element counts as empty; a
		// single non-text element does not.
		assert paragraph_.getElements().size() > 0 : "Failed Assert: paragraph.getParagraphElementCount() > 0";
		if (paragraph_.getElements().size() == 1)
		{
			ParagraphElement paragraphElement = (ParagraphElement) paragraph_.getElements().get(0);
			if (paragraphElement instanceof TextElement && ((TextElement) paragraphElement).getLength() == 0)
			{
				return true;
			}
		}
		return false;
	}

	private String getParagraphText(Paragraph paragraph_)
	{
		// Uses the symbol-checked text. Indices elsewhere assume it keeps each element's length,
		// which buildAttributedString asserts.
		StringBuilder text = new StringBuilder();
		for (ParagraphElement element : paragraph_.getElements())
		{
			if (element instanceof TextElement)
			{
				FontColourProperties fontColourProperties = element.getFontColourProperties();
				PFont pfont = toPFont(fontColourProperties);
				Font font = pfont.getFont(null);
				String s = DrawString.checkForSymbols(((TextElement) element).getText(), font);
				text.append(s);
			}
		}
		return text.toString();
	}

	private AttributedString buildAttributedString(Paragraph paragraph_, String paragraphText)
	{
		AttributedString attributedString = new AttributedString(paragraphText);

		// For each paragraph element, determine the font and add the string of
		// the element.
		int index = 0;
		for (ParagraphElement element : paragraph_.getElements())
		{
			// Zero-length elements are skipped, since AttributedString rejects an empty attribute
			// range.
			if (element instanceof TextElement && element.getLength() != 0)
			{
				TextElement textElement = (TextElement) element;
				int endIndex = index + textElement.getLength();
				FontColourProperties fontColourProperties = element.getFontColourProperties();
				PFont pfont = toPFont(fontColourProperties);

				Font font = pfont.getFont(null);

				attributedString.addAttribute(TextAttribute.FONT, font, index, endIndex);
				attributedString.addAttribute(TextAttribute.FOREGROUND, fontColourProperties.getColour(), index, endIndex);
				if (pfont.isUnderlined())
				{
					attributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, index, endIndex);
				}
				if (pfont.isStruckOut())
				{
					attributedString.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, index, endIndex);
				}
				// Extra per-character attributes are added only for positive spacing or rotated
				// CJK glyphs.
				if (textElement.getCharacterSpacing() > 0 || pfont.rotateCJKGlyphs())
				{
					float charSpacingPoints = (float) Twip.TwipsToPoints(textElement.getCharacterSpacing());
					DrawString.addCharacterAttributes(attributedString, paragraphText, index, textElement.getLength(), font, charSpacingPoints, pfont
					    .rotateCJKGlyphs(), fontRenderContext);
				}
				index = endIndex;
			}
		}
		assert index == paragraphText.length() : "Failed Assert: index == paragraphText.length()";

		// The reading order is set with the paragraph not the elements, so
		// it is applied across the entire String.
		if (paragraph_.getReadingOrder() == ReadingOrderType.rightToLeftOrder)
		{
			attributedString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL, 0, index);
		}
		else
		{
			attributedString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR, 0, index);
		}

		return attributedString;
	}

	private int getMinCharacterLevel(TextLayout textLayout)
	{
		// Returns Integer.MAX_VALUE for a layout with no characters.
		int minLevel = Integer.MAX_VALUE;

		for (int i = 0; i < textLayout.getCharacterCount(); i++)
		{
			byte charLevel = textLayout.getCharacterLevel(i);
			if (charLevel < minLevel)
			{
				minLevel = charLevel;
			}
		}
		return minLevel;
	}

	private boolean isLevelMismatch(TextLayout layout)
	{
		// getCharacterLevel(-1) gives the layout's base level; the result is true when the lowest
		// character level differs from it.
		if (layout.getCharacterLevel(-1) == getMinCharacterLevel(layout))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Go through the text definition and split paragraphs on newline characters
	 */
	private static TextDefinition splitDefinition(TextDefinition textDefinition)
	{
		// Each paragraph becomes one or more paragraphs with the same paragraph properties, in
		// order.
		TextDefinition textDef_ = new TextDefinition();
		for (int i = 0; i < textDefinition.paragraphCount(); i++)
		{
			Paragraph paragraph = textDefinition.getParagraph(i);
			List<Paragraph> paragraphs = splitParagraphOnNewlines(paragraph);
			for (Paragraph p : paragraphs)
			{
				textDef_.appendParagraph(p);
			}
		}
		return textDef_;
	}

	/**
	 * Split paragraph on newline character
	 * 
	 * @param paragraph_ the paragraph to split
	 * @return List of paragraphs split on the newlines
	 */
	private static List<Paragraph> splitParagraphOnNewlines(Paragraph paragraph_)
	{
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		// newParagraph carries over between elements. Text after a break joins the following
		// elements, and non-text elements stay in the paragraph being built.
		Paragraph newParagraph = Paragraph.copyOf(paragraph_);
		for (ParagraphElement element : paragraph_.getElements())
		{
			if (!(element instanceof TextElement) || (element.getLength() == 0))
			{
				newParagraph.addElement(element);
				continue;
			}
			TextElement textElement = (TextElement) element;
			FontColourProperties fontProps = element.getFontColourProperties();
			String elementText = ((TextElement) element).getText();
			boolean foundNewline = false;
			int index = 0; // Where to search for the next newline
			int fromIndex = 0; // Start of the text for the next element
			while (index < elementText.length())
			{
				int carriageReturnIndex = elementText.indexOf('\r', index);
				int newlineIndex = elementText.indexOf('\n', index);
				if (carriageReturnIndex == -1 && newlineIndex == -1)
				{
					// No more newlines
					break;
				}

				foundNewline = true;
				int breakIndex;
				if (carriageReturnIndex != -1 && newlineIndex != -1)
				{
					// If both have been found but they are either side of each
					// other (i.e. differences of 1), then its a \r\n
					if (Math.abs(carriageReturnIndex - newlineIndex) == 1)
					{
						// Adjacent \n\r counts as a pair too. A pair ending the element is not
						// split, and it stays in the remaining text.
						if (newlineIndex == (elementText.length() - 1) || carriageReturnIndex == (elementText.length() - 1))
						{
							break;
						}
						else
						{
							// Handle carriage return followed by line feed.
							breakIndex = Math.min(carriageReturnIndex, newlineIndex);
							index = Math.max(carriageReturnIndex, newlineIndex);
						}
					}
					else
					{
						// Separate \r and \n: the earlier one breaks first, and the other is found
						// on a later pass.
						breakIndex = Math.min(carriageReturnIndex, newlineIndex);
						index = breakIndex;
					}
				}
				else
				{
					breakIndex = Math.max(carriageReturnIndex, newlineIndex);
					index = breakIndex;
				}
				// A lone break as the last character is not split either; it stays at the end of
				// the remaining text. Examples: "a\nb" gives "a" and "b", "a\r\nb" gives "a" and
				// "b", and "a\n" stays one paragraph holding "a\n".
				if (breakIndex == elementText.length() - 1)
				{
					break;
				}
				TextElement textElement_ = new TextElement(elementText.substring(fromIndex, breakIndex), fontProps, textElement.getCharacterSpacing());
				newParagraph.addElement(textElement_);
				paragraphs.add(newParagraph);
				newParagraph = Paragraph.copyOf(paragraph_);
				// index sits on the last break character, so this moves past it.
				++index;
				fromIndex = index;
			}
			if (!foundNewline)
			{
				newParagraph.addElement(element);
				continue;
			}
			if (fromIndex < elementText.length())
			{
				// Grab the rest of the string
				TextElement newElement = new TextElement(elementText.substring(fromIndex), fontProps, textElement.getCharacterSpacing());
				newParagraph.addElement(newElement);
			}
		}
		// The last paragraph is always added, so the list is never empty.
		paragraphs.add(newParagraph);
		return paragraphs;
	}

	private static TextDefinition copyDefinition(TextDefinition textDefinition)
	{
		TextDefinition newTextDefinition = new TextDefinition();
		for (int i = 0; i < textDefinition.paragraphCount(); i++)
		{
			Paragraph copiedParagraph = copyWithSubstitution(textDefinition.getParagraph(i));
			newTextDefinition.insertParagraph(copiedParagraph, i);
		}
		return newTextDefinition;
	}

	/**
	 * Copies Paragraph, but if there are chars that cannot be displayed using the attributed font then those chars are replaced with the first available
	 * font.
	 * 
	 * @param paragraph_ Paragraph to copy
	 * @return the copied paragraph
	 */
	private static Paragraph copyWithSubstitution(Paragraph paragraph_)
	{
		Paragraph newParagraph = Paragraph.copyOf(paragraph_);
		for (ParagraphElement element : paragraph_.getElements())
		{
			if (!(element instanceof TextElement) || (element.getLength() == 0))
			{
				newParagraph.addElement(element);
				continue;
			}
			TextElement textElement = (TextElement) element;
			FontColourProperties fontProps = element.getFontColourProperties();
			PFont pfont = toPFont(fontProps);
			Font font = pfont.getFont(null);
			String text = DrawString.checkForSymbols(((TextElement) element).getText(), font);

			// An element is kept as is when its font exists and can show all the symbol-checked
			// text; otherwise its text is rebuilt with substitute fonts.
			if ((FontFactory.isFontAvailable(fontProps.getFontName()) && (-1 == font.canDisplayUpTo(text))) || (text == null) || (text.length() == 0))
			{
				newParagraph.addElement(textElement);
				continue;
			}
			// The element's character spacing is passed in the formatIndex parameter.
			List<TextElement> elements = substituteFont(((TextElement) element).getText(), text, fontProps, textElement.getCharacterSpacing());
			for (TextElement e : elements)
			{
				newParagraph.addElement(e);
			}

		}
		return newParagraph;
	}

	private static List<TextElement> substituteFont(String paragraphText, String element, FontColourProperties fontProps, int formatIndex)
	{
		List<TextElement> elements = new ArrayList<TextElement>();
		assert (element != null && element.length() > 0);
		// newFontProps keeps the settings of fontProps; its face name changes only on the
		// unavailable-font path.
		FormattingFontColourProperties newFontProps = new FormattingFontColourProperties(fontProps, fontProps.getFontName());
		Font currentFont = null;
		if (FontFactory.isFontAvailable(fontProps.getFontName()))
		{
			currentFont = FontFactory.getExistingFont(fontProps.getFontName());
			int validable = PFont.canDisplayCharacters(element.toCharArray(), 0, element.length(), currentFont);
			if (validable == 0)
			{
				currentFont = PFont.substituteFontIfNecessary(element, currentFont.getName(), fontProps.getFont().getPitch().getValue());
			}

		}
		else
		{
			int ffontStyle = fontProps.getFont().getPitch().getValue();
			int fontStretchCode = fontProps.getFont().getFamily().getValue();
			currentFont = FontFactory.getBestFont(fontProps.getFontName(), ffontStyle, fontStretchCode);
			//Sets FormattingFontColourProperties name to be that of the rotated version name
			newFontProps.setFontName(FontFactory.rotateFaceName(fontProps.getFontName(), currentFont.getName()));
			int pos = currentFont.canDisplayUpTo(element);
			if (-1 == pos)
			{
				// The best font shows everything, so one element with the rotated face name is
				// returned.
				elements.add(new TextElement(element, newFontProps, formatIndex));
				return elements;

			}
			currentFont = PFont.substituteFontIfNecessary(element, currentFont.getName(), fontProps.getFont().getPitch().getValue());
		}
		assert (currentFont != null);
		// Here paragraphText is the element's original text, and element is its symbol-checked
		// text.
		return splitByFont(paragraphText, element.toCharArray(), 0, element.length(), newFontProps, currentFont, formatIndex);
	}

	private static List<TextElement> splitByFont(String paragraphText, char[] elementChars, int pos, int end,
	                                             FormattingFontColourProperties fontProps, Font fontToUse, int formatIndex)
	{
		List<TextElement> elements = new ArrayList<TextElement>();
		int newpos = pos;
		// With no font to use, the pos..end range becomes one element with the given properties.
		if (null == fontToUse)
		{
			TextElement kelements = new TextElement(paragraphText.substring(pos, end), fontProps, formatIndex);
			elements.add(kelements);
		}
		else
		{
			String face = FontFactory.rotateFaceName(fontProps.getFontName(), fontToUse.getName());
			FormattingFontColourProperties newFontProps = new FormattingFontColourProperties(fontProps.getBaseProperties(), face);
			// The sections of the text that can be displayed with this font
			List<String> missing = PFont.canDisplay(paragraphText.toCharArray(), elementChars, pos, end, fontToUse);
			// An empty list keeps the range as one element with the given properties.
			if (missing.size() == 0)
			{
				TextElement kelements = new TextElement(paragraphText.substring(pos, end), fontProps, formatIndex);
				elements.add(kelements);
				return elements;

			}
			while (newpos < end)
			{
				String missingSection = "";
				int startNewFont = newpos;
				int endNewFont = newpos;
				if (missing.size() > 0)
				{
					// Text before the next listed section goes, by recursion, to a font chosen for
					// that range; the section itself uses fontToUse.
					missingSection = missing.get(0);
					// Anything before the next section needs another font
					int matchPosition = paragraphText.indexOf(missingSection, newpos);
					if (matchPosition != newpos)
					{
						startNewFont = newpos;
						endNewFont = matchPosition;
					}
				}
				else
				{
					startNewFont = newpos;
					endNewFont = end;
				}
				if ((endNewFont - startNewFont) > 0)
				{
					Font nullFont = PFont.substituteFontIfNecessary(elementChars, startNewFont, endNewFont, fontProps.getFontName(), fontProps
					    .getFont().getPitch().getValue());
					List<TextElement> textElements = splitByFont(paragraphText, elementChars, startNewFont, endNewFont, fontProps, nullFont, formatIndex);
					for (TextElement element : textElements)
					{
						elements.add(element);
					}
				}
				if (missingSection.length() > 0)
				{
					TextElement newElement = new TextElement(missingSection, newFontProps, formatIndex);
					elements.add(newElement);
					missing.remove(0);
				}
				// Advances past both the gap and the section.
				newpos += endNewFont - startNewFont + missingSection.length();
			}
		}
		return elements;
	}

	// A cache of the PFonts already built for font properties.
	private final static Map<FontColourProperties, PFont> fontCache = Collections.synchronizedMap(new WeakHashMap<FontColourProperties, PFont>());

	public static PFont toPFont(FontColourProperties fontProp)
	{
		// check for the PFont in the cache before building it.
		PFont f = fontCache.get(fontProp);
		if (f != null)
		{
			return f;
		}

		String name = fontProp.getFontName();

		boolean rotatedFont = false;
		// A leading @ marks a rotated face; it is stripped from the name and passed as the rotated
		// flag.
		if (name.startsWith("@"))
		{
			name = name.substring(1);
			rotatedFont = true;
		}
		f = new PFont(name, fontProp.getFont().getPitch().getValue(), fontProp.getFont().getFamily().getValue(), 1, fontProp.getFontSize(),
		              fontProp.getFont().getWeight(), fontProp.getFont().isItalic(), fontProp.getFontUnderline(), fontProp.getFontStrikeOut(), rotatedFont);
		fontCache.put(fontProp, f);
		return f;
	}

	/**
	 * Mutable state shared by the layout helpers; a new one is made for each line.
	 */
	private static class LayoutState
	{
		public boolean lineDone = false; // Whether the entire line has been laid out

		/**
		 * True until the first unit is added to the line.
		 */
		public boolean firstInLine = true;

		public float currentX = 0; // The point where the next unit can be laid out
		public final float width; // The maximum x to which we can advance to
		public TabStop tabStop = null; // The tab stop the current unit is aligned to
		public float lineExtent; // The furthest extent that the line has gone to
		public float unitStart; // The line extent before the last tab stop

		public LayoutState(float x)
		{
			width = x;
		}
	}

}
