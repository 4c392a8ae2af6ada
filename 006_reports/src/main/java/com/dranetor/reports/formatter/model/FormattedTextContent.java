package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportDefinition;
import com.dranetor.reports.common.formatting.HorizontalAlignment;
import com.dranetor.reports.common.formatting.SpacingUnit;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formatter.formatter.objectformatter.BoundsInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabFieldFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayoutResult;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLine;
import com.dranetor.reports.recordcontentmodel.IRCMFontInfo;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMReadingOrderType;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;
import com.dranetor.reports.recordcontentmodel.IRCMTabUnit;
import com.dranetor.reports.recordcontentmodel.IRCMTextElement;
import com.dranetor.reports.recordcontentmodel.IRCMTextLine;
import com.dranetor.reports.recordcontentmodel.IRCMTextParagraph;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.util.ArrayList;

/**
 * This class implements the Record Content Model's <em>IRCMFormattedTextContent</em> interface.
 */
class FormattedTextContent extends PooledObject implements IRCMFormattedTextContent {

    /**
     * Default formatting range for text.
     */
    final static TwipPoint defaultRange = TwipPoint.ZERO_POSITION;

    /**
     * Save our pool so we can recycle back to it.
     */
    private final FormattedTextFactory contentPool;

    /**
     * A pool for the font info we provide as part of the text.
     */

    private final FontInfoPool fontInfoPool;

    /**
     * A pool for the string properties we provide as part of the text.
     */

    private final StringPropertiesPool stringPropertiesPool;

    /**
     * The source text object from which we have been created.
     */

    private FormattedTextObject source;
    
    /**
     * The text's layout.
     */

    private ParagraphLayoutResult textDefinition = null;

    /**
     * Ourselves as a simple text content.
     */

    private SimpleTextContent simpleContent = null;

    /**
     * The horizontal alignment used by the text.
     */

    private HorizontalAlignment horizontalAlignment = null;

    /**
     * The report object for which we're formatting text.
     */

    private AnalysisObject reportObject;

    /**
     * Our cached paragraph count.
     */

    private int cachedParagraphCount = -1;
    
    /**
     * The logger used by this FormattedTextContent and its inner classes; reset to null in clear().
     */

    private ILoggerService logger;
    
    /**
     * Creates an empty TextContent instance.
     * <p>
     *  This is intended for use by FormattedTextFactory.  Instances are configured via
	 * the <em>init</em> functions.
	 */
    private FormattedTextContent() {
        // The pools are looked up once, here. An instance is reused through its pool, so these
        // final references outlive every clear() and every init call.
        contentPool = ObjectFactory.getInstance().getFormattedTextFactory();
        fontInfoPool = ObjectFactory.getInstance().getFontInfoPool();
        stringPropertiesPool = ObjectFactory.getInstance().getStringPropertiesPool();
    }

    /**
     * Initializes the TextContent instance with the result of laying out a block of text.
     * @param text  The text object being formatted.
     * @return      The TextContent instance itself.
     */
    FormattedTextContent initFrom(FormattedTextObject text) {
        // Every per-use field is reset because the instance may come back from the pool still
        // holding an earlier layout. A non-null source marks the text-object path, and getText,
        // getHorizontalAlignment and getSimpleTextProperties branch on it.
        textDefinition = text.getTextLayout();
        source = text;
        simpleContent = null;
        horizontalAlignment = text.getHorizontalAlignment();
        reportObject = null;
        cachedParagraphCount = -1;
        return this;
    }

    /**
     * Initializes the TextContent instance with the result of laying out a block of text used for field formatting.
     * @param layout                the layout produced for the text object being formatted.
     * @param format                the format of the object to which we belong.
     * @param horizontalAlignment   the alignment of the resulting content 
     * @return                      the TextContent instance itself.
     */
    FormattedTextContent initWith(ParagraphLayoutResult layout, AnalysisObject format, HorizontalAlignment horizontalAlignment) {
        // Setting source to null selects the field path. Here reportObject is what
        // getSimpleTextProperties binds, and getText may return a whole fragment.
        textDefinition = layout;
        source = null;
        simpleContent = null;
        this.horizontalAlignment = horizontalAlignment;
        reportObject = format;
        cachedParagraphCount = -1;
        return this;
    }

    /**
     * Gets the text layout result being formatted.
     */
	 ParagraphLayoutResult getTextDefinition() {
		return textDefinition;
	}

