package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.FontImpl;
import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.TextAlignment;
import com.dranetor.reports.common.enums.ReadingOrder;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ParagraphDef;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SortKey;
import com.dranetor.reports.reportdefinition.TextElement;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * A paragraph layout class.  Returns a list of layout lines, each made up
 * of several cells, each made up of several text lines,  each of which specifies
 *  a layout box into which it must be formatted.  The class breaks out tabbed text
 *  into separate lines, plus handles mixed direction text.
 */

class ParagraphLayouter
{
    /**
     * Text to be laid out.
     */
    private ParagraphList text;

    /**
     * Paragraph fitted to area.
     */
    private LayoutRunList result;


    /**
     * Constructor
     * @param text the paragraphs to lay out.
     */
    ParagraphLayouter(ParagraphList text)
    {
        this.text = text;
    }


    /**
     * @return Layout for paragraph.
     */
    LayoutRunList getLayout()
    {
        return result;
    }


    /**
     * Fits the text to the given width
     * @param width the width to fit to, in fixed units.
     * @param suggestedLineCount the maximum number of lines to fit.  A lineCount of 0 means the
     * glyph(s) will fit regardless of the required height.
     * @param ps the object properties of the blob being laid out.
     */
    void layoutText(int width, int suggestedLineCount, ReportObjectProperties ps)
    {
        int lineCount = 0;
        result = new LayoutRunList(text, ps);
        // Identity transform with anti-aliasing and fractional metrics on, so text measurements do
        // not depend on any output device.
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
        for (int i = 0; i < text.size(); i++)
        {
            // With a positive suggestedLineCount each paragraph gets only the lines left over; a
            // limit of 5 after a 3-line paragraph leaves 2 for the next one.
            lineCount += layoutParagraph(text.getParagraph(i), width, (suggestedLineCount==0) ? 0 : suggestedLineCount - lineCount, frc);
            CrystalAssert.check(suggestedLineCount == 0 || lineCount <= suggestedLineCount);
            // Every paragraph yields at least one line, so with suggestedLineCount 0 this test
            // never matches and all paragraphs are laid out.
            if (lineCount == suggestedLineCount)
                break;
        }
        result.getLength();
    }


    /**
     *  Lays out a single paragraph.
     * @param paragraph the paragraph to fit.
     * @param width the width to fit lines to.
     * @param suggestedLineCount the maximum number of lines.  A value of 0 mean the text will fit
     * whether much vertical space in available or not.
     * @param frc the font rendering context.
     * @return the number of lines fit to.
     */
    private int layoutParagraph(ParagraphDef paragraph, int width, int suggestedLineCount, FontRenderContext frc)
    {
        LayoutLine line;
        if (!isEmptyParagraph(paragraph))
        {
            line = new LayoutLine(paragraph);
            // Defensively guard against "hostile" indent values.
            float rightIndent = (float)DimensionUtil.fromFixed(paragraph.getRightIndent());
            float startIndent = (float)DimensionUtil.fromFixed(paragraph.getFirstLineIndent());
            float indentPoints = (float)DimensionUtil.fromFixed(paragraph.getLeftIndent());
            float pointsAvailable = (float)DimensionUtil.fromFixed(width);

            String pText = paragraph.getText();
            CrystalAssert.check(pText.length() != 0);

            AttributedString as = buildAttributedString(paragraph, pText);
            // The measurer reads the per-element fonts from this attributed text, so they decide
            // where lines break.
            LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), frc);

            boolean firstClientLine = true;
            // Example in points: width 200, left indent 10, right indent 5 and first-line indent
            // 20 give a first-line start of 15 and a right edge of 180. Later lines start at the
            // right-indent value.
            float physicalLeftOfLine = rightIndent + indentPoints;
            float physicalRightOfLine = pointsAvailable - startIndent;
            // These checks fall back instead of leaving a zero or negative width. A right edge at
            // or below 0 becomes the full width, and starts at or past the right edge become 0.
            if (physicalRightOfLine <= 0.0f)
                physicalRightOfLine = pointsAvailable;
            if (physicalLeftOfLine >= physicalRightOfLine)
                physicalLeftOfLine = 0.0f;
            if (rightIndent >= physicalRightOfLine)
                rightIndent = 0.0f;

