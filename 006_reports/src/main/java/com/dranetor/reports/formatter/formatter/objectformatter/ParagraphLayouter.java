/*
 * Lays out a list of rich-text paragraphs into lines of a given width, using the JDK line-break
 * measurer, tab stops and bidirectional analysis. layout walks the paragraphs, layoutParagraph
 * splits each into lines through layoutLine, and layoutLine splits each line into tab-separated
 * units through nextTextLine. nextTextLine consumes tabs in advanceTabs and positions each unit by
 * the current tab stop's kind, handing units under decimal stops to layoutDecimalTab. A per-line
 * LayoutState carries the pen position, line extent and current tab stop between these calls. Once
 * a paragraph's lines exist, assignCharacterOffsets maps every laid-out character range back to
 * its paragraph element, justified paragraphs are stretched, and getResult returns null until
 * layout has run.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.ReadingOrder;
import com.dranetor.reports.reportdefinition.DecimalDefinition;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.LineBreakElement;
import com.dranetor.reports.reportdefinition.ObjectProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.TabStop2;
import com.dranetor.reports.reportdefinition.TextElement;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

class ParagraphLayouter
{
    /**
     * Source paragraphs; read again by every layout call.
     */
    private ParagraphList paragraphList;
    /**
     * Built anew by each layout call and left null until the first one.
     */
    private ParagraphLayoutResult layoutResult;

    ParagraphLayouter( ParagraphList paragraphList )
    {
        // NOTE: This function does not contain asserts.

        this.paragraphList = paragraphList;
    }

    /**
     * Returns the result of the latest layout call, or null if layout has not run.
     */
    ParagraphLayoutResult getResult()
    {
        return this.layoutResult;
    }

    /**
     * Lays out every paragraph in order at lineWidth twips, stopping once maxLines lines in total
     * are used; maxLines of 0 means no limit. Each paragraph is given only the lines still left,
     * so with maxLines 5 and a first paragraph of 3 lines, the second gets a limit of 2.
     * finishLayout runs after the loop whether or not the limit cut it short.
     */
    void layout( int lineWidth , int maxLines , FormatOptions formatOptions )
    {
        this.layoutResult = new ParagraphLayoutResult( this.paragraphList, formatOptions );
        // One render context serves all paragraphs so their measurements agree: identity
        // transform, with antialiasing and fractional metrics on.
        FontRenderContext frc = new FontRenderContext( new AffineTransform(), true, true );
        int numLinesLaidOut = 0;
        for (int i = 0; i < this.paragraphList.getParagraphCount(); i++ )
        {
            // With no limit the remaining count passed down stays 0, which layoutParagraph also
            // treats as unlimited.
            numLinesLaidOut += layoutParagraph( this.paragraphList.getParagraph(i), lineWidth, maxLines == 0 ? 0 : maxLines - numLinesLaidOut, frc );
            Assertions.check( (maxLines == 0) || (numLinesLaidOut <= maxLines) );
            // Stop when the budget is exactly used up; the check above expects no paragraph to
            // overshoot it.
            if ( numLinesLaidOut == maxLines)
            {
                break;
            }
        }

        this.layoutResult.finishLayout();
    }

    /**
     * Lays out one paragraph, adds it to the result and returns its line count. Indents and width
     * are converted from twips to points. The first line starts at the left plus first-line
     * indent, later lines start at the left indent, and every line may run to the width minus the
     * right indent. For example, a 7200-twip width with a 720-twip right indent gives 360 - 36 =
     * 324 points. A maxLines of 0 lets the loop run to the end of the text, since the incremented
     * counter is never 0.
     */
    private int layoutParagraph( Paragraph paragraph, int lineWidth, int maxLines, FontRenderContext frc )
    {
        ParagraphLayout paragraphLayout;
        if ( !isEmptyParagraph( paragraph ) )
        {
            paragraphLayout = new ParagraphLayout( paragraph );
            float leftIndent = (float) DimensionUtil.twipsToPoints( paragraph.getLeftIndent() );
            float rightIndent = (float) DimensionUtil.twipsToPoints( paragraph.getRightIndent() );
            float firstIndent = (float) DimensionUtil.twipsToPoints( paragraph.getFirstLineIndent() );
            float fullExtent = (float) DimensionUtil.twipsToPoints( lineWidth );
            // Start of the first line only; the for loop's update switches later lines to
            // lineStartPoints.
            float unitStartPoints = leftIndent + firstIndent;
            float lineStartPoints = leftIndent;
            String paragraphText = paragraph.getText();

            Assertions.check( paragraphText.length() != 0 );
            AttributedString paragraphString = buildAttributedString( paragraph , paragraphText );
            LineBreakMeasurer measurer = new LineBreakMeasurer( paragraphString.getIterator() , frc );
            float maxExtent = fullExtent - rightIndent;
            if ( maxExtent <= 0.0F )
            {
                // the right indent leaves no room, so fall back to the full width
                maxExtent = fullExtent;
            }
            // An indent that reaches or passes the usable width would leave no room, so that line
            // starts at the margin instead.
            if ( unitStartPoints >= maxExtent )
            {
                unitStartPoints = 0.0F;
            }
            if ( lineStartPoints >= maxExtent )
            {
                lineStartPoints = 0.0F;
            }
            // The measurer's position is the only progress marker: each layoutLine call must move
            // it forward, and the loop ends once it reaches the end of the text.
            for ( int lineNum = 0; measurer.getPosition() < paragraphText.length(); unitStartPoints = lineStartPoints )
            {
                ParagraphLine curLine = layoutLine( paragraph, paragraphText, paragraphString, frc, unitStartPoints, maxExtent, measurer );
                paragraphLayout.addLine( curLine );
                if ( ++lineNum == maxLines )
                    break;
            }

            // Runs after all lines exist, because it walks them in order and needs each line's
            // character range.
            assignCharacterOffsets( paragraphLayout, paragraphText );

            // Only the justified case changes the lines here; other alignments are carried in the
            // TextLine data.
            if ( paragraph.getAlignment() == AlignmentType.justified )
            {
                justifyLines( paragraphLayout, maxExtent );
            }

        }
        else
        {
            // A paragraph holding only one empty text element still gets one line, so it keeps its
            // height.
            paragraphLayout = layoutEmptyParagraph( paragraph, frc );
        }
        this.layoutResult.addParagraphLayout( paragraphLayout );
        int numLinesLaidOut = paragraphLayout.getLineCount();
        Assertions.check( (maxLines == 0) || (numLinesLaidOut <= maxLines) );
        return numLinesLaidOut;
    }

    /**
     * Finds where the integer part of a numeric unit ends, for decimal tab alignment. The search
     * for the decimal symbol starts at unitStartIndex and is discarded if it lies beyond
     * unitEndIndex. The scan skips leading non-digits, consumes digits and grouping symbols, and
     * returns the absolute index just after that run. For a unit at index 10 whose text before the
     * decimal is two letters, "12", a one-character grouping symbol and "345", it returns 10 + 8 =
     * 18. Without digits it returns the decimal symbol's index, or -1 when there is none.
     */
    private int findDecimalEnd( String paragraphText , int unitStartIndex , int unitEndIndex )
    {
        DecimalDefinition decimalDefinition = new DecimalDefinition( true );
        int curDecimalIndex = paragraphText.indexOf( decimalDefinition.getDecimalSymbol() , unitStartIndex );
        // A symbol exactly at unitEndIndex still counts, because the test is strictly greater.
        if ( curDecimalIndex >= 0 && curDecimalIndex > unitEndIndex )
        {
            curDecimalIndex = -1;
        }
        // With the decimal at index 0 or empty text nothing can precede the symbol, so its index
        // is the answer.
        if ( curDecimalIndex == 0 || paragraphText.length() == 0 )
        {
            return curDecimalIndex;
        }
        String decimalUnit;
        // Only the part before the decimal symbol is scanned; without a symbol the whole unit is.
        if ( curDecimalIndex > 0 )
        {
            decimalUnit = paragraphText.substring( unitStartIndex , curDecimalIndex );
        }
        else
        {
            decimalUnit = paragraphText.substring( unitStartIndex , unitEndIndex );
        }
        int charIndex;
        for ( charIndex = 0; charIndex < decimalUnit.length(); charIndex++ )
        {
            if ( Character.isDigit( decimalUnit.charAt( charIndex ) ) == true )
            {
                // found first digit
                break;
            }
        }
        if ( charIndex == decimalUnit.length() )
        {
            // no digits found, so align on the decimal symbol itself
            return curDecimalIndex;
        }
        // A grouping symbol may be several characters long, so it is matched with startsWith and
        // skipped as a whole.
        String seperator = decimalDefinition.getGroupingSymbol();
        while ( charIndex < decimalUnit.length() )
        {
            if ( Character.isDigit( decimalUnit.charAt( charIndex ) ) == true )
            {
                charIndex++;
            }
            else
            {
                String curString = decimalUnit.substring( charIndex );
                if ( curString.startsWith( seperator ) )
                {
                    charIndex += seperator.length();
                }
                else
                {
                    // Any other character ends the integer part, so the result can fall before the
                    // decimal symbol, as with a space between digits.
                    break;
                }
            }
        }

        // charIndex counts from the unit start, so the unit start is added back.
        return charIndex + unitStartIndex;
    }

    /**
     * Builds a one-line layout for an empty paragraph. A single space in the first element's font
     * gives the line its height. The TextLine has start 0, length 0 and left alignment, so it
     * covers no characters.
     */
    private ParagraphLayout layoutEmptyParagraph(Paragraph paragraph , FontRenderContext frc )
    {
        ParagraphLayout paragraphLayout = new ParagraphLayout( paragraph );
        ParagraphLine paragraphLine = new ParagraphLine();
        ParagraphElement paragraphElement = paragraph.getParagraphElement( 0 );
        TextLayout emptyLayout = new TextLayout( " " , paragraphElement.getProperties().getFontResource().getFont() , frc );
        paragraphLine.addTextLine(  new TextLine( emptyLayout , 0.0F , 0 , 0 , AlignmentType.left ) );
        paragraphLine.setLineSpacing( paragraph.getLineSpacing() , paragraph.getLineSpacingType() );
        paragraphLayout.addLine( paragraphLine );
        return paragraphLayout;
    }

    /**
     * Returns the index of the first TextElement at or after paragraphElementNum, or -1 when only
     * other element kinds follow; line break elements are skipped this way.
     */
    private int findNextTextElement( Paragraph paragraph , int paragraphElementNum )
    {
        while ( paragraphElementNum < paragraph.getParagraphElementCount() &&
                paragraph.getParagraphElement( paragraphElementNum ) instanceof TextElement == false )
        {
            paragraphElementNum++;
        }
        if ( paragraphElementNum == paragraph.getParagraphElementCount() )
        {
            return -1;
        }
        else
        {
            return paragraphElementNum;
        }
    }

    /**
     * Splits the laid-out text into BoundsInfo entries that map character ranges back to paragraph
     * elements. curCharIndex walks the paragraph text, while curParagraphItemNum and
     * curCharInTextElement track the matching element and the offset within it. Each entry stays
     * inside one text line, one bidi run and one element, so its length is the smallest of the
     * three remainders. Tabs between or after text lines get one-character entries flagged true
     * with level -1. Each TextLine and ParagraphLine records the start index and count of its
     * entries in the list stored on the layout.
     */
    private void assignCharacterOffsets(ParagraphLayout paragraphLayout ,
                                        String paragraphText )
    {
        int unitLevelNum;
        ArrayList boundsList = new ArrayList();
        Paragraph paragraph = paragraphLayout.getParagraph();
        // Bidi levels are computed once for the whole paragraph with its reading order; each line
        // then takes its own sub-range.
        BidiAnalysis paragraphBidiAnalysis = BidiAnalysis.analyze( paragraphText , paragraph.getReadingOrder() );
        TextLine textLine = null;
        TextElement textElement = null;
        int curParagraphItemNum = 0;
        int curCharInTextElement = 0;
        int curCharIndex = 0;
        for ( int lineNum = 0; lineNum < paragraphLayout.getLineCount(); lineNum++ )
        {
            ParagraphLine paragraphLine = paragraphLayout.getLine( lineNum );
            int lineStartIndex = paragraphLine.getStartIndex();
            // Lines must be contiguous: the previous line's last entry must end exactly where this
            // one starts.
            Assertions.checkWithMessage( curCharIndex == lineStartIndex , "Failed Assert: curCharIndex == lineFirstCharIndex" );
            int numOfBounds = boundsList.size();
            BidiAnalysis curLineBidiAnalysis = paragraphBidiAnalysis.getSubRange( curCharIndex ,  curCharIndex + paragraphLine.getLength() );
            // Run limits are measured from the line start, which is why lineStartIndex is added
            // back below.
            curLineBidiAnalysis.computeRuns();
            unitLevelNum = 0;
            // Each line resumes at the next text element, skipping any non-text elements in
            // between.
            curParagraphItemNum = findNextTextElement( paragraph, curParagraphItemNum );
            Assertions.check( curParagraphItemNum >= 0 );
            textElement = (TextElement) paragraph.getParagraphElement( curParagraphItemNum );
            for ( int unitNum = 0; unitNum < paragraphLine.getTextLineCount(); unitNum++ )
            {
                textLine = paragraphLine.getTextLine( unitNum );
                // Characters before this text line's start are tabs consumed by advanceTabs, and
                // each gets its own entry.
                while ( curCharIndex < textLine.getStartIndex() )
                {
                    Assertions.checkWithMessage( textElement.getText().charAt( curCharInTextElement ) == '\t' ,
                                           "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'" );
                    BoundsInfo boundsInfo = new BoundsInfo( 1 ,
                                                            curParagraphItemNum ,
                                                            curCharInTextElement ,
                                                            true ,
                                                            -1 );
                    boundsList.add( boundsInfo );
                    // Move within the element, or on to the next text element after its last
                    // character.
                    if ( curCharInTextElement + 1 < textElement.getLength() )
                    {
                        curCharInTextElement++;
                    }
                    else
                    {
                        curCharInTextElement = 0;
                        curParagraphItemNum += 1;
                        int nextTextElementNum = findNextTextElement( paragraph, curParagraphItemNum );
                        if (nextTextElementNum >= 0)
                        {
                            textElement = (TextElement) paragraph.getParagraphElement( nextTextElementNum );
                            curParagraphItemNum = nextTextElementNum;
                        }
                        else
                        {
                            textElement = null;
                        }
                    }
                    curCharIndex++;
                }
                // Index of this text line's first entry, used for the range set after the loop.
                int countOfBounds = boundsList.size();
                int curTextLineLastCharIndex = textLine.getStartIndex() + textLine.getLength();
                while ( curCharIndex < curTextLineLastCharIndex )
                {
                    int boundsStartParagraphItemNum = curParagraphItemNum;
                    int boundsStartIndexInString = curCharInTextElement;
                    int maxBoundsLength = curTextLineLastCharIndex - curCharIndex;
                    int curTextElementBoundsLength = textElement.getLength() - curCharInTextElement;
                    int curUnitLevel = curLineBidiAnalysis.getRunLimit( unitLevelNum );
                    // Characters left in the current bidi run. For a line starting at 100 with a
                    // first run limit of 6 and curCharIndex 103, this is 6 + 100 - 103 = 3.
                    int curUnitBoundsLength = curUnitLevel + lineStartIndex - curCharIndex;
                    // Example: with 10 characters left in the text line, a run of 10 and an
                    // element with 4 left, the entry is 4 long, and the next element supplies the
                    // remaining 6.
                    int boundsLength = Math.min( maxBoundsLength , Math.min( curUnitBoundsLength , curTextElementBoundsLength ) );
                    int level = curLineBidiAnalysis.getRunLevel( unitLevelNum );
                    // Both counters can advance in the same step when a run and an element end
                    // together.
                    if ( boundsLength == curUnitBoundsLength )
                    {
                        unitLevelNum++;
                    }
                    if ( boundsLength == curTextElementBoundsLength )
                    {
                        curParagraphItemNum += 1;
                        curCharInTextElement = 0;
                        int nextTextElementNum = findNextTextElement( paragraph, curParagraphItemNum );
                        if ( nextTextElementNum >= 0 )
                        {
                            textElement = (TextElement) paragraph.getParagraphElement( nextTextElementNum );
                            curParagraphItemNum = nextTextElementNum;
                        }
                        else
                        {
                            textElement = null;
                        }
                    }
                    else
                    {
                        // Still inside the element, so the offset must stay below its length.
                        curCharInTextElement += boundsLength;
                        Assertions.checkWithMessage( curCharInTextElement < textElement.getLength() ,
                                               "Failed Assert: curIndexInElement < curTextElement.getLength()" );
                    }
                    curCharIndex += boundsLength;
                    BoundsInfo boundsInfo = new BoundsInfo( boundsLength ,
                                                            boundsStartParagraphItemNum ,
                                                            boundsStartIndexInString ,
                                                            false ,
                                                            level );
                    boundsList.add( boundsInfo );
                }
                textLine.setBoundsRange( countOfBounds , boundsList.size() - countOfBounds );
            }

            // Tabs after the last text line, such as tabs that end the paragraph text, still
            // belong to this line.
            while ( curCharIndex < lineStartIndex + paragraphLine.getLength() )
            {
                Assertions.checkWithMessage( textElement.getText().charAt( curCharInTextElement ) == '\t' ,
                                       "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'" );
                BoundsInfo boundsInfo = new BoundsInfo( 1 ,
                                                        curParagraphItemNum ,
                                                        curCharInTextElement ,
                                                        true ,
                                                        -1 );
                boundsList.add( boundsInfo );
                if ( curCharInTextElement + 1 < textElement.getLength() )
                {
                    curCharInTextElement++;
                }
                else
                {
                    curCharInTextElement = 0;
                    curParagraphItemNum += 1;
                    int nextTextElementNum = findNextTextElement( paragraph, curParagraphItemNum );
                    if (nextTextElementNum >= 0)
                    {
                        textElement = (TextElement) paragraph.getParagraphElement( nextTextElementNum );
                        curParagraphItemNum = nextTextElementNum;
                    }
                    else
                    {
                        textElement = null;
                    }
                }
                curCharIndex++;
            }
            // The line's range spans its text lines' entries plus its tab entries.
            paragraphLine.setBoundsRange( numOfBounds, boundsList.size() - numOfBounds );
        }

        paragraphLayout.setBounds( boundsList );
    }

    /**
     * Justifies every line except the last, which keeps its natural width. Only the last TextLine
     * of each line, the text after its final tab, is passed maxExtent.
     */
    private void justifyLines( ParagraphLayout paragraphLayout , float maxExtent )
    {
        for ( int lineNum = 0; lineNum < paragraphLayout.getLineCount() - 1; lineNum++ )
        {
            ParagraphLine paragraphLine = paragraphLayout.getLine( lineNum );
            if ( paragraphLine.getTextLineCount() > 0 )
            {
                TextLine textLine = paragraphLine.getTextLine( paragraphLine.getTextLineCount() - 1 );
                textLine.justify( maxExtent );
            }
        }
    }

    /**
     * Lays out one line starting at the measurer's position. Units are added until nextTextLine
     * returns null or the text ends. The line then records its character range, the extent of its
     * visible content and the paragraph's spacing. A fresh LayoutState for each line starts both
     * the pen and the extent at unitStartPoints.
     */
    private ParagraphLine layoutLine( Paragraph paragraph , String paragraphText ,
                                      AttributedString paragraphString ,
                                      FontRenderContext frc ,
                                      float unitStartPoints ,
                                      float maxExtent ,
                                      LineBreakMeasurer measurer )
    {
        ParagraphLine paragraphLine = new ParagraphLine();
        LayoutState layoutState = new LayoutState( maxExtent );
        layoutState.unitStartPoints = unitStartPoints;
        layoutState.lineExtent = unitStartPoints;
        int lineStartIndex = measurer.getPosition();
        while ( layoutState.done == false && measurer.getPosition() < paragraphText.length() )
        {
            TextLine textLine = nextTextLine( paragraph , paragraphText, layoutState, measurer );
            if ( textLine != null )
            {
                paragraphLine.addTextLine( textLine );
                layoutState.atLineStart = false;
            }
            else
            {
                layoutState.done = true;
            }
        }
        // No unit was placed, yet characters were consumed, as with a tab at line start that has
        // no tab stop left. A layout over just those characters still gives the line a height and
        // a TextLine that covers them.
        if ( paragraphLine.getTextLineCount() == 0 )
        {
            Assertions.checkWithMessage( measurer.getPosition() > lineStartIndex , "Failed Assert: measurer.getPosition() > lineStartIndex" );
            AttributedCharacterIterator paragraphStringIter  = paragraphString.getIterator();
            AttributedString curLineStringIter = new AttributedString( paragraphStringIter, lineStartIndex, measurer.getPosition() );
            TextLayout emptyLayout = new TextLayout( curLineStringIter.getIterator() , frc );
            AlignmentType unitTabType = layoutState.curTabStop != null ?
                            layoutState.curTabStop.getTabKind() : AlignmentType.left;
            paragraphLine.addTextLine( new TextLine( emptyLayout ,
                                           unitStartPoints ,
                                           lineStartIndex ,
                                           measurer.getPosition() - lineStartIndex ,
                                           unitTabType ) );
        }
        paragraphLine.setCharacterRange( lineStartIndex , measurer.getPosition() - lineStartIndex );
        paragraphLine.setLineExtent( layoutState.lineExtent );
        paragraphLine.setLineSpacing( paragraph.getLineSpacing() , paragraph.getLineSpacingType() );
        return paragraphLine;
    }

    /**
     * Lays out the next tab-separated unit of the current line, or returns null when the line is
     * finished. advanceTabs first consumes tabs and picks the tab stop. The unit then runs to the
     * next tab or the end of the text, measured within the width left after unitStartPoints. A
     * unit under a decimal stop whose integer part ends past its start goes to layoutDecimalTab;
     * the rest are placed by tab kind. A null return also sets done, which ends layoutLine's loop.
     */
    private TextLine nextTextLine(Paragraph paragraph ,
                                  String paragraphText ,
                                  LayoutState layoutState ,
                                  LineBreakMeasurer measurer )
    {
        int tabStartIndex = measurer.getPosition();
        advanceTabs( paragraph , paragraphText, layoutState, measurer );
        if ( layoutState.done == true )
        {
            // there was nothing left on the line
            return null;
        }
        int unitStartIndex = measurer.getPosition();
        // Number of tabs consumed just now.
        int unitLength = unitStartIndex - tabStartIndex;
        // At line start with at most one tab, the measurer is told not to require the next word to
        // fit, so an over-wide first word is broken rather than refused and the line is not left
        // empty.
        boolean requireContent = layoutState.atLineStart && unitLength <= 1;
        int nextTabIndex =  paragraphText.indexOf( '\t' , measurer.getPosition() );
        // advanceTabs has moved past any tab at the position, so the next tab cannot be found
        // there.
        Assertions.checkWithMessage( nextTabIndex != 0 , "Failed Assert: nextTabIndex != 0" );
        int nextEndIndex = nextTabIndex >= 0 ? nextTabIndex : paragraphText.length();
        TextLayout unitLayout = null;
        try
        {
            // When requireNextWordFit is true the measurer returns null if the next word does not
            // fit, so unitLayout may stay null.
            unitLayout =
                    measurer.nextLayout( layoutState.maxExtent -
                                         layoutState.unitStartPoints ,
                                         nextEndIndex , !requireContent );
        }
        catch ( IllegalArgumentException e )
        {
            // Only the right-to-left whitespace case is absorbed there, by stepping past that
            // character; unitLayout then stays null.
            handleLayoutException( paragraph , paragraphText, measurer, unitStartIndex, e );
        }

        AlignmentType unitAlignmentType = AlignmentType.left;
        if ( layoutState.curTabStop != null )
        {
            unitAlignmentType = layoutState.curTabStop.getTabKind();
        }
        int decimalEndOfUnit =   findDecimalEnd( paragraphText, unitStartIndex, nextEndIndex );
        boolean alignAtEndOfUnit = false;
        if ( unitAlignmentType == AlignmentType.decimal )
        {
            // The decimal symbol starts the unit, so alignDecimal is told to use its reversed
            // branch, which starts the text at the tab.
            if ( decimalEndOfUnit == unitStartIndex )
            {
                alignAtEndOfUnit = true;
            }
            else if ( decimalEndOfUnit > unitStartIndex )
            {
                float unitLayoutStartPoints = 0.0f;
                if ( unitLayout != null )
                {
                    unitLayoutStartPoints = resolveStartPosition( unitLayout , layoutState );
                }
                return layoutDecimalTab( paragraph,
                                         paragraphText,
                                         tabStartIndex,
                                         unitStartIndex,
                                         nextEndIndex,
                                         unitAlignmentType, layoutState, measurer, unitLayout, unitLayoutStartPoints, unitLength, requireContent, decimalEndOfUnit );
            }
        }
        if ( unitLayout != null )
        {
            // A decimal stop reaches this point when the unit has neither a decimal symbol nor
            // digits, or starts with the symbol; alignDecimal then places it whole.
            float unitLayoutStartPoints = unitAlignmentType == AlignmentType.decimal
                     ? alignDecimal( unitLayout , layoutState , alignAtEndOfUnit )
                     : resolveStartPosition( unitLayout , layoutState );
            // lineExtent uses the visible advance, which leaves out trailing whitespace, while the
            // next unit starts after the full advance. A start of 72, visible advance of 40 and
            // advance of 44 give an extent of 112 and a next start of 116.
            layoutState.lineExtent = unitLayoutStartPoints + unitLayout.getVisibleAdvance();
            layoutState.unitStartPoints = unitLayoutStartPoints + unitLayout.getAdvance();
            return new TextLine( unitLayout ,
                                 unitLayoutStartPoints ,
                                 unitStartIndex ,
                                 measurer.getPosition() - unitStartIndex ,
                                 unitAlignmentType );
        }
        else if ( unitLength > 0 )
        {
            Assertions.checkWithMessage( measurer.getPosition() > tabStartIndex , "Failed Assert: measurer.getPosition() > unitStartIndex" );
            // The unit after the tabs did not fit. The measurer steps back one character,
            // returning it to the next line's layout, and the extent reverts to its value before
            // the latest tab.
            measurer.setPosition( measurer.getPosition() - 1 );
            layoutState.lineExtent = layoutState.previousLineExtent;
        }
        layoutState.done = true;
        return null;
    }

    /**
     * Decides whether an IllegalArgumentException from the measurer may be absorbed. It is
     * rethrown unless the paragraph is right-to-left, the measurer has not moved past
     * unitStartIndex and the character there is whitespace. In that case the measurer steps past
     * that one character. A null exception becomes a new IllegalArgumentException.
     */
    private boolean handleLayoutException(Paragraph paragraph ,
                                          String paragraphText ,
                                          LineBreakMeasurer measurer ,
                                          int unitStartIndex ,
                                          IllegalArgumentException e )
    {
        if ( e == null )
        {
            throw new IllegalArgumentException();
        }
        else if ( paragraph.getReadingOrder() != ReadingOrder.rightToLeft )
        {
            throw e;
        }
        else if ( measurer.getPosition() - unitStartIndex > 0 )
        {
            throw e;
        }
        else if ( Character.isWhitespace( paragraphText.charAt( unitStartIndex ) ) == false )
        {
            throw e;
        }

        // skip the whitespace character
        measurer.setPosition( unitStartIndex + 1 );
        return true;
    }

    /**
     * Places a unit under a decimal tab stop, given decimalEndIndex, the end of its integer part,
     * which lies past unitStartIndex. The integer part is measured alone and right-aligned at the
     * tab, so the text after it starts at the tab. If the integer part breaks before its end, the
     * whole unit is laid out at its normal start and the line ends. If the text after the integer
     * part does not fit, the full unitLayout is kept but shifted to stay within lineStartPoints
     * and maxExtent. A null return means the line ends here.
     */
    private TextLine layoutDecimalTab(Paragraph paragraph ,
                                      String paragraphText ,
                                      int tabStartIndex ,
                                      int unitStartIndex ,
                                      int unitEndIndex , AlignmentType unitAlignmentType ,
                                      LayoutState layoutState ,
                                      LineBreakMeasurer measurer ,
                                      TextLayout unitLayout ,
                                      float unitLayoutStartPoints ,
                                      int unitLength ,
                                      boolean requireContent ,
                                      int decimalEndIndex )
    {
        TextLayout decimalUnitLayout = unitLayout;
        float pixelDecimalStart = unitLayoutStartPoints;
        float overlap = 0.0F;
        // Pen position before this unit, the lower bound for any start chosen below.
        float lineStartPoints = layoutState.unitStartPoints;
        boolean layoutDone = false;

        Assertions.checkWithMessage( unitAlignmentType == AlignmentType.decimal ,
                               "Failed Assert: unitAlignmentType == AlignmentType.decimal" );
        if ( decimalEndIndex >= 0 )
        {
            // Measure again from the unit start, this time only up to the end of the integer part.
            measurer.setPosition( unitStartIndex );
            decimalUnitLayout = measurer.nextLayout( layoutState.maxExtent -
                                                     layoutState.unitStartPoints ,
                                                     decimalEndIndex , false );
            // No layout came back for the integer part, so the line is rewound and the tabs and
            // unit move to the next line.
            if ( decimalUnitLayout == null )
            {
                if ( layoutState.atLineStart == true && unitLayout != null)
                {
                    // Treated as unreachable; the line ends without rewinding.
                    Assertions.check( false ); // should never happen
                    return null;
                }
                resetLine( measurer, layoutState, unitLength, tabStartIndex );
                return null;
            }
            if ( measurer.getPosition() < decimalEndIndex )
            {
                // only part of the text before the decimal fit, so lay out the whole unit instead
                measurer.setPosition( unitStartIndex );
                decimalUnitLayout = measurer.nextLayout( layoutState.maxExtent -
                                                         layoutState.unitStartPoints ,
                                                         unitEndIndex , !requireContent );
                if ( requireContent == false && decimalUnitLayout == null )
                {
                    resetLine( measurer, layoutState, unitLength, tabStartIndex );
                    return null;
                }
                Assertions.check( decimalUnitLayout != null );
                pixelDecimalStart = resolveStartPosition( decimalUnitLayout ,
                                                          layoutState );
                layoutState.lineExtent = pixelDecimalStart + decimalUnitLayout.getVisibleAdvance();
                layoutState.unitStartPoints = pixelDecimalStart + decimalUnitLayout.getAdvance();
                layoutState.done = true;
                layoutDone = true;
            }
            else
            {
                // Right alignment makes the integer part end at the tab, which puts the decimal
                // symbol at the tab.
                pixelDecimalStart = resolveTabPosition( decimalUnitLayout,
                                        layoutState , paragraph.getAlignment(), AlignmentType.right);
                // A wide integer part would start before the pen, so it is clamped and the shift
                // is kept in overlap for the right-to-left adjustment below.
                if ( pixelDecimalStart < lineStartPoints )
                {
                    overlap = lineStartPoints - pixelDecimalStart;
                    pixelDecimalStart = lineStartPoints;
                }
                Assertions.check( pixelDecimalStart >= 0.0F );
                layoutState.lineExtent = pixelDecimalStart + decimalUnitLayout.getVisibleAdvance();
                layoutState.unitStartPoints = pixelDecimalStart + decimalUnitLayout.getAdvance();
            }
            if ( layoutDone == false )
            {
                int startOfLayout = measurer.getPosition();
                // Width left for the text after the integer part.
                float maxDecimalLength = layoutState.maxExtent - layoutState.unitStartPoints;
                boolean layoutFullString = true;
                if ( unitEndIndex > decimalEndIndex )
                {
                    TextLayout decimalUnit = measurer.nextLayout( maxDecimalLength ,
                                                                  unitEndIndex ,
                                                                  true );
                    // The remainder counts as not fitting when nothing came back, or when two or
                    // more characters were left but only one fit.
                    if ( ( decimalUnit == null ||
                           ( unitEndIndex - startOfLayout > 1 &&
                             decimalUnit.getCharacterCount() < 2 ) ) &&
                         unitLayout != null )
                    {
                        Assertions.check( unitLayout != null );
                        decimalUnitLayout = unitLayout;
                        // Example: a start of 200, a visible advance of 80 and a maxExtent of 250
                        // move the start to 170.
                        if ( pixelDecimalStart + unitLayout.getVisibleAdvance() > layoutState.maxExtent )
                        {
                            // keep the whole unit inside the maximum extent
                            pixelDecimalStart = layoutState.maxExtent - unitLayout.getVisibleAdvance();
                        }
                        if ( pixelDecimalStart < lineStartPoints )
                        {
                            pixelDecimalStart = lineStartPoints;
                        }
                        Assertions.check( pixelDecimalStart + unitLayout.getVisibleAdvance() <= layoutState.maxExtent );
                        Assertions.check( pixelDecimalStart >= lineStartPoints );
                        // The measurer moves past the whole unit, because unitLayout covers all of
                        // it.
                        measurer.setPosition( unitStartIndex + unitLayout.getCharacterCount() );
                        layoutState.done = true;
                        layoutFullString = false;
                    }

                    if ( decimalUnit != null && unitLayout != null )
                    {
                        // For right-to-left text the start moves by the width of
                        // decimalUnitLayout, less the remainder's width and the overlap.
                        if ( isRightToLeft( unitLayout ) )
                        {
                            pixelDecimalStart = pixelDecimalStart + decimalUnitLayout.getVisibleAdvance() - decimalUnit.getVisibleAdvance() - overlap;
                        }

                        if ( pixelDecimalStart < lineStartPoints )
                        {
                            pixelDecimalStart = lineStartPoints;
                        }

                        // The whole unit, not just the integer part, must end by maxExtent.
                        float compressWidth = unitLayout.getVisibleAdvance();
                        if ( pixelDecimalStart + compressWidth > layoutState.maxExtent )
                        {
                            pixelDecimalStart = layoutState.maxExtent - compressWidth;
                        }

                        Assertions.check( pixelDecimalStart >= lineStartPoints );
                        Assertions.check( pixelDecimalStart + compressWidth <= layoutState.maxExtent );
                    }
                }
                // When the remainder fit, the final layout is still the full unit measured
                // earlier, starting where the integer part was placed.
                if ( layoutFullString == true && unitLayout != null )
                {
                    decimalUnitLayout = unitLayout;
                    measurer.setPosition( unitStartIndex + unitLayout.getCharacterCount() );
                }
            }
        }

        Assertions.check( decimalUnitLayout != null );
        layoutState.lineExtent = pixelDecimalStart + decimalUnitLayout.getVisibleAdvance();
        layoutState.unitStartPoints = pixelDecimalStart + decimalUnitLayout.getAdvance();
        return new TextLine( decimalUnitLayout,
                             pixelDecimalStart,
                             unitStartIndex,
                             measurer.getPosition() - unitStartIndex,
                             unitAlignmentType );
    }



    /**
     * Chooses the start of textLayout relative to the current tab. When the paragraph is
     * right-aligned and the stop is decimal, the tab position is used without clamping: as the
     * start for left, or minus the visible advance for right, and any other kind fails. Otherwise
     * alignWithinTab handles the kind and applies its clamps.
     */
    private float resolveTabPosition(TextLayout textLayout ,
                                     LayoutState layoutState ,
                                     AlignmentType paragraphAlignmentType ,
                                     AlignmentType unitalignmentType )
    {
        if ( paragraphAlignmentType == AlignmentType.right &&
            layoutState.curTabStop != null &&
            layoutState.curTabStop.getTabKind() == AlignmentType.decimal )
        {
            Assertions.checkWithMessage( paragraphAlignmentType == AlignmentType.right
                && layoutState.curTabStop.getTabKind() == AlignmentType.decimal ,
                "Failed Assert: (paragraphAlignment == AlignmentType.right) && (layoutState.curTabStop.getTabKind() == AlignmentType.decimal)" );
            float tabStartPoint = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
            switch( unitalignmentType.getValue() )
            {
                case 1: // left
                    return tabStartPoint;
                case 3: // right
                    return tabStartPoint - textLayout.getVisibleAdvance();
                default:
                    Assertions.checkWithMessage( false , "Unknown alignment type" );
                    throw new IllegalStateException();
            }
        }
        else
        {
            return alignWithinTab( textLayout , layoutState , unitalignmentType);
        }
    }

    /**
     * Without a tab stop the unit simply continues at the pen; with one, the stop's kind decides.
     */
    private float resolveStartPosition(TextLayout textLayout ,
                                       LayoutState layoutState )
    {
        if (layoutState.curTabStop != null )
        {
            return alignWithinTab( textLayout , layoutState , layoutState.curTabStop.getTabKind());
        }
        else
        {
            return layoutState.unitStartPoints;
        }
    }

    /**
     * Returns where a unit starts for a given tab kind, chosen by the kind's numeric value. Left
     * uses the pen, which advanceTabs has already moved to the tab position. Center puts the
     * middle at the tab: a tab at 144 points and a width of 60 give 114. That value is raised to
     * the pen, or lowered to keep the end within maxExtent. Right ends the text at the tab, but
     * not before the pen. Decimal defers to alignDecimal, and any other value fails.
     */
    private float alignWithinTab( TextLayout textLayout ,
                                  LayoutState layoutState ,
                                  AlignmentType tabAlignmentType)
    {
        switch( tabAlignmentType.getValue() )
        {
        case 1: // left
            // alignToTheLeft is always based on start of the tab
            return layoutState.unitStartPoints;
        case 2: // center
            float startLinePoint = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
            float centeredPoint = startLinePoint - textLayout.getVisibleAdvance() / 2.0F;
            if ( centeredPoint < layoutState.unitStartPoints )
            {
                centeredPoint = layoutState.unitStartPoints;
            }
            else if (centeredPoint + textLayout.getVisibleAdvance() > layoutState.maxExtent )
            {
                // keep the text inside the maximum extent
                centeredPoint = layoutState.maxExtent - textLayout.getVisibleAdvance();
            }
            return centeredPoint;
        case 3: // right
            float endLinePoint = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
            float rightPoint = endLinePoint - textLayout.getVisibleAdvance();
            if ( rightPoint < layoutState.unitStartPoints )
            {
                rightPoint = layoutState.unitStartPoints;
            }
            return rightPoint;
        case 5: // decimal
            return alignDecimal( textLayout , layoutState ,false );
        default:
            Assertions.checkWithMessage( false , "Unknown alignment type" );
            throw new IllegalStateException();
        }
    }

    /**
     * Positions a decimal-aligned layout as a whole. Left-to-right text ends at the tab, so a tab
     * at 144 points and a width of 30 give 114, raised to the pen if the pen is further right.
     * Right-to-left text starts at the tab and shifts left to end at maxExtent when too wide.
     * alignAtEndOfIntegerPart swaps the two cases, so left-to-right text that begins with its
     * decimal symbol starts at the tab.
     */
    private float alignDecimal( TextLayout textLayout ,
                                LayoutState layoutState ,
                                boolean alignAtEndOfIntegerPart )
    {
        float pixelDecimalStart;
        boolean textIsRightToLeft = isRightToLeft( textLayout );
        if ( alignAtEndOfIntegerPart )
        {
            textIsRightToLeft = !textIsRightToLeft;
        }
        if ( textIsRightToLeft == false )
        {
            float decimalStart = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
            pixelDecimalStart = decimalStart - textLayout.getVisibleAdvance();
            if ( pixelDecimalStart < layoutState.unitStartPoints )
            {
                pixelDecimalStart = layoutState.unitStartPoints;
            }
            return pixelDecimalStart;
        }
        else
        {
            pixelDecimalStart = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
            float compressWidth = textLayout.getVisibleAdvance();
            if ( pixelDecimalStart + compressWidth > layoutState.maxExtent)
            {
                // shift left so the text ends at the maximum extent
                pixelDecimalStart = layoutState.maxExtent - compressWidth;
            }
            Assertions.check( pixelDecimalStart >= layoutState.unitStartPoints );
            return pixelDecimalStart;
        }
    }

    /**
     * Ends the line at the current unit. Callers pass the count of tabs consumed for this unit as
     * startLayoutIndex and the first of those tabs as curUnitStartIndex. When the count is
     * positive, the measurer goes back to that first tab and the extent is restored, so the tabs
     * and the unit move to the next line.
     */
    private void resetLine(LineBreakMeasurer measurer,
                           LayoutState layoutState ,
                           int startLayoutIndex ,
                           int curUnitStartIndex )
    {
        if ( startLayoutIndex > 0 )
        {
            Assertions.checkWithMessage( measurer.getPosition() > curUnitStartIndex , "Failed Assert: measurer.getPosition() > resetIndex" );
            measurer.setPosition( curUnitStartIndex );
            layoutState.lineExtent = layoutState.previousLineExtent;
        }
        layoutState.done = true;
    }

    /**
     * Consumes tabs at the measurer's position and sets curTabStop to the stop that the following
     * unit aligns to. For each tab, the paragraph is asked for the next stop, passing the current
     * stop position and maxExtent, both in twips. A found stop moves lineExtent to it, and the pen
     * as well for left stops; for other kinds the pen moves to the previous stop found in this
     * call, if any. When no stop is left, done is set and the tab stays for the next line, except
     * for a first tab at line start, which is consumed.
     */
    private void advanceTabs( Paragraph paragraph ,
                              String paragraphText ,
                              LayoutState layoutState ,
                              LineBreakMeasurer measurer )
    {
        layoutState.curTabStop = null;
        // Saved so callers can restore the extent if the unit after the tabs does not fit.
        layoutState.previousLineExtent = layoutState.lineExtent;
        int pointsPerInch = DimensionUtil.pointsToTwips( layoutState.maxExtent );
        int curCharIndex = measurer.getPosition();
        int startUnitTwips = DimensionUtil.pointsToTwips( layoutState.unitStartPoints );
        // A done flag set by the previous unit or by the end of the text stops the scan.
        while ( layoutState.done == false && paragraphText.charAt( curCharIndex ) == '\t' )
        {
            TabStop2 lastTabStop = layoutState.curTabStop;
            layoutState.curTabStop = paragraph.getNextTabStop( startUnitTwips, pointsPerInch );
            if ( layoutState.curTabStop != null )
            {
                startUnitTwips = layoutState.curTabStop.getPosition();
                layoutState.previousLineExtent = layoutState.lineExtent;
                layoutState.lineExtent = (float) DimensionUtil.twipsToPoints( startUnitTwips );
                if ( layoutState.curTabStop.getTabKind() == AlignmentType.left )
                {
                    layoutState.unitStartPoints = (float) DimensionUtil.twipsToPoints( layoutState.curTabStop.getPosition() );
                }
                else if ( lastTabStop != null )
                {
                    // With no earlier tab in this call, the pen stays where the previous unit
                    // ended.
                    layoutState.unitStartPoints = (float) DimensionUtil.twipsToPoints( lastTabStop.getPosition() );
                }
                curCharIndex++;
                // Text ending in tabs has no unit after them, so the line is finished.
                if ( curCharIndex >= paragraphText.length() )
                {
                    layoutState.done = true;
                }
            }
            else
            {
                // A first tab at line start is consumed even without a stop; otherwise the line
                // would consume nothing and the paragraph loop would meet the same tab again.
                if ( layoutState.atLineStart && curCharIndex == measurer.getPosition() )
                {
                    curCharIndex++;
                    Assertions.checkWithMessage( layoutState.lineExtent == layoutState.unitStartPoints ,
                                           "Failed Assert: layoutState.lineExtent == layoutState.unitStartPoints" );
                }
                layoutState.done = true;
            }
        }
        // The measurer is left after the last consumed tab; when no tab was consumed it stays
        // where it was.
        measurer.setPosition( curCharIndex );
    }

    /**
     * True only for a paragraph of exactly one element that is a TextElement of length 0; the
     * paragraph must hold at least one element.
     */
    private boolean isEmptyParagraph( Paragraph paragraph )
    {
        Assertions.checkWithMessage( paragraph.getParagraphElementCount() > 0 ,
                               "Failed Assert: paragraph.getParagraphElementCount() > 0" );
        if ( paragraph.getParagraphElementCount() == 1 )
        {
            ParagraphElement paragraphElement = paragraph.getParagraphElement( 0 );
            if ( paragraphElement instanceof TextElement )
            {
                TextElement textElement = (TextElement) paragraphElement;
                if ( textElement.getLength() == 0 )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the measurer's input: the paragraph text with each text element's font, color,
     * underline and strikethrough applied to its character range, plus one run direction for all
     * of it taken from the reading order. Ranges follow element order, so elements of lengths 3, 0
     * (a line break) and 5 give attribute ranges 0 to 3 and 3 to 8.
     */
    private AttributedString buildAttributedString( Paragraph paragraph, String paragraphText )
    {
        AttributedString paragraphString = new AttributedString( paragraphText );
        int curLength = 0;
        int curElementStart = 0;
        for ( int curPE = 0; curPE < paragraph.getParagraphElementCount(); curPE++ )
        {
            ParagraphElement curPEObject = paragraph.getParagraphElement( curPE );
            if ( curPEObject.getLength() == 0 )
            {
                // only line break elements may be empty
                if ( ( curPEObject instanceof LineBreakElement ) == false )
                {
                    Assertions.checkWithMessage( false , "element.getLength() == 0" );
                }
            }
            else
            {
                Assertions.check( curPEObject instanceof TextElement );
                // add attributes
                ObjectProperties props = curPEObject.getProperties();
                ReportContext fontResource = props.getFontResource();
                curLength += curPEObject.getLength();

                paragraphString.addAttribute(TextAttribute.FONT,fontResource.getFont(), curElementStart, curLength);
                paragraphString.addAttribute(TextAttribute.FOREGROUND,props.getForegroundColor(), curElementStart, curLength);
                if (fontResource.isUnderline() == true)
                {
                    paragraphString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, curElementStart, curLength);
                }
                if (fontResource.isStrikethrough() == true)
                {
                    paragraphString.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, curElementStart, curLength);
                }
                curElementStart = curLength;
            }
        }
        // The elements must account for every character, or the attribute ranges would not match
        // the text.
        Assertions.checkWithMessage( curLength == paragraphText.length() , "Failed Assert: index == paragraphText.length()" );

        if ( paragraph.getReadingOrder() == ReadingOrder.rightToLeft )
        {
            paragraphString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL, 0, curLength);
        }
        else
        {
            paragraphString.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR, 0, curLength);
        }
        return paragraphString;
    }


    private TabStop2 getTabStop( Paragraph paragraph ,
                                float nextTabPosition ,
                                float maxOffset )
    {
        int startUnitTwips = DimensionUtil.pointsToTwips( nextTabPosition );
        int pointsPerInch = DimensionUtil.pointsToTwips( maxOffset );
        return paragraph.getNextTabStop( startUnitTwips , pointsPerInch );
    }

    /**
     * Lowest bidi embedding level over the layout's characters; Integer.MAX_VALUE when it has
     * none.
     */
    private int getMinCharLevel( TextLayout textLayout )
    {
        int minLevel = Integer.MAX_VALUE;
        for (int curCharNum = 0; curCharNum < textLayout.getCharacterCount(); curCharNum++ )
        {
            byte curLevel = textLayout.getCharacterLevel( curCharNum );
            if ( curLevel < minLevel )
            {
                minLevel = curLevel;
            }
        }
        return minLevel;
    }

    /**
     * Index -1 gives the layout's base level. The layout counts as left-to-right when that base
     * equals the lowest character level, so plain left-to-right text at level 0 returns false.
     */
    private boolean isRightToLeft( TextLayout textLayout )
    {
        int minLevel = getMinCharLevel( textLayout );
        if ( textLayout.getCharacterLevel( -1 ) == minLevel )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Mutable state for one line, created in layoutLine and shared by nextTextLine, advanceTabs
     * and the decimal and alignment helpers. unitStartPoints is the pen, where the next unit may
     * start, and lineExtent is the right end of the visible text. previousLineExtent holds the
     * extent before the latest tab, for rollback. curTabStop is the stop governing the current
     * unit, or null. done ends the line, and atLineStart stays true until a unit is placed.
     * lineExtent is left unset here, and layoutLine assigns it.
     */
    private class LayoutState
    {
        public LayoutState( float maxLineWidth )
        {
            this.done = false;
            this.atLineStart = true;
            this.unitStartPoints = 0.0F;
            this.maxExtent = maxLineWidth;
            this.curTabStop = null;
        }

        public boolean done;
        public boolean atLineStart;
        public float unitStartPoints;
        public final float maxExtent;
        public TabStop2 curTabStop;
        public float lineExtent;
        public float previousLineExtent;
    }
}