    /**
     * Gets this content as simple text content, creating it on first use.
     */
    IRCMSimpleTextContent getSimpleContent() {
        // The simple view is created lazily and kept until clear() or the next init call. Its
        // cached value string, alignment and font info persist across calls until then.
        if (null == simpleContent) {
            simpleContent = new SimpleTextContent();
        }
        return simpleContent;
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent#hasMultipleParagraphs()
     */
    public boolean hasMultipleParagraphs() {
        return countParagraphs() > 1;
    }

    /*
     * @see com.dranetor.reports.recordcontentmodel.IRCMFormattedContent#getObjectType()
     */
    public FormattedObjectType getObjectType() {
        if (logger.isEnabled(LogLevel.DEBUG)) {
            logger.logDebugMessage(
            	logger.getSharedStringBuffer().getClearedBuffer()
            	.append("RCM: object type is ")
            	.append(FormattedObjectType.text));
        }
        return FormattedObjectType.text;
    }

    /**
      * @see com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent#getParagraph(int)
      * @param index the index of the paragraph to be returned
      * @return IRCMTextParagraph the text paragraph
      */
    public IRCMTextParagraph getParagraph(int index) {
        if (logger.isEnabled(LogLevel.DEBUG)) {
            logger.logDebugMessage(
            	logger.getSharedStringBuffer().getClearedBuffer()
            		.append("RCM: text object: getting a paragraph with index ")
            		.append(index));
        }
        // textDefinition is null after clear(). This method returns null in that case, but the
        // other methods dereference it without a check.
        if (null == textDefinition) {
            if (logger.isEnabled(LogLevel.ERROR)) {
                logger.logError(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text object: couldn't get text definition"));
            }
            return null;
        }
        // The index selects one paragraph layout. Each call builds a new TextParagraph wrapper,
        // which is not pooled.
        ParagraphLayout paragraph = textDefinition.getLine(index);
        if (null != paragraph) {
            return new TextParagraph().bindParagraph(paragraph);
        } else {
            if (logger.isEnabled(LogLevel.ERROR)) {
                logger.logError(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text object: couldn't get text paragraph"));
            }
            return null;
        }
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent#countParagraphs()
     */
    public int countParagraphs() {
        int paragraph = 0;
        int emptyLines = 0;
        // -1 means not yet computed. Both init methods and clear() reset it, so a recycled
        // instance never reports the previous text's count.
        if (cachedParagraphCount > -1) {
            return cachedParagraphCount;
        }
        int lineCount = textDefinition.getLineCount();
        int paragraphCount = 0;

        for (int currentLine = 0; currentLine < lineCount; currentLine++) {
            ParagraphLayout currentParagraph = textDefinition.getLine(currentLine);
            int currentLineCount = currentParagraph.getLineCount();
            int currentLineSpan = currentParagraph.getLineSpan();
            // Only a paragraph that spans at least one line is counted before an early stop.
            if (currentLineSpan > 0) {
                paragraphCount++;
            }

            // A paragraph whose span is shorter than its line count ends the count there. For
            // example, spans 2 and then 3 of 5 lines return 2.
            if (currentLineSpan < currentLineCount) {
                cachedParagraphCount = paragraphCount;
                return cachedParagraphCount;
            }
        }

        // When no paragraph is cut short, the full layout entry count is cached, zero-span entries
        // included.
        cachedParagraphCount = lineCount;
        return cachedParagraphCount;
    }

    /**
     * Release the object to the pool.
     * @see com.dranetor.reports.formatter.model.PooledObject#clear()
     */
    protected void clear() {
        // Fields are reset before the recycle at the end. Once released, the instance can be
        // handed to another caller at once.
        textDefinition = null;
        horizontalAlignment = null;
        reportObject = null;
        logger = null;
        cachedParagraphCount = -1;
        // The pooled font info and string properties are reachable only through simpleContent,
        // which is dropped next, so they are cleared first.
        if (null != simpleContent) {
			if(null != simpleContent.fontInfo) {
				simpleContent.fontInfo.clear();
			}
			if(null != simpleContent.stringProperties) {
				simpleContent.stringProperties.clear();
			}
        }
        simpleContent = null;
        contentPool.recycle(this);
    }

    /**
      * Internal class that implements the IRCMTextParagraph interface
      */
    protected class TextParagraph implements IRCMTextParagraph {

        /**
         * Every method below dereferences this, so bindParagraph must run before any getter.
         */
        ParagraphLayout paragraph = null;

        /**
         * Create a TextParagraph, which provides IRCMTextParagraph functionality.
         */
        TextParagraph() {
        }

        /**
         * Bind a specific internal paragraph to this TextParagraph for easier processing.
         * @param p  The internal paragraph to bind to this TextParagraph.
         * @return  The TextParagraph instance.
         */
        TextParagraph bindParagraph(ParagraphLayout p) {
            paragraph = p;
            if (logger.isEnabled(LogLevel.DEBUG)) {
                logger.logDebugMessage("RCM: text paragraph is being created");
            }
            return this;
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getLineSpacing()
          */
        public double getLineSpacing() {
            // Proportional spacing is held in 16.16 fixed point. For example, 98304 / 65536 gives
            // 1.5.
            if (paragraph.getStyle() == SpacingUnit.PROPORTIONAL) {
                return (double) paragraph.getParagraphSpacing() / 65536;
            } else {
                return 0;
            }
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getFirstLineIndent()
          */
        public int getFirstLineIndent() {
            // The same getParagraphSpacing value is a first-line indent only under ABSOLUTE and a
            // line spacing only under PROPORTIONAL. Each getter returns 0 for the other style.
            if (paragraph.getStyle() == SpacingUnit.ABSOLUTE) {
                return paragraph.getParagraphSpacing();
            } else {
                return 0;
            }
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getAlignment()
          */
        public SpacingUnit getAlignment() {
            return paragraph.getStyle();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#isTextWrapped()
          */
        public boolean isTextWrapped() {
            return paragraph.hasContent();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getReadingOrder()
          */
        public IRCMReadingOrderType getReadingOrder() {
            return ReadingOrderMapper.mapReadingOrder(paragraph.getAlignmentType());
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getLineCount()
          */
        public int getLineCount() {
            if (logger.isEnabled(LogLevel.DEBUG)) {
                logger.logDebugMessage(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text paragraph: number of text lines is ")
                		.append(paragraph.getLineSpan()));
            }
            // This is the line span, which can be less than the layout's full line count; see
            // countParagraphs.
            return paragraph.getLineSpan();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getLine(int)
          */
        public IRCMTextLine getLine(int index) {
            if (logger.isEnabled(LogLevel.DEBUG)) {
                logger.logDebugMessage(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text paragraph: getting a text line with index ")
                		.append(index));
            }
            // A missing line yields null plus an error log rather than an exception.
            ParagraphLine line = paragraph.getLineAt(index);
            if (null != line) {
                return new TextLine().bindLine(line);
            } else {
                if (logger.isEnabled(LogLevel.ERROR)) {
                    logger.logError(
                    	logger.getSharedStringBuffer().getClearedBuffer()
                    		.append("RCM: text paragraph: couldn't get a text line with index ")
                    		.append(index));
                }
                return null;
            }
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getLeftIndent()
          */
        public int getLeftIndent() {
            return paragraph.getLeftIndent();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getRightIndent()
          */
        public int getRightIndent() {
            return paragraph.getRightIndent();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getParagraphFlags()
          */
        public int getParagraphFlags() {
            return paragraph.getParagraphFlags();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getTabStopCount()
          */
        public int getTabStopCount() {
            if (logger.isEnabled(LogLevel.DEBUG)) {
                logger.logDebugMessage(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text paragraph: number of tab stops is ")
                		.append(paragraph.getTabStopCount()));
            }
            return paragraph.getTabStopCount();
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getTabStop(int)
          */
        public int getTabStop(int index) {
            if (logger.isEnabled(LogLevel.DEBUG)) {
                logger.logDebugMessage(
                	logger.getSharedStringBuffer().getClearedBuffer()
                		.append("RCM: text paragraph: getting a tab stop with index ")
                		.append(index));
            }
            return paragraph.getLineHeight(index);
        }

        /* (non-Javadoc)
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getDefaultAlignment()
         */
        public HorizontalAlignment getDefaultAlignment() {
            // This is the alignment stored on the report paragraph, not the content-level
            // horizontalAlignment.
            return paragraph.getParagraph().getAlignment();
        }

        /* (non-Javadoc)
         * @see com.dranetor.reports.recordcontentmodel.IRCMTextParagraph#getDefaultHorizontalAlignment()
         */
        public HorizontalAlignment getDefaultHorizontalAlignment() {
            return HorizontalAlignment.DEFAULT;
        }

        /**
          * Internal class that implements the IRCMTextLine interface
          */
        protected class TextLine implements IRCMTextLine {

            ParagraphLine line = null;
            TwipPoint range = TwipPoint.ZERO_POSITION;
            int tabIndex = 0;

            /**
             * Create a TextLine, which provides IRCMTextLine functionality.
             */
            TextLine() {
                line = null;
                // range stays null until bindLine or bindLineWithRange runs, and getRange
                // dereferences it.
                range = null;
            }

            /**
             * Bind a specific internal text line to this TextLine for easier processing.
             * @param l  The internal text line to bind to this TextLine.
             * @return  The TextLine instance.
             */
            TextLine bindLine(ParagraphLine l) {
                line = l;
                // defaultRange is shared by all lines. getRange builds a new TwipPoint rather
                // than changing it.
                range = defaultRange;
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage("RCM: text line is being created");
                }
                return this;
            }

            /**
             * Bind a specific internal text line to this TextLine for easier processing.
             * @param l  The internal text line to bind to this TextLine.
             * @param r  The format range for the line.
             * @return  The TextLine instance.
             */
            TextLine bindLineWithRange(ParagraphLine l, TwipPoint r) {
                line = l;
                range = r;
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage("RCM: text line is being created");
                }
                return this;
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getLineHeight()
              */
            public float getLineHeight() {
                return line.getWidth();
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getBaseline()
              */
            public int getBaseline() {
                return line.getHeight();
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getElement(int)
              */
            public IRCMTextElement getElement(int index) {
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage(
                    	logger.getSharedStringBuffer().getClearedBuffer()
                    		.append("RCM: text line: getting an element with index ")
                    		.append(index));
                }
                // Element indices are relative to the line's getTop within the paragraph runs. For
                // example, top 4 and index 2 read run 6. Each run's top field then indexes the
                // paragraph's element list.
                if (line.getBottom() > 0) {
                    if (index < line.getBottom()) {
                        BoundsInfo element =
                            (BoundsInfo) paragraph.getRuns().get(line.getTop() + index);
                        ParagraphElement reportElement =
                            paragraph.getParagraph().getElement(element.top);
                        if (null != reportElement) {
                            return new TextElement().bindElement(reportElement, element);
                        } else {
                            if (logger.isEnabled(LogLevel.ERROR)) {
                                logger.logError(
                                	logger.getSharedStringBuffer().getClearedBuffer()
                                		.append("FCM: text line: failed to get an element with index ")
										.append(index));
                            }
                            return null;
                        }
                    }
                } else if ((line.getBottom() == 0) && (index == 0)) {
                	   // When bottom is 0, only index 0 is served: a property-only element with no
                	   // bounds, matching the count of 1 from getElementCount. Its elementRef is
                	   // null, so getElementType and getText depend on their line-end check coming
                	   // first.
                	   FontColourProperties textObject = paragraph.getParagraph().getElement(0).getFontColourProperties();
                    return new TextElement().bindTextElement(textObject);
                }
                return null;
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getTabUnit(int)
              */
            public IRCMTabUnit getTabUnit(int index) {
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage(
                    	logger.getSharedStringBuffer().getClearedBuffer()
                    		.append("RCM: text line: getting a tab unit with index ")
                    		.append(index));
                }
                // TabUnit methods read tabIndex when they are called, not a value captured at bind
                // time. A TabUnit's last-unit answers therefore follow the most recent getTabUnit
                // call on this line.
                tabIndex = index;
                com.dranetor.reports.formatter.formatter.objectformatter.TextLine tab =
                    line.getLine(index);
                if (null != tab) {
                    return new TabUnit().bindTabUnit(tab);
                } else {
                    if (logger.isEnabled(LogLevel.ERROR)) {
                        logger.logError(
                        	logger.getSharedStringBuffer().getClearedBuffer()
                        		.append("RCM: text line: failed to get a tab unit with index ")
                        		.append(index));
                    }
                    return null;
                }
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getTabUnitCount()
              */
            public int getTabUnitCount() {
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage(
                    	logger.getSharedStringBuffer().getClearedBuffer()
                    		.append("RCM: text line: number of tab units is ")
                    		.append(line.getLineCount()));
                }
                return line.getLineCount();
            }

            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getElementCount()
              */
            public int getElementCount() {
                // An empty or inverted range still reports one element, the line-end element
                // served by getElement(0).
                int value = line.getBottom() - line.getTop();
                int count = (value > 0) ? value : 1;
                if (logger.isEnabled(LogLevel.DEBUG)) {
                    logger.logDebugMessage(
                    	logger.getSharedStringBuffer().getClearedBuffer()
                    		.append("RCM: text line: number of elements is ")
                    		.append(count));
                }
                return count;
            }
            /**
              * @see com.dranetor.reports.recordcontentmodel.IRCMTextLine#getRange()
              */
            public TwipPoint getRange() {
           		// Only y moves, by line offset plus leading. For example, range (100, 200) with
           		// offset 30 and leading 5 gives (100, 235). A new object is returned on each call.
           		int rangeLead = line.getOffset(false) + line.getLeading();
				return new TwipPoint(range.x, range.y + rangeLead);
            }

            /**
             * Internal class that implements the IRCMTabUnit interface
             */
            protected class TabUnit implements IRCMTabUnit {

                com.dranetor.reports.formatter.formatter.objectformatter.TextLine tabUnit = null;

                /**
                 * Create a TabUnit, which provides IRCMTabUnit functionality.
                 */
                TabUnit() {
                    tabUnit = null;
                }

                /**
                 * Bind a specific internal tab to this TabUnit for easier processing.
                 * @param t  The internal tab unit to bind to this TabUnit.
                 * @return  The TabUnit instance.
                 */
                TabUnit bindTabUnit(com.dranetor.reports.formatter.formatter.objectformatter.TextLine t) {
                    tabUnit = t;
                    if (logger.isEnabled(LogLevel.DEBUG)) {
                        logger.logDebugMessage("RCM: text line is being created");
                    }
                    return this;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTrailingTabCount()
                  */
                public int getTrailingTabCount() {
                    // Only the last tab unit on a line has trailing elements.
                    int count = 0;
                    if (tabIndex == (line.getLineCount() - 1)) {
                        int objectIndex =
                            tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
                        // Trailing elements lie between the end of this unit's runs and top +
                        // bottom. For example, top 0, bottom 10, spaceBefore 6 and spaceAfter 3
                        // give 10 - 9 = 1.
                        count = line.getTop() + line.getBottom() - objectIndex;
                    }
                    if (logger.isEnabled(LogLevel.DEBUG)) {
                        logger.logDebugMessage(
                        	logger.getSharedStringBuffer().getClearedBuffer()
                        		.append("FCM: tab unit: number of trailing tab elements is ")
                        		.append(count));
                    }
                    return count;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getLeadingTabCount()
                  */
                public int getLeadingTabCount() {
                    int count = 0;
                    int objectIndex =
                        tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
                    // The loop counts consecutive enabled runs, which getElementType reports as
                    // tabs, starting at the unit's first run. It stops at the first text run or at
                    // the unit's end. For example, tab, tab, text gives 2.
                    for (int i = tabUnit.getSpaceBefore();
                         i < objectIndex && ((BoundsInfo) paragraph.getRuns().get(i)).enabled;
                         i++) {
                        count++;
                    }
                    if (logger.isEnabled(LogLevel.DEBUG)) {
                        logger.logDebugMessage(
                        	logger.getSharedStringBuffer().getClearedBuffer()
                        		.append("FCM: tab unit: number of leading tab elements is ")
                        		.append(count));
                    }
                    return count;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTabIndices()
                  */
                public int[] getTabIndices() {
                    // Indices are relative to the unit: spaceAfter 3 gives {0, 1, 2}, and 0 gives
                    // an empty array.
                    int[] indices = new int[tabUnit.getSpaceAfter()];

                    for (int i = 0; i < tabUnit.getSpaceAfter(); i++) {
                        indices[i] = i;
                    }

                    return indices;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getFirstIndex()
                  */
                public int getFirstIndex() {
                    return 0;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getOffset()
                  */
                public int getOffset() {
                    return 0;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTabWidth()
                  */
                public int getTabWidth() {
                    return ReportDefinition.convertToInt(tabUnit.getWidth());
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTabAlignment()
                  */
                public HorizontalAlignment getTabAlignment() {
                    return HorizontalAlignment.TAB_DEFAULT;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTabElementCount()
                  */
                public int getTabElementCount() {
                    // The last unit counts its own elements plus the trailing ones, which reduces
                    // to top + bottom - spaceBefore. With the numbers above this is 0 + 10 - 6 =
                    // 4, that is 3 own plus 1 trailing. Every other unit counts only spaceAfter.
                    int count = 0;
                    if (tabIndex == (line.getLineCount()- 1)) {
                        int objectIndex =
                            tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
                        count =
                            line.getTop()
                                + line.getBottom()
                                + tabUnit.getSpaceAfter()
                                - objectIndex;
                    } else {
                        count = tabUnit.getSpaceAfter();
                    }
                    if (logger.isEnabled(LogLevel.DEBUG)) {

                        logger.logDebugMessage(
                        	logger.getSharedStringBuffer().getClearedBuffer()
                        		.append("FCM: tab unit: number of elements is ")
                        		.append(count));
                    }
                    return count;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTabUnit#getTabElement(int)
                  */
                public IRCMTextElement getTabElement(int index) {
                    if (logger.isEnabled(LogLevel.DEBUG)) {
                        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                                "FCM: tab unit: getting a text element with index ").append(
                                index));
                    }
                    // Indices past the unit's own elements are accepted only on the last unit, and
                    // only while spaceBefore + index stays below the line's end, top + bottom. The
                    // run read is spaceBefore + index; for example, 6 + 3 reads run 9.
                    if ((index < tabUnit.getSpaceAfter())
                        || ((tabIndex == (line.getLineCount() - 1))
                            && tabUnit.getSpaceBefore() + index < line.getTop() + line.getBottom())) {
                        BoundsInfo bi =
                            (BoundsInfo) paragraph.getRuns()
                                .get(index + tabUnit.getSpaceBefore());
                        ParagraphElement pe =
                            paragraph.getParagraph().getElement(bi.top);
                        if (null != pe) {
                            return new TextElement().bindElement(pe, bi);
                        }
                    }
                    if (logger.isEnabled(LogLevel.ERROR)) {
                        logger.logError(
                        	logger.getSharedStringBuffer().getClearedBuffer()
                        		.append("FCM: tab unit: failed to get a text element with index ")
                        		.append(index));
                    }
                    return null;
                }
            }

            /**
             * Internal class that implements the IRCMTextElement interface
             * An instance of this represents a single character of text.
             */
            public class TextElement implements IRCMTextElement {

                /**
                 * An element is bound in one of two ways: bindElement gives a report element plus
                 * bounds, and bindTextElement gives properties only. The text path of getText
                 * needs the first form.
                 */
                ParagraphElement reportElement = null;
                BoundsInfo elementRef = null;
              	FontColourProperties textObject = null;

                /**
                 * Create a TextElement, which provides IRCMTextElement functionality
                 */
                TextElement() {
                    reportElement = null;
                    elementRef = null;
                    textObject = null;
                }

                /**
                 * Bind a specific internal report element to this TextElement for
                 * easier processing.
                 * @param re  The internal report element to bind to this TextElement.
                 * @param ei  Element bounds information.
                  * @return  The TextElement instance.
                 */
                TextElement bindElement(ParagraphElement re, BoundsInfo ei) {
                    reportElement = re;
                    elementRef = ei;
                    textObject = reportElement.getFontColourProperties();
                    if (logger.isEnabled(LogLevel.DEBUG)) {
                        logger.logDebugMessage("RCM: text element is being created");
                    }
                    return this;
                }

                /**
                 * Bind specific object properties to this TextElement for
                 * easier processing.
                 * @param to  The object properties to bind to this TextElement.
                 * @return  The TextElement instance.
                 */
				public TextElement bindTextElement(FontColourProperties to) {
					this.textObject = to;
					// The bounds and report element are nulled so that getLength takes its zero
					// branch for a property-only element.
					this.elementRef = null;
					this.reportElement = null;
					if (logger.isEnabled(LogLevel.DEBUG)) {
						logger.logDebugMessage("RCM: text element is being created");
					}
					return this;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getLeadingChars()
                  */
                public char[] getLeadingChars() {
                    return null;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getTrailingChars()
                  */
                public char[] getTrailingChars() {
                    return null;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#isSpecial()
                  */
                public boolean isSpecial() {
                    return false;
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getElementType()
                  */
                public TextElementType getElementType() {
                    // The line-end test comes first because a property-only element has no
                    // elementRef. Enabled runs are reported as tabs.
                    if ((TextLine.this.line.getLineCount() == 0) && (TextLine.this.line.getBottom() == 0)) {
                        return TextElementType.lineEnd;
                    } else if (elementRef.enabled) {
                        return TextElementType.tab;
                    } else {
                        return TextElementType.text;
                    }
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getFontInfo()
                  */
                public IRCMFontInfo getFontInfo() {
                    // Each call acquires a fresh FontInfo from the pool. Nothing in this class
                    // keeps or clears it.
                    return fontInfoPool.acquireFontInfo().bind(textObject);
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getLength()
                  */
                public int getLength() {
                    // Tabs and property-only elements report length 0. A text run reports its
                    // report element's getIndex.
                    if (null != elementRef) {
                        if(elementRef.enabled) {
                            return 0;
                        } else {
                            return reportElement.getFlags();
                        }
                    } else {
                        return 0;
                    }
                }

                /**
                  * @see com.dranetor.reports.recordcontentmodel.IRCMTextElement#getText()
                  */
                public String getText() {
                    // Line-end and tab elements return fixed strings, so the TextFragment cast
                    // below is reached only for text runs.
                    if ((TextLine.this.line.getLineCount() == 0)
                        && (TextLine.this.line.getBottom() == 0)) {
                        return new String("\n");
                    } else if (elementRef.enabled) {
                        return new String("\t");
                    }
					String input = ((com.jalrolor.reports.reportdefinition.TextElement) reportElement).getText();
                    String output = null;
                    // The run's width is used as the start offset and left as the length. For
                    // example, width 4 and left 3 return characters 4 to 6. On the field path, a
                    // run starting at 0 on a single-tab-unit line returns the whole fragment.
                    if (null == source && elementRef.width == 0 && line.getLineCount() == 1) {
                        output = input.substring(elementRef.width, elementRef.width + input.length());
                    } else {
                        output = input.substring(elementRef.width, elementRef.width + elementRef.left);
                    }
                    return output;
                }
            }
        }
    }

    /**
     * Internal class that implements the ISimpleTextContent interface
     */
    private class SimpleTextContent implements IRCMSimpleTextContent {
        /**
         * The font info for this formatted text.
         */
	 	private FontInfo fontInfo = null;

		/**
		 * The computed alignment information for this text.
		 */
		private HorizontalAlignment alignment = null;

		/**
		 * Cached value of our text string.
		 */
		private String valueString = null;

		/**
		 * Legacy properties of our simple text.
		 */
		private StringProperties stringProperties = null;


		/**
		 * Create a SimpleTextContent, which provides IRCMSimpleTextContent functionality
		 */
		SimpleTextContent() {}

		/**
		 * Reset this simple text object back to initial state for re-use.
		 */
		SimpleTextContent reset() {
			// This drops references only. Unlike the outer clear(), it does not clear the pooled
			// font info or string properties.
			fontInfo = null;
			alignment = null;
			valueString = null;
			stringProperties = null;
			return this;
		}

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getPrefix()
          */
        public String getPrefix(boolean forQuery) {
            // Prefix, fixed parts and suffix are always empty, whatever forQuery is.
            return "";
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getFixedLeft()
          */
        public String getFixedLeft(boolean forQuery) {
            return "";
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getFixedRight()
          */
        public String getFixedRight(boolean forQuery) {
            return "";
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getValueString()
          */
        public String  getValueString() {
        	// After the first build, the value string is cached. That first pass also fills
        	// fontInfo as a side effect, so fontInfo() can return it without a rescan.
        	if(null != valueString) {
        		return valueString;
        	}
            StringBuffer sb = new StringBuffer();
            int lineCount = textDefinition.getLineCount();
            for (int currentLineIndex = 0; currentLineIndex < lineCount; currentLineIndex++) {
                ParagraphLayout currentLayout = textDefinition.getLine(currentLineIndex);
                Paragraph p = currentLayout.getParagraph();
                if (null == fontInfo) {
                    FontColourProperties textObject = null;
                    // Blank paragraphs contribute neither text nor font. The scan looks for the
                    // first TextFragment, and the catch below ends it when the index runs past the
                    // last element.
                    if (!p.isEmpty()) {
						try {
							int index = 0;
							while (textObject == null) {
								ParagraphElement element = p.getElement(index);
								if (element instanceof com.jalrolor.reports.reportdefinition.TextElement) {
									textObject =
										((com.jalrolor.reports.reportdefinition.TextElement) element).getFontColourProperties();
								}
								index++;
							}
						} catch (IndexOutOfBoundsException e) {
							// at the end of the list of elements no other
							// action is required here
						}
					}
					// If this paragraph has no fragment, fontInfo stays null and the next
					// paragraph is tried.
					if (textObject != null) {
                    fontInfo = fontInfoPool.acquireFontInfo().bind(textObject);
                    }
                }
                if (! p.isEmpty()) {
                    // We do not include prefix and suffix here.
                    sb.append(p.getText());
                }
            }
            // Paragraph texts are joined with no separator.
            valueString = sb.toString();
            return valueString; 
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getSuffix()
          */
        public String getSuffix(boolean forQuery) {
            return "";
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#fontInfo()
          */
        public IRCMFontInfo fontInfo() {
            // The cached value exists only if getValueString ran first. Otherwise every call
            // rescans and acquires a new pooled FontInfo without caching it.
            if (null != fontInfo) {
                return fontInfo;
            }
            ParagraphLayout layout = null;
            FontColourProperties textObject = null;
            Paragraph paragraph = null;
            
            int lineCount = textDefinition.getLineCount();
            
            for (int i = 0; i < lineCount; i++) {
                layout = textDefinition.getLine(i);
                paragraph = layout.getParagraph();
                ArrayList runs = layout.getRuns();
                int paragraphLineCount = layout.getLineCount();
                for (int j = 0; j < paragraphLineCount; j++) {
                    ParagraphLine paragraphLine = layout.getLine(j);
                    int textLineCount = paragraphLine.getLineCount();
                    for (int k = 0; k < textLineCount; k++) {
                        com.dranetor.reports.formatter.formatter.objectformatter.TextLine textLine = null;
                        textLine = paragraphLine.getLine(k);
                        int numberObjectsOnLine = textLine.getSpaceAfter();

                        int spaceBefore = textLine.getSpaceBefore();
                        for (int l = 0; l < numberObjectsOnLine; l++) {
                            // Runs for a tab unit start at spaceBefore. Each run's top indexes the
                            // paragraph's element list.
                            BoundsInfo element = (BoundsInfo) runs.get(l + spaceBefore);
                            ParagraphElement reportElement = paragraph.getElement(element.top);
                            textObject = reportElement.getFontColourProperties();
                            if (null != textObject) {
                                return fontInfoPool.acquireFontInfo().bind(textObject);
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getHorizontalAlignment()
          */
        public HorizontalAlignment getHorizontalAlignment() {
            if (null != alignment) {
                return alignment;
            }
			// This reads layout line 0, so the layout must have at least one line.
			ParagraphLayout l = textDefinition.getLine(0);
			Paragraph p = l.getParagraph();
			// A source object's alignment takes priority over the first paragraph's own alignment.
			if(null != source) {
				alignment = source.getHorizontalAlignment();
			}
            else if (null != horizontalAlignment && !horizontalAlignment.equals(HorizontalAlignment.DEFAULT)) {
                alignment = horizontalAlignment;
            }
            else {
                alignment = p.getAlignment();
            }
            // DEFAULT is resolved to LEFT, so callers never receive DEFAULT from here.
            if (alignment.equals(HorizontalAlignment.DEFAULT)) {
                alignment = HorizontalAlignment.LEFT;
            }
            return alignment;
        }

        /**
          * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent#getSimpleTextProperties()
          */
        public IRCMStringProperties getSimpleTextProperties() {
			if(null != stringProperties) {
				return stringProperties;
			}
			// A new properties instance is acquired on each call; it is not cached.
			StringProperties properties = stringPropertiesPool.acquireStringProperties();
			// With no source, this is the field path set up by initWith, and reportObject is
			// bound. Source types not listed below return the properties unbound.
			if(null == source) {
				properties.bind(reportObject);
			}
			else {
				if(source instanceof FormattedStringFieldObject) {
					properties.bind(((FormattedStringFieldObject)source).getFieldDefinition());
				}
				else if(source instanceof CrossTabFieldFormatter) {
					if(null != reportObject) {
						properties.bind(reportObject);
					}
				}
				else if(source instanceof OnDemandSubreportObject) {
					if(null != reportObject) {
						properties.bind(reportObject);
					}
				}
			}						
			return properties;
        }
    }

    /**
     * A pool for FormattedTextContent instances.
     *
     */
    static class FormattedTextFactory extends ObjectPool {
    	    	
    	/**
    	 * Create a FormattedTextContent instance.
    	 * @see com.dranetor.reports.formatter.model.ObjectPool#create()
    	 */
    	protected PooledObject create() {
    		// The pool calls this when it has no free instance to hand out. The private
    		// constructor is reached through here.
    		return new FormattedTextContent();
    	}
    	
    	/**
    	 * Acquire a FormattedTextContent from the pool.
    	 * @see com.dranetor.reports.formatter.model.ObjectPool#acquire()
    	 * @return FormattedTextContent from the pool
    	 */
    	public FormattedTextContent acquireTextContent() {
    		// After clear() the fields are null, so an acquired instance needs initFrom or
    		// initWith before any getter is used.
    		return (FormattedTextContent)super.acquire();
    	}
    	
    	/**
    	 * Return a FormattedTextContent to the pool.
    	 * @see com.dranetor.reports.formatter.model.ObjectPool#release(PooledObject)
    	 * @param object object to return to pool.
    	 */
    	public void recycle(FormattedTextContent object) {
    		// clear() calls this as its last step, after every field is reset.
    		super.release(object);
    	}
    }
}
