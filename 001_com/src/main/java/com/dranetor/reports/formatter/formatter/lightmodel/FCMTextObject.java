/*
 * Presents a formatted text object to a formatted-content consumer as nested views of paragraphs,
 * lines, tab units and text elements, each an inner class that reads the enclosing object's state.
 * The first call to the paragraph accessors or to the clipping test fits the paragraphs to the
 * object's shown line window. That call also records which paragraphs the window spans, and stores
 * the first shown line's offset as topOffset, which the baseline and clipping math later subtract.
 * Lines index into their paragraph's run list, and elements map each run back to its paragraph
 * element for text, font and direction. A line remembers the last tab unit index it handed out,
 * and its tab unit views use that index to decide whether the line's trailing runs belong to them.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.RunInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnit;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.UnsupportedReportObject;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * Size, rotation, position, logger and the cached clipping type all come from BaseReportObject;
 * the inner views reach them through the enclosing instance.
 */
class FCMTextObject extends BaseReportObject
    implements IFCMTextObject
{

	/**
	 * Set once the visible range has been computed, so the lazy call to updateVisibleRange made by
	 * the paragraph accessors and by isClipped runs only once per object.
	 */
	private boolean textInitialized = false;
    /**
     * Null when built through the constructor without a textual object, which is the route
     * createTextLine takes; getTextRun checks for that case.
     */
    private final AbstractFormattedTextualObject textObject;
    /**
     * Zero-based index into the text definition of the first paragraph holding a shown line;
     * caller paragraph indices are added to it.
     */
    private int firstParagraphIndex = 0;
    /**
     * Zero-based index of the last paragraph holding a shown line; getParagraphCount reports last
     * minus first plus one.
     */
    private int lastParagraphIndex = 0;
    /**
     * Vertical offset of the first shown line; baseline and clipping positions subtract it, so
     * they are measured from the top of the shown text rather than the top of the whole text.
     */
    protected int topOffset = 0;

    /**
     * The same argument is kept both as the base class's formatted object and as textObject, so
     * textual calls need no cast.
     */
    public FCMTextObject(AbstractFormattedTextualObject formattedtextualobject, TwipPoint twippoint, ILoggerService iloggerservice)
    {
        super(formattedtextualobject, twippoint, iloggerservice);
        textObject = formattedtextualobject;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: text object is being created");
    }

    /**
     * Builds a holder with no textual object, so that the inner paragraph and line views built by
     * createTextLine have an enclosing instance for logging, size, rotation and position.
     */
    FCMTextObject(FormattedReportObject formattedreportobject, TwipPoint twippoint, ILoggerService iloggerservice)
    {
        super(formattedreportobject, twippoint, iloggerservice);
        textObject = null;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: dummy text object is being created");
    }

    public boolean isDummy()
    {
        return false;
    }

    /**
     * Builds a standalone line view for one formatted paragraph. The outer object and the
     * paragraph view exist only because the inner classes need enclosing instances. The line is
     * the paragraph's first unclipped line, and its origin is the given point rather than the
     * object's position.
     */
    public static IFCMTextLine createTextLine(FormattedReportObject formattedreportobject, FormattedParagraph formattedparagraph, TwipPoint twippoint, ILoggerService iloggerservice)
    {
        FCMTextObject fcmtextobject = new FCMTextObject(formattedreportobject, twippoint, iloggerservice);
        FCMTextParagraph fcmtextparagraph = fcmtextobject.new FCMTextParagraph(formattedparagraph);
        FormattedTextLine formattedtextline = formattedparagraph.getUnclippedLine(0);
        return fcmtextparagraph.new FCMTextLine(formattedtextline, twippoint);
    }

    public IFCMTextParagraph getTextParagraphByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: getting a paragraph with index ").append(i));
        // When the object has no text, this returns before the range is computed, so
        // textInitialized stays false and the check repeats on the next call.
        if(!textInitialized)
        {
            if(textObject.hasNoText())
                return null;
            updateVisibleRange();
            textInitialized = true;
        }
        FormattedTextDefinition formattedtextdefinition = textObject.getTextDefinition();
        if(formattedtextdefinition == null)
        {
            if(logger.isEnabled(LogLevel.ERROR))
                logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text definition"));
            return null;
        }
        // Caller indices are relative to the first visible paragraph: with firstParagraphIndex 2,
        // index 0 reads definition paragraph 2.
        FormattedParagraph formattedparagraph = formattedtextdefinition.getParagraph(i + firstParagraphIndex);
        if(formattedparagraph != null)
            return new FCMTextParagraph(formattedparagraph);
        else
        {
            if(logger.isEnabled(LogLevel.ERROR))
                logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text paragraph"));
            return null;
        }
    }

    public int getParagraphCount()
    {
        // Both guards return 0 before initialization, so a missing definition never reaches
        // updateVisibleRange from here.
        if(!textInitialized)
        {
            if(textObject.hasNoText())
                return 0;
            if(textObject.getTextDefinition() == null)
                return 0;
            updateVisibleRange();
            textInitialized = true;
        }
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: number of visible paragraphs is ").append((lastParagraphIndex - firstParagraphIndex) + 1));
        // For example, first 1 and last 3 report 3 visible paragraphs.
        return (lastParagraphIndex - firstParagraphIndex) + 1;
    }

    public int getMaxNumberOfTextLines()
    {
        // Reads formattedObject rather than textObject, so it also answers for an instance built
        // without a textual object; non-textual objects report 0.
        if(formattedObject instanceof AbstractFormattedTextualObject)
            return ((AbstractFormattedTextualObject)formattedObject).getMaxLineCount();
        else
            return 0;
    }

    private void computeTopOffset()
    {
        // Runs at the end of updateVisibleRange, after the visible lines are set, so the line at
        // index 0 is read from the paragraph where the shown window starts.
        FormattedTextDefinition formattedtextdefinition = textObject.getTextDefinition();
        if(formattedtextdefinition == null)
            return;
        if(firstParagraphIndex < 0 || firstParagraphIndex >= formattedtextdefinition.getParagraphCount())
            return;
        FormattedParagraph formattedparagraph = formattedtextdefinition.getParagraph(firstParagraphIndex);
        // A paragraph with no lines leaves topOffset at its previous value, which is 0 unless set
        // before.
        if(formattedparagraph.getLineSpan() == 0)
            return;
        FormattedTextLine formattedtextline = formattedparagraph.getLineAt(0);
        topOffset = formattedtextline.getOffset();
    }

    public boolean isClipped()
    {
        // The clipping result is cached in the base class; once stored, later calls return it
        // without recomputing anything.
        ClippingType clippingtype = getStoredClippingType();
        if(null != clippingtype)
            return clippingtype != ClippingType.None;
        if(!textInitialized)
        {
            if(textObject.hasNoText())
            {
                setClippingType(ClippingType.None);
                return false;
            }
            updateVisibleRange();
            textInitialized = true;
        }
        FormattedTextDefinition formattedtextdefinition = textObject.getTextDefinition();
        if(formattedtextdefinition == null)
        {
            setClippingType(ClippingType.None);
            return false;
        }
        if(lastParagraphIndex < 0 || lastParagraphIndex >= formattedtextdefinition.getParagraphCount())
        {
            setClippingType(ClippingType.None);
            return false;
        }
        // Clipping is judged only from the last visible paragraph's last line, since that line
        // sets the bottom of the shown text.
        FormattedParagraph formattedparagraph = formattedtextdefinition.getParagraph(lastParagraphIndex);
        int i = formattedparagraph.getLineSpan();
        if(i == 0)
        {
            setClippingType(ClippingType.None);
            return false;
        }
        FormattedTextLine formattedtextline = formattedparagraph.getLineAt(i - 1);
        // Bottom of the shown text relative to its top: a line offset of 1200 with leading 240 and
        // topOffset 600 gives 840, so an object 720 high is clipped vertically.
        int j = formattedtextline.getOffset() + formattedtextline.getLeading() - topOffset;
        if(getSize().cy < j)
        {
            setClippingType(ClippingType.Vertical);
            return true;
        }
        // Horizontal clipping is tested only when the last paragraph shows a single line; the line
        // extent is in points and is converted to twips before it is compared with the width.
        if(i == 1 && getSize().cx < Twip.PointsToTwips(formattedtextline.getTextExtent()))
        {
            setClippingType(ClippingType.Horizontal);
            return true;
        } else
        {
            setClippingType(ClippingType.None);
            return false;
        }
    }

    public boolean isSuppressed()
    {
        // String fields are suppressed exactly when disabled; every other textual object uses the
        // base rule.
        if(textObject instanceof FormattedStringFieldObject)
            return !textObject.isEnabled();
        else
            return super.isSuppressed();
    }

    // Limits each paragraph to the lines shown by this object and records the range of visible paragraphs.
    private void updateVisibleRange()
    {
        FormattedTextDefinition formattedtextdefinition = textObject.getTextDefinition();
        if(formattedtextdefinition == null)
        {
            if(logger.isEnabled(LogLevel.ERROR))
                logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text definition"));
            return;
        }
        firstParagraphIndex = 0;
        // Default for the case where the shown window runs past the last paragraph and the loop
        // never breaks.
        lastParagraphIndex = formattedtextdefinition.getParagraphCount() - 1;
        // The textual object supplies the first shown line's zero-based index and the number of
        // lines from there; j and k are the one-based first and last shown line numbers counted
        // across all paragraphs, and l counts the lines of paragraphs already passed.
        int i = textObject.getFirstLineIndex();
        int j = i + 1;
        int k = (j + textObject.getLineCount(i)) - 1;
        int l = 0;
        for(int i1 = 0; i1 < formattedtextdefinition.getParagraphCount(); i1++)
        {
            FormattedParagraph formattedparagraph = formattedtextdefinition.getParagraph(i1);
            if(j <= l + formattedparagraph.getTotalLineCount())
            {
                int j1 = 0;
                // If the window began in an earlier paragraph, j1 stays 0 and this paragraph shows
                // from its first line.
                if(j > l)
                    j1 = (j - l) - 1;
                // The window ends inside this paragraph, so its end line is converted to a
                // zero-based local index and the scan stops.
                if(k <= l + formattedparagraph.getTotalLineCount())
                {
                    formattedparagraph.setVisibleLines(j1, (k - l) - 1);
                    lastParagraphIndex = i1;
                    break;
                }
                // The window continues past this paragraph, so everything from j1 to its last line
                // stays visible.
                formattedparagraph.setVisibleLines(j1, formattedparagraph.getTotalLineCount() - 1);
            } else
            {
                // A paragraph that ends before the window starts is skipped by moving the first
                // visible index past it.
                firstParagraphIndex++;
            }
            l += formattedparagraph.getTotalLineCount();
        }

        computeTopOffset();
    }

    public boolean isFieldObject() {
		return (textObject.getReportObject() instanceof FieldObject);
	}

	public String getStringValue() {
		return textObject.getDisplayString();
	}
    
	public boolean isUnsupportedObject()
	{
		return (textObject.getReportObject() instanceof UnsupportedReportObject);
	}

    /**
     * Paragraph view over one FormattedParagraph; the line and element views nested in it read its
     * paragraph field for runs and elements.
     */
    protected class FCMTextParagraph
        implements IFCMTextParagraph
    {

        final FormattedParagraph paragraph;

        public double getMultipleLineSpacing()
        {
            // Multiple spacing is stored as a 16.16 fixed-point value, so a stored 98304 gives
            // 1.5; other spacing types report 0.
            if(paragraph.getLineSpacingType() == LineSpacingType.multiple)
                return (double)paragraph.getLineSpacing() / 65536D;
            else
                return 0.0D;
        }

        public int getExactLineSpacing()
        {
            // The raw stored spacing is returned only for exact spacing; other types report 0, so
            // a caller can tell the modes apart by which getter is non-zero.
            if(paragraph.getLineSpacingType() == LineSpacingType.exact)
                return paragraph.getLineSpacing();
            else
                return 0;
        }

        public LineSpacingType getLineSpacingType()
        {
            return paragraph.getLineSpacingType();
        }

        public boolean testTabUnitSupport()
        {
            return paragraph.supportsTabUnits();
        }

        public ReadingOrderType getReadingOrder()
        {
            return paragraph.getReadingOrder();
        }

        public int getTextLineCount()
        {
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: number of text lines is ").append(paragraph.getLineSpan()));
            // Uses the line span, so after updateVisibleRange this reports what the paragraph
            // exposes, not its total line count.
            return paragraph.getLineSpan();
        }

        public IFCMTextLine getTextLineByIndex(int i)
        {
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: getting a text line with index ").append(i));
            FormattedTextLine formattedtextline = paragraph.getLineAt(i);
            if(formattedtextline != null)
                return new FCMTextLine(formattedtextline);
            if(logger.isEnabled(LogLevel.ERROR))
                logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: couldn't get a text line with index ").append(i));
            return null;
        }

        public int getRightIndent()
        {
            return paragraph.getRightIndent();
        }

        public int getLeftIndent()
        {
            return paragraph.getLeftIndent();
        }

        public int getFirstLineIndent()
        {
            return paragraph.getFirstLineIndent();
        }

        public int getTabStopCount()
        {
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: number of tab stops is ").append(paragraph.getTabStopCount()));
            return paragraph.getTabStopCount();
        }

        public int getTabStopByIndex(int i)
        {
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: getting a tab stop with index ").append(i));
            return paragraph.getTabStop(i);
        }

        public AlignmentType getTabStopAlignmentByIndex(int i)
        {
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text paragraph: getting the alignment of a tab stop with index ").append(i));
            return paragraph.getTabStopAlignment(i);
        }

        public AlignmentType getHorizontalAlignment()
        {
            // Alignment comes from the paragraph definition, not from the formatted paragraph.
            return paragraph.getParagraphDefinition().getAlignment();
        }

        public FCMTextParagraph(FormattedParagraph formattedparagraph)
        {
        	super();
            paragraph = formattedparagraph;
            if(logger.isEnabled(LogLevel.DEBUG))
                logger.logDebugMessage("FCM: text paragraph is being created");
        }

        /**
         * Line view over one FormattedTextLine. Its spanStart and spanEnd are used as the first
         * run index and the run count within the paragraph's run list.
         */
        protected class FCMTextLine
            implements IFCMTextLine
        {

            /**
             * Origin from which getBaselineLocation measures.
             */
            FormattedTextLine line;
            TwipPoint origin;
            /**
             * Index of the most recent tab unit handed out by getTabUnitByIndex; tab unit views
             * read it at call time to tell whether they are the line's last unit.
             */
            int currentTabUnitIndex;

            public float getWidth()
            {
                return line.getTextExtent();
            }

            public int getAscent()
            {
                return line.getAscent();
            }

            public int getDescent()
            {
                return line.getDescent();
            }

            public int getHeight()
            {
                // The line height reported is the line's leading.
                return line.getLeading();
            }

            public IFCMTextElement getTextElementByIndex(int i)
            {
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: getting an element with index ").append(i));
                // Element i is the run at spanStart plus i, and its elementIndex selects the
                // paragraph element: with spanStart 5, index 2 reads run 7.
                if(line.getSpanEnd() > 0 && i < line.getSpanEnd())
                {
                    RunInfo runinfo = paragraph.getRuns().get(line.getSpanStart() + i);
                    ParagraphElement paragraphelement = paragraph.getParagraphDefinition().getElements().get(runinfo.elementIndex);
                    if(paragraphelement != null)
                        return new FCMLineElement(paragraphelement, runinfo);
                    if(logger.isEnabled(LogLevel.ERROR))
                        logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: failed to get an element with index ").append(i));
                    return null;
                }
                // A line with no runs still exposes one element at index 0, carrying the first
                // paragraph element's font and colours, which FCMLineElement then reports as a
                // line end.
                if(line.getSpanEnd() == 0 && i == 0)
                {
                    FontColourProperties fontcolourproperties = paragraph.getParagraphDefinition().getElements().get(0).getFontColourProperties();
                    return new FCMLineElement(fontcolourproperties);
                } else
                {
                    return null;
                }
            }

            public IFCMTabUnit getTabUnitByIndex(int i)
            {
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: getting a tab unit with index ").append(i));
                // Stored before the lookup, so a caller should finish with one tab unit view
                // before fetching another; an older view would otherwise judge itself against the
                // newer index.
                currentTabUnitIndex = i;
                TabUnit tabunit = line.getTabUnit(i);
                if(tabunit != null)
                {
                    return new FCMTabUnit(tabunit);
                } else
                {
                    if(logger.isEnabled(LogLevel.ERROR))
                        logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: failed to get a tab unit with index ").append(i));
                    return null;
                }
            }

            public int getTabUnitCount()
            {
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: number of tab units is ").append(line.getTabUnitCount()));
                return line.getTabUnitCount();
            }

            public int getElementCount()
            {
                // The element count equals the run count on the line, so 0 for an empty line even
                // though index 0 still yields a font-only element.
                int i = line.getSpanEnd();
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text line: number of elements is ").append(i));
                return i;
            }

            public TwipPoint getBaselineLocation()
            {
                // Baseline distance from the top of the shown text: offset plus ascent, minus the
                // first shown line's offset.
                int i = (line.getOffset() + line.getAscent()) - topOffset;
                TwipPoint twippoint = origin;
                TwipPoint twippoint1;
                // For origin (1000,2000), distance 300 and size 1440 by 720: 0 gives (1000,2300),
                // 90 gives (1300,2720), 180 gives (2440,2420) and 270 gives (2140,2000). Any other
                // rotation gives the zero position.
                switch(getObjectRotation())
                {
                default:
                    twippoint1 = TwipPoint.ZERO_POSITION;
                    break;

                case 0:
                    twippoint1 = new TwipPoint(twippoint.x, twippoint.y + i);
                    break;

                case 90:
                    twippoint1 = new TwipPoint(twippoint.x + i, twippoint.y + getSize().cy);
                    break;

                case 180:
                    twippoint1 = new TwipPoint(twippoint.x + getSize().cx, (twippoint.y + getSize().cy) - i);
                    break;

                case 270:
                    twippoint1 = new TwipPoint((twippoint.x + getSize().cx) - i, twippoint.y);
                    break;
                }
                return twippoint1;
            }

            public FCMTextLine(FormattedTextLine formattedtextline)
            {
                super();
                line = null;
                origin = TwipPoint.ZERO_POSITION;
                currentTabUnitIndex = 0;
                line = formattedtextline;
                // This constructor measures from the enclosing object's position; the other takes
                // an explicit origin.
                origin = position;
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage("FCM: text line is being created");
            }

            public FCMTextLine(FormattedTextLine formattedtextline, TwipPoint twippoint)
            {
                super();
                line = null;
                origin = TwipPoint.ZERO_POSITION;
                currentTabUnitIndex = 0;
                line = formattedtextline;
                origin = twippoint;
                if(logger.isEnabled(LogLevel.DEBUG))
                    logger.logDebugMessage("FCM: text line is being created");
            }

            /**
             * Tab unit view over a run range that starts at the tab unit's start index and holds
             * its count of runs. The line's last unit also owns the runs after that range up to
             * the line end.
             */
            protected class FCMTabUnit
                implements IFCMTabUnit
            {

                TabUnit tabUnit;

                public int getTrailingTabElementCount()
                {
                    int i = 0;
                    // Only the line's last tab unit has trailing runs: with spanStart 0, spanEnd
                    // 10, unit start 4 and count 3, the unit ends at 7 and 3 runs trail.
                    if(currentTabUnitIndex == line.getTabUnitCount() - 1)
                    {
                        int j = tabUnit.getStartIndex() + tabUnit.getCount();
                        i = (line.getSpanStart() + line.getSpanEnd()) - j;
                    }
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: number of trailing tab elements is ").append(i));
                    return i;
                }

                public int getLeadingTabElementCount()
                {
                    int i = 0;
                    int j = tabUnit.getStartIndex() + tabUnit.getCount();
                    // Counts consecutive tab runs from the unit's first run, stopping at the first
                    // non-tab run, so tabs after text are not counted.
                    for(int k = tabUnit.getStartIndex(); k < j; k++)
                        if(paragraph.getRuns().get(k).isTab)
                            i++;
                        else
                            break;

                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: number of leading tab elements is ").append(i));
                    return i;
                }

                public int[] getVisualToLogicalOrderArray()
                {
                    // The order array is computed by the tab unit from this paragraph.
                    return tabUnit.getTabPositions(paragraph);
                }

                /**
                 * Both alignment getters report 0, and getAlignment reports left for every unit.
                 */
                public int getAlignmentCharN()
                {
                    return 0;
                }

                public int getAlignmentRunN()
                {
                    return 0;
                }

                public int getPosition()
                {
                    // Tab unit positions are in points; callers get twips.
                    return Twip.PointsToTwips(tabUnit.getPosition());
                }

                public AlignmentType getAlignment()
                {
                    return AlignmentType.left;
                }

                public int getElementCount()
                {
                    int i = 0;
                    // The last unit adds its trailing runs to its own count: with the numbers
                    // above, 3 plus 3 gives 6; other units report just their count.
                    if(currentTabUnitIndex == line.getTabUnitCount() - 1)
                    {
                        int j = tabUnit.getStartIndex() + tabUnit.getCount();
                        int k = line.getSpanStart() + line.getSpanEnd();
                        i = tabUnit.getCount() + (k - j);
                    } else
                    {
                        i = tabUnit.getCount();
                    }
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: number of elements is ").append(i));
                    return i;
                }

                public IFCMTextElement getTextElementByIndex(int i)
                {
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: getting a text element with index ").append(i));
                    // An index past the unit's own runs is accepted only on the last unit and only
                    // while it stays before the line end: with the numbers above, index 5 reads
                    // run 9 and index 6 returns null.
                    if(i >= tabUnit.getCount() && (currentTabUnitIndex != line.getTabUnitCount() - 1 || tabUnit.getStartIndex() + i >= line.getSpanStart() + line.getSpanEnd()))
                    {
                        if(logger.isEnabled(LogLevel.ERROR))
                            logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: failed to get a text element with index ").append(i));
                        return null;
                    }
                    RunInfo runinfo = paragraph.getRuns().get(tabUnit.getStartIndex() + i);
                    ParagraphElement paragraphelement = paragraph.getParagraphDefinition().getElements().get(runinfo.elementIndex);
                    if(paragraphelement != null)
                        return new FCMLineElement(paragraphelement, runinfo);
                    if(logger.isEnabled(LogLevel.ERROR))
                        logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: tab unit: failed to get a text element with index ").append(i));
                    return null;
                }

                public FCMTabUnit(TabUnit tabunit)
                {
                    super();
                    tabUnit = null;
                    tabUnit = tabunit;
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage("FCM: text line is being created");
                }
            }


            /**
             * Element view over one run and its paragraph element, or over a font alone for an
             * empty line; the font-only form has no run and no paragraph element.
             */
            public class FCMLineElement
                implements IFCMTextElement
            {

                ParagraphElement paragraphElement;
                RunInfo runInfo;
                FontColourProperties fontProperties;
                /**
                 * Cached result of getVisibleCharacterCount; -1 means not yet measured.
                 */
                int visibleCharacterCount;
                /**
                 * Identity transform, with anti-aliasing and fractional metrics on, used for every
                 * measurement of this element.
                 */
                private final FontRenderContext renderContext = new FontRenderContext(
                        new AffineTransform(), true, true);

                public char[] getWhiteSpaces()
                {
                    return null;
                }

                public char[] getClusterBoundaries()
                {
                    return null;
                }

                private boolean usesRtlParagraph()
                {
                    return paragraph.getParagraphDefinition() == null ? false : paragraph.getParagraphDefinition().getReadingOrder() == ReadingOrderType.rightToLeftOrder;
                }

                public boolean isRTLReadingOrder()
                {
                    // A run's own direction wins; the font-only element falls back to the
                    // paragraph reading order, and a missing paragraph definition counts as left
                    // to right.
                    return runInfo == null ? usesRtlParagraph() : !runInfo.isLeftToRight();
                }

                public TextElementType getTextElementType()
                {
                    // The empty-line test comes first, so a font-only element on such a line
                    // reports a line end; on other lines a run-less element reports text.
                    if(line.getTabUnitCount() == 0 && line.getSpanEnd() == 0)
                        return TextElementType.lineEnd;
                    if(runInfo != null && runInfo.isTab)
                        return TextElementType.tab;
                    else
                        return TextElementType.text;
                }

                public IFCMFontInfo getFont()
                {
                    return new FontInfo(fontProperties);
                }

                public int getCharacterSpacing()
                {
                    // Tabs and run-less elements report 0; text runs report the paragraph
                    // element's flags value.
                    if(runInfo != null)
                        if(runInfo.isTab)
                            return 0;
                        else
                            return paragraphElement.getFlags();
                    return 0;
                }

                public String getTextRun()
                {
                    // Mirrors getTextElementType: a line end yields a newline, a run-less element
                    // yields empty text and a tab yields a tab character.
                    if(line.getTabUnitCount() == 0 && line.getSpanEnd() == 0)
                        return "\n";
                    if(runInfo == null)
                        return "";
                    if(runInfo.isTab)
                        return "\t";
                    // Non-tab runs are expected to point at a TextElement, since the element is
                    // cast without a check.
                    String s1 = ((TextElement)paragraphElement).getText();
                    String s = null;
                    // Only for the line from createTextLine, where there is no textual object,
                    // with one tab unit and a run starting at 0, the whole element text is taken
                    // instead of the run length.
                    if(textObject == null && runInfo.startOffset == 0 && line.getTabUnitCount() == 1)
                        s = s1.substring(runInfo.startOffset, runInfo.startOffset + s1.length());
                    else
                        s = s1.substring(runInfo.startOffset, runInfo.startOffset + runInfo.length);
                    return s;
                }

                public int getVisibleCharacterCount()
                {
                    // The measured count is cached; empty text returns 0 without caching.
                    if(visibleCharacterCount != -1)
                        return visibleCharacterCount;
                    String s = getTextRun();
                    if(s.length() == 0)
                        return 0;
                    AttributedString attributedstring = new AttributedString(s);
                    attributedstring.addAttribute(TextAttribute.FONT, fontProperties.getFont().getFont());
                    attributedstring.addAttribute(TextAttribute.SIZE, Integer.valueOf(fontProperties.getFontSize()));
                    AttributedCharacterIterator attributedcharacteriterator = attributedstring.getIterator();
                    // The measurer's line break index from 0 is the number of leading characters
                    // whose advance fits in the given width in points.
                    TextMeasurer textmeasurer = new TextMeasurer(attributedcharacteriterator, renderContext);
                    int i = getObjectRotation();
                    // For 90 and 270 degree rotation the text runs along the object's height, so
                    // the height is the available length.
                    if(i == 90 || i == 270){
                    	float h1 = Twip.TwipsToPointsInt(FCMTextObject.this.getSize().getHeight());
                        visibleCharacterCount = textmeasurer.getLineBreakIndex(0, h1);
                    }
                    else{
                    	float w1 = Twip.TwipsToPointsInt(FCMTextObject.this.getSize().getWidth());
                        visibleCharacterCount = textmeasurer.getLineBreakIndex(0, w1);
                    }
                    return visibleCharacterCount;
                }

                public FCMLineElement(ParagraphElement paragraphelement, RunInfo runinfo)
                {
                    super();
                    paragraphElement = null;
                    runInfo = null;
                    fontProperties = null;
                    visibleCharacterCount = -1;
                    paragraphElement = paragraphelement;
                    runInfo = runinfo;
                    // The font is taken from the paragraph element, so a null element here fails
                    // at construction.
                    fontProperties = paragraphElement.getFontColourProperties();
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage("FCM: text element is being created");
                }

                public FCMLineElement(FontColourProperties fontcolourproperties)
                {
                    super();
                    paragraphElement = null;
                    runInfo = null;
                    fontProperties = null;
                    visibleCharacterCount = -1;
                    // Used for the empty-line element only: no run or paragraph element is set, so
                    // text, spacing and direction take their run-less branches.
                    fontProperties = fontcolourproperties;
                    if(logger.isEnabled(LogLevel.DEBUG))
                        logger.logDebugMessage("FCM: text element is being created");
                }
            }

        }

    }

}
