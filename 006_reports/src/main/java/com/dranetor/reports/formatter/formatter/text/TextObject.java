package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportDefinition;
import com.dranetor.reports.common.enums.Alignment;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formatter.formatter.objectformatter.BoundsInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayoutResult;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLine;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SuppressibleTextFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnitLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.TextObjectFormatter;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TextParagraphElement;

import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * Formatted content model view of a text object, exposing its visible
 * paragraphs, lines, tab units and text elements.
 */
class TextObject extends AbstractReportObject implements IFCMTextObject
{
  /**
   * Null only for objects built by the dummy constructor. Every method that reads it assumes a
   * real text formatter was supplied.
   */
  final TextObjectFormatter formatObject;
  /**
   * Set once computeVisibleRange() has run. That method narrows the paragraph layouts with
   * setRange(), so it is run at most once per object, by whichever of the three public entry
   * points is called first.
   */
  private boolean paragraphsLoaded = false;
  /**
   * Index into the layout result of the first paragraph with a visible line. Visible paragraph
   * indexes are offset by this value.
   */
  private int firstParagraphIndex = 0;
  /**
   * Index into the layout result of the last paragraph with a visible line. It is -1 when the
   * layout has no paragraphs, and then getParagraphCount() returns 0.
   */
  private int lastParagraphIndex = 0;
  /**
   * Vertical position of the first visible line; subtracted when computing
   * baseline locations in getBaselineLocation().
   */
  protected int ascentAdjust = 0;


  public TextObject(TextObjectFormatter textObjectFormatter, TwipPoint formatState, ILoggerService logger)
  {
    super(textObjectFormatter, formatState, logger);
    this.formatObject = textObjectFormatter;
    if (this.logger.isEnabled(LogLevel.DEBUG))
      this.logger.logDebugMessage("FCM: text object is being created");
  }


  /**
   * Creates a text object without a text formatter. Such an object is only
   * used to create paragraphs and lines (see createDummyLine()); its other
   * methods are not expected to give valid results.
   */
  TextObject(ReportObjectFormatter objectFormatter, TwipPoint formatState, ILoggerService logger)
  {
    super(objectFormatter, formatState, logger);
    this.formatObject = null;
    if (this.logger.isEnabled(LogLevel.DEBUG))
      this.logger.logDebugMessage("FCM: dummy text object is being created");
  }

  public boolean isDummy()
  {
    return false;
  }

  /**
   * Creates a text line for the first line of the given paragraph layout,
   * backed by a dummy text object.
   *
   * @param objectFormatter
   * @param paragraphLayout
   * @param formatState
   * @param logger
   * @return the text line
   */
  public static IFCMTextLine createDummyLine(ReportObjectFormatter objectFormatter, ParagraphLayout paragraphLayout,
    TwipPoint formatState, ILoggerService logger)
  {
    // The dummy object has no text formatter. Only paragraph and line construction is used from
    // it, and the line is given an explicit origin instead of the object's state.
    TextObject to = new TextObject(objectFormatter, formatState, logger);
    TextParagraph paragraph = to.new TextParagraph(paragraphLayout);
    // Only the first line of the layout is wrapped, whatever range was set on it.
    ParagraphLine line = paragraphLayout.getLine(0);
    return paragraph.new TextLine(line, formatState);
  }

