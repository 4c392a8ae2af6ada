/*
 * Lays out a paragraph list as text and splits it across page fragments. For a first fragment,
 * initialize builds the text block through the subclass's createTextBlock and lays it out. For a
 * continuation, it takes the block, layout and split point from the SplitResult state left by
 * cutAt. cutAt chooses the line where a fragment ends and records the cut height, and paint draws
 * only that fragment's lines, clipped to the object box. The same block feeds font-colour
 * collection for encapsulation and the text search, whose position is carried between calls on a
 * Stack.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.PointConverter;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.border.ParagraphPainter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.SpecialElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

public abstract class FormattedTextObject extends ReportObjectFormatter
{
    /**
     * Shared between the fragments of one object through SplitResult; null until initialize
     * creates or receives it.
     */
    private ParagraphList textBlock;
    private ParagraphLayoutResult textLayout;
    /**
     * Set when the fragment carries the remainder as one piece rather than a line range. The line
     * getters then do not apply, and paint draws no text.
     */
    boolean cutBelowText;
    int savedPosition;
    /**
     * Index of the first line shown in this fragment; lineCount is how many lines from it are
     * shown.
     */
    int firstLine;
    int lineCount;

    protected FormattedTextObject(FormatState fp, FormatState xlatedPosition, ConnectionTarget connectionTarget, ChangeContext changeContext)
            throws FormatException
    {
        super(fp, xlatedPosition, connectionTarget, changeContext);
    }

    public ParagraphLayoutResult getTextLayout()
    {
        return textLayout;
    }

    public boolean isCutBelowText()
    {
        return cutBelowText;
    }

    public int getFirstLine()
    {
        Assertions.checkWithMessage(!cutBelowText, "Failed Assert: !cutBelowText");

        return firstLine;
    }

    /**
     * The result is inclusive. Example: firstLine 3 and lineCount 4 give 6.
     */
    public int getLastLine()
    {
        Assertions.checkWithMessage(!cutBelowText, "Failed Assert: !cutBelowText");

        return firstLine + lineCount - 1;
    }

    public int getLineCount()
    {
        Assertions.checkWithMessage(!cutBelowText, "Failed Assert: !cutBelowText");

        return lineCount;
    }

    protected void rebuildLayout()
    {
        if (textBlock != null)
        {
            ParagraphLayouter layouter = new ParagraphLayouter(textBlock);

            // When text is rotated, the layout width is taken from the report object's
            // getPositionY value instead of the object width.
            int widthToUse = objectProperties.getTextRotation() != 0 ? ((ConnectionTarget)getReportObject()).getPositionY() : getObjectSize().width;
            int vtop = 0;
            // Growable objects lay out from getTextTop; fixed ones lay out from 0.
            if (objectProperties.canGrow()) {
                vtop = getTextTop();
            }

            layouter.layout(widthToUse, vtop, objectProperties);

            textLayout = layouter.build();

            // The layout's total height serves as the line count for an unsplit object.
            lineCount = textLayout.getTotalHeight();

            // A growable object is heightened to the laid-out length and never shrunk.
            if (objectProperties.canGrow()) {
                int nLength = textLayout.getLength();
                if (nLength > getHeight()) {
                    expandHeight(nLength);
                }
            }
        }
        // With an adornment, the object is widened to the widest laid-out line, converted from
        // points to twips.
        if (hasAdornment() && getTextLayout() != null) {
            float maxWidth = getTextLayout().getMaxWidth();

            if (maxWidth > 0.0F)
            {
                int maxWidthTwips = PointConverter.pointsToTwips(maxWidth);
                expandWidth(maxWidthTwips);
            }
        }
    }

    public void initialize(ChangeContext changeContext, boolean encapsulationPending, List cachedValues, TwipSize domainSize)
            throws FormatException
    {
        super.initialize(changeContext, encapsulationPending, cachedValues, domainSize);

        // A non-null state means this is a continuation fragment created by cutAt.
        if (getState() != null)
        {
            SplitResult splitResult = (SplitResult)getState();
            textBlock = splitResult.block;
            textLayout = splitResult.layout;
            cutBelowText = splitResult.keepTogether;

            // A remainder split keeps the current vertical offset. A range split starts at the
            // recorded line and shows every line to the end of the layout.
            if (cutBelowText) {
                savedPosition = getOffsetY();
            } else {
                firstLine = splitResult.splitOffset;
                lineCount = (textLayout.getTotalHeight() - firstLine);

                if (objectProperties.canGrow()) {
                    // Growth here counts only the text after the absolute position where this
                    // fragment starts.
                    int nLength = textLayout.getLength() - getState().getAbsolutePosition();
                    if (nLength > getHeight()) {
                        expandHeight(nLength);
                    }
                }
            }

        }
        else
        {
            // An existing block is reused, so createTextBlock runs once per object.
            if (textBlock == null)
            {
                textBlock = createTextBlock(changeContext);
            }

            rebuildLayout();
        }
    }

    /**
     * Returns the state for the next fragment, or null when no split is made, and sets this
     * fragment's cut height. firstLineOffset is measured from the start of the text, and cutOffset
     * from this fragment's top.
     */
    public FormatState cutAt(int cutOffset, boolean cutPending)
            throws FormatException
    {
        Assertions.assertTrue(cutOffset <= getFullSize().getHeight(),
                "Failed Assert: cutPosition <= getFullSize().getHeight()");

        SplitResult result = null;

        if (cutBelowText) {
            result = SplitResult.ofRemainder(getState(), textBlock, textLayout, cutOffset);
            setCutHeight(cutOffset);
        } else {
            int firstLineOffset = textLayout.getOffsetAt(firstLine, false);
            int docLength = textLayout.getLength();

            // When the state's absolute position differs from the first line's start, the fragment
            // begins mid-line, so offsets are measured from that position instead.
            if (needsOffsetCorrection()) {
                firstLineOffset = getState().getAbsolutePosition();
            }

            // The rest of the text fits above the cut, so the remainder passes on whole.
            if (cutOffset >= docLength - firstLineOffset) {
                result = SplitResult.ofRemainder(getState(), textBlock, textLayout, cutOffset);
                setCutHeight(cutOffset);
            } else {
                int absOffset = firstLineOffset + cutOffset;

                int newSplitLine = textLayout.getLineIndexFor(absOffset);

                // No full line fits above the cut. Without cutPending, null is returned; otherwise
                // a split is forced at firstLine, leaving one clipped line in this fragment.
                if (newSplitLine <= firstLine) {
                    if (!cutPending) {
                        return null;
                    }

                    result = SplitResult.ofRange(getState(), textBlock, textLayout, firstLine, firstLineOffset);
                    result.setLength(cutOffset);
                    lineCount = 1;
                    setCutHeight(cutOffset);
                } else if (newSplitLine < textLayout.getTotalHeight()) {
                    result = SplitResult.ofRange(getState(), textBlock, textLayout, newSplitLine, firstLineOffset);

                    lineCount = newSplitLine - firstLine;
                    setCutHeight(textLayout.getOffsetAt(newSplitLine - 1, true) - firstLineOffset);
                }
                else if (firstLineOffset + getHeight() > docLength) {
                    int remainder = docLength - firstLineOffset;
                    result = SplitResult.ofRemainder(getState(), textBlock, textLayout, remainder);
                    setCutHeight(remainder);
                }
            }
        }

        // A fragment that continues below loses its closed bottom edge.
        if (result != null) {
            closedAtBottom = false;
        }
        return result;
    }

    /**
     * True when the fragment's absolute start differs from where its first line begins. It only
     * applies to line-range fragments, as the assertion requires.
     */
    private boolean needsOffsetCorrection()
    {
        Assertions.check(!cutBelowText);

        if (getState() != null) {
            return textLayout.getOffsetAt(firstLine, false) != getState().getAbsolutePosition();
        }

        return false;
    }

    public void paint(Graphics2D graphics, PrintState printState)
            throws FormatException
    {
        // Nothing is drawn before a layout exists, not even the base class's painting.
        if (textLayout == null) {
            return;
        }

        super.paint(graphics, printState);

        if (!cutBelowText)
        {
            Shape origClip = graphics.getClip();

            // Clipping to the object box hides lines past the cut height; the original clip is
            // restored afterwards.
            graphics.clip(new Rectangle2D.Double(0.0D, 0.0D, PointConverter.twipsToPoints(getWidth()), PointConverter.twipsToPoints(getHeight())));

            if (!needsOffsetCorrection())
            {
                ParagraphPainter borderEnclosure = new ParagraphPainter(textLayout);

                borderEnclosure.paint(graphics, getWidth(), getHeight(), firstLine, lineCount);
            }
            else
            {
                AffineTransform current = graphics.getTransform();
                int firstLineOffset = textLayout.getOffsetAt(firstLine, false);
                // Shifts the text up by the gap between the fragment's absolute start and its
                // first line, and extends the height by the same amount so lower lines stay inside
                // the painted area. Example: a first line at 400 and a position of 460 shift by
                // 60.
                int shiftBy = getState().getAbsolutePosition() - firstLineOffset;
                try
                {
                    graphics.translate(PointConverter.twipsToPoints(0), PointConverter.twipsToPoints(-shiftBy));

                    ParagraphPainter borderEnclosure = new ParagraphPainter(textLayout);

                    borderEnclosure.paint(graphics, getWidth(), getHeight() + shiftBy, firstLine, lineCount);
                }
                finally {
                    graphics.setTransform(current);
                }
            }

            graphics.setClip(origClip);
        }
    }

    public void encapsulate2(EncapsulationInfo encapInfo)
            throws EncapsulationException
    {
        // After the base class's pass, the font colour of every element that is not a
        // SpecialElement is added to encapInfo.
        super.encapsulate2(encapInfo);
        if (textBlock != null)
        {
            encapsulateLines(textBlock, encapInfo);
        }
    }

    private void encapsulateLines(ParagraphList lines, EncapsulationInfo encapInfo)
            throws EncapsulationException
    {
        int pCount = lines.getParagraphCount();

        for (int i = 0; i < pCount; i++) {
            Paragraph pgf = lines.getParagraph(i);

            int eCount = pgf.getElementCount();

            for (int j = 0; j < eCount; j++) {
                ParagraphElement elem = pgf.getElement(j);

                if (!(elem instanceof SpecialElement)) {
                    encapInfo.addFontColour(elem.getFontColour());
                }
            }
        }
    }

    protected abstract ParagraphList createTextBlock(ChangeContext changeContext)
            throws FormatException;

    public boolean searchText(Stack stack, SearchOptions options, String searchText)
    {
        if (textBlock != null) {
            return searchInText(stack, options, searchText, textBlock.getText());
        }

        return false;
    }

    /**
     * Searches from the position on the stack; on a match it pushes the index and returns true,
     * and a previously popped position is not restored. Example: a forward whole-word search for
     * 'cat' in 'concat cat' first hits 3, which is rejected because 'n' precedes it, then hits 7,
     * which is pushed.
     */
    static boolean searchInText(Stack stack, SearchOptions options, String refText, String text)
    {
        boolean match = false;

        int pos = getStartIndex(stack, options, text);

        // Both strings are lowercased so a case-insensitive search can use plain indexOf and
        // lastIndexOf.
        if (!options.matchCase) {
            text = text.toLowerCase();
            refText = refText.toLowerCase();
        }

        while (canMatchAt(text, refText, pos, options))
        {
            Assertions.check(pos <= Integer.MAX_VALUE);
            int thisMatch = indexOfMatch(text, refText, options, pos);

            if (thisMatch == -1)
                break;
            if (isWholeWordMatch(options, refText, text, thisMatch)) {
                stack.push(new Integer(thisMatch));
                match = true;
                break;
            }
            pos = advanceIndex(options, thisMatch);
        }

        return match;
    }

    private static boolean canMatchAt(String text, String refText, int pos, SearchOptions options)
    {
        // A forward search needs room for the whole reference text after pos; a backward one only
        // needs pos not below zero.
        return options.forward ? pos + refText.length() <= text.length() : pos >= 0;
    }

    private static int indexOfMatch(String text, String refText, SearchOptions options, int pos)
    {
        int thisMatch;
        if (options.forward) {
            thisMatch = text.indexOf(refText, pos);
        } else {
            thisMatch = text.lastIndexOf(refText, pos);
        }

        return thisMatch;
    }

    /**
     * With an empty stack, a forward search starts at 0 and a backward one at the last character.
     * Otherwise the search resumes at the popped match, moved one step past it unless
     * includeCurrent is set.
     */
    private static int getStartIndex(Stack stack, SearchOptions options, String text)
    {
        int pos = 0;

        if (!stack.isEmpty())
        {
            pos = ((Integer)stack.pop()).intValue();
            if (!options.includeCurrent) {
                pos = advanceIndex(options, pos);
            }
        }
        else if (!options.forward) {
            pos = text.length() - 1;
        }

        return pos;
    }

    private static int advanceIndex(SearchOptions options, int pos)
    {
        if (options.forward) {
            pos++;
        } else {
            pos--;
        }

        return pos;
    }

    /**
     * A match counts as a whole word only when the characters just before and after it, where they
     * exist, are not ASCII letters or digits; the string's edges count as boundaries.
     */
    private static boolean isWholeWordMatch(SearchOptions options, String refText, String text, int thisMatch)
    {
        if (options.wholeWord) {
            String regex = "[^a-zA-Z0-9]";

            if ((thisMatch - 1 >= 0) &&
                    (!Pattern.matches(regex, text.subSequence(thisMatch - 1, thisMatch)))) {
                return false;
            }

            int pos = thisMatch + refText.length();
            if ((pos < text.length()) &&
                    (!Pattern.matches(regex, text.subSequence(pos, pos + 1)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * At 90 or 270 degrees, the object's width becomes the height available to the layout. The
     * local textLayout is read through the getter.
     */
    public int getYOffset(int targetLineIndex)
    {
        TwipSize size = getObjectSize();
        int rotation = getRotation();
        int rotatedHeight = size.getHeight();
        switch (rotation) {
            case 90:
            case 270:
                rotatedHeight = size.getWidth();
        }

        ParagraphLayoutResult textLayout = getTextLayout();
        if (textLayout == null) return 0;
        return textLayout.computeRowsFor(targetLineIndex, 
            rotatedHeight);
    }

    abstract int getTextTop();

    /**
     * Does nothing without a block, for an unmodified block, or for hint 1 unless it is the
     * default. A null copy from withSequenceNumber leaves the block and layout unchanged;
     * otherwise the layout is rebuilt using the report's locale.
     */
    void setLayoutHint(int newLayoutHint, boolean asDefault)
    {
        if (textBlock == null) return;
        if (!textBlock.isModified()) return;

        if ((newLayoutHint == 1) && (!asDefault)) {
            return;
        }

        Locale locale = ((FieldCollection)((ConnectionTarget)getReportObject()).getReport()).getLocale();

        ParagraphList copy = textBlock.withSequenceNumber(newLayoutHint, locale);

        if (copy != null) {
            textBlock = copy;
            rebuildLayout();
        }
    }

    /**
     * Returns the block's modified flag. textBlock must be set, because it is dereferenced without
     * a check.
     */
    static boolean hasTextBlock(FormattedTextObject fto) {
        return fto.textBlock.isModified();
    }

    /**
     * Format state handed to the next fragment: the shared block and layout, plus the line the
     * next fragment starts at, or -1 for a remainder.
     */
    private static class SplitResult extends FlaggedLayout
    {
        public final ParagraphList block;
        public final ParagraphLayoutResult layout;
        public final int splitOffset;

        /**
         * The length is the distance from this fragment's start to the split line's start.
         * Example: a split line at 900 and a start at 400 give 500.
         */
        public static SplitResult ofRange(FormatState fs, ParagraphList block, ParagraphLayoutResult layout, int splitLine, int firstLineOffset)
        {
            int splitOffset = layout.getOffsetAt(splitLine, false);

            int lengthLeft = splitOffset - firstLineOffset;

            return new SplitResult(lengthLeft, fs, block, layout, false, splitLine);
        }

        /**
         * A remainder carries the given length and keepTogether true, which initialize reads back
         * into cutBelowText.
         */
        public static SplitResult ofRemainder(FormatState fs, ParagraphList block, ParagraphLayoutResult layout, int length)
        {
            return new SplitResult(length, fs, block, layout, true, -1);
        }

        private SplitResult(int length, FormatState fs, ParagraphList block, ParagraphLayoutResult layout, boolean keepTogether, int splitOffset)
        {
            super(length, fs, keepTogether);
            this.block = block;
            this.layout = layout;
            this.splitOffset = splitOffset;
        }
    }
}
