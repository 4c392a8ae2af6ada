/*
 * Presents a formatted, possibly cut block of text through the formatted content model. The object
 * exposes paragraphs, each paragraph exposes text lines, and each line exposes tab units and text
 * elements; all of these are inner classes that read back through their enclosing instances. The
 * first call to the paragraph count, a paragraph lookup or the clipping test works out which
 * layout lines fall inside the cut and marks their visible character ranges. That same first call
 * records the first visible line's top as the offset that line positions are measured from. layout
 * walks the visible text lines and places one content line per text line into the shared line
 * maps, then restores the object's location and grows its height. A second constructor builds a
 * dummy object with no cut text, which createTextLine uses to wrap a single layout line.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.TextAlignment;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formatter.formatter.objectformatter.CutTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.Dimensions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutCell;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutLine;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutRunList;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphElement;

import java.util.SortedMap;

class TextObject extends ReportObjectAdapter implements IFCMTextObject {
    /**
     * Holds the source of the layout runs and the cut range. Methods that read layout runs
     * dereference it, so they need an object built with the first constructor, which is the one
     * that sets it.
     */
    final CutTextObject cutTextObject;
    /**
     * Becomes true once computeVisibleRange has run. This means the range scan and its
     * setVisibleRange calls on layout lines happen only on the first of getParagraphCount,
     * getTextParagraphByIndex or isClipped.
     */
    private boolean paragraphsLoaded = false;
    /**
     * Holds indices into the layout run's lines for the first and last lines that overlap the cut;
     * visible paragraph index 0 maps to firstParagraph.
     */
    private int firstParagraph = 0;
    /**
     * The range is inclusive, so the visible count is lastParagraph minus firstParagraph plus 1.
     * When there are no layout runs, both indices stay 0, which gives a count of 1.
     */
    private int lastParagraph = 0;
    /**
     * Holds the top of the first visible line's first cell. Line positions subtract it, so
     * baselines and heights are measured from the start of the cut rather than from the start of
     * the whole text.
     */
    protected int baselineOffset = 0;

    /**
     * Builds a text object over a cut; the layout runs are not read until a paragraph or clipping
     * method triggers computeVisibleRange.
     */
    public TextObject(CutTextObject cutTextObject, ScreenPoint location, ILoggerService logger) {
        super(cutTextObject, location, logger);
        this.cutTextObject = cutTextObject;
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage("FCM: text object is being created");
        }
    }

    /**
     * Builds a dummy object with no cut text, used by createTextLine to host inner paragraph and
     * line instances; getTextRun takes a separate branch when cutTextObject is null.
     */
    TextObject(FormatObject formatObject, ScreenPoint location, ILoggerService logger) {
        super(formatObject, location, logger);
        this.cutTextObject = null;
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage("FCM: dummy text object is being created");
        }
    }

    @Override // com.dranetor.reports.formatter.formatter.lightmodel.ReportObjectAdapter
    public boolean isOverflowing() {
        return false;
    }

    @Override // com.dranetor.reports.formatter.formatter.lightmodel.ReportObjectAdapter
    public IFCMLineContents layout(SortedMap allLines, SortedMap lines, int maxGap, int delta, int newHeight) {
        super.layout(allLines, lines, maxGap, delta, newHeight);
        // nextLocationY is where the next text line should start. location and size keep the
        // values from before the loop so they can be restored at the end.
        int nextLocationY = this.location.y;
        int shift = 0;
        Object lastLine = null;
        TwipSize size = getCellSize();
        ScreenPoint location = this.location;
        // With a count of 0 visible paragraphs, the whole cell is placed as a single content line
        // and the loop below does not run.
        if (getParagraphCount() == 0) {
            ContentLine newLine = new ContentLine(this.location.y, getCellSize().cy);
            newLine.addObject(this, false);
            placeLine(newLine, maxGap, true);
        }
        for (int i = 0; i < getParagraphCount(); i++) {
            IFCMTextParagraph paragraph = getTextParagraphByIndex(i);
            // A missing paragraph, either because there are no layout runs or because the index is
            // past the layout, falls back to one content line for the whole cell and ends the
            // walk.
            if (paragraph == null) {
                ContentLine newLine = new ContentLine(this.location.y, getCellSize().cy);
                newLine.addObject(this, false);
                placeLine(newLine, maxGap, true);
                break;
            }
            for (int j = 0; j < paragraph.getTextLineCount(); j++) {
                int lineHeight = paragraph.getTextLineByIndex(j).getHeight();
                // The last line of the last paragraph is stretched to fill the remaining height,
                // so the content lines together cover the whole shifted cell. Example: cell top
                // 100, cy 500, shift 0, nextLocationY 400, line height 120; 520 is below 600, so
                // the height becomes 500 minus 300, which is 200.
                if (i == getParagraphCount() - 1 && j == paragraph.getTextLineCount() - 1 && nextLocationY + lineHeight < size.cy + shift + location.y) {
                    lineHeight = (size.cy + shift) - (nextLocationY - location.y);
                }
                // A line that would start at or below the shifted bottom of the cell is not
                // placed, and the rest of this paragraph's lines are skipped.
                if (location.y + size.cy + shift > nextLocationY) {
                    // The first line keeps the position set by the base layout. Each later line
                    // narrows the object to itself before computeOffset runs.
                    if (nextLocationY != this.location.y) {
                        this.cellSize = new TwipSize(this.cellSize.cx, lineHeight);
                        this.location = new ScreenPoint(this.location.x, nextLocationY);
                        computeOffset(allLines, lines, maxGap);
                    }
                    // If computeOffset moved the line by more than maxGap, per-line placement is
                    // abandoned. The full size is restored and layout runs again from the current
                    // location with zero delta and height, and that result is returned.
                    if (Math.abs(this.location.y - nextLocationY) > maxGap) {
                        this.cellSize = getSize();
                        layout(allLines, lines, maxGap, 0, 0);
                        return this;
                    }
                    // shift holds how far the most recently placed line ended up from its expected
                    // start. It is overwritten on each line, and it extends the cell bottom used
                    // by the checks above and by the final height.
                    shift = this.location.y - nextLocationY;
                    // Each text line becomes its own content line at the object's current position
                    // with the line's height.
                    ContentLine newLine2 = new ContentLine(this.location.y, lineHeight);
                    newLine2.addObject(this, false);
                    placeLine(newLine2, maxGap, true);
                    // The next line is expected directly under the one just placed.
                    nextLocationY = (this.location.y + lineHeight) - 0;
                } else {
                    break;
                }
            }
        }
        // Restores the location from before the loop and extends the height by the last shift, so
        // the object covers the moved lines.
        this.location = new ScreenPoint(location.x, location.y);
        this.cellSize = new TwipSize(size.cx, size.cy + shift);
        // For a newly placed object with no content line within maxGap below its bottom, a
        // zero-height line is placed at the bottom to mark where the object ends.
        if (this.newFlag && this.objectLines.subMap(new Integer(this.location.y + getCellSize().cy), new Integer(this.location.y + getCellSize().cy + maxGap)).size() == 0) {
            ContentLine newLastLine = new ContentLine(this.location.y + getCellSize().cy, 0);
            placeLine(newLastLine, maxGap, false);
        }
        // Reselects the lines from the object's top up to its bottom minus maxGap. firstKey and
        // lastKey below need at least one line in this range, or the sorted map throws.
        this.objectLines = this.lineMap.subMap(new Integer(this.location.y), new Integer((this.location.y + getCellSize().cy) - maxGap));
        Integer first = (Integer) this.objectLines.firstKey();
        Integer last = (Integer) this.objectLines.lastKey();
        ContentLine firstLine = (ContentLine) this.objectLines.get(first);
        ContentLine lastLine2 = (ContentLine) this.objectLines.get(last);
        // realHeight spans from the top of the first line to the bottom of the last, and any
        // shortfall against the cell height is added to the last line. Example: lines at 100
        // (height 40) and 140 (height 30) with a cell height of 100 give a realHeight of 70, so
        // the last line grows to 60.
        int realHeight = (last.intValue() + lastLine2.getHeight()) - firstLine.getYOffset();
        if (realHeight < getCellSize().cy) {
            lastLine2.setHeight(lastLine2.getHeight() + (getCellSize().cy - realHeight));
            return this;
        }
        return this;
    }

    /**
     * Wraps the first cell of a single layout line as a text line with no cut. A dummy object
     * hosts a paragraph for the layout line, and the returned line uses location as its origin
     * instead of the object's display mode.
     */
    public static IFCMTextLine createTextLine(FormatObject formatObject, LayoutLine layoutLine, ScreenPoint location, ILoggerService logger) {
        TextObject textObject = new TextObject(formatObject, location, logger);
        TextParagraph paragraph = textObject.new TextParagraph(layoutLine);
        LayoutCell layoutCell = layoutLine.getLayoutCell(0);
        return paragraph.new TextLine(layoutCell, location);
    }

    @Override // com.dranetor.reports.formattedcontentmodel.IFCMReportObject
    public FormattedObjectType getObjectType() {
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().reset().append("FCM: object type is ").append(FormattedObjectType.text));
        }
        return FormattedObjectType.text;
    }

    @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextObject
    public IFCMTextParagraph getTextParagraphByIndex(int paragraphIndex) {
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().reset().append("FCM: text object: getting a paragraph with index ").append(paragraphIndex));
        }
        // The visible range must be computed before firstParagraph is read.
        if (!this.paragraphsLoaded) {
            computeVisibleRange();
            this.paragraphsLoaded = true;
        }
        // The runs are read from the cut object on each call; if there are none, the error is
        // logged and null is returned.
        LayoutRunList rundefinition = this.cutTextObject.getLayoutRuns();
        if (rundefinition == null) {
            if (this.logger.isEnabled(LogLevel.ERROR)) {
                this.logger.logError(this.logger.getSharedStringBuffer().reset().append("FCM: text object: couldn't get text definition"));
            }
            return null;
        }
        LayoutLine line = rundefinition.getLine(paragraphIndex + this.firstParagraph);
        if (line != null) {
            return new TextParagraph(line);
        }
        if (this.logger.isEnabled(LogLevel.ERROR)) {
            this.logger.logError(this.logger.getSharedStringBuffer().reset().append("FCM: text object: couldn't get text paragraph"));
            return null;
        }
        return null;
    }

    public int getParagraphCount() {
        if (!this.paragraphsLoaded) {
            computeVisibleRange();
            this.paragraphsLoaded = true;
        }
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().reset().append("FCM: text object: number of visible paragraphs is ").append((this.lastParagraph - this.firstParagraph) + 1));
        }
        // The count includes both ends; for example, firstParagraph 2 and lastParagraph 4 give 3.
        return (this.lastParagraph - this.firstParagraph) + 1;
    }

    /**
     * Records the position that the first visible line's first cell reports with
     * getYPosition(false) as baselineOffset. With no runs, or with a line that has no cells, the
     * offset keeps its previous value.
     */
    private void loadBaseline() {
        LayoutRunList run = this.cutTextObject.getLayoutRuns();
        if (run == null) {
            return;
        }
        LayoutLine line = run.getLine(this.firstParagraph);
        if (line.getCellCount() == 0) {
            return;
        }
        this.baselineOffset = line.getCell(0).getYPosition(false);
    }

    @Override // com.dranetor.reports.formatter.formatter.lightmodel.ReportObjectAdapter, com.dranetor.reports.formattedcontentmodel.IFCMReportObject
    public boolean isClipped() {
        if (!this.paragraphsLoaded) {
            computeVisibleRange();
            this.paragraphsLoaded = true;
        }
        LayoutRunList run = this.cutTextObject.getLayoutRuns();
        if (run == null) {
            return false;
        }
        LayoutLine line = run.getLine(this.lastParagraph);
        // Despite its name, paragraphCount is the number of cells in the last visible layout line;
        // with no cells, nothing is reported as clipped.
        int paragraphCount = line.getCellCount();
        if (paragraphCount == 0) {
            return false;
        }
        int height = line.getCell(paragraphCount - 1).getYPosition(true) - this.baselineOffset;
        ScreenPoint dm = this.displayMode;
        TwipSize sz = getSize();
        int vertical_overflow = 0;
        if (sz.cy < height) {
            vertical_overflow = 0 | 1;
        }
        return vertical_overflow != 0;
    }

    // Restricts the paragraphs to the part of the text that falls inside this cut of the object.
    private void computeVisibleRange() {
        LayoutRunList run = this.cutTextObject.getLayoutRuns();
        if (run == null) {
            if (this.logger.isEnabled(LogLevel.ERROR)) {
                this.logger.logError(this.logger.getSharedStringBuffer().reset().append("FCM: text object: couldn't get text definition"));
                return;
            }
            return;
        }
        // The scan starts by assuming all lines are visible. It then moves firstParagraph past
        // lines that end before the cut and stops lastParagraph at the line that holds the cut's
        // end.
        this.firstParagraph = 0;
        this.lastParagraph = run.getLineCount() - 1;
        int charsOffset = 0;
        int cutStart = this.cutTextObject.getCutStart();
        // The cut start becomes a 1-based character position, and textCutEnd is the position just
        // past the cut. Example: cutStart 10 and a length of 5 give textCutOffset 11 and
        // textCutEnd 16.
        int textCutOffset = cutStart + 1;
        int textCutEnd = textCutOffset + this.cutTextObject.getCutLength(cutStart);
        int charsBefore = 0;
        int i = 0;
        while (true) {
            if (i >= run.getLineCount()) {
                break;
            }
            LayoutLine paragraph = run.getLine(i);
            // charsBefore counts the characters in earlier lines. A line overlaps the cut once its
            // last character position reaches textCutOffset.
            if (textCutOffset <= paragraph.getCharCount() + charsBefore) {
                int firstRunOffset = 0;
                // Only the line where the cut begins starts partway through; later lines start at
                // offset 0. Example: charsBefore 8 and textCutOffset 11 give offset 2.
                if (textCutOffset > charsBefore) {
                    firstRunOffset = (textCutOffset - charsBefore) - 1;
                }
                // If the cut ends inside this line, it is the last visible line and its range
                // stops at the cut end, counted from 0. Otherwise the rest of the line is visible
                // and the scan continues. Example: charsBefore 8, textCutEnd 16 and a 20-character
                // line give the range 2 to 7.
                if (textCutEnd < paragraph.getCharCount() + charsBefore) {
                    paragraph.setVisibleRange(firstRunOffset, (textCutEnd - charsBefore) - 1);
                    this.lastParagraph = i;
                    break;
                } else {
                    paragraph.setVisibleRange(firstRunOffset, paragraph.getCharCount() - 1);
                }
            } else {
                // A line that ends before the cut starts is hidden by moving firstParagraph past
                // it.
                this.firstParagraph++;
            }
            charsBefore += paragraph.getCharCount();
            i++;
        }
        // The baseline depends on the final firstParagraph, so it is loaded last.
        loadBaseline();
    }

    /**
     * Gives a paragraph view of one layout line: the line's cells are the text lines and its runs
     * are the text elements.
     */
    protected class TextParagraph implements IFCMTextParagraph {
        final LayoutLine paragraph;

        public TextParagraph(LayoutLine paragraph) {
            this.paragraph = paragraph;
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                TextObject.this.logger.logDebugMessage("FCM: text paragraph is being created");
            }
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public double getMultipleLineSpacing() {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.MULTIPLE) {
                // The stored spacing is divided by 65536, so 98304 gives 1.5; other spacing types
                // report 0.
                return this.paragraph.getLineSpacing() / 65536.0d;
            }
            return 0.0d;
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getExactLineSpacing() {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.EXACT) {
                // Exact spacing is returned unscaled; other spacing types report 0.
                return this.paragraph.getLineSpacing();
            }
            return 0;
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public LineSpacingType getLineSpacingType() {
            return this.paragraph.getLineSpacingType();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public boolean testTabUnitSupport() {
            return this.paragraph.supportsTabUnits();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public ReadingOrder getReadingOrder() {
            return this.paragraph.getReadingOrder();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getTextLineCount() {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text paragraph: number of text lines is ").append(this.paragraph.getCellCount()));
            }
            return this.paragraph.getCellCount();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public IFCMTextLine getTextLineByIndex(int index) {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text paragraph: getting a text line with index ").append(index));
            }
            LayoutCell lineDimensions = this.paragraph.getCell(index);
            if (lineDimensions != null) {
                return new TextLine(lineDimensions);
            }
            if (TextObject.this.logger.isEnabled(LogLevel.ERROR)) {
                TextObject.this.logger.logError(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text paragraph: couldn't get a text line with index ").append(index));
            }
            return null;
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getRightIndent() {
            return this.paragraph.getRightIndent();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getLeftIndent() {
            return this.paragraph.getLeftIndent();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getFirstLineIndent() {
            return this.paragraph.getFirstLineIndent();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getTabStopCount() {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text paragraph: number of tab stops is ").append(this.paragraph.getTabStopCount()));
            }
            return this.paragraph.getTabStopCount();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public int getTabStopByIndex(int index) {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text paragraph: getting a tab stop with index ").append(index));
            }
            return this.paragraph.getTabStop(index);
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public TextAlignment getHorizontalAlignment() {
            return this.paragraph.getDefinition().getHorizontalAlignment();
        }

        @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph
        public TextAlignment getVerticalAlignment() {
            // Vertical alignment is not read from the definition; every paragraph reports top.
            return TextAlignment.top;
        }

        /**
         * Represents one text line backed by a layout cell; origin is the point that
         * getBaselineLocation offsets from.
         */
        protected class TextLine implements IFCMTextLine {
            LayoutCell line = null;
            ScreenPoint origin = new ScreenPoint(0, 0);
            /**
             * Holds the index passed to the latest getTabUnitByIndex call. TabUnit reads it to
             * decide whether it is the line's last unit, so a unit's counts are correct only while
             * it is the most recently fetched unit.
             */
            int tabUnitIndex = 0;

            public TextLine(LayoutCell line) {
                this.line = line;
                // Lines reached through a paragraph take the enclosing object's display mode as
                // their origin.
                this.origin = TextObject.this.displayMode;
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                }
            }

            public TextLine(LayoutCell l, ScreenPoint p) {
                this.line = l;
                this.origin = p;
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                }
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public float getWidth() {
                return this.line.getWidth();
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public int getHeight() {
                return this.line.getHeight();
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public IFCMTextElement getTextElementByIndex(int index) {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: getting an element with index ").append(index));
                }
                int tabElementCount = this.line.getRunCount() - this.line.getFirstRunIndex();
                if (this.line.getRunCount() > 0 && index < this.line.getRunCount()) {
                    Dimensions elementrun = (Dimensions) TextParagraph.this.paragraph.getRuns().get(this.line.getFirstRunIndex() + index);
                    ParagraphElement element = TextParagraph.this.paragraph.getDefinition().getElement(elementrun.vertical);
                    if (element != null) {
                        return new TextElement(element, elementrun);
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.ERROR)) {
                        TextObject.this.logger.logError(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: failed to get an element with index ").append(index));
                        return null;
                    }
                    return null;
                } else if (this.line.getRunCount() == 0 && index == 0) {
                    // An empty line still yields one element, carrying the font of the
                    // definition's first element; this matches getElementCount's minimum of 1 and
                    // is reported as a line end.
                    FontColourProperties font = TextParagraph.this.paragraph.getDefinition().getElement(0).getFontColour();
                    return new TextElement(font);
                } else {
                    return null;
                }
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public IFCMTabUnit getTabUnitByIndex(int index) {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: getting a tab unit with index ").append(index));
                }
                this.tabUnitIndex = index;
                com.dranetor.reports.formatter.formatter.objectformatter.TextLine tabRun = this.line.getTabUnit(index);
                if (tabRun != null) {
                    return new TabUnit(tabRun);
                }
                if (TextObject.this.logger.isEnabled(LogLevel.ERROR)) {
                    TextObject.this.logger.logError(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: failed to get a tab unit with index ").append(index));
                    return null;
                }
                return null;
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public int getTabUnitCount() {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: number of tab units is ").append(this.line.getTabUnitCount()));
                }
                return this.line.getTabUnitCount();
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public int getElementCount() {
                // Counts the runs from the line's first run index onward, but never fewer than 1,
                // so that an empty line still exposes its line-end element. Example: 5 runs with
                // first index 2 give 3.
                int count = this.line.getRunCount() - this.line.getFirstRunIndex();
                int elementCount = count > 0 ? count : 1;
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                    TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: text line: number of elements is ").append(elementCount));
                }
                return elementCount;
            }

            @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextLine
            public ScreenPoint getBaselineLocation() {
                // lineOffset is the distance from the cut's top to this line's baseline: the cell
                // top plus the ascent, minus baselineOffset. Example: top 300, ascent 80 and
                // baselineOffset 200 put the baseline 180 below the origin at rotation 0.
                int lineOffset = (this.line.getYPosition(false) + this.line.getAscent()) - TextObject.this.baselineOffset;
                ScreenPoint loc = this.origin;
                ScreenPoint sp = new ScreenPoint(0, 0);
                // At 90 degrees the offset runs along x with y at the bottom edge; at 180 it
                // counts up from the bottom right; at 270 it counts left from the right edge at
                // the top. Any other rotation leaves the point at (0, 0).
                switch (TextObject.this.getObjectRotation()) {
                    case 0:
                        sp = new ScreenPoint(loc.x, loc.y + lineOffset);
                        break;
                    case 90:
                        sp = new ScreenPoint(loc.x + lineOffset, loc.y + TextObject.this.getSize().cy);
                        break;
                    case 180:
                        sp = new ScreenPoint(loc.x + TextObject.this.getSize().cx, (loc.y + TextObject.this.getSize().cy) - lineOffset);
                        break;
                    case 270:
                        sp = new ScreenPoint((loc.x + TextObject.this.getSize().cx) - lineOffset, loc.y);
                        break;
                }
                return sp;
            }

            /**
             * Represents one tab-separated segment of a line, backed by a run range that starts at
             * the unit's own first run index.
             */
            protected class TabUnit implements IFCMTabUnit {
                com.dranetor.reports.formatter.formatter.objectformatter.TextLine tabUnit = null;

                public TabUnit(com.dranetor.reports.formatter.formatter.objectformatter.TextLine tu) {
                    this.tabUnit = tu;
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                    }
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getTrailingTabElementCount() {
                    int count = 0;
                    if (TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1) {
                        int tabEnd = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                        int lineEnd = TextLine.this.line.getFirstRunIndex() + TextLine.this.line.getRunCount();
                        count = lineEnd - tabEnd;
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: tab unit: number of trailing tab elements is ").append(count));
                    }
                    return count;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getLeadingTabElementCount() {
                    int count = 0;
                    int tabEnd = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                    int i = this.tabUnit.getFirstRunIndex();
                    while (i < tabEnd) {
                        Dimensions elementrun = (Dimensions) TextParagraph.this.paragraph.getRuns().get(i);
                        if (elementrun.flag) {
                            count++;
                            i++;
                        } else {
                            break;
                        }
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: tab unit: number of leading tab elements is ").append(count));
                    }
                    return count;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int[] getVisualToLogicalOrderArray() {
                    int[] order = new int[this.tabUnit.getRunCount()];
                    for (int i = 0; i < this.tabUnit.getRunCount(); i++) {
                        order[i] = i;
                    }
                    return order;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getAlignmentCharN() {
                    return 0;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getAlignmentRunN() {
                    return 0;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getPosition() {
                    return DimensionUtil.convert(this.tabUnit.getPosition());
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public TextAlignment getAlignment() {
                    return TextAlignment.left;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public int getElementCount() {
                    int count = 0;
                    if (TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1) {
                        int fin = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                        int bin = TextLine.this.line.getFirstRunIndex() + TextLine.this.line.getRunCount();
                        count = this.tabUnit.getRunCount() + (bin - fin);
                    } else {
                        count = this.tabUnit.getRunCount();
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: tab unit: number of elements is ").append(count));
                    }
                    return count;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTabUnit
                public IFCMTextElement getTextElementByIndex(int index) {
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: tab unit: getting a text element with index ").append(index));
                    }
                    // An index past the unit's own runs is accepted only for the last tab unit,
                    // and only while it stays below the line's end run. Any other out-of-range
                    // index returns null.
                    if (index < this.tabUnit.getRunCount() || (TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1 && this.tabUnit.getFirstRunIndex() + index < TextLine.this.line.getFirstRunIndex() + TextLine.this.line.getRunCount())) {
                        // Runs are addressed from the unit's first run index, and the definition
                        // element comes from the run's vertical field; a missing element falls
                        // through to the null return.
                        Dimensions elementrun = (Dimensions) TextParagraph.this.paragraph.getRuns().get(this.tabUnit.getFirstRunIndex() + index);
                        ParagraphElement element = TextParagraph.this.paragraph.getDefinition().getElement(elementrun.vertical);
                        if (element != null) {
                            return new TextElement(element, elementrun);
                        }
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.ERROR)) {
                        TextObject.this.logger.logError(TextObject.this.logger.getSharedStringBuffer().reset().append("FCM: tab unit: failed to get a text element with index ").append(index));
                        return null;
                    }
                    return null;
                }
            }

            /**
             * Wraps either a run of a definition element, or a font-only element for an empty
             * line, in which case textElement and run stay null.
             */
            public class TextElement implements IFCMTextElement {
                ParagraphElement textElement = null;
                Dimensions run = null;
                FontColourProperties font = null;

                public TextElement(ParagraphElement element, Dimensions run) {
                    this.textElement = element;
                    this.run = run;
                    // The font is taken from the definition element, not from the run.
                    this.font = this.textElement.getFontColourProperties();
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                public TextElement(FontColourProperties font) {
                    this.font = font;
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG)) {
                        TextObject.this.logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public char[] getWhiteSpaces() {
                    return null;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public char[] getClusterBoundaries() {
                    return null;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public boolean isRTLReadingOrder() {
                    return false;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public TextElementType getTextElementType() {
                    // The empty-line test comes first because the font-only element has no run
                    // whose flag could be read.
                    if (TextLine.this.line.getTabUnitCount() == 0 && TextLine.this.line.getRunCount() == 0) {
                        return TextElementType.lineEnd;
                    }
                    if (this.run.flag) {
                        return TextElementType.tab;
                    }
                    return TextElementType.text;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public IFCMFontInfo getFont() {
                    return new FontInfoAdapter(this.font);
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public int getCharacterSpacing() {
                    // Tabs and font-only elements report no character spacing; text runs use the
                    // definition element's getAlignment value.
                    if (this.run != null) {
                        if (this.run.flag) {
                            return 0;
                        }
                        return this.textElement.getAlignment();
                    }
                    return 0;
                }

                @Override // com.dranetor.reports.formattedcontentmodel.IFCMTextElement
                public String getTextRun() {
                    // Checks in the same order as getTextElementType: a line end gives a newline,
                    // a flagged run gives a tab, and anything else gives a substring of the
                    // element's text.
                    if (TextLine.this.line.getTabUnitCount() == 0 && TextLine.this.line.getRunCount() == 0) {
                        return new String("\n");
                    }
                    if (this.run.flag) {
                        return new String("\t");
                    }
                    String out = null;
                    String workText = ((com.dranetor.reports.reportdefinition.TextElement) this.textElement).getText();
                    // The run's width field is the start index and horizontal is the length. A
                    // dummy object with one tab unit and a run starting at 0 takes the whole text;
                    // otherwise, for example, width 4 and horizontal 3 give characters 4 to 6.
                    if (TextObject.this.cutTextObject == null && this.run.width == 0 && TextLine.this.line.getTabUnitCount() == 1) {
                        out = workText.substring(this.run.width, this.run.width + workText.length());
                    } else {
                        out = workText.substring(this.run.width, this.run.width + this.run.horizontal);
                    }
                    return out;
                }
            }
        }
    }
}