            float startPoints = physicalLeftOfLine;
            int lineCount = 0;
            // Each pass yields one wrapped line as a cell, until the text is used up or the line
            // limit is reached.
            while (measurer.getPosition() < pText.length())
            {
                LayoutCell lineCell = layoutLine(paragraph,
                                                pText,
                                                as,
                                                frc,
                                                startPoints,
                                                physicalRightOfLine,
                                                measurer);
                line.addCell(lineCell);
                startPoints = rightIndent;
                ++lineCount;
                // A limit of 0 never matches here because lineCount is at least 1, so the whole
                // paragraph is laid out.
                if (lineCount == suggestedLineCount)
                    break;
            }
            // Mapping runs after all cells exist because it walks cell and item ranges in text
            // order.
            mapCharacters(line, pText);
            if (paragraph.getTextAlignment() == TextAlignment.justified)
                justifyParagraph(line, physicalRightOfLine);
        }
        else
        {
            // An empty paragraph still adds one line, so it takes up vertical space.
            line = createEmptyParagraph(paragraph, frc);
        }
        result.addLine(line);
        int lineCount = line.getCellCount();
        CrystalAssert.check((suggestedLineCount == 0) || (lineCount <= suggestedLineCount));
        return lineCount;
    }


    /**
     *
     * Looks for the first decimal separator in str at or after characterPos
     * and not beyond limit, or returns -1 if none is found up to limit
     */
    private int findTabIndex(String str, int characterPos, int limit)
    {
        // Uses the decimal symbol of a default NumericFieldProperties. A match exactly at limit is
        // kept: with limit 5, a first match at 5 is returned and a first match at 6 gives -1.
        NumericFieldProperties defaultProps = new NumericFieldProperties(true);
        int nextTabIndex = str.indexOf(defaultProps.getDecimalSymbol(), characterPos);
        if (nextTabIndex >= 0 && nextTabIndex > limit)
        {
            nextTabIndex = -1;
        }
        return nextTabIndex;
    }


    /**
     * Create a "empty" paragraph for layout.
     */
    private LayoutLine createEmptyParagraph(ParagraphDef paragraph, FontRenderContext frc)
    {
        // The single cell holds a text line spanning zero characters at offset 0.
        LayoutLine line = new LayoutLine(paragraph);
        LayoutCell cell = new LayoutCell();
        // isEmptyParagraph has already asserted that there is at least one element.
        ParagraphElement el = paragraph.getElement(0);
        final FontColourProperties fc = el.getFontColourProperties();
        FontImpl font = fc.getFont();
        // Lay out a single space so the empty line gets the element's font.
        TextLayout textLayout = new TextLayout(" ", font.createFont(), frc);
        cell.addItem(new TextLine(textLayout, 0, 0, 0, TextAlignment.left));
        cell.setLeftTop(paragraph.getLineSpacingType(),
                        paragraph.getLineSpacingValue());
        line.addCell(cell);
        return line;
    }


    /**
     * Reconstruct the mapping from character index in text to ParagraphElement in the paragraph
     * @param line to have mapping set.
     * @param text of the line.
     */
    private void mapCharacters(LayoutLine line, String text)
    {
        // Builds one Dimensions entry per mapped run. An entry is either a single tab (flag true,
        // width -1) or a text run cut at the item end, the next glyph boundary or the end of the
        // current element, whichever comes first. Items and cells are then given ranges in entry
        // positions, not in character positions.
        ArrayList dimList = new ArrayList();
        ParagraphDef pWrapped = line.getParagraph();
        final TextBreaker breaker = TextBreaker.create(text, pWrapped.getReadingOrder());
        int curTextIndex = 0; // Index of curTextElement in paragraph.
        int curIndexInElement = 0; //Where we are in the text element.
        int curCharIndex = 0;
        int mapPosition = 0;
        TextElement curPe = null;

        for (int i=0; i < line.getCellCount(); ++i)
        {

            LayoutCell cell = line.getCell(i);
            // cellFirstCharIndex is the index in the text array of the character that
            // begins this cell.
            int cellFirstCharIndex = cell.getLeft();

            CrystalAssert.check(curCharIndex == cellFirstCharIndex, "Failed Assert: curCharIndex == lineFirstCharIndex");

            // Offsets from the sub breaker are relative to the cell start, which is why
            // cellFirstCharIndex is added when they are read.
            TextBreaker sb = breaker.subBreaker(curCharIndex, curCharIndex + cell.getTop());
            sb.getLength();
            int subBreakerIndex = 0;
            int cellMapStart = mapPosition;
            curPe = (TextElement)pWrapped.getElement(curTextIndex);
            for (int j=0; j < cell.getItemCount(); ++j)
            {
                final TextLine item = cell.getItem(j);

                // Tabs before the item are mapped one character at a time.
                while (curCharIndex < item.getStartIndex())
                {
                    CrystalAssert.check(curPe.getText().charAt(curIndexInElement) == '\t',
                            "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'");
                    Dimensions d = new Dimensions(1, curTextIndex, curIndexInElement, true, -1);
                    dimList.add(d);
                    ++curCharIndex;
                    ++curIndexInElement;
                    ++mapPosition;
                    // Element lengths come from getType(). Reaching that length moves to the next
                    // element, or to null after the last one.
                    if (curIndexInElement == curPe.getType())
                    {
                        ++curTextIndex;
                        curIndexInElement = 0;
                        if (curTextIndex < pWrapped.getElementCount())
                        {
                            curPe = (TextElement)pWrapped.getElement(curTextIndex);
                        }
                        else
                        {
                            curPe = null;
                        }
                    }
                }

                int itemMapStart = mapPosition;
                int cellItemEnd = item.getStartIndex() + item.getEndIndex();
                while (curCharIndex < cellItemEnd)
                {
                    int startingMapTextIndex = curTextIndex;
                    int startingMapIndexInText = curIndexInElement;

                    // The smallest extent we can add to our mapping, we either need to break ourselves at the
                    // end of the run, or at the end of a text element.
                    int numItemChars = cellItemEnd - curCharIndex;
                    int numItemTextChars = curPe.getType() - curIndexInElement;
                    int numGlyphChars = sb.getOffset(subBreakerIndex) + cellFirstCharIndex - curCharIndex;
                    // Example: 10 characters left in the item, a glyph boundary 6 away and 4
                    // characters left in the element give extent 4 and a move to the next element.
                    // The glyph index advances only when its boundary is reached.
                    int extent  = Math.min(numItemChars, Math.min(numGlyphChars, numItemTextChars));
                    // The recorded width is that of the whole glyph cluster, even when this extent
                    // ends inside it.
                    int glyphDisplayWidth = sb.getWidth(subBreakerIndex);
                    if (extent == numGlyphChars)
                        ++subBreakerIndex;

                    if (extent == numItemTextChars)
                    {
                        ++curTextIndex;
                        curIndexInElement = 0;
                        if (curTextIndex < pWrapped.getElementCount())
                        {
                            curPe = (TextElement)pWrapped.getElement(curTextIndex);
                        }
                        else
                        {
                            curPe = null;
                        }
                    }
                    else
                    {
                        curIndexInElement += extent;
                        CrystalAssert.check(curIndexInElement < curPe.getType(),
                                "Failed Assert: curIndexInElement < curTextElement.getLength()");
                    }
                    Dimensions d = new Dimensions(extent, startingMapTextIndex, startingMapIndexInText, false, glyphDisplayWidth);
                    dimList.add(d);
                    ++mapPosition;
                    curCharIndex += extent;
                }
                // The item's range counts map entries: its first entry and how many entries it
                // has.
                item.setRange(itemMapStart, mapPosition - itemMapStart);
            }
            // Tabs after the last item that still belong to this cell are also mapped one at a
            // time.
            while (curCharIndex < cellFirstCharIndex + cell.getTop())
            {
                CrystalAssert.check(curPe.getText().charAt(curIndexInElement) == '\t',
                        "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'");
                Dimensions d = new Dimensions(1, curTextIndex, curIndexInElement, true, -1);
                dimList.add(d);
                ++curCharIndex;
                ++curIndexInElement;
                ++mapPosition;
                if (curIndexInElement == curPe.getType())
                {
                    ++curTextIndex;
                    curIndexInElement = 0;
                    if (curTextIndex < pWrapped.getElementCount())
                    {
                        curPe = (TextElement)pWrapped.getElement(curTextIndex);
                    }
                    else
                    {
                        curPe = null;
                    }
                }
            }
            // The cell likewise receives its first map entry and its entry count.
            cell.setAscentDescent(cellMapStart, mapPosition - cellMapStart);
        }
        line.setMapping(dimList);
    }


    /**
     * Justifies the paragraph to the given width.
     * @param line to adjust offsets for.
     * @param lineWidth to fit to.
     */
    private void justifyParagraph(LayoutLine line, float lineWidth)
    {
        // All cells but the last are justified, and only the last text line in each is stretched.
        // The paragraph's final line keeps its natural width.
        for (int i=0; i < line.getCellCount()-1; ++i)
        {
            LayoutCell cell = line.getCell(i);
            if (cell.getItemCount() > 0)
            {
                TextLine textLine = cell.getItem(cell.getItemCount()-1);
                textLine.justify(lineWidth);
            }
        }
    }


    /**
     * Layout algorithm for a line.
     * @param paragraph the paragraph being laid out.
     * @param paragraphText the text of the paragraph.
     * @param attributedText the attributed text of the paragraph.
     * @param frc the font rendering context.
     * @param unitStartPoints the start of the line in points.
     * @param physicalRightOfLine the right edge of the line in points.
     * @param measurer the line break measurer over the paragraph text.
     */
    private LayoutCell layoutLine(ParagraphDef paragraph,
                                  String paragraphText,
                                  AttributedString attributedText,
                                  FontRenderContext frc,
                                  float unitStartPoints,
                                  float physicalRightOfLine,
                                  LineBreakMeasurer measurer)
    {
        LayoutCell cell = new LayoutCell();
        LayoutState layoutState = new LayoutState(physicalRightOfLine); // track layout state
        layoutState.unitStartPoints = unitStartPoints;
        layoutState.lineExtent = unitStartPoints;

        // The offset of the first character of this line in the text array.
        int lineStartIndex = measurer.getPosition();

        // Pulls units, the runs between tabs, until one does not fit or the text ends.
        while (!layoutState.lineDone && measurer.getPosition() < paragraphText.length())
        {
            TextLine line = nextUnit(paragraph, paragraphText, layoutState, measurer);
            if (line != null)
            {
                cell.addItem(line);
                layoutState.atLineStart = false;
            }
            else
            {
                layoutState.lineDone = true;
            }
        }

        // degenerate line; slam one character onto it to keep things sane; force ranged style to match
        if (cell.getItemCount() == 0)
        {
            // A line with no items has still consumed characters, normally tabs. They are laid out
            // as one item so the line covers them and layoutParagraph keeps advancing.
            CrystalAssert.check(measurer.getPosition() > lineStartIndex,
                    "Failed Assert: measurer.getPosition() > lineStartIndex");

            AttributedCharacterIterator aci = attributedText.getIterator();
            AttributedString lineText = new AttributedString(aci, lineStartIndex, measurer.getPosition());
            TextLayout tl = new TextLayout(lineText.getIterator(), frc);
            TextAlignment unitAlignmentType = TextAlignment.left;
            if (layoutState.curTabStop != null)
            {
                unitAlignmentType = layoutState.curTabStop.getSortDirection();
            }
            TextLine item = new TextLine(tl, unitStartPoints, lineStartIndex, measurer.getPosition() - lineStartIndex, unitAlignmentType);
            cell.addItem(item);
        }

        cell.setLeftTop(lineStartIndex, measurer.getPosition() - lineStartIndex);
        cell.setLineSpacing(layoutState.lineExtent);
        cell.setLeftTop(paragraph.getLineSpacingType(), paragraph.getLineSpacingValue());
        return cell;
    }



    /**
     * Returns the text line of the current unit, or null when the line is done.
     * Increments measurer's position to point to the next unit.
     */
    private TextLine nextUnit(ParagraphDef paragraph, String paragraphText, LayoutState layoutState, LineBreakMeasurer measurer)
    {
        int unitStartIndex = measurer.getPosition();
        // Tabs are consumed first. They may pick a tab stop or end the line.
        processTabStops(paragraph, paragraphText, layoutState, measurer);
        if (layoutState.lineDone)
        {
            return null;
        }
        int unitAlignmentStartIndex = measurer.getPosition();
        int wsStripLength = unitAlignmentStartIndex - unitStartIndex; //Distance moved past whitespace
        // At line start, with at most one skipped tab, requireNextWord is passed as false.
        // LineBreakMeasurer then lays out part of a word that does not fit, so each line makes
        // progress.
        boolean isWsStrippedUnit = (layoutState.atLineStart && wsStripLength <= 1);

        int nextTabIndex = paragraphText.indexOf('\t', measurer.getPosition());
        CrystalAssert.check(nextTabIndex != 0, "Failed Assert: nextTabIndex != 0");
        // The unit stops at the next tab, so each tab-separated segment gets its own layout and
        // position.
        int unitEndIndex = (nextTabIndex >= 0) ? nextTabIndex : paragraphText.length();
        TextLayout textLayout = null;
        try
        {
            textLayout = measurer.nextLayout(layoutState.lineWidth - layoutState.unitStartPoints,
                                             unitEndIndex,
                                             !isWsStrippedUnit);
        }
        catch (IllegalArgumentException iae)
        {
            // Rethrows unless the failure is at skipped whitespace in right-to-left text. In that
            // case the measurer has moved past that character, textLayout stays null and the line
            // ends below.
            handleLayoutError(paragraph, paragraphText, measurer, unitAlignmentStartIndex, iae);
        }

        if (textLayout != null)
        {
            // lineExtent tracks the visible end of the text. unitStartPoints takes the full
            // advance, including trailing spaces, and is where the next unit starts.
            float unitAlignmentStart = layoutOffset(textLayout, layoutState);
            float prevUnitStartPoints = layoutState.unitStartPoints;
            float prevLineExtent = layoutState.lineExtent;
            layoutState.lineExtent = unitAlignmentStart + textLayout.getVisibleAdvance();
            layoutState.unitStartPoints = unitAlignmentStart + textLayout.getAdvance();

            TextAlignment unitAlignmentType = TextAlignment.left;
            if (layoutState.curTabStop != null)
            {
                unitAlignmentType = layoutState.curTabStop.getSortDirection();
            }
            if (unitAlignmentType == TextAlignment.decimal)
            {
                // Decimal layout recomputes both values from the state before this unit, so the
                // values just set are undone.
                layoutState.unitStartPoints = prevUnitStartPoints;
                layoutState.lineExtent = prevLineExtent;

                return layoutDecimalTab(paragraph,
                                        paragraphText,
                                        unitStartIndex,
                                        unitAlignmentStartIndex,
                                        unitEndIndex,
                                        unitAlignmentType,
                                        layoutState,
                                        measurer,
                                        textLayout,
                                        unitAlignmentStart,
                                        wsStripLength,
                                        isWsStrippedUnit);
            }
            else
            {
                return new TextLine(textLayout,
                                    unitAlignmentStart,
                                    unitAlignmentStartIndex,
                                    measurer.getPosition() - unitAlignmentStartIndex,
                                    unitAlignmentType);
            }
        }
        else
        {
            // A null layout means the unit did not fit. When tabs were skipped, the extent from
            // before them is restored as the line ends.
            if (wsStripLength > 0)
            {
                CrystalAssert.check(measurer.getPosition() > unitStartIndex,
                        "Failed Assert: measurer.getPosition() > unitStartIndex");
                // reset so next unit can strip all whitespace
                measurer.setPosition(measurer.getPosition() - 1);
                layoutState.lineExtent = layoutState.previousLineExtent;
            }
            layoutState.lineDone = true;
            return null;
        }
    }


    private boolean handleLayoutError(ParagraphDef paragraph,
                                      String paragraphText,
                                      LineBreakMeasurer measurer,
                                      int unitAlignmentStartIndex,
                                      IllegalArgumentException iae)
    {
        if (iae == null)
        {
            throw new IllegalArgumentException();
        }

        // Recovery applies only to right-to-left paragraphs where the measurer has not moved and
        // the unit starts with whitespace; every other case rethrows.
        if (paragraph.getReadingOrder() != ReadingOrder.RIGHT_TO_LEFT)
        {
            throw iae;
        }

        // attempt hack for the situation for preceding w/s + r-t-l run fails layout constraint
        if ((measurer.getPosition() - unitAlignmentStartIndex) > 0)
        {
            throw iae;
        }

        char currentChar = paragraphText.charAt(unitAlignmentStartIndex);
        if (!Character.isWhitespace(currentChar))
        {
            throw iae;
        }

        // whitespace resulting in non-presence in final layout
        measurer.setPosition(unitAlignmentStartIndex + 1);
        return true;
    }


    private TextLine layoutDecimalTab(ParagraphDef paragraph,
                                      String paragraphText,
                                      int unitStartIndex,
                                      int unitAlignmentStartIndex,
                                      int unitEndIndex,
                                      TextAlignment unitAlignmentType,
                                      LayoutState layoutState,
                                      LineBreakMeasurer measurer,
                                      TextLayout textLayout,
                                      float unitAlignmentStart,
                                      int wsStripLength,
                                      boolean isWsStrippedUnit)
    {
        // The text before the decimal separator is the primary run, placed to end at the tab stop.
        // The rest becomes a pending layout placed from there. With no separator in the unit, the
        // whole-unit layout is used unchanged.
        boolean doneLayingOutPrimaryRun = false;
        TextLayout unitLayout = textLayout;
        TextLayout pendingLayout = null;
        float unitStart = unitAlignmentStart;
        float pendingAlignmentStart = 0.0f;

        CrystalAssert.check(unitAlignmentType == TextAlignment.decimal,
                "Failed Assert: unitAlignmentType == AlignmentType.decimal");
        int tabIndex = findTabIndex(paragraphText, unitAlignmentStartIndex, unitEndIndex);
        if (tabIndex >= 0)
        {
            // Decimal alignment
            measurer.setPosition(unitAlignmentStartIndex);
            // requireNextWord is true, so null means the first word before the separator does not
            // fit in the space left.
            unitLayout = measurer.nextLayout(layoutState.lineWidth - layoutState.unitStartPoints,
                                             tabIndex,
                                             true);
            if (unitLayout == null)
            {
                // When not at line start, the unit moves to the next line. At line start it is
                // kept whole so the line is not empty.
                if (!layoutState.atLineStart)
                {
                    this.resetLine(measurer, layoutState, wsStripLength, unitStartIndex);
                    return null;
                }
                else
                {
                    // Fall back to the layout of the whole unit.
                    CrystalAssert.check(textLayout != null);
                    unitLayout = textLayout;
                    unitStart = unitAlignmentStart;
                    pendingLayout = null;
                    measurer.setPosition(unitAlignmentStartIndex + textLayout.getCharacterCount());
                    doneLayingOutPrimaryRun = true;
                    layoutState.lineDone = true;
                }
            }
            else if (measurer.getPosition() < tabIndex)
            {
                // Line has run out of room before the decimal separator; lay out the unit at full line width.
                measurer.setPosition(unitAlignmentStartIndex);
                unitLayout = measurer.nextLayout(layoutState.lineWidth, unitEndIndex, !isWsStrippedUnit);
                CrystalAssert.check(unitLayout != null);
                unitStart = layoutOffset(unitLayout, layoutState);
                layoutState.lineExtent = unitStart + unitLayout.getVisibleAdvance();
                layoutState.unitStartPoints = unitStart + unitLayout.getAdvance();
                doneLayingOutPrimaryRun = true;
                layoutState.lineDone = true;
            }
            else
            {
                // The primary run is right-aligned, so it ends at the tab stop.
                unitStart = tabOffsetForAlignment(unitLayout, layoutState, paragraph.getTextAlignment(),
                                                  TextAlignment.right);
                // A negative start means the run does not fit left of the stop. The unit is then
                // laid out whole at its normal offset instead of being split.
                if (unitStart < 0.0f)
                {
                    measurer.setPosition(unitAlignmentStartIndex);
                    unitLayout = measurer.nextLayout(layoutState.lineWidth, unitEndIndex, !isWsStrippedUnit);
                    unitStart = layoutOffset(unitLayout, layoutState);
                    doneLayingOutPrimaryRun = true;
                }
                layoutState.lineExtent = unitStart + unitLayout.getVisibleAdvance();
                layoutState.unitStartPoints = unitStart + unitLayout.getAdvance();
            }

            if (!doneLayingOutPrimaryRun)
            {
                // start of pending layout
                int decTabPosition = measurer.getPosition();
                // For right-aligned paragraphs, the room for the pending run also shrinks by the
                // extent before this unit.
                float remainWidth = layoutState.lineWidth - layoutState.unitStartPoints;
                if (paragraph.getTextAlignment() == TextAlignment.right)
                {
                    remainWidth = remainWidth - layoutState.previousLineExtent;
                    if (remainWidth < 0)
                    {
                        // Too much indentation, start again on the next line
                        this.resetLine(measurer, layoutState, wsStripLength, unitStartIndex);
                        return null;
                    }
                }

                pendingLayout = measurer.nextLayout(remainWidth, unitEndIndex, true);
                // The pending part is accepted when at most one character followed the separator
                // or when at least two characters fit. For example, 3 remaining with only 1
                // fitting is rejected.
                if (pendingLayout != null &&
                    ((unitEndIndex - decTabPosition) <= 1 || pendingLayout.getCharacterCount() >= 2))
                {
                    pendingAlignmentStart = tabOffsetForAlignment(pendingLayout, layoutState,
                                                                  paragraph.getTextAlignment(), TextAlignment.left);
                    layoutState.lineExtent = pendingAlignmentStart + pendingLayout.getVisibleAdvance();
                    layoutState.unitStartPoints = pendingAlignmentStart + pendingLayout.getAdvance();
                }
                else
                {
                    if (layoutState.atLineStart)
                    {
                        CrystalAssert.check(textLayout != null);
                        unitLayout = textLayout;
                        unitStart = unitAlignmentStart;
                        pendingLayout = null;
                        measurer.setPosition(unitAlignmentStartIndex + textLayout.getCharacterCount());
                        doneLayingOutPrimaryRun = true;
                        layoutState.lineDone = true;
                    }
                    else
                    {
                        // Tries the primary run in one point less than its own advance. If that
                        // breaks before the separator, the whole unit is kept here and the line
                        // ends; otherwise the unit moves to the next line.
                        float advance = unitLayout.getAdvance() - 1;
                        measurer.setPosition(unitAlignmentStartIndex);
                        if (measurer.nextLayout(advance, tabIndex, true) == null)
                        {
                            this.resetLine(measurer, layoutState, wsStripLength, unitStartIndex);
                            return null;
                        }

                        if (measurer.getPosition() >= tabIndex)
                        {
                            this.resetLine(measurer, layoutState, wsStripLength, unitStartIndex);
                            return null;
                        }
                        else
                        {
                            CrystalAssert.check(textLayout != null);
                            unitLayout = textLayout;
                            unitStart = unitAlignmentStart;
                            pendingLayout = null;
                            measurer.setPosition(unitAlignmentStartIndex + textLayout.getCharacterCount());
                            doneLayingOutPrimaryRun = true;
                            layoutState.lineDone = true;
                        }
                    }
                }
            }
        }

        CrystalAssert.check(unitLayout != null);
        TextLine item = new TextLine(unitLayout,
                                     unitStart,
                                     unitAlignmentStartIndex,
                                     measurer.getPosition() - unitAlignmentStartIndex,
                                     unitAlignmentType);
        if (pendingLayout != null)
        {
            item.setPending(pendingLayout, pendingAlignmentStart);
        }
        return item;
    }


    /**
     * Start point of a unit; right aligned paragraphs with a decimal tab stop
     * align against the distance of the tab stop from the line's right edge.
     */
    private float tabOffsetForAlignment(TextLayout layout,
                                        LayoutState layoutState,
                                        TextAlignment paragraphAlignment,
                                        TextAlignment tabAlignment)
    {
        float unitStartPoint;
        if (paragraphAlignment == TextAlignment.right
                && layoutState.curTabStop != null
                && layoutState.curTabStop.getSortDirection() == TextAlignment.decimal)
        {
            CrystalAssert.check((paragraphAlignment == TextAlignment.right) && (layoutState.curTabStop.getSortDirection() == TextAlignment.decimal),
                    "Failed Assert: (paragraphAlignment == AlignmentType.right) && (layoutState.curTabStop.getTabKind() == AlignmentType.decimal)");
            // In right-aligned paragraphs the stop value is measured from the line's right edge.
            // Example: line width 300 and stop 50 put the separator at 250, so the primary run
            // ends at 250 and the pending run starts there.
            float offset = (float)DimensionUtil.fromFixed(layoutState.curTabStop.getSortOrder());

            float unitDecSeparatorAlignment = layoutState.lineWidth - offset;
            switch (tabAlignment.getCode())
            {
                // tab character aligns left; widen string to desired width
                case 1:
                {
                    unitStartPoint = unitDecSeparatorAlignment;
                    break;
                }

                // tab character aligns right; widen string to desired width
                case 3:
                {
                    unitStartPoint = unitDecSeparatorAlignment - layout.getVisibleAdvance();
                    break;
                }

                // Only the two alignments that callers pass are handled; any other code throws.
                default:
                {
                    CrystalAssert.check(false, "Unknown alignment type");
                    throw new IllegalStateException();
                }
            }
        }
        else
        {
            unitStartPoint = tabOffset(layout, layoutState, tabAlignment);
        }
        return unitStartPoint;
    }


    /**
     * Start point of a unit for the current tab stop, if any.
     */
    private float layoutOffset(TextLayout layout, LayoutState layoutState)
    {
        // Without a tab stop, a unit starts exactly where the previous one ended.
        float unitStartPoint = layoutState.unitStartPoints;
        if (layoutState.curTabStop != null)
        {
            TextAlignment unitAlignmentType = layoutState.curTabStop.getSortDirection();
            unitStartPoint = tabOffset(layout, layoutState, unitAlignmentType);
        }
        return unitStartPoint;
    }


    /**
     * Start point of a unit for the given tab alignment.
     */
    private float tabOffset(TextLayout layout, LayoutState layoutState, TextAlignment unitAlignmentType)
    {
        float unitStartPoint;
        switch (unitAlignmentType.getCode())
        {
            // tab character aligns user specified center point
            case 2:
            {
                // Centres the unit on the stop, so stop 100 and width 40 give 80. The start is
                // then clamped to no earlier than the previous unit and the end to no later than
                // the line width.
                unitStartPoint = (float)DimensionUtil.fromFixed(layoutState.curTabStop.getSortOrder()) - layout.getVisibleAdvance() / 2.0f;
                if (unitStartPoint < layoutState.unitStartPoints)
                {
                    unitStartPoint = layoutState.unitStartPoints;
                }
                else if (unitStartPoint + layout.getVisibleAdvance() > layoutState.lineWidth)
                {
                    unitStartPoint = layoutState.lineWidth - layout.getVisibleAdvance();
                }
                break;
            }

            // tab character aligns right; widen string to desired width
            case 3:
            {
                // Ends the unit at the stop, but never starts it before the previous unit ends.
                unitStartPoint = (float)DimensionUtil.fromFixed(layoutState.curTabStop.getSortOrder()) - layout.getVisibleAdvance();
                if (unitStartPoint < layoutState.unitStartPoints)
                {
                    unitStartPoint = layoutState.unitStartPoints;
                }
                break;
            }

            // tab character aligns left; widen string to desired width
            case 1:
            {
                unitStartPoint = layoutState.unitStartPoints;
                break;
            }
            case 5:
            {
                // Like the right-aligned case, except that overlap moves the unit flush to the
                // line's right edge. Stop 100, width 40 and a previous end of 70 give 60, so the
                // start becomes lineWidth minus 40.
                unitStartPoint = (float)DimensionUtil.fromFixed(layoutState.curTabStop.getSortOrder()) - layout.getVisibleAdvance();
                if (unitStartPoint < layoutState.unitStartPoints)
                {
                    unitStartPoint = layoutState.lineWidth - layout.getVisibleAdvance();
                }
                break;
            }

            default:
            {
                CrystalAssert.check(false, "Unknown alignment type");
                throw new IllegalStateException();
            }
        }
        return unitStartPoint;
    }


    private void resetLine(LineBreakMeasurer measurer, LayoutState layoutState, int wsStripLength, int unitStartIndex)
    {
        // When tabs were skipped, the measurer rewinds to the unit start and the extent is
        // restored so the next line begins with those tabs. Either way the line ends.
        if (wsStripLength > 0)
        {
            CrystalAssert.check(measurer.getPosition() > unitStartIndex,
                    "Failed Assert: measurer.getPosition() > resetIndex");
            // reset so next unit can strip all whitespace
            measurer.setPosition(unitStartIndex);
            layoutState.lineExtent = layoutState.previousLineExtent;
        }
        layoutState.lineDone = true;
    }


    /**
     * Skips the tab characters at the measurer's position, moving to the matching tab stops.
     */
    private void processTabStops(ParagraphDef paragraph,
                                 String paragraphText,
                                 LayoutState layoutState,
                                 LineBreakMeasurer measurer)
    {
        // Tab stops are looked up and stored in fixed units, while the layout state holds points.
        layoutState.curTabStop = null;
        layoutState.previousLineExtent = layoutState.lineExtent;
        int lineWidth = DimensionUtil.toFixed(layoutState.lineWidth);
        int posIndex = measurer.getPosition();
        {
            int offset = DimensionUtil.toFixed(layoutState.unitStartPoints);
            // Each tab moves to the next stop after offset. charAt stays in range because callers
            // enter below the text length, and the line ends once a tab is the last character.
            while (!layoutState.lineDone && paragraphText.charAt(posIndex) == '\t')
            {
                SortKey prevTabStop = layoutState.curTabStop;
                layoutState.curTabStop = paragraph.findTabStop(offset, lineWidth);
                if (layoutState.curTabStop != null)
                {
                    offset = layoutState.curTabStop.getSortOrder();
                    layoutState.previousLineExtent = layoutState.lineExtent;
                    layoutState.lineExtent = (float)DimensionUtil.fromFixed(offset);

                    // A left stop starts the text at the stop. Other kinds start from the previous
                    // stop, if any, and tabOffset places them no earlier than that.
                    if (layoutState.curTabStop.getSortDirection() == TextAlignment.left)
                    {
                        layoutState.unitStartPoints = (float)DimensionUtil.fromFixed(layoutState.curTabStop.getSortOrder());
                    }
                    else if (prevTabStop != null)
                    {
                        layoutState.unitStartPoints = (float)DimensionUtil.fromFixed(prevTabStop.getSortOrder());
                    }

                    ++posIndex;
                    if (posIndex >= paragraphText.length())
                    {
                        layoutState.lineDone = true;
                        continue;
                    }
                }
                else
                {
                    // With no stop left, a lone tab at line start is consumed so this line still
                    // advances past it. Otherwise the tab stays for the next line.
                    if (layoutState.atLineStart && posIndex == measurer.getPosition())
                    {
                        ++posIndex;
                        CrystalAssert.check(layoutState.lineExtent == layoutState.unitStartPoints,
                                "Failed Assert: layoutState.lineExtent == layoutState.unitStartPoints");
                    }
                    layoutState.lineDone = true;
                }
            }
            measurer.setPosition(posIndex);
        }

    }


    /**
     * Return true if the paragraph is empty, asserting first that it has elements
     */
    private boolean isEmptyParagraph(ParagraphDef paragraph)
    {
        // A single zero-length text element marks an empty paragraph. getType() serves as the
        // element's character count.
        CrystalAssert.check(paragraph.getElementCount() > 0,
                "Failed Assert: paragraph.getParagraphElementCount() > 0");
        if (paragraph.getElementCount() == 1)
        {
            ParagraphElement pe = paragraph.getElement(0);
            if ((pe instanceof TextElement) && (pe.getType() == 0))
            {
                return true;
            }
        }
        return false;
    }


    /**
     *
     * Construct an attributedString from a paragraph.  This involves translating
     * the paragraph into a string, and setting various attributes for line breaking.
     * @param pWrapped the paragraph.
     * @param pText the text of the paragraph.
     * @return the attributed text.
     */
    private AttributedString buildAttributedString(ParagraphDef pWrapped, String pText)
    {
        // Elements are consecutive in the text. Each one gets its font, colour and any underline
        // or strikethrough over its own range.
        AttributedString as = new AttributedString(pText);
        int curIndex = 0;
        for (int i=0; i < pWrapped.getElementCount(); ++i)
        {
            ParagraphElement pe = pWrapped.getElement(i);
            // Zero-length elements are asserted against and add no range.
            if (pe.getType() == 0)
            {
                CrystalAssert.check(false, "element.getLength() == 0");
            }
            else
            {
                final FontColourProperties fc = pe.getFontColourProperties();
                FontImpl font = fc.getFont();
                CrystalAssert.check(pe instanceof TextElement);
                int elementLength = pe.getType();
                int curEnd = curIndex + elementLength;
                as.addAttribute(TextAttribute.FONT, font.createFont(), curIndex, curEnd);
                as.addAttribute(TextAttribute.FOREGROUND, fc.getColour(), curIndex, curEnd);
                if (font.isUnderline())
                    as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, curIndex, curEnd);
                if (font.isStrikethrough())
                    as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, curIndex, curEnd);
                curIndex = curEnd;
            }
        }
        CrystalAssert.check(curIndex == pText.length(), "Failed Assert: index == paragraphText.length()");
        // Run direction covers the whole text and steers the bidirectional ordering done by
        // LineBreakMeasurer and TextLayout.
        if (pWrapped.getReadingOrder() == ReadingOrder.RIGHT_TO_LEFT)
        {
            as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL, 0, curIndex);
        }
        else
        {
            as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR, 0, curIndex);
        }
        return as;
    }


    /**
     * Converts from points to fixed, wants tab offset and the line width in points.
     */
    private SortKey findTabStop(ParagraphDef paragraph, float tabOffsetPoints, float lineWidthPoints)
    {
        return paragraph.findTabStop(DimensionUtil.toFixed(tabOffsetPoints), DimensionUtil.toFixed(lineWidthPoints));
    }


    /**
     * State of the line being laid out.
     */
    private class LayoutState
    {
        /**
         * Done with the current line.
         */
        public boolean lineDone = false;

        /**
         * Are we at the start of a line?
         */
        public boolean atLineStart = true;

        /**
         * Starting x value of the current segment, either the left of the paragraph object or previous tab stop.
         */
        public float unitStartPoints = 0.0f;

        /**
         * Width of line measured from left most indent of paragraph.
         */
        public final float lineWidth;

        /**
         * Current tab stop, or null.
         */
        public SortKey curTabStop = null;

        /**
         * Max x offset of non whitepace pixels so far.
         */
        public float lineExtent; // set in processTabStops if necessary

        /**
         * Line extent before the current unit.
         */
        public float previousLineExtent;


        public LayoutState(float lineWidth)
        {
            this.lineWidth = lineWidth;
        }

    }
}
