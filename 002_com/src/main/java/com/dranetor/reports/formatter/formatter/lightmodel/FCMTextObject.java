/*
 * Adapts a formatted textual report object to the formatted content model, exposing its visible
 * paragraphs, their lines, their runs and their tab units as nested wrapper objects. The visible
 * paragraph range and the first visible line's offset are computed lazily by the first call to
 * getTextParagraphByIndex, getParagraphCount or isClipped, and then reused. That offset is
 * subtracted from line offsets so that baselines and clipping are measured from the object's top.
 * Paragraph wrappers create line wrappers, which create element and tab-unit wrappers; each reads
 * its enclosing instances' fields, such as the logger, location, rotation, size and the line's
 * tabUnitIndex. createTextLine builds a standalone line on a dummy object that wraps a plain
 * report object and has no textual object.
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
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

// ////////////////////////////////////////////////////////////////////////////
// FormattedContentModel wrapper for text objects (that is, for attached
// FormattedTextDefinitions).
//
class FCMTextObject extends FCMReportObject implements IFCMTextObject
{
    // The object that this object is wrapping
    private final AbstractFormattedTextualObject textualObject;

    // Whether the range of visible paragraphs has been computed.
    private boolean visibilityComputed = false;

    /**
     * Index in the text definition of the first paragraph that holds a visible line; set by
     * computeVisibleParagraphs. Indices passed to getTextParagraphByIndex are relative to it.
     */
    private int firstVisibleParagraph = 0;
    /**
     * Inclusive index of the last visible paragraph; the visible count is lastVisibleParagraph -
     * firstVisibleParagraph + 1, so a value one below the first index gives zero paragraphs.
     */
    private int lastVisibleParagraph = 0;

    /**
     * Subtracted from each line's offset so that positions start at the object's top; it stays 0
     * until updateFirstLineOffset finds a first visible paragraph with visible lines.
     */
    protected int firstLineOffset = 0;   // offset of the first visible text line

    // ///////////////////////////////////////////////////////////////////////
    //  Constructor
    // ///////////////////////////////////////////////////////////////////////
    public FCMTextObject(AbstractFormattedTextualObject foTextualObject, TwipPoint location,
                         Color backgroundColour, ILoggerService fcmLogger)
    {
        super(foTextualObject, location, backgroundColour, fcmLogger);
        // Kept with its textual type so that text-definition and line-number queries need no cast;
        // the superclass receives the same object.
        this.textualObject = foTextualObject;

        if (logger.isEnabled(LogLevel.Debug))
        {
            logger.logDebugMessage("FCM: text object is being created");
        }
    }

    /**
     * Creates a dummy text object that wraps a plain FormattedReportObject and
     * has no textual object. It is only visible within the FCM and is used to
     * create standalone text lines.
     */
    FCMTextObject(final FormattedReportObject reportObject, 
                  final TwipPoint location,
                  final Color backgroundColour,
                  ILoggerService fcmLogger)
    {
        super(reportObject, location, backgroundColour, fcmLogger);
        // With no textual object, the element wrapper's getTextRun takes its dummy-object branch,
        // which tests this field for null.
        this.textualObject = null;

        if (logger.isEnabled(LogLevel.Debug))
        {
            logger.logDebugMessage("FCM: dummy text object is being created");
        }
    }
    
    /**
     * Text objects never have the overflow property.
     * @return always false
     */
	@Override
	public boolean isOverflowAllowed()
	{
		return false;
	}
    
    // Creates a standalone text line for the first line of the given paragraph.
    public static IFCMTextLine createTextLine(FormattedReportObject fro,
    	    									 FormattedParagraph fp,
    	    									 TwipPoint location,
                                                 Color bgColor,
                                                 ILoggerService aLogger)
    {
    	// The dummy object supplies the logger, location, size and rotation that the nested
    	// wrappers read from their enclosing instance.
    	FCMTextObject fto = new FCMTextObject(fro,location,bgColor, aLogger);
    	// Creating an inner-class instance needs an outer instance, so the paragraph wrapper is
    	// bound to the dummy object rather than to a real text object.
    	FCMTextParagraph ftp = fto.new FCMTextParagraph(fp);
    	// Nothing here runs computeVisibleParagraphs, so the dummy object's firstLineOffset stays
    	// 0 and the baseline is measured from the given location.
    	FormattedTextLine ftl = fp.getNthLine(0);
    	// The two-argument constructor places the line at the explicit location instead of the
    	// object's own location.
    	return ftp.new FCMTextLine(ftl,location);
    }
    
    //
    // ////// Implementation of IFCMTextObject ///////////////
    //

    /**
     * Get a IFCMTextParagraph for accessing paragraph properties
     * 
     * @param paragraphIndex the index among the visible paragraphs
     * @return an IFCMTextParagraph
     */
    public IFCMTextParagraph getTextParagraphByIndex(int paragraphIndex)
    {
        if (logger.isEnabled(LogLevel.Debug))
        {
             logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text object: getting a paragraph with index ").append(paragraphIndex));
        }
        // Visibility is computed once and remembered by the flag; an object cut below its text
        // returns null without setting the flag, so the cut check repeats on each call.
        if (visibilityComputed == false)
        {
            if (textualObject.isCutBelowText())
            {
                return null;
            }
            computeVisibleParagraphs();
            visibilityComputed = true;
        }

        // If the definition is missing, computeVisibleParagraphs has already logged and returned,
        // leaving the range at its defaults; this check stops the lookup that would follow.
        final FormattedTextDefinition formattedTextDefinition = textualObject.getFormattedTextDefinition();
        if (formattedTextDefinition == null)
        {
            if (logger.isEnabled(LogLevel.Error))
            {
                logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text object: couldn't get text definition"));
            }
            return null;
        }

        // Example: with firstVisibleParagraph 1, index 0 fetches paragraph 1 of the definition and
        // index 1 fetches paragraph 2.
        final FormattedParagraph formattedParagraph = formattedTextDefinition.getNthFormattedParagraph(paragraphIndex + firstVisibleParagraph);
        if (formattedParagraph == null)
        {
            if (logger.isEnabled(LogLevel.Error))
            {
                logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text object: couldn't get text paragraph"));
            }
            return null;
        }
        // A new wrapper is built on every call; it holds only the paragraph reference, so wrappers
        // from separate calls read the same paragraph state.
        return new FCMTextParagraph(formattedParagraph);
    }

    /**
     * Get the number of paragraphs
     * 
     * @return the number of visible paragraphs, or 0 if the object is cut
     *         below its text or has no text definition.
     */
    public int getParagraphCount()
    {
        // Unlike getTextParagraphByIndex, a missing definition is checked before computing, so the
        // flag stays unset and 0 is returned without logging an error.
        if (visibilityComputed == false)
        {
            if (textualObject.isCutBelowText())
            {
                return 0;
            }

            if (textualObject.getFormattedTextDefinition() == null)
            {
                return 0;
            }
            computeVisibleParagraphs();
            visibilityComputed = true;
        }

        if (logger.isEnabled(LogLevel.Debug))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text object: number of visible paragraphs is ").append(
                (lastVisibleParagraph - firstVisibleParagraph + 1)));
        }

        // Example: three paragraphs whose visible lines all fall in paragraphs 1 and 2 give 2 - 1
        // + 1 = 2. If the first visible line lies past every paragraph, the first index reaches 3
        // while the last stays 2, giving 0. An empty definition gives -1 - 0 + 1 = 0.
        return (lastVisibleParagraph - firstVisibleParagraph + 1);
    }

    /**
     * Get the max number of text lines for this textObject
     * 
     * @return the max number of text lines for this FCMTextObject, or 0 if the
     *         formatted object is not textual
     */
    public int getMaxNumberOfTextLines()
    {
        // Reads the superclass's formattedObject rather than textualObject, so the dummy object,
        // which wraps a plain report object, gets 0 unless that object is textual.
        if (formattedObject instanceof AbstractFormattedTextualObject){
            return ((AbstractFormattedTextualObject)formattedObject).getMaxNLines();
        }
        else{
            return 0;
        }

    }

    /**
     * Records the offset of the top line of the first visible paragraph; it is called at the end
     * of computeVisibleParagraphs, after setVisibility has been applied. It returns early, keeping
     * the previous offset, when the definition is missing, the index is out of range or the
     * paragraph has no visible lines.
     */
    private void updateFirstLineOffset()
    {
        final FormattedTextDefinition formattedTextDefinition = textualObject.getFormattedTextDefinition();
        if (formattedTextDefinition == null) return;

        if (firstVisibleParagraph >= 0 && firstVisibleParagraph < formattedTextDefinition.getParagraphCount())
        {    
            FormattedParagraph firstParagraph = formattedTextDefinition.getNthFormattedParagraph(firstVisibleParagraph);
            if (firstParagraph.getVisibleTextLineCount() == 0) return;
            // The top line is the one at index 0 of getTextLineByIndex, the accessor that
            // isClipped also uses with indices below getVisibleTextLineCount.
            FormattedTextLine topLine = firstParagraph.getTextLineByIndex(0);
            firstLineOffset = topLine.getLineOffset(); 
        }
    }

    /**
     * Determine if a text object is Clipped or not
     * 
     * @return Returns true if the text object is clipped vertically, or
     *         horizontally for single-line text
     */
    @Override
    public boolean isClipped()
    {
        // Once a clipping type is cached, later calls answer from it and skip every layout check
        // below.
        ClippingType clip = getCachedClippingType();
        if(null != clip)
        {
            // return based on the presence or absence of clipping
            return clip != ClippingType.None;
        }

        if (visibilityComputed == false)
        {
            if (textualObject.isCutBelowText())
            {
                // An object cut below its text is reported as unclipped, and that answer is cached
                // like the others.
                setCachedClippingType(ClippingType.None);
                return false;
            }
            computeVisibleParagraphs();
            visibilityComputed = true;
        }

        final FormattedTextDefinition formattedTextDefinition = textualObject.getFormattedTextDefinition();
        if (formattedTextDefinition == null)
        {
            setCachedClippingType(ClippingType.None);
            return false;
        }

        // Only the last visible paragraph is examined, since its last visible line is the lowest
        // line the object shows.
        if (lastVisibleParagraph >= 0 && lastVisibleParagraph < formattedTextDefinition.getParagraphCount())
        {
            //
            // Last visible paragraph: distance between the object's top and
            // the bottom of its last visible text line
            FormattedParagraph lastParagraph = formattedTextDefinition.getNthFormattedParagraph(lastVisibleParagraph);
            int visibleTextLineCounter = lastParagraph.getVisibleTextLineCount();
            // A last paragraph with no visible lines counts as unclipped.
            if (visibleTextLineCounter == 0)
            {
                setCachedClippingType(ClippingType.None);
                return false;
            }
            // topLine here holds the paragraph's last visible line, at index count - 1.
            FormattedTextLine topLine = lastParagraph.getTextLineByIndex(visibleTextLineCounter - 1);
            // Example: line offset 1200, firstLineOffset 400 and height 240 put the bottom 1040
            // below the object's top, so an object 1000 tall is clipped vertically.
            int linebottom = topLine.getLineOffset() - firstLineOffset + topLine.getHeight();
            if (getSize().cy < linebottom)
            {
                setCachedClippingType(ClippingType.Vertical);
                return true;
            }
            else if (visibleTextLineCounter == 1)
            {
                //Check if the text is clipped horizontally as
                //the text of the object in 1 line is larger than the object size
                if (getSize().cx < Twip.PointsToTwips(topLine.getExtent()))
                {
                    // The extent is in points and is converted to twips before it is compared with
                    // the width; for example, 90 points become 1800 twips, which clips an object
                    // 1440 twips wide. Only a paragraph with exactly one visible line gets this
                    // check.
                    setCachedClippingType(ClippingType.Horizontal);
                    return true;
                }
            }
        }

        // Also reached when the last index is out of range or a single line fits; this None result
        // is cached as well.
        setCachedClippingType(ClippingType.None);
        return false;
    }

    /**
     * Determine if a text object is Suppressed or not.
     * 
     * @return Returns true if the text object is a string field object that
     *         is not visible, otherwise the default suppression
     */
    @Override
    public boolean isSuppressed()
    {
        // String field objects are suppressed when not visible
        if (textualObject instanceof FormattedStringFieldObject)
            return !textualObject.isVisible();

        // Do the default
        return super.isSuppressed();
    }

    /**
     * Computes the visible range of paragraphs within object.
     */
    private void computeVisibleParagraphs()
    {
        // Maps the object's visible line range onto paragraphs. Lines are numbered continuously
        // across paragraphs, and each touched paragraph receives its share through setVisibility,
        // as first and last line indices local to that paragraph.
        final FormattedTextDefinition formattedTextDefinition = textualObject.getFormattedTextDefinition();
        if (formattedTextDefinition == null)
        {
            if (logger.isEnabled(LogLevel.Error))
            {
                logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text object: couldn't get text definition"));
            }
            return;
        }

        //
        // Default values are the whole range of paragraphs.
        firstVisibleParagraph = 0;
        // A definition with no paragraphs gives -1 here, which makes getParagraphCount report 0.
        lastVisibleParagraph = formattedTextDefinition.getParagraphCount() - 1;

        //
        // The object shows only the lines that fit, starting at its first line
        // number; narrow the paragraph range to the paragraphs holding them.
        int firstVisibleTextLine = textualObject.getFirstLineNumber();
        int numVisibleTextLines = textualObject.getNFittingLines(firstVisibleTextLine);
        int lastVisibleTextLine = firstVisibleTextLine + numVisibleTextLines;
        // Continuous line number of the first line of paragraph p.
        int paragraphStart = 0;
        // for each paragraph in the text definition do
        for (int p = 0; p < formattedTextDefinition.getParagraphCount(); p++)
        {
            FormattedParagraph paragraph = formattedTextDefinition.getNthFormattedParagraph(p);
            // If the paragraph ends after the first visible text line.
            if (firstVisibleTextLine < paragraphStart + paragraph.getLineCount())
            {
                //
                // First visible line within this paragraph.
                int paragraphFirstLine = 0;
                if (firstVisibleTextLine >= paragraphStart)
                    paragraphFirstLine = firstVisibleTextLine - paragraphStart;
                //
                // If the paragraph contains the end of the visible lines.
                if (lastVisibleTextLine <= paragraphStart + paragraph.getLineCount())
                {
                    // The last local index is the exclusive end minus the paragraph start minus
                    // one.
                    paragraph.setVisibility(paragraphFirstLine, lastVisibleTextLine - paragraphStart - 1);
                    //
                    // This is the last visible paragraph.
                    lastVisibleParagraph = p;
                    if (lastVisibleParagraph < 0)
                        lastVisibleParagraph = firstVisibleParagraph;
                    // Paragraphs after this one are not visited, so setVisibility is not called on
                    // them here.
                    break;
                }
                //
                // All of the paragraph's remaining lines are visible.
                paragraph.setVisibility(paragraphFirstLine, paragraph.getLineCount() - 1);
            }
            else
            {
                // A paragraph that ends at or before the first visible line is hidden and moves
                // the first visible index past it.
                firstVisibleParagraph++;
            }
            // Advances by the paragraph's full line count, whether its lines are visible or not.
            paragraphStart += paragraph.getLineCount();
        }

        //
        // First line offset.
        updateFirstLineOffset();
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // FCM wrapper class for FormattedParagraph that provides paragraph
    // properties.
    //
    // ///////////////////////////////////////////////////////////////////////
    protected class FCMTextParagraph implements IFCMTextParagraph
    {
        /**
         * The nested line wrappers read this paragraph's run list and definition elements through
         * this field.
         */
        final FormattedParagraph paragraph;

        // ///////////////////////////////////////////////////////////////////////
        //  Constructor
        // ///////////////////////////////////////////////////////////////////////
        public FCMTextParagraph(FormattedParagraph p)
        {
            paragraph = p;

            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage("FCM: text paragraph is being created");
            }
        }

        /**
         * Returns 0.0 unless the spacing type is multiple; for example, a stored 98304 divides to
         * 1.5.
         */
        public double getMultipleLineSpacing()
        {
            if (paragraph.getLineSpacingType() == LineSpacingType.multiple)
            {
                // Convert from fixed point decimal using high-word as integer part.
                return ((double)paragraph.getLineSpacing()) / 65536.0;
            }
            return 0.0;
        }

        /**
         * Returns the raw stored spacing, with no unit conversion, only for exact spacing, and 0
         * for every other type.
         */
        public int getExactLineSpacing()
        {
            if (paragraph.getLineSpacingType() == LineSpacingType.exact)
            {
                return paragraph.getLineSpacing();
            }
            return 0;
        }

        public LineSpacingType getLineSpacingType()
        {
            return paragraph.getLineSpacingType();
        }

        public boolean testTabUnitSupport()
        {
            return paragraph.testTabUnitSupport();
        }

        public ReadingOrderType getReadingOrder()
        {
            return paragraph.getReadingOrder();
        }

        public int getTextLineCount()
        {
            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: number of text lines is ").append(
                    paragraph.getVisibleTextLineCount()));
            }

            // Uses getVisibleTextLineCount rather than the total getLineCount that
            // computeVisibleParagraphs walks.
            return paragraph.getVisibleTextLineCount();
        }

        public IFCMTextLine getTextLineByIndex(int lineIndex)
        {
            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: getting a text line with index ").append(
                    lineIndex));
            }

            // The index is passed straight through; a null result is logged as an error and
            // returned as null.
            FormattedTextLine textLine = paragraph.getTextLineByIndex(lineIndex);
            if (textLine != null)
            {
                // The one-argument constructor places the line at the enclosing object's location.
                return new FCMTextLine(textLine);
            }

            if (logger.isEnabled(LogLevel.Error))
            {
                logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: couldn't get a text line with index ").append(
                    lineIndex));
            }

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
            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: number of tab stops is ").append(
                    paragraph.getTabStopCount()));
            }

            return paragraph.getTabStopCount();
        }

        public int getTabStopByIndex(int tabStopIndex)
        {
            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: getting a tab stop with index ").append(
                    tabStopIndex));
            }

            return paragraph.getTabStopByIndex(tabStopIndex);
        }

        public AlignmentType getTabStopAlignmentByIndex(int tabStopIndex)
        {
            if (logger.isEnabled(LogLevel.Debug))
            {
                logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text paragraph: getting the alignment of a tab stop with index ").append(
                    tabStopIndex));
            }

            return paragraph.getTabStopAlignmentByIndex(tabStopIndex);
        }

        public AlignmentType getHorizontalAlignment()
        {
            // The alignment comes from the underlying definition paragraph, not from the formatted
            // paragraph.
            return paragraph.getParagraph().getAlignment();
        }

        // /////////////////////////////////////////////////////////////////////
        //
        // FCM wrapper class for FormattedTextLine
        //
        // /////////////////////////////////////////////////////////////////////
        protected class FCMTextLine implements IFCMTextLine
        {
            /**
             * Its first run index and run count select entries of the paragraph's run list.
             */
            FormattedTextLine line       = null;
            /**
             * Origin used by getBaselineLocation: either the object's location or an explicit
             * point passed in by createTextLine.
             */
            TwipPoint         position   = TwipPoint.ZERO_POSITION;
            /**
             * The last index passed to getTabUnitByIndex. Tab-unit wrappers read it to decide
             * whether they are the line's last tab unit, so it reflects the most recent request
             * and not the wrapper's own index.
             */
            int               tabUnitIndex = 0;

            // /////////////////////////////////////////////////////////////////////
            //  Constructor
            // /////////////////////////////////////////////////////////////////////
            public FCMTextLine(FormattedTextLine tl)
            {
                line = tl;
                // location here is the enclosing object's field.
                position = location;

                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage("FCM: text line is being created");
                }
            }

            // /////////////////////////////////////////////////////////////////////
            //  Constructor
            // /////////////////////////////////////////////////////////////////////
            public FCMTextLine(FormattedTextLine tl, TwipPoint pt)
            {
                line = tl;
                position = pt;

                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage("FCM: text line is being created");
                }
            }

            public float getWidth()
            {
                // The extent as the line reports it; isClipped treats this value as points.
                return line.getExtent();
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
                return line.getHeight();
            }

            public IFCMTextElement getTextElementByIndex(int elemIndex)
            {
                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: getting an element with index ").append(
                        elemIndex));
                }

                if (line.getRunCount() > 0)
                {
                    if (elemIndex < line.getRunCount())
                    {
                        // Run indices are offset by the line's first run: a line starting at run 4
                        // maps elemIndex 2 to paragraph run 6, whose elementIndex then selects the
                        // definition element.
                        final RunInfo run = (RunInfo)paragraph.getRuns().get(line.getFirstRunIndex() + elemIndex);
                        final ParagraphElement elem = (ParagraphElement)paragraph.getParagraph().getElements().get(run.elementIndex);
                        if (elem != null)
                            return new FCMLineElement(elem, run);
                        else
                        {
                            if (logger.isEnabled(LogLevel.Error))
                            {
                                logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: failed to get an element with index ").append(
                                    elemIndex));
                            }
                            return null;
                        }
                    }
                }
                else if (line.getRunCount() == 0 && elemIndex == 0)  // empty line: use the first element's font
                {
                    // A line with no runs still reports one element at index 0, built from the
                    // first paragraph element's font and with no run. This assumes the paragraph
                    // has at least one element.
                    FontColourProperties fontc = ((ParagraphElement)paragraph.getParagraph().getElements().get(0)).getFontColour();
                    return new FCMLineElement(fontc);
                }
                // Indices at or beyond the run count, and any nonzero index on an empty line, give
                // null without logging.
                return null;
            }

            public IFCMTabUnit getTabUnitByIndex(int tabUnitIndex)
            {
                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: getting a tab unit with index ").append(
                        tabUnitIndex));
                }

                // Stored before the lookup, so it changes even when no tab unit exists at that
                // index.
                this.tabUnitIndex = tabUnitIndex;

                TabUnit tab = line.getNthTabUnit(tabUnitIndex);
                if (tab != null)
                    return new FCMTabUnitWrapper(tab);

                if (logger.isEnabled(LogLevel.Error))
                {
                    logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: failed to get a tab unit with index ").append(
                        tabUnitIndex));
                }
                return null;
            }

            public int getTabUnitCount()
            {
                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: number of tab units is ").append(
                        line.getTabUnitCount()));
                }

                return line.getTabUnitCount();
            }

            public int getElementCount()
            {
                // Counts runs only, so an empty line reports 0 here even though
                // getTextElementByIndex(0) returns an element.
                final int count = line.getRunCount();

                if (logger.isEnabled(LogLevel.Debug))
                {
                    logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: text line: number of elements is ").append(count));
                }

                return count;
            }

            /*
             * This returns the position of the baseline in this line.
             */
            public TwipPoint getBaselineLocation()
            {
                // The baseline lies below the line's top by its ascent.
                int baseline = line.getLineOffset() + line.getAscent();
                                
                TwipPoint point;

                // Compensate for any scrolling of the first visible line and
                // place the baseline according to the object's rotation.

                baseline -= firstLineOffset;
               
                TwipPoint position_tmp = position;

                // Example: offset 600, ascent 180 and firstLineOffset 400 give a baseline of 380.
                // Rotation 0 yields (x, y+380), 90 yields (x+380, y+cy), 180 yields (x+cx,
                // y+cy-380) and 270 yields (x+cx-380, y), where cx and cy are the object's width
                // and height.
                switch(getObjectRotation())
                {
                   case 0:
                       point = new TwipPoint(position_tmp.x, position_tmp.y + baseline);
                       break;

                   case 90:
                       point = new TwipPoint(position_tmp.x + baseline, position_tmp.y + getSize().cy);
                       break;

                   case 180:
                       point = new TwipPoint(position_tmp.x + getSize().cx, position_tmp.y + getSize().cy - baseline);
                       break;

                   case 270:
                       point = new TwipPoint(position_tmp.x + getSize().cx - baseline, position_tmp.y);
                       break;

                   default:
                       // Rotations other than these four right angles fall back to the zero
                       // position.
                       point = TwipPoint.ZERO_POSITION;
                       break;
                }
                return point;
            }

            // ///////////////////////////////////////////////////////////////////
            //
            // FCM wrapper class for formatted text run
            //
            // ///////////////////////////////////////////////////////////////////
            public class FCMLineElement implements IFCMTextElement
            {
                /**
                 * Null, like runInfo, for the font-only element built for an empty line; the
                 * methods test runInfo before using this field.
                 */
                ParagraphElement       paragraphElement         = null;
                RunInfo                runInfo                  = null;
                /**
                 * Set by both constructors; used by getFont and by getVisibleCharacterCount for
                 * measuring.
                 */
                FontColourProperties   fontColour               = null;
                /**
                 * Cached result of getVisibleCharacterCount; -1 means it has not been measured
                 * yet.
                 */
                int                    visibleCharacterCount    = -1;


                // ///////////////////////////////////////////////////////////////////
                //  Constructor
                // ///////////////////////////////////////////////////////////////////
                public FCMLineElement(ParagraphElement element,
                                      RunInfo runInfomation)
                {
                    paragraphElement = element;
                    runInfo = runInfomation;
                    // The font comes from the element, so all runs of one element share it.
                    fontColour = paragraphElement.getFontColour();

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                // ///////////////////////////////////////////////////////////////////
                //  Constructor
                // ///////////////////////////////////////////////////////////////////
                public FCMLineElement(FontColourProperties fc)
                {
                    fontColour = fc;

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                public char[] getWhiteSpaces()
                {
                    // Positions of whitespaces are not kept.
                    return null;
                }

                public char[] getClusterBoundaries()
                {
                    // Clusters are not kept.
                    return null;
                }

                private boolean isParagraphRightToLeft()
                {
                    // A paragraph with no definition paragraph is treated as left to right.
                    return (paragraph.getParagraph() != null) ? paragraph.getParagraph().getReadingOrder() == ReadingOrderType.rightToLeftOrder : false;
                }

                public boolean isRTLReadingOrder()
                {
                    // Runs carry their own direction; only the run-less element falls back to the
                    // paragraph's reading order.
                    return (runInfo == null) ? isParagraphRightToLeft() : !runInfo.isLeftToRight() ;
                }

                public TextElementType getTextElementType()
                {
                    // The line-level test comes first: an element on a line with neither tab units
                    // nor runs is a line end, whatever its run.
                    if ((line.getTabUnitCount() == 0) && (line.getRunCount() == 0))
                        return TextElementType.lineEnd;
                    else if (runInfo != null && runInfo.isTabRun)
                        return TextElementType.tab;
                    else
                        return TextElementType.text;
                }

                public IFCMFontInfo getFont()
                {
                    return new FCMFontInfoAdapter(fontColour);
                }

                /**
                 * Used only by run-less elements; takes the first element's spacing, or 0 when the
                 * paragraph has no elements.
                 */
                private int getParagraphCharacterSpacing()
                {
                    // Get the character spacing of the first element if there are any
                    return (paragraph.getParagraph().getElements().size() > 0)
                                ? ((ParagraphElement)paragraph.getParagraph().getElements().get(0)).getCharacterSpacing()
                                : 0;
                }

                public int getCharacterSpacing()
                {
                    // Tab runs have no character spacing; other runs use their
                    // element's spacing, and elements without a run use the paragraph's.
                    if (runInfo != null)
                    {
                        if (runInfo.isTabRun)
                        {
                            return 0;
                        }
                    
                        return paragraphElement.getCharacterSpacing();
                    }
                    else
                    {
                        return getParagraphCharacterSpacing();
                    }
                }


                public String getTextRun()
                {
                    // These branches mirror getTextElementType: a line end yields a newline
                    // character and a tab run yields a tab character.
                    if ((line.getTabUnitCount() == 0) && (line.getRunCount() == 0))
                    {
                        return "\n";
                    }
                    if (runInfo == null)
                    {
                        // Within this file, a run-less element reaches this point only on a line
                        // that has no runs but does have tab units.
                        return "";
                    }

                    if (runInfo.isTabRun)
                    {
                        return "\t";
                    }
                    else
                    {
                        // The cast assumes that every non-tab run belongs to a TextElement.
                        String allText = ((TextElement)paragraphElement).getText();

                        String fragment;
                        // Since this branch requires indexInElement 0, its range is the element's
                        // whole text.
                        if (textualObject == null && runInfo.indexInElement == 0 && line.getTabUnitCount() == 1)
                        {
                            // Special case: a dummy text object (no textual object) whose line
                            // has a single tab unit takes the element's text from the run start
                            // rather than only the run's characters.
                            fragment = allText.substring(runInfo.indexInElement, runInfo.indexInElement + allText.length());
                        }
                        else
                        {
                            // Normal case: exactly the run's characters, for example characters 5
                            // to 7 when indexInElement is 5 and charCount is 3.
                            fragment = allText.substring(runInfo.indexInElement, runInfo.indexInElement + runInfo.charCount);
                        }
                        return fragment;
                    }
                }

                /**
                 * Identity transform with antialiasing and fractional metrics on; it is created
                 * once per element object and used only for measuring.
                 */
                private final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);

                public int getVisibleCharacterCount()
                {
                    // Only a measured result is cached; an empty fragment returns 0 without being
                    // stored, so it is checked again on the next call.
                    if (visibleCharacterCount != -1)
                        return visibleCharacterCount;

                    // The fragment includes the synthetic newline or tab returned for line ends
                    // and tab runs, so these are measured as one character.
                    String fragment = this.getTextRun();
                    if (fragment.length() == 0)
                        return 0;

                    AttributedString attrText = new AttributedString(fragment);

                    // Both attributes cover the whole fragment, so the text is measured in one
                    // font at one size.
                    attrText.addAttribute(TextAttribute.FONT, fontColour.getFont().getFont());
                    attrText.addAttribute(TextAttribute.SIZE, Integer.valueOf(fontColour.getFontSize()));

                    AttributedCharacterIterator attrIterator = attrText.getIterator();
                    TextMeasurer textMeasurer = new TextMeasurer(attrIterator, fontRenderContext);

                    // The available width is the object's full width, or its height when rotated,
                    // converted from twips to points; it is not the space left on the line.
                    int widthToUse = 0;
                    int rotation = getObjectRotation();
                    if ((rotation == 90) || (rotation == 270))
                    {
                        // Rotated objects lay their text out along their height.
                        widthToUse = Twip.TwipsToPointsInt(getFormattedObject().getHeight());
                    }
                    else
                    {
                        widthToUse = Twip.TwipsToPointsInt(getFormattedObject().getWidth());
                    }

                    // getLineBreakIndex returns the index just past the last character that fits
                    // when starting at 0, which is therefore the number of characters that fit,
                    // for example 12 when only the first 12 fit.
                    visibleCharacterCount = textMeasurer.getLineBreakIndex(0, widthToUse);
                    return visibleCharacterCount;
                }
            }

            // ///////////////////////////////////////////////////////////////////
            //
            // FCM wrapper class for TabUnit
            //
            // ///////////////////////////////////////////////////////////////////
            protected class FCMTabUnitWrapper implements IFCMTabUnit
            {
                /**
                 * Like the line's run range, its first run index and run count select entries of
                 * the paragraph's run list.
                 */
                TabUnit tabUnit=null;

                // ///////////////////////////////////////////////////////////////////
                //  Constructor
                // ///////////////////////////////////////////////////////////////////
                public FCMTabUnitWrapper(TabUnit tu)
                {
                    tabUnit = tu;

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage("FCM: text line is being created");
                    }
                }

                public int getFirstCharIndex()
                {
                    return tabUnit.getFirstCharIndex();
                }

                public int getCharCount()
                {
                    return tabUnit.getCharCount();
                }


                public int getTrailingTabElementCount()
                {
                    int count = 0;
                    // Only the line's last tab unit, judged by the line's most recent
                    // tabUnitIndex, reports trailing elements: the runs between this unit's end
                    // and the line's end. Example: line runs 10 to 17 and unit runs 14 to 15 give
                    // ends 18 and 16, so there are 2 trailing elements.
                    if (tabUnitIndex == line.getTabUnitCount() - 1)
                    {
                        int tabunitendrun = tabUnit.getFirstRunIndex() + tabUnit.getRunCount();
                        int lineendrun = line.getFirstRunIndex() + line.getRunCount();

                        count = lineendrun - tabunitendrun;
                    }

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: tab unit: number of trailing tab elements is ").append(
                            count));
                    }

                    return count;
                }

                public int getLeadingTabElementCount()
                {
                    int count = 0;
                    int lastrun = tabUnit.getFirstRunIndex() + tabUnit.getRunCount();
                    int run = tabUnit.getFirstRunIndex();
                    // Counts consecutive tab runs from the unit's first run and stops at the first
                    // non-tab run or at the unit's end; for example, runs tab, tab, text give 2.
                    while (run < lastrun && ((RunInfo)paragraph.getRuns().get(run)).isTabRun)
                    {
                        // Count the leading tab runs
                        run++;
                        count++;
                    }

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: tab unit: number of leading tab elements is ").append(
                            count));
                    }

                    return count;
                }

                public int[] getVisualToLogicalOrderArray()
                {
                    // Delegates to the tab unit, passing the enclosing wrapper's formatted
                    // paragraph.
                    return tabUnit.getVisualToLogicalMap(paragraph);
                }

                public int getAlignmentCharN()
                {
                    // not supported
                    return 0;
                }

                public int getAlignmentRunN()
                {
                    // not supported
                    return 0;
                }

               /**
                 * This method returns the position of the aligner in twips.
                 */

                public int getPosition()
                {
                    // Stored in points and converted here, for example 36 points to 720 twips.
                    return Twip.PointsToTwips(tabUnit.getPosition());
                }

               /**
                 * This method returns the alignment of the aligner in the
                 * tab unit.
                 */

                public AlignmentType getAlignment()
                {
                    return tabUnit.getAlignment();
                }


                public int getElementCount()
                {
                    int count = 0;

                    // The last tab unit also owns the line's trailing runs: in the trailing
                    // example, its 2 own runs plus 2 trailing runs give 4. Every other unit counts
                    // only its own runs.
                    if (tabUnitIndex == line.getTabUnitCount() - 1)
                    {
                        int tabunitendrun = tabUnit.getFirstRunIndex() + tabUnit.getRunCount();
                        int lineendrun = line.getFirstRunIndex() + line.getRunCount();

                        count = lineendrun - tabunitendrun ;
                        count += tabUnit.getRunCount();
                    }
                    else
                    {
                        count = tabUnit.getRunCount();
                    }

                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: tab unit: number of elements is ").append(count));
                    }

                    return count;
                }

                public IFCMTextElement getTextElementByIndex(int elemIndex)
                {
                    if (logger.isEnabled(LogLevel.Debug))
                    {
                        logger.logDebugMessage(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: tab unit: getting a text element with index ").append(
                            elemIndex));
                    }

                    // Indices within the unit's own runs pass. The last tab unit also passes
                    // indices that reach into the trailing runs up to the line's end, matching
                    // getElementCount: with unit start 14 and line end 18, index 3 maps to run 17.
                    if (elemIndex < tabUnit.getRunCount() ||
                        ((tabUnitIndex == line.getTabUnitCount() - 1) && (tabUnit.getFirstRunIndex() + elemIndex < line.getFirstRunIndex() + line.getRunCount())))
                    {

                        final RunInfo run = (RunInfo)paragraph.getRuns().get(tabUnit.getFirstRunIndex() + elemIndex);
                        final ParagraphElement elem = (ParagraphElement)paragraph.getParagraph().getElements().get(run.elementIndex);
                        // A null element falls through to the error log and a null result.
                        if (elem != null)
                            return new FCMLineElement(elem, run);

                    }

                    if (logger.isEnabled(LogLevel.Error))
                    {
                        logger.logError(logger.getSharedStringBuffer().getEmptyStringBuffer().append("FCM: tab unit: failed to get a text element with index ").append(
                            elemIndex));
                    }
                    return null;
                }
            }
        }

        public VerticalAlignmentType getVerticalAlignment()
        {
            // Like the horizontal alignment, this comes from the underlying definition paragraph.
            return paragraph.getParagraph().getVerticalAlignment();
        }
    }

    /**
     * return true if the wrapped report object is a field object
     */
    public boolean isFieldObject()
    {
        // Tests the object returned by getInternalFormattedObject against the definition type
        // FieldObject, not the formatted wrapper's own type.
        return (textualObject.getInternalFormattedObject() instanceof FieldObject);
    }

    public String getStringValue()
    {
        // The whole string of the textual object, regardless of which paragraphs or lines are
        // visible.
        return textualObject.getWholeString();
    }

    public boolean isUnsupportedObject()
    {
        // Same pattern as isFieldObject, testing for the definition type UnsupportedReportObject.
        return textualObject.getInternalFormattedObject() instanceof UnsupportedReportObject;
    }
    
    
}