  public FormattedObjectType getObjectType()
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ")
        .append(FormattedObjectType.text));
    return FormattedObjectType.text;
  }

  /**
   * Returns the visible paragraph with the given index.
   *
   * @param index index of the paragraph within the visible part of the text,
   *   the first visible paragraph being zero.
   *
   * @return a text paragraph with the specified index, or <code>null</code>
   */
  public IFCMTextParagraph getTextParagraphByIndex(int index)
  {
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
        .append("FCM: text object: getting a paragraph with index ").append(index));

    // Lazily computes the visible range. An empty text returns null before the range is computed,
    // so paragraphsLoaded stays false and the check repeats on the next call.
    if (!paragraphsLoaded)
    {
      if (formatObject.isTextEmpty() == true)
        return null;
      computeVisibleRange();
      paragraphsLoaded = true;
    }
    ParagraphLayoutResult layout = formatObject.getLayoutResult();
    if (layout == null)
    {
      if (logger.isEnabled(LogLevel.ERROR))
        logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text definition"));
      return null;
    }
    // The caller's index is relative to the first visible paragraph. For example, index 0 with
    // firstParagraphIndex 2 reads layout paragraph 2.
    ParagraphLayout thisParagraph = layout.getParagraphLayout(index + firstParagraphIndex);
    if (thisParagraph != null)
      return new TextParagraph(thisParagraph);
    if (logger.isEnabled(LogLevel.ERROR))
      logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text paragraph"));
    return null;
  }

  /**
   * Returns the number of visible paragraphs.
   */
  public int getParagraphCount()
  {
    if (!paragraphsLoaded)
    {
      if (formatObject.isTextEmpty() == true)
        return 0;
      // Without a layout there is nothing to range over. Returning here keeps
      // computeVisibleRange() from logging an error on a simple count query.
      if (formatObject.getLayoutResult() == null)
        return 0;
      computeVisibleRange();
      paragraphsLoaded = true;
    }
    if (logger.isEnabled(LogLevel.DEBUG))
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
        .append("FCM: text object: number of visible paragraphs is ").append(lastParagraphIndex - firstParagraphIndex + 1));
    // Inclusive range, so first 1 and last 3 give 3 visible paragraphs.
    return lastParagraphIndex - firstParagraphIndex + 1;
  }

  /**
   * Takes ascentAdjust from the first line of the first visible paragraph.
   */
  private void updateAscentAdjust()
  {
    ParagraphLayoutResult layout = formatObject.getLayoutResult();
    if (layout == null)
      return;
    // Leaves ascentAdjust at its previous value when there is no visible paragraph or that
    // paragraph has no visible line.
    if (firstParagraphIndex < 0 || firstParagraphIndex >= layout.getParagraphLayoutCount())
      return;
    ParagraphLayout firstParagraph = layout.getParagraphLayout(firstParagraphIndex);
    if (firstParagraph.getLineSpan() == 0)
      return;
    // Baselines of all lines are later measured relative to this position, so the first visible
    // line sits at the top of the object.
    ascentAdjust = firstParagraph.getLineAt(0).getYPosition(false);
  }

  /**
   * Do any parts of the object fall outside of the object's bounds?
   */
  public boolean isClipped()
  {
    // The clipping result is stored after the first evaluation and reused on later calls.
    ClippingType ct = getStoredClippingType();
    if (null != ct)
      return ct != ClippingType.None;

    if (!paragraphsLoaded)
    {
      if (formatObject.isTextEmpty() == true)
      {
        setClippingType(ClippingType.None);
        return false;
      }
      computeVisibleRange();
      paragraphsLoaded = true;
    }
    ParagraphLayoutResult layout = formatObject.getLayoutResult();
    if (layout == null)
    {
      setClippingType(ClippingType.None);
      return false;
    }
    // Also covers an empty layout, where lastParagraphIndex is -1.
    if (lastParagraphIndex < 0 || lastParagraphIndex >= layout.getParagraphLayoutCount())
    {
      // no visible paragraphs
      setClippingType(ClippingType.None);
      return false;
    }
    ParagraphLayout lastParagraph = layout.getParagraphLayout(lastParagraphIndex);
    int lineSpan = lastParagraph.getLineSpan();
    if (lineSpan == 0)
    {
      // no visible lines
      setClippingType(ClippingType.None);
      return false;
    }

    // if last visible line is clipped, then there is clipping
    int y = lastParagraph.getLineAt(lineSpan - 1).getYPosition(true);
    if (getSize().cy < y)
    {
      setClippingType(ClippingType.Vertical);
      return true;
    }

    setClippingType(ClippingType.None);
    return false;
  }

  public boolean isSuppressed()
  {
    if (formatObject instanceof SuppressibleTextFormatter)
      return !formatObject.isVisible();
    return reportObject.isSuppressed();
  }

  /**
   * Determines which paragraphs and lines fall into the visible line range of
   * the formatted object and restricts each visible paragraph to its visible lines.
   */
  private void computeVisibleRange()
  {
    ParagraphLayoutResult layout = formatObject.getLayoutResult();
    if (layout == null)
    {
      if (logger.isEnabled(LogLevel.ERROR))
        logger.logError(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: text object: couldn't get text definition"));
      return;
    }
    // Starts with all paragraphs in range. The loop below moves the first index past paragraphs
    // ending before the first visible line, and moves the last index back to the paragraph holding
    // the last visible line.
    firstParagraphIndex = 0;
    lastParagraphIndex = layout.getParagraphLayoutCount() - 1;

    int segParaBorder = 0; // number of lines in the paragraphs processed so far
    // Line numbers here are 1-based across all paragraphs. For example, first visible line 2
    // (0-based) with 4 visible lines gives segLineBorder 3 and bottom 6.
    int segLineBorder = 0; // 1-based number of the first visible line
    int top = formatObject.getFirstVisibleLine();
    segLineBorder = top + 1;
    // The number of visible lines depends on which line is first, so the top index is passed in.
    int bottom = segLineBorder + formatObject.getVisibleLineCount(top) - 1;

        for (int paragraphIndex = 0; paragraphIndex < layout.getParagraphLayoutCount(); ++paragraphIndex)
        {
            ParagraphLayout paragraph = layout.getParagraphLayout(paragraphIndex);
            // A paragraph is touched only if it ends at or after the first visible line. For
            // example, with paragraphs of 3, 4 and 2 lines and lines 3 to 6 visible, paragraph 0
            // gets range 2..2 and paragraph 1 gets range 0..2, and the loop stops at paragraph 1.
            if (segLineBorder <= paragraph.getLineCount() + segParaBorder)
            {
                int left = 0;
                // Only the paragraph containing the first visible line starts partway through.
                // Later paragraphs start at their line 0.
                if (segLineBorder > segParaBorder)
                    left = segLineBorder - segParaBorder - 1;
                // The paragraph containing the last visible line ends the scan. If no paragraph
                // does, lastParagraphIndex keeps the last paragraph of the layout.
                if (bottom <= paragraph.getLineCount() + segParaBorder)
                {
                    int right = bottom - segParaBorder - 1;
                    paragraph.setRange(left, right);
                    lastParagraphIndex = paragraphIndex;
                    break;
                }
                else
                {
                    // The paragraph lies entirely inside the visible lines, apart from any start
                    // offset, so it keeps all its lines up to the end.
                    paragraph.setRange(left, paragraph.getLineCount() - 1);
                }
            }
            else
                ++firstParagraphIndex;
            segParaBorder += paragraph.getLineCount();
        }

    // Must follow the loop, because it reads the first visible line of firstParagraphIndex after
    // setRange().
    updateAscentAdjust();
  }


  /**
   * A paragraph of a TextObject, based on a paragraph layout.
   */
  protected class TextParagraph implements IFCMTextParagraph
  {
    /**
     * The layout that the text paragraph is based on.
     */
    final ParagraphLayout paragraph;


    public TextParagraph(ParagraphLayout paragraph)
    {
      this.paragraph = paragraph;
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage("FCM: text paragraph is being created");
    }

    /**
     * Returns the multiple line spacing value for this paragraph if the paragraph
     * uses multiple line spacing, otherwise zero.
     *
     * @return the multiple line spacing for this paragraph.
     */
    public double getMultipleLineSpacing()
    {
      // The spacing value is 16.16 fixed point in this style. For example, 98304 / 65536 gives
      // 1.5.
      if (paragraph.getStyle() == LineSpacingType.MULTIPLE)
        return (double)paragraph.getParagraphSpacing() / 65536.0;
      else
        return 0;
    }

    /**
     * Returns the exact line spacing value of this paragraph if the paragraph
     * uses exact line spacing, otherwise zero.
     *
     * @return the exact line spacing for this paragraph.
     */
    public int getExactLineSpacing()
    {
      if (paragraph.getStyle() == LineSpacingType.EXACT)
        return paragraph.getParagraphSpacing();
      else
        return 0;
    }

    /**
     * Returns the paragraph line spacing type.
     *
     * @return paragraph line spacing
     */
    public LineSpacingType getLineSpacingType()
    {
      return paragraph.getStyle();
    }

    public boolean testTabUnitSupport()
    {
      return paragraph.hasContent();
    }

    /**
     * Returns the paragraph reading order.
     *
     * @return the paragraph reading order
     */
    public ReadingOrder getReadingOrder()
    {
      return paragraph.getAlignmentType();
    }

    public int getTextLineCount()
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: number of text lines is ").append(paragraph.getLineSpan()));
      // Line span is the number of lines in the visible range set by computeVisibleRange(), not
      // the paragraph's full line count.
      return paragraph.getLineSpan();
    }

    public IFCMTextLine getTextLineByIndex(int i)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: getting a text line with index ").append(i));
      // The index is relative to the visible range of the paragraph.
      ParagraphLine line = paragraph.getLineAt(i);
      if (line != null)
        return new TextLine(line);
      if (logger.isEnabled(LogLevel.ERROR))
        logger.logError(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: couldn't get a text line with index ").append(i));
      return null;
    }

    public int getRightIndent()
    {
      return paragraph.getOffsetF();
    }

    public int getLeftIndent()
    {
      return paragraph.getOffsetG();
    }

    public int getFirstLineIndent()
    {
      return paragraph.getOffsetO();
    }

    public int getTabStopCount()
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: number of tab stops is ")
          .append(paragraph.getOffsetL()));
      return paragraph.getOffsetL();
    }

    /**
     * Returns the location of the tab stop with the given index.
     * @param n index of the tab stop
     * @return the tab stop location
     */
    public int getTabStopByIndex(int n)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: getting a tab stop with index ").append(n));
      // getLineHeight(n) gives the tab stop location here.
      return paragraph.getLineHeight(n);
    }

    public Alignment getTabStopAlignmentByIndex(int n)
    {
      if (logger.isEnabled(LogLevel.DEBUG))
        logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
          .append("FCM: text paragraph: getting the alignment of a tab stop with index ").append(n));
      // getBorderStyle(n) gives the tab stop alignment here.
      return paragraph.getBorderStyle(n);
    }

    public Alignment getHorizontalAlignment()
    {
      return paragraph.getParagraph().getHorizontalAlignment();
    }

    public Alignment getVerticalAlignment()
    {
      return Alignment.TOP;
    }


    /**
     * A line of a TextParagraph.
     */
    protected class TextLine implements IFCMTextLine
    {
      ParagraphLine line = null;
      /**
       * Location from which the baseline location of this line is calculated.
       */
      TwipPoint origin = TwipPoint.ZERO_POSITION;
      /**
       * Index of the tab unit most recently requested from this line.
       */
      int tabUnitIndex = 0;


      public TextLine(ParagraphLine line)
      {
        this.line = line;
        // Takes the enclosing object's state as the baseline origin, unlike the dummy-line
        // constructor.
        origin = state;
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage("FCM: text line is being created");
      }


      /**
       * This variant of constructor is used by the static <code>createDummyLine()</code>
       * method of <code>TextObject</code>.
       *
       * @param line attach to this line
       * @param origin use this origin
       */
      public TextLine(ParagraphLine line, TwipPoint origin)
      {
        this.line = line;
        this.origin = origin;
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage("FCM: text line is being created");
      }


      /**
       * Returns the width of this line.
       */
      public float getWidth()
      {
        return line.getWidth();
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

      public IFCMTextElement getTextElementByIndex(int i)
      {
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
            .append("FCM: text line: getting an element with index ").append(i));
        // The index is relative to the line. Runs are stored for the whole paragraph, so the
        // line's first element index is added.
        if (line.getElementCount() > 0 && i < line.getElementCount())
        {
          // normal situation
          BoundsInfo elementInfo = (BoundsInfo)paragraph.getRuns().get(line.getFirstElementIndex() + i);
          // The run's top field selects the paragraph element that holds the run's properties and
          // text.
          ParagraphElement element = paragraph.getParagraph().getElement(elementInfo.top);
          if (element != null)
            return new TextElement(element, elementInfo);
          if (logger.isEnabled(LogLevel.ERROR))
            logger.logError(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: text line: failed to get an element with index ").append(i));
          return null;
        }
        // An empty line still reports one element at index 0. The element takes its font from the
        // paragraph's first element, so a line break can be rendered with a sensible font.
        if (line.getElementCount() == 0 && i == 0)
        {
          // empty line: a single element with the properties of the paragraph's first element
          FontColourProperties format = paragraph.getParagraph().getElement(0).getProperties();
          return new TextElement(format);
        }
        // no such element
        return null;
      }

      public IFCMTabUnit getTabUnitByIndex(int i)
      {
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
            .append("FCM: text line: getting a tab unit with index ").append(i));
        // Remembered so that the returned TabUnit can tell whether it is the last unit on the
        // line. Requesting another index on the same line changes that answer for TabUnits
        // returned earlier.
        tabUnitIndex = i;
        TabUnitLayout tabUnit = line.getTabUnit(i);
        if (tabUnit != null)
          return new TabUnit(tabUnit);
        if (logger.isEnabled(LogLevel.ERROR))
          logger.logError(logger.getSharedStringBuffer().getClearedBuffer()
            .append("FCM: text line: failed to get a tab unit with index ").append(i));
        return null;
      }

      /**
       * Get the <code>IFCMTextLine</code>'s number of
       * <code>IFCMTabUnit</code> objects.
       *
       * @return The tab unit count.
       */
      public int getTabUnitCount()
      {
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
            .append("FCM: text line: number of tab units is ")
            .append(line.getTabUnitCount()));
        return line.getTabUnitCount();
      }

      /**
       * Get the <code>IFCMTextLine</code>'s number of <code>IFCMTextElement</code>
       * objects.
       *
       * @return The text element count.
       */
      public int getElementCount()
      {
        int elementCount = line.getElementCount();
        if (logger.isEnabled(LogLevel.DEBUG))
          logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
            .append("FCM: text line: number of elements is ").append(elementCount));
        return elementCount;
      }

      /**
       * Returns the location of the <code>IFCMTextLine</code>'s baseline,
       * depending on the rotation of the object.
       *
       * @return the baseline starting location
       */
      public TwipPoint getBaselineLocation()
      {
        TwipPoint result = TwipPoint.ZERO_POSITION;
        int adjust = line.getYPosition(false);
        // The offset from the origin is the line's position relative to the first visible line,
        // plus its ascent. For example, y 240, ascent 180 and ascentAdjust 0 give 420 down from
        // the origin.
        adjust += line.getAscent() - ascentAdjust;
        TwipPoint absolute = origin;
        // Rotations other than 0, 90, 180 and 270 return TwipPoint.ZERO_POSITION.
        switch (getObjectRotation())
        {
          case 0:
            result = new TwipPoint(absolute.x, absolute.y + adjust);
            break;
          case 90:
            result = new TwipPoint(absolute.x + adjust, absolute.y + getSize().cy);
            break;
          case 180:
            result = new TwipPoint(absolute.x + getSize().cx, absolute.y + getSize().cy - adjust);
            break;
          case 270:
            result = new TwipPoint(absolute.x + getSize().cx - adjust, absolute.y);
            break;
        }
        return result;
      }


      /**
       * A tab unit of a TextLine.
       */
      protected class TabUnit implements IFCMTabUnit
      {
        TabUnitLayout tabUnit = null;


        public TabUnit(TabUnitLayout tabUnit)
        {
          this.tabUnit = tabUnit;
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: text line is being created");
        }

        /**
         * Get the number of trailing tab elements in the
         * <code>IFCMTabUnit</code>.
         *
         * @return The trailing tab element count.
         */
        public int getTrailingTabElementCount()
        {
          // only the last tab unit of the line has trailing elements
          int trailingTabCount = 0;
          // The decision is based on the line's most recently requested tab unit index, not on
          // this unit's own identity.
          if (tabUnitIndex == (line.getTabUnitCount() - 1))
          {
            // Runs from spaceBefore up to spaceBefore + spaceAfter belong to the unit. Everything
            // after that to the end of the line is trailing. For example, spaceBefore 5,
            // spaceAfter 3, first element 4 and 6 elements give 10 - 8 = 2 trailing elements.
            int tabStart = tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
            int tabEnd = line.getFirstElementIndex() + line.getElementCount();
            trailingTabCount = (tabEnd - tabStart);
          }
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: tab unit: number of trailing tab elements is ").append(trailingTabCount));
          return trailingTabCount;
        }

        public int getLeadingTabElementCount()
        {
          int leadingTabCount = 0;
          int tabAfterPos = tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
          // Counts the consecutive tab runs at the start of the unit. The count stops at the first
          // run whose enabled flag is false, meaning a text run.
          for (int i = tabUnit.getSpaceBefore(); i < tabAfterPos; ++i)
          {
            if (!((BoundsInfo)paragraph.getRuns().get(i)).enabled)
              break;
            ++leadingTabCount;
          }
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: tab unit: number of leading tab elements is ").append(leadingTabCount));
          return leadingTabCount;
        }

        /**
         * Returns the identity order: elements are laid out in logical order.
         *
         * @return array where each value equals its index
         */
        public int[] getVisualToLogicalOrderArray()
        {
          // The length is the unit's own element count only, so trailing elements of the last unit
          // are not included.
          int[] order = new int[tabUnit.getSpaceAfter()];
          for (int i = 0; i < tabUnit.getSpaceAfter(); ++i)
            order[i] = i;
          return order;
        }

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
          // The tab unit width is used as the unit's position and is converted to twips.
          return ReportDefinition.toTwips(tabUnit.getWidth());
        }

        public Alignment getAlignment()
        {
          return Alignment.LEFT;
        }

        /**
         * Get the <code>IFCMTabUnit</code>'s number of <code>IFCMTextElement</code>
         * objects, including the trailing elements if the tab unit is the last
         * unit on the line.
         *
         * @return The text element count for the tab unit.
         */
        public int getElementCount()
        {
          int elemCount;
          if (tabUnitIndex == (line.getTabUnitCount() - 1))
          {
            int tabStart = tabUnit.getSpaceBefore() + tabUnit.getSpaceAfter();
            int tabEnd = line.getFirstElementIndex() + line.getElementCount();
            // Same trailing computation as getTrailingTabElementCount(), added to the unit's own
            // count.
            elemCount = tabUnit.getSpaceAfter() + (tabEnd - tabStart);
          }
          else
            elemCount = tabUnit.getSpaceAfter();
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: tab unit: number of elements is ").append(elemCount));
          return elemCount;
        }

        public IFCMTextElement getTextElementByIndex(int i)
        {
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: tab unit: getting a text element with index ").append(i));
          // Indexes past the unit's own elements are accepted only for the last unit on the line,
          // where trailing elements follow.
          if (i < tabUnit.getSpaceAfter() ||
            (tabUnitIndex == (line.getTabUnitCount() - 1) &&
            tabUnit.getSpaceBefore() + i < line.getFirstElementIndex() + line.getElementCount()))
          {
            // normal situation
            BoundsInfo elementInfo = (BoundsInfo)paragraph.getRuns().get(tabUnit.getSpaceBefore() + i);
            ParagraphElement element = paragraph.getParagraph().getElement(elementInfo.top);
            if (element != null)
              return new TextElement(element, elementInfo);
          }
          if (logger.isEnabled(LogLevel.ERROR))
            logger.logError(logger.getSharedStringBuffer().getClearedBuffer()
              .append("FCM: tab unit: failed to get a text element with index ").append(i));
          return null;
        }
      } // protected class TabUnit implements IFCMTabUnit

      /**
       * A text element of a TextLine.
       */
      public class TextElement implements IFCMTextElement
      {
        ParagraphElement element = null;
        BoundsInfo elementInfo = null;
        FontColourProperties formatElement = null;
        int cachedVisibleCount = -1;
        private final FontRenderContext fontRenderContext;
        {
          // Identity transform with antialiasing and fractional metrics. It is created per element
          // and used only for measuring visible characters.
          fontRenderContext =
            new FontRenderContext(new AffineTransform(), true, true);
        }


        public TextElement(ParagraphElement element, BoundsInfo elementInfo)
        {
          this.element = element;
          this.elementInfo = elementInfo;
          this.formatElement = this.element.getProperties();
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: text element is being created");
        }


        /**
         * This variant of constructor is used by the <code>TextLine</code> version
         * of <code>getTextElementByIndex()</code> method for empty lines.
         *
         * @param format use this element's properties
         */
        public TextElement(FontColourProperties format)
        {
          // No element or run info is set here, so methods that read them fall back to the
          // empty-line or zero results.
          this.formatElement = format;
          if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: text element is being created");
        }


        public char[] getWhiteSpaces()
        {
          return null;
        }

        public char[] getClusterBoundaries()
        {
          return null;
        }

        public boolean isRTLReadingOrder()
        {
          return false;
        }

        public TextElementType getTextElementType()
        {
          // this condition may apply to empty paragraphs
          if (line.getTabUnitCount() == 0 && line.getElementCount() == 0)
            return TextElementType.lineEnd;
          // The enabled flag on a run marks a tab run.
          if (elementInfo != null && elementInfo.enabled)
            return TextElementType.tab;
          return TextElementType.text;
        }

        public IFCMFontInfo getFont()
        {
          IFCMFontInfo fci = new FontInfo(formatElement);
          return fci;
        }

        public int getCharacterSpacing()
        {
          if (elementInfo != null)
          {
            if (elementInfo.enabled)
              return 0;
            else
              return element.getCharacterSpacing();
          }
          else
            return 0;
        }

        public String getTextRun()
        {
          // for linebreak element
          if (line.getTabUnitCount() == 0 && line.getElementCount() == 0)
            return "\n";
          if (elementInfo == null)
            return "";
          // A tab run always yields exactly one tab character, whatever its width.
          if (elementInfo.enabled)
            return new String("\t");

          String s = ((TextParagraphElement)element).getText();

          // Applies only when there is no text formatter, which is the dummy-line case. For a line
          // whose single tab unit starts at offset 0, the whole element text is returned.
          if (formatObject == null && elementInfo.width == 0 && line.getTabUnitCount() == 1)
          {
            // a dummy line with a single tab unit takes the entire text
            return s.substring(elementInfo.width, elementInfo.width + s.length());
          }
          // For a run, width holds the start offset and left holds the length. For example, width
          // 4 and left 3 give characters 4 to 6.
          return s.substring(elementInfo.width, elementInfo.width + elementInfo.left);
        }

        /**
         * Returns the number of characters of the text run that fit into the
         * width of the object (its height when rotated by 90 or 270 degrees).
         * The result is cached.
         * @return the number of visible characters
         */
        public int getVisibleCharacterCount()
        {
          // -1 means not yet computed. An empty run returns 0 without caching, so the next call
          // checks again.
          if (cachedVisibleCount != -1)
            return cachedVisibleCount;
          String str = getTextRun();
          if (str.length() == 0)
            return 0;
          // Elements built for empty lines have no paragraph element, so their stored properties
          // are used.
          FontColourProperties properties = element != null ? element.getProperties() : formatElement;
          AttributedString iASchars = new AttributedString(str);
          iASchars.addAttribute(TextAttribute.FONT, properties.getFontDescriptor().getFont());
          iASchars.addAttribute(TextAttribute.SIZE, new Integer(properties.getFontSize()));
          AttributedCharacterIterator chars = iASchars.getIterator();
          TextMeasurer measurer = new TextMeasurer(chars, fontRenderContext);

          int degrees = getObjectRotation();

          int visibleWidth;
          if (degrees == 90 || degrees == 270)
          {
            // When rotated by 90 or 270 degrees, the text runs along the object's height.
            visibleWidth = ReportDefinition.fromTwips(reportObject.getHeight());
          }
          else
          {
            visibleWidth = ReportDefinition.fromTwips(reportObject.getWidth());
          }

          // Measures from character 0 only, so the result is the break index of the first line
          // that fits the width.
          cachedVisibleCount = measurer.getLineBreakIndex(0, visibleWidth);
          return cachedVisibleCount;
        }
      } // public class TextElement
    } // protected class TextLine
  } // protected class TextParagraph
} // class TextObject
