/*
 * Lays out and draws the text of report field and text objects on a PDF page, turning the content
 * model's paragraphs, lines, tab units and text elements into positioned PDF text runs.
 * drawFieldObject and drawTextObject set the shared per-object state (the object, its rotated size
 * and whether it is a field), open a text block, and pass control down through drawTabUnitLine to
 * drawTabUnitInfo. drawTabUnitInfo sets the text matrix, spacing, font and colour for each run.
 * Underlines and strike-throughs are queued as Decoration records while text is shown and are
 * stroked only after the text block is closed. TabUnitInfo, TextRunInfo, Decoration and working
 * lists come from small pools, and their release methods return them once a line or object is
 * finished.
 */
package com.dranetor.reports.exporters.format.page.pdf.image;

import com.dranetor.reports.common.Dimension;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.enums.Alignment;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFont;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFontBase;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.TwipConverter;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocument2;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each draw call overwrites the per-object fields below, so one instance draws one object at a
 * time.
 */
final class PdfTextModeller
{
  /**
   * Supplies the PDF fonts a string is split into, and the AWT graphics whose font metrics give a
   * field's ascent.
   */
  private PdfDocument2 pdfContext;
  /**
   * The object currently being drawn; drawTabUnitLine maps each line's baseline into this object's
   * local coordinates.
   */
  private IFCMReportObject reportObject;
  /**
   * Rotated size of the current object. Its width, converted by pointsToTwipsLong, is the span
   * used for centring, right alignment and justification.
   */
  private Dimension pageSize;
  /**
   * True while a field is drawn, which turns on the overflow shift for right-aligned lines in
   * drawTabUnitLine; text objects set it to false.
   */
  private boolean isFieldObject;
  /**
   * Free TextRunInfo, TabUnitInfo and Decoration records kept for reuse. The obtain methods pop
   * from the end, and the release methods push reset records back.
   */
  private ArrayList textRunPool;
  private ArrayList tabUnitPool;
  private ArrayList decorationPool;
  /**
   * Underline and strike-through lines that drawTabUnitInfo queues while a text block is open.
   * After endText, drawDecorations strokes them and they are released back to decorationPool; on
   * failure they are dropped instead.
   */
  private ArrayList pendingDecorations;
  /**
   * Reusable working lists of TabUnitInfo, one taken for each drawn line.
   */
  private ArrayList listPool;
  /**
   * Message prefixes. Most are logged only when DEBUG is enabled, so the string building in the
   * methods below is skipped otherwise.
   */
  private static final String LOG_DRAW_FIELD_TEXT = "PdfExporter: PdfTextModeller.drawText for field object";
  private static final String LOG_DEFAULT_LEFT_ALIGNMENT = "PdfExporter: PdfTextModeller.drawText for field object: default alignment is left";
  private static final String LOG_DECIMAL_RIGHT_ALIGNMENT = "PdfExporter: PdfTextModeller.drawText for field object: decimal alignment is right";
  private static final String LOG_DRAW_FIELD_TEXT_RUNS = "PdfExporter: PdfTextModeller.drawText for field object: drawing text";
  private static final String LOG_DRAW_FIELD_DECORATIONS = "PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.";
  private static final String LOG_FIELD_FORMAT_ERROR = "PdfExporter: Error formatting text; skipping.";
  private static final String LOG_DRAW_TAB_UNIT_FIELD = "PdfExporter: PdfTextModeller.drawTabUnitField";
  private static final String LOG_DRAW_TEXT_OBJECT = "PdfExporter: PdfTextModeller.drawText for text object";
  private static final String LOG_DRAW_TEXT_OBJECT_PARAGRAPHS = "PdfExporter: PdfTextModeller.drawText for text object: drawing text; paragraphs found: ";
  private static final String LOG_DRAW_TEXT_OBJECT_UNDERLINES = "PdfExporter: PdfTextModeller.drawText for text object: drawing underlines, etc.";
  private static final String LOG_TEXT_OBJECT_FORMAT_ERROR = "PdfExporter: error formatting text; skipping";
  private static final String LOG_DRAW_PARAGRAPH = "PdfExporter: PdfTextModeller.drawTextParagraph";
  private static final String LOG_EMPTY_PARAGRAPH = "PdfExporter: PdfTextModeller.drawTextParagraph: empty paragraph";
  private static final String LOG_DRAW_PARAGRAPH_TAB_UNITS = "PdfExporter: PdfTextModeller.drawTextParagraph: drawing lines with tab unit support";
  private static final String LOG_DRAW_PARAGRAPH_LINE_INDEX = "PdfExporter: PdfTextModeller.drawTextParagraph: Drawing line at index ";
  private static final String LOG_PARAGRAPH_NO_TAB_UNITS = "PdfExporter: PdfTextModeller.drawTextParagraph: paragraph does not support tab units; not implemented, skipping";
  private static final String LOG_DRAW_TAB_UNIT_LINE = "PdfExporter: PdfTextModeller.drawTabUnitLine";
  private static final String LOG_ASSEMBLE_TAB_UNIT_COUNT = "PdfExporter: PdfTextModeller.drawTabUnitLine: assembling tab unit info for tab unit count of ";
  private static final String LOG_ADJUST_TAB_UNIT_ALIGNMENT = "PdfExporter: PdfTextModeller.drawTabUnitLine: adjusting alignment for certain tab units";
  private static final String LOG_DRAW_TAB_UNIT_LINE_TEXT = "PdfExporter: PdfTextModeller.drawTabUnitLine: draw text based on tab unit info";
  private static final String LOG_DRAW_TAB_UNIT_INFO_LIST = "PdfExporter: PdfTextModeller.drawTabUnitInfoList";
  private static final String LOG_DRAW_INFO_LIST_LINE = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing text line from tab unit info list containing info bit count ";
  private static final String LOG_DRAW_INFO_LIST_ITEM = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing tab unit info at index ";
  private static final String LOG_DRAW_TAB_UNIT_INFO = "PdfExporter: PdfTextModeller.drawTabUnitInfo";
  private static final String LOG_TAB_UNIT_START_POINT = "PdfExporter: PdfTextModeller.drawTabUnitInfo: set tab unit starting point";
  private static final String LOG_TAB_UNIT_SPACING = "PdfExporter: PdfTextModeller.drawTabUnitInfo: adjust word and char spacing for current justification setting";
  private static final String LOG_DRAW_TAB_UNIT_ELEMENTS = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing tab unit elements; count ";
  private static final String LOG_DRAW_TAB_UNIT_ELEMENT = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing element at index ";
  private static final String LOG_TAB_UNIT_DRAW_COMPLETE = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing complete for tab unit";
  private static final String LOG_ASSEMBLE_TAB_UNIT_INFO = "PdfExporter: PdfTextModeller.assembleTabUnitInfo";
  private static final String LOG_ASSEMBLE_TEXT_ELEMENTS_COUNT = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text elements of current tab unit; count: ";
  private static final String LOG_ASSEMBLE_TEXT_ELEMENT_INDEX = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text element at index ";
  private static final String LOG_ASSEMBLE_TEXT_ELEMENT_INFO = "PdfExporter: PdfTextModeller.assembleTextElementInfo";
  private static final String LOG_RETRIEVING_FONT = "PdfExporter: PdfTextModeller.assembleTextElementInfo: retrieving font";
  private static final String LOG_CONVERT_TEXT_RUNS = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting text run to pdf text runs";
  private static final String LOG_CONVERTED_RUN_COUNT = "PdfExporter: PdfTextModeller.assembleTextElementInfo: text run converted to pdf text run count of ";
  private static final String LOG_CONVERT_RUN_INDEX = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting pdf text run at index ";
  private static final String LOG_DRAW_DECORATIONS = "PdfExporter: PdfTextModeller.drawDecorations";
  private static final String LOG_RESET_DASH_PATTERN = "PdfExporter: PdfTextModeller.drawDecorations: reset dash pattern";
  private static final String LOG_DRAW_DECORATION_INDEX = "PdfExporter: PdfTextModeller.drawDecorations: drawing decoration at index ";
  /**
   * Single reused buffer for composed log messages. Each clearBuffer call empties it, so a message
   * must be logged before the next one is built.
   */
  private StringBuffer messageBuffer;

  /**
   * The pools start empty with small initial capacities; objects are created on demand whenever a
   * pool is drained.
   */
  PdfTextModeller(PdfDocument2 pdfDocument)
  {
    this.pdfContext = pdfDocument;

    this.messageBuffer = new StringBuffer(10);

    this.textRunPool = new ArrayList(10);
    this.tabUnitPool = new ArrayList(10);
    this.decorationPool = new ArrayList(20);
    this.pendingDecorations = new ArrayList(20);
    this.listPool = new ArrayList(3);
  }

  /**
   * Empties the pools and drops the document and object references. Afterwards the obtain methods
   * would dereference null pools, so the instance cannot draw again.
   */
  void dispose()
  {
    this.textRunPool.clear();
    this.tabUnitPool.clear();
    this.decorationPool.clear();
    this.pendingDecorations.clear();
    this.listPool.clear();

    this.pdfContext = null;
    this.reportObject = null;
    this.pageSize = null;
    this.textRunPool = null;
    this.tabUnitPool = null;
    this.decorationPool = null;
  }

  /**
   * Draws one field object; a null field does nothing. Any failure during drawing is logged as a
   * warning rather than passed on, so one bad field does not stop the export.
   */
  void drawFieldObject(IFCMFieldObject ifcmFieldObject, PdfPage pdfPage, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (null == ifcmFieldObject) {
      return;
    }
    try
    {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_FIELD_TEXT);
      }
      // These three fields must be set before drawing, because drawFieldLine, drawTabUnitLine and
      // drawTabUnitInfo read them.
      this.isFieldObject = true;
      this.reportObject = ifcmFieldObject;

      this.pageSize = PdfExporter.getRotatedSize(ifcmFieldObject);

      Alignment alignment = ifcmFieldObject.getHorizontalAlignment();
      // DEFAULT is treated as LEFT and DECIMAL as RIGHT; no decimal-point alignment is done here.
      if (alignment == Alignment.DEFAULT)
      {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
          iLoggerService.logDebugMessage(LOG_DEFAULT_LEFT_ALIGNMENT);
        }
        alignment = Alignment.LEFT;
      }
      else if (alignment == Alignment.DECIMAL)
      {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
          iLoggerService.logDebugMessage(LOG_DECIMAL_RIGHT_ALIGNMENT);
        }
        alignment = Alignment.RIGHT;
      }

      // Zero in both slots tells drawTabUnitInfo that no text matrix has been set yet in this text
      // block. After that, the array holds the last start point.
      double[] textPosition = { 0.0D, 0.0D };
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_FIELD_TEXT_RUNS);
      }
      // endText closes the text block even when drawing throws, so begin and end calls stay paired
      // on the page.
      pdfPage.beginText();
      Throwable drawError = null;
      try {
        drawFieldLine(ifcmFieldObject, pdfPage, 0.0D, alignment, textPosition, iLoggerService);
      }
      catch (Throwable throwable) {
        drawError = throwable;
        iLoggerService.logWarning(LOG_FIELD_FORMAT_ERROR);
      }
      pdfPage.endText();
      // On failure the queued decorations are discarded, without being stroked or returned to the
      // pool.
      if (null != drawError) {
        this.pendingDecorations.clear();
        return;
      }

      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_FIELD_DECORATIONS);
      }

      // Decorations are stroked only after endText, because PDF path operators are not allowed
      // inside a text object.
      drawDecorations(pdfPage, iLoggerService);
      // Walks backwards so that removing index i does not shift entries still to be visited.
      // release resets each decoration and pushes it onto decorationPool.
      for (int i = this.pendingDecorations.size() - 1; i >= 0; i--) {
        Decoration decoration = (Decoration)this.pendingDecorations.get(i);
        if (null != decoration) {
          this.pendingDecorations.remove(i);
          decoration.release();
        }
      }
    }
    catch (Throwable throwable) {
      iLoggerService.logWarning(LOG_FIELD_FORMAT_ERROR);
    }
    // Empties the queue after the outer catch, where an exception may have left decorations
    // queued.
    this.pendingDecorations.clear();
  }

  /**
   * Builds one TabUnitInfo at x 0 from a plain string, splitting it into PDF font runs the same
   * way assembleTextElementInfo does for a text element. Returns null for null or empty text, and
   * an empty unit when getPdfFonts returns null.
   */
  private TabUnitInfo assembleTextRuns(String text, IFCMFontInfo ifcmFontInfo, Font font, ILoggerService iLoggerService)
    throws PdfExportError
  {
    TabUnitInfo tabUnitInfo = null;
    if ((text != null) && (!text.equals("")))
    {
      // A pooled unit has been reset by release, so its x is 0 and its text and runs are empty,
      // just like a new one.
      tabUnitInfo = obtainTabUnitInfo();

      PdfFont[] pdfFonts = null;
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_CONVERT_TEXT_RUNS);
      }
      // getPdfFonts may return the text as several pieces, each with its own PDF font; each piece
      // becomes one TextRunInfo.
      pdfFonts = this.pdfContext.getPdfFonts(text, font);
      if (null == pdfFonts) {
        return tabUnitInfo;
      }
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_CONVERTED_RUN_COUNT).append(pdfFonts.length));
      }
      for (int i = 0; i < pdfFonts.length; i++) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
          iLoggerService.logDebugMessage(clearBuffer().append(LOG_CONVERT_RUN_INDEX).append(i));
        }
        PdfFont pdfFont = pdfFonts[i];
        TextRunInfo textRunInfo = obtainTextRunInfo();

        // The run's offset is the buffer length before the run is appended, so runs lie back to
        // back in tabUnitInfo.text. For example, pieces "12" and "34" get offsets 0 and 2.
        textRunInfo.textOffset = tabUnitInfo.text.length();
        textRunInfo.textLength = pdfFont.getText().length();
        textRunInfo.colour = ifcmFontInfo.getFontColour();
        textRunInfo.struckOut = ifcmFontInfo.isStruckOut();
        textRunInfo.underlined = ifcmFontInfo.isUnderlined();
        textRunInfo.runWidth = pdfFont.getBounds().getWidth();

        double underlineThickness = pdfFont.getUnderlineThickness();
        double strikeThickness = pdfFont.getStrikethroughThickness();

        // Stored thicknesses are three quarters of the font's values, so 4.0 becomes 3.0. The
        // underline offset below adds the full, unscaled thickness.
        textRunInfo.underlineThickness = (underlineThickness * 3.0D / 4.0D);
        textRunInfo.strikeThickness = (strikeThickness * 3.0D / 4.0D);

        textRunInfo.pdfFont = pdfFont.getPdfFont();
        textRunInfo.fontSize = TwipConverter.twipsToPoints(ifcmFontInfo.getFontSize());

        textRunInfo.underlineOffset = (pdfFont.getUnderlineOffset() + underlineThickness);
        textRunInfo.strikeOffset = pdfFont.getStrikethroughOffset();

        // Count all spaces and the spaces at the end of the run.
        String runText = pdfFont.getText();
        // Relies on the counters starting at zero, which reset guarantees for both new and pooled
        // records. After "a b  ", spaceCount is 3 and trailingSpaces is 2, because any non-space
        // sets the trailing count back to zero.
        for (int j = 0; j < textRunInfo.textLength; j++) {
          switch (runText.charAt(j)) {
          case ' ':
            textRunInfo.spaceCount += 1;
            textRunInfo.trailingSpaces += 1;
            break;
          default:
            textRunInfo.trailingSpaces = 0;
          }
        }

        // Width of the run's trailing spaces only. With no trailing spaces the range is empty,
        // running from textLength to textLength.
        textRunInfo.trailingSpaceWidth = pdfFont.getBoundsRange(textRunInfo.textLength - textRunInfo.trailingSpaces, textRunInfo.textLength).getWidth();

        tabUnitInfo.text.append(runText);
        tabUnitInfo.runs.add(textRunInfo);
        // The unit's width leaves out each run's trailing-space width: a run 500 wide ending in
        // spaces 40 wide adds 460.
        tabUnitInfo.width += textRunInfo.runWidth - textRunInfo.trailingSpaceWidth;

        // The PdfFont piece is recycled once its text, metrics and base font have been copied, and
        // its array slot is cleared.
        pdfFonts[i].recycle();
        pdfFonts[i] = null;
      }

    }

    return tabUnitInfo;
  }

  /**
   * Draws the single line of a field. Without a string value, the field's own text line goes
   * through drawTabUnitLine as a last line. Otherwise the string value becomes one tab unit,
   * aligned here within the field's width and placed on a baseline derived from the font's maximum
   * ascent.
   */
  private void drawFieldLine(IFCMFieldObject ifcmFieldObject, PdfPage pdfPage, double rightIndent, Alignment alignment, double[] textPosition, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_LINE);
    }

    if (null == ifcmFieldObject.getStringValue()) {
      drawTabUnitLine(ifcmFieldObject.getTextLine(), pdfPage, rightIndent, true, alignment, textPosition, iLoggerService);
      return;
    }

    ArrayList tabUnits = obtainList();
    double xOffset = 0.0D;
    double maxRight = 0.0D;

    String stringValue = ifcmFieldObject.getStringValue();

    IFCMFontInfo fontInfo = ifcmFieldObject.getFontColour();
    Font font = toAwtFont(fontInfo);
    // Logs a warning when the resolved AWT font's English name is "dialog", naming the requested
    // font so a substitution can be spotted.
    if ((iLoggerService.isEnabled(LogLevel.WARN)) && (font.getFontName(Locale.ENGLISH).toLowerCase().equals("dialog")))
    {
      iLoggerService.logWarning(clearBuffer().append(LOG_DRAW_TAB_UNIT_FIELD).append("'dialog' font retrieved for requested font '").append(fontInfo.getFontName()).append('\''));
    }

    TabUnitInfo tabUnitInfo = assembleTextRuns(stringValue, fontInfo, font, iLoggerService);
    if (null != tabUnitInfo) {
      tabUnits.add(tabUnitInfo);
    }

    int count = tabUnits.size();
    // Nothing is drawn when the string produced no unit.
    if (count < 1) {
      return;
    }
    if (count > 1) {
      if (iLoggerService.isEnabled(LogLevel.WARN)) {
        iLoggerService.logWarning(new StringBuffer().append("Expecting one tab unit per field object.  Received ").append(count).toString());
      }

    }

    // Units are set to LEFT so drawTabUnitInfo never justifies field text; the field's alignment
    // is applied only through xOffset.
    for (int j = 0; j < count; j++) {
      tabUnitInfo = (TabUnitInfo)tabUnits.get(j);
      if (tabUnitInfo != null) {
        double right = tabUnitInfo.x + tabUnitInfo.width;
        if (right > maxRight) {
          maxRight = right;
        }

        tabUnitInfo.alignment = Alignment.LEFT;
      }
    }

    // Example: a converted field width of 2000 and a maxRight of 1200 give an xOffset of 400 when
    // centred and 800 when right-aligned; LEFT keeps 0.
    if (alignment == Alignment.CENTRE)
    {
      xOffset = (TwipConverter.pointsToTwipsLong(this.pageSize.width) - maxRight) / 2.0D; } else if (alignment == Alignment.RIGHT)
    {
      xOffset = TwipConverter.pointsToTwipsLong(this.pageSize.width) - maxRight;
    }
    TwipPoint baseline = null;
    if (count > 0) {
      // The baseline is offset from the origin by the font's maximum ascent from the AWT metrics,
      // converted by pointsToTwips, with x 0.
      int maxAscent = this.pdfContext.getGraphics().getFontMetrics(font).getMaxAscent();
      baseline = new TwipPoint(0, TwipConverter.pointsToTwips((long) maxAscent));
    }

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_LINE_TEXT);
    }
    drawTabUnitInfoList(tabUnits, pdfPage, xOffset, rightIndent, baseline, textPosition, iLoggerService);

    // Each unit's release returns its runs and itself to their pools. The list is emptied before
    // it is pooled so stale units are not reused.
    int drawnCount = tabUnits.size();
    for (int n = 0; n < drawnCount; n++) {
      ((TabUnitInfo)tabUnits.get(n)).release();
    }
    tabUnits.clear();
    recycleList(tabUnits);
  }

  /**
   * Draws every paragraph of a text object inside one text block, then strokes the queued
   * decorations; a null object does nothing. A failure in any of the three stages is logged as a
   * warning and ends the drawing.
   */
  void drawTextObject(IFCMTextObject ifcmTextObject, PdfPage pdfPage, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (null == ifcmTextObject) {
      return;
    }
    boolean failed = false;
    int paragraphCount = 0;
    Object state = null;
    try {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_TEXT_OBJECT);
      }
      this.isFieldObject = false;
      this.reportObject = ifcmTextObject;

      this.pageSize = PdfExporter.getRotatedSize(ifcmTextObject);
      paragraphCount = ifcmTextObject.getParagraphCount();
      if (iLoggerService.isEnabled(LogLevel.DEBUG))
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_TEXT_OBJECT_PARAGRAPHS).append(paragraphCount));
    }
    catch (Throwable throwable)
    {
      iLoggerService.logWarning(LOG_TEXT_OBJECT_FORMAT_ERROR);
      failed = true;
    }
    // If reading the object's size or paragraph count failed, the method returns before beginText,
    // so no empty text block is written.
    if (failed) {
      return;
    }

    // All paragraphs share one text block, and endText follows even if a paragraph throws.
    pdfPage.beginText();
    try {
      for (int j = 0; j < paragraphCount; j++) {
        drawTextParagraph(ifcmTextObject.getTextParagraphByIndex(j), pdfPage, iLoggerService);
      }
    }
    catch (Throwable throwable)
    {
      iLoggerService.logWarning(LOG_TEXT_OBJECT_FORMAT_ERROR);
      failed = true;
    }
    pdfPage.endText();
    // A failed paragraph discards all queued decorations, including those of paragraphs that were
    // drawn successfully.
    if (failed) {
      this.pendingDecorations.clear();
      return;
    }

    try
    {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_TEXT_OBJECT_UNDERLINES);
      }

      drawDecorations(pdfPage, iLoggerService);
      // Walks backwards so removals do not skip entries; each released decoration goes back to
      // decorationPool.
      for (int j = this.pendingDecorations.size() - 1; j >= 0; j--) {
        Decoration decoration = (Decoration)this.pendingDecorations.get(j);
        if (decoration != null) {
          this.pendingDecorations.remove(j);
          decoration.release();
        }
      }
    } catch (Throwable throwable) {
      iLoggerService.logWarning(LOG_TEXT_OBJECT_FORMAT_ERROR);
    }
    this.pendingDecorations.clear();
  }

  /**
   * Draws each line of a paragraph through drawTabUnitLine. Empty paragraphs are skipped, and
   * paragraphs without tab unit support only produce a warning and are not drawn.
   */
  private void drawTextParagraph(IFCMTextParagraph ifcmTextParagraph, PdfPage pdfPage, ILoggerService iLoggerService)
    throws PdfExportError
  {
    int j;
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_PARAGRAPH);
    }

    int lineCount = ifcmTextParagraph.getTextLineCount();
    if (0 == lineCount) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG))
        iLoggerService.logDebugMessage(LOG_EMPTY_PARAGRAPH);
      return;
    }
    double rightIndent = TwipConverter.twipsToPoints(ifcmTextParagraph.getRightIndent());
    // A fresh position array for each paragraph makes its first tab unit set the text matrix
    // absolutely, so a paragraph does not depend on where the previous one ended.
    double[] textPosition = { 0.0D, 0.0D };
    if (ifcmTextParagraph.testTabUnitSupport()) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_DRAW_PARAGRAPH_TAB_UNITS);
      }
      for (j = 0; j < lineCount; j++) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
          iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_PARAGRAPH_LINE_INDEX).append(j));
        }

        IFCMTextLine textLine = ifcmTextParagraph.getTextLineByIndex(j);
        // Only the last line is flagged, so in a justified paragraph it falls to the non-justified
        // branch and is drawn left-aligned instead of stretched.
        drawTabUnitLine(textLine, pdfPage, rightIndent, j == lineCount - 1, ifcmTextParagraph.getHorizontalAlignment(), textPosition, iLoggerService);
      }

    }
    else
    {
      iLoggerService.logWarning(LOG_PARAGRAPH_NO_TAB_UNITS);
    }
  }

  /**
   * Converts each tab unit of a line into a TabUnitInfo, sets each unit's alignment and a shared
   * horizontal offset from the line's alignment, and draws them on the line's baseline. Tab units
   * without text elements are skipped, and a line with none draws nothing.
   */
  private void drawTabUnitLine(IFCMTextLine ifcmTextLine, PdfPage pdfPage, double rightIndent, boolean isLastLine, Alignment alignment, double[] textPosition, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_LINE);
    }

    int tabUnitCount = ifcmTextLine.getTabUnitCount();
    ArrayList tabUnits = obtainList();
    double xOffset = 0.0D;
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(clearBuffer().append(LOG_ASSEMBLE_TAB_UNIT_COUNT).append(tabUnitCount));
    }
    for (int j = 0; j < tabUnitCount; j++)
    {
      IFCMTabUnit tabUnit = ifcmTextLine.getTabUnitByIndex(j);

      TabUnitInfo tabUnitInfo = assembleTabUnitInfo(tabUnit, iLoggerService);
      if (null != tabUnitInfo) {
        tabUnits.add(tabUnitInfo);
      }
    }

    int count = tabUnits.size();
    if (count < 1) {
      return;
    }

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_ADJUST_TAB_UNIT_ALIGNMENT);
    }

    // Right-aligned field text wider than the line is shifted left by the overflow.
    if ((alignment == Alignment.RIGHT) && (this.isFieldObject))
    {
      double left = 0.0D;
      double right = 0.0D;
      TabUnitInfo lastTabUnit;
      if (count > 0) {
        left = ((TabUnitInfo)tabUnits.get(0)).x;
        lastTabUnit = (TabUnitInfo)tabUnits.get(count - 1);
        right = lastTabUnit.x + lastTabUnit.width;
      }

      // Example: a first unit at x 100 and a last unit at 900 with width 400 give a text width of
      // 1200. Against a line width of 1000, every unit moves left by 200.
      double textWidth = right - left;
      float lineWidth = ifcmTextLine.getWidth();
      if (textWidth > lineWidth) {
        double overflow = textWidth - lineWidth;
        for (int n = 0; n < count; n++)
          ((TabUnitInfo)tabUnits.get(n)).x -= overflow;
      }
    }
    // Justification leaves xOffset at 0; drawTabUnitInfo works out the stretch per unit from the
    // page width and right indent.
    if ((alignment == Alignment.JUSTIFIED) && (!isLastLine))
    {
      // Only the last tab unit of a justified line is stretched.
      for (int m = 0; m < count; m++) {
        TabUnitInfo tabUnitInfo = (TabUnitInfo)tabUnits.get(m);
        if (tabUnitInfo != null) {
          if (m == count - 1)
            tabUnitInfo.alignment = Alignment.JUSTIFIED;
          else {
            tabUnitInfo.alignment = Alignment.LEFT;
          }
        }
      }
    }
    else
    {
      // Other alignments draw every unit unstretched and shift them all together; maxRight is the
      // furthest right edge of any unit. For a right-aligned field, the overflow shift above has
      // already moved the units before this offset is added.
      double maxRight = 0.0D;
      for (int m = 0; m < count; m++) {
        TabUnitInfo tabUnitInfo = (TabUnitInfo)tabUnits.get(m);
        if (tabUnitInfo != null) {
          double right = tabUnitInfo.x + tabUnitInfo.width;
          if (right > maxRight) {
            maxRight = right;
          }

          tabUnitInfo.alignment = Alignment.LEFT;
        }
      }

      if (alignment == Alignment.CENTRE)
      {
        xOffset = (TwipConverter.pointsToTwipsLong(this.pageSize.width) - maxRight) / 2.0D; } else if (alignment == Alignment.RIGHT)
      {
        xOffset = TwipConverter.pointsToTwipsLong(this.pageSize.width) - maxRight;
      }
    }
    // The line's baseline location is mapped into the current report object's local coordinates
    // before drawing.
    TwipPoint baseline = PdfExporter.toLocalPoint(this.reportObject, ifcmTextLine.getBaselineLocation());
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_LINE_TEXT);
    }
    drawTabUnitInfoList(tabUnits, pdfPage, xOffset, rightIndent, baseline, textPosition, iLoggerService);

    // Units and list are returned to their pools in the same way as in drawFieldLine.
    int drawnCount = tabUnits.size();
    for (int n = 0; n < drawnCount; n++) {
      ((TabUnitInfo)tabUnits.get(n)).release();
    }
    tabUnits.clear();
    recycleList(tabUnits);
  }

  /**
   * Draws each non-null unit of the list in order. Every unit gets the same offset, indent,
   * baseline and position array, so each unit moves relative to the one before it.
   */
  private void drawTabUnitInfoList(ArrayList tabUnits, PdfPage pdfPage, double xOffset, double rightIndent, TwipPoint baseline, double[] textPosition, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (null == tabUnits) {
      return;
    }
    int count = tabUnits.size();

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_INFO_LIST);
    }

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_INFO_LIST_LINE).append(count));
    }

    for (int j = 0; j < count; j++) {
      TabUnitInfo tabUnitInfo = (TabUnitInfo)tabUnits.get(j);
      if (null != tabUnitInfo) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
          iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_INFO_LIST_ITEM).append(j));
        }
        drawTabUnitInfo(tabUnitInfo, pdfPage, xOffset, rightIndent, baseline, textPosition, iLoggerService);
      }
    }
  }

  /**
   * Places one tab unit in the open text block, sets its character and word spacing, shows each
   * run with its own font and colour, and queues underline and strike-through lines. textPosition
   * is read and updated here, so all units of one paragraph or field line must share the same
   * array.
   */
  private void drawTabUnitInfo(TabUnitInfo tabUnitInfo, PdfPage pdfPage, double xOffset, double rightIndent, TwipPoint baseline, double[] textPosition, ILoggerService iLoggerService)
    throws PdfExportError
  {
    TextRunInfo textRunInfo;
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_TAB_UNIT_INFO);
    }

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_TAB_UNIT_START_POINT);
    }
    // The first tab unit sets the text matrix; later ones move relative to the previous start point.
    if ((textPosition[0] == 0.0D) && (textPosition[1] == 0.0D))
    {
      // The matrix 1, 0, 0, -1 negates the y axis. The translation is the unit's x plus xOffset,
      // and the converted baseline y.
      pdfPage.setTextMatrix(1.0D, 0.0D, 0.0D, -1.0D, tabUnitInfo.x + xOffset, TwipConverter.pointsToTwipsLong(baseline.y));

      // A unit starting exactly at (0, 0) leaves the marker unchanged, so the next unit sets the
      // matrix absolutely again, with the same result.
      textPosition[0] = (tabUnitInfo.x + xOffset);
      textPosition[1] = TwipConverter.pointsToTwipsLong(baseline.y);
    }
    else
    {
      // Moves relative to the previous start point: the x delta is new minus old, and the y delta
      // is old minus new to match the negated y axis. Example: a previous start of (500, 1000) and
      // a next unit at x 800 with baseline 1240 give a move of (300, -240).
      pdfPage.moveTextPosition(tabUnitInfo.x + xOffset - textPosition[0], textPosition[1] - TwipConverter.pointsToTwipsLong(baseline.y));

      textPosition[0] = (tabUnitInfo.x + xOffset);
      textPosition[1] = TwipConverter.pointsToTwipsLong(baseline.y);
    }

    double charSpacing = 0.0D;
    double wordSpacing = 0.0D;

    int gapCount = 0;

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_TAB_UNIT_SPACING);
    }

    // Justified text spreads the free space over the inner spaces, or over the characters if there are none.
    if (tabUnitInfo.alignment == Alignment.JUSTIFIED)
    {
      // The space for the unit runs from its x to the page width, less the right indent. freeSpace
      // is negative when the unit is wider than that, which shrinks the spacing instead of
      // widening it.
      double available = TwipConverter.pointsToTwipsLong(this.pageSize.width) - rightIndent - tabUnitInfo.x;

      double width = tabUnitInfo.width;

      // lastRun needs at least one run in the unit.
      textRunInfo = tabUnitInfo.lastRun();

      double freeSpace = available - width;

      // All runs' spaces count as gaps, minus the last run's trailing spaces, which get no extra
      // width. Example: available 3000, unit width 2700 and 3 inner spaces give a word spacing of
      // 100.
      gapCount = tabUnitInfo.totalSpaces() - textRunInfo.trailingSpaces;

      if (gapCount > 0)
      {
        wordSpacing = freeSpace / gapCount;
      }
      else {
        // With no inner space, the free space goes between the characters instead: 200 spread over
        // "ABCDE" with no trailing spaces gives 40 per character. A unit of spaces only gets none.
        gapCount = tabUnitInfo.text.length() - textRunInfo.trailingSpaces;
        if (gapCount > 0)
          charSpacing = freeSpace / gapCount;
      }
    }

    // Both spacings are set for every unit, to zero when it is not justified, so a justified
    // unit's spacing does not carry into later units of the same text block.
    pdfPage.setCharSpacing(charSpacing);

    pdfPage.setWordSpacing(wordSpacing);

    int runCount = tabUnitInfo.runs.size();

    // currentX tracks where each run starts, but only to place its decorations; showText itself
    // advances the text position.
    double currentX = tabUnitInfo.x + xOffset;

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_TAB_UNIT_ELEMENTS).append(runCount));
    }

    for (int k = 0; k < runCount; k++) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_TAB_UNIT_ELEMENT).append(k));
      }

      textRunInfo = (TextRunInfo)tabUnitInfo.runs.get(k);
      if (textRunInfo != null) {
        double adjustment = 0.0D;
        boolean isLastRun = k == runCount - 1;

        double runWidth = textRunInfo.runWidth;
        // The run's text is cut back out of the unit's shared buffer using its offset and length.
        String runText = tabUnitInfo.text.substring(textRunInfo.textOffset, textRunInfo.textOffset + textRunInfo.textLength);

        int charCount = textRunInfo.textLength;
        int spaceCount = textRunInfo.spaceCount;

        // Trailing spaces of the last run get no extra spacing and add no width.
        if (isLastRun)
        {
          charCount -= textRunInfo.trailingSpaces;
          spaceCount -= textRunInfo.trailingSpaces;

          adjustment -= textRunInfo.trailingSpaceWidth;
        }
        // Example: a run with 4 characters at char spacing 0 and 2 spaces at word spacing 100 gets
        // 200 of extra width.
        double extraWidth = adjustment + charCount * charSpacing + spaceCount * wordSpacing;

        // The underline spans the run's drawn width including spacing, at the baseline plus the
        // run's underline offset. It is queued because path drawing has to wait until endText.
        if (textRunInfo.underlined) {
          Decoration decoration = obtainDecoration();
          decoration.thickness = textRunInfo.underlineThickness;
          decoration.colour = textRunInfo.colour;
          decoration.length = (textRunInfo.runWidth + extraWidth);
          decoration.startX = currentX;
          decoration.y = (TwipConverter.pointsToTwipsLong(baseline.y) + textRunInfo.underlineOffset);

          this.pendingDecorations.add(decoration);
        }
        // The strike-through is queued the same way at the strike offset, so a run can carry both
        // lines.
        if (textRunInfo.struckOut) {
          Decoration decoration = obtainDecoration();
          decoration.thickness = textRunInfo.strikeThickness;
          decoration.colour = textRunInfo.colour;
          decoration.length = (textRunInfo.runWidth + extraWidth);
          decoration.startX = currentX;
          decoration.y = (TwipConverter.pointsToTwipsLong(baseline.y) + textRunInfo.strikeOffset);

          this.pendingDecorations.add(decoration);
        }

        // Font and fill colour are set for every run, because runs in one unit can use different
        // PDF fonts from getPdfFonts.
        pdfPage.setFont(textRunInfo.pdfFont, textRunInfo.fontSize);

        pdfPage.setFillColor(textRunInfo.colour);

        pdfPage.showText(runText);

        // Earlier runs advance by their full width plus spacing, so their trailing spaces still
        // take up room.
        currentX += runWidth + extraWidth;
      }
    }
    if (iLoggerService.isEnabled(LogLevel.DEBUG))
      iLoggerService.logDebugMessage(LOG_TAB_UNIT_DRAW_COMPLETE);
  }

  /**
   * Gathers all text elements of a tab unit into one TabUnitInfo. The record is taken from the
   * pool only at the first non-null element, so a unit with no elements, or only null ones,
   * returns null and drawTabUnitLine skips it.
   */
  private TabUnitInfo assembleTabUnitInfo(IFCMTabUnit ifcmTabUnit, ILoggerService iLoggerService)
    throws PdfExportError
  {
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_ASSEMBLE_TAB_UNIT_INFO);
    }
    TabUnitInfo tabUnitInfo = null;
    int elementCount = ifcmTabUnit.getElementCount();

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(clearBuffer().append(LOG_ASSEMBLE_TEXT_ELEMENTS_COUNT).append(elementCount));
    }

    for (int j = 0; j < elementCount; j++) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_ASSEMBLE_TEXT_ELEMENT_INDEX).append(j));
      }
      IFCMTextElement textElement = ifcmTabUnit.getTextElementByIndex(j);
      if (textElement != null) {
        if (tabUnitInfo == null) {
          tabUnitInfo = obtainTabUnitInfo();
          // The unit's x comes from the tab unit's position, converted by pointsToTwipsLong, and
          // is set only once.
          tabUnitInfo.x = TwipConverter.pointsToTwipsLong(ifcmTabUnit.getPosition());
        }

        // Each element appends its runs after the previous element's runs, so offsets into the
        // shared buffer keep increasing.
        assembleTextElementInfo(textElement, tabUnitInfo, iLoggerService);
      }
    }
    return tabUnitInfo;
  }

  /**
   * Appends the PDF text runs of one element to the given unit, taking colour, size, underline and
   * strike-through from the element's own font info; the per-run work matches assembleTextRuns. If
   * getPdfFonts returns null, nothing is appended.
   */
  private void assembleTextElementInfo(IFCMTextElement ifcmTextElement, TabUnitInfo tabUnitInfo, ILoggerService iLoggerService)
    throws PdfExportError
  {
    IFCMFontInfo fontInfo = ifcmTextElement.getFont();
    String textRun = ifcmTextElement.getTextRun();

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_ASSEMBLE_TEXT_ELEMENT_INFO);
    }

    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_RETRIEVING_FONT);
    }
    Font font = toAwtFont(fontInfo);
    // Warns about a "dialog" font in the same way as the field path.
    if ((iLoggerService.isEnabled(LogLevel.WARN)) && (font.getFontName(Locale.ENGLISH).toLowerCase().equals("dialog")))
    {
      iLoggerService.logWarning(clearBuffer().append(LOG_ASSEMBLE_TEXT_ELEMENT_INFO).append("'dialog' font retrieved for requested font '").append(fontInfo.getFontName()).append('\''));
    }

    PdfFont[] pdfFonts = null;
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_CONVERT_TEXT_RUNS);
    }
    pdfFonts = this.pdfContext.getPdfFonts(textRun, font);
    if (null == pdfFonts) {
      return;
    }
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(clearBuffer().append(LOG_CONVERTED_RUN_COUNT).append(pdfFonts.length));
    }
    for (int i = 0; i < pdfFonts.length; i++) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_CONVERT_RUN_INDEX).append(i));
      }
      PdfFont pdfFont = pdfFonts[i];
      TextRunInfo textRunInfo = obtainTextRunInfo();

      textRunInfo.textOffset = tabUnitInfo.text.length();
      textRunInfo.textLength = pdfFont.getText().length();
      textRunInfo.colour = fontInfo.getFontColour();
      textRunInfo.struckOut = fontInfo.isStruckOut();
      textRunInfo.underlined = fontInfo.isUnderlined();
      textRunInfo.runWidth = pdfFont.getBounds().getWidth();

      double underlineThickness = pdfFont.getUnderlineThickness();
      double strikeThickness = pdfFont.getStrikethroughThickness();

      textRunInfo.underlineThickness = (underlineThickness * 3.0D / 4.0D);
      textRunInfo.strikeThickness = (strikeThickness * 3.0D / 4.0D);

      textRunInfo.pdfFont = pdfFont.getPdfFont();
      textRunInfo.fontSize = TwipConverter.twipsToPoints(fontInfo.getFontSize());

      textRunInfo.underlineOffset = (pdfFont.getUnderlineOffset() + underlineThickness);
      textRunInfo.strikeOffset = pdfFont.getStrikethroughOffset();

      // Count all spaces and the spaces at the end of the run.
      String runText = pdfFont.getText();
      // A run of only spaces, such as "   ", ends with spaceCount and trailingSpaces both at 3.
      // Its trailing range then covers the whole run.
      for (int j = 0; j < textRunInfo.textLength; j++) {
        switch (runText.charAt(j)) {
        case ' ':
          textRunInfo.spaceCount += 1;
          textRunInfo.trailingSpaces += 1;
          break;
        default:
          textRunInfo.trailingSpaces = 0;
        }
      }

      textRunInfo.trailingSpaceWidth = pdfFont.getBoundsRange(textRunInfo.textLength - textRunInfo.trailingSpaces, textRunInfo.textLength).getWidth();

      tabUnitInfo.text.append(runText);
      tabUnitInfo.runs.add(textRunInfo);
      tabUnitInfo.width += textRunInfo.runWidth - textRunInfo.trailingSpaceWidth;

      pdfFonts[i].recycle();
      pdfFonts[i] = null;
    }
  }

  /**
   * Strokes each queued decoration as a horizontal line from startX to startX plus length at its
   * y, with its own line width and stroke colour. The queue is not emptied here; callers release
   * the entries afterwards.
   */
  private void drawDecorations(PdfPage pdfPage, ILoggerService iLoggerService) throws PdfExportError
  {
    int count = this.pendingDecorations.size();
    if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
      iLoggerService.logDebugMessage(LOG_DRAW_DECORATIONS);
    }

    if (count > 0) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(LOG_RESET_DASH_PATTERN);
      }

      // A null dash array with phase 0 sets a solid line once, before any decoration, so a dash
      // pattern left by earlier drawing does not affect these lines.
      pdfPage.setDash((int[])null, 0);
    }

    for (int k = 0; k < count; k++) {
      if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
        iLoggerService.logDebugMessage(clearBuffer().append(LOG_DRAW_DECORATION_INDEX).append(k));
      }
      Decoration decoration = (Decoration)this.pendingDecorations.get(k);
      if (decoration != null) {
        pdfPage.setLineWidth(decoration.thickness);

        pdfPage.setStrokeColor(decoration.colour);

        pdfPage.moveTo(decoration.startX, decoration.y);

        pdfPage.lineTo(decoration.startX + decoration.length, decoration.y);

        pdfPage.stroke();
      }
    }
  }

  /**
   * Delegates to PdfDocument2 so fields, text elements and the direct field helpers all resolve
   * fonts the same way.
   */
  static Font toAwtFont(IFCMFontInfo ifcmFontInfo)
  {
    return PdfDocument2.toAwtFont(ifcmFontInfo);
  }

  /**
   * Pops the most recently recycled unit. A null entry causes the pool to be emptied and a fresh
   * unit to be made instead.
   */
  private TabUnitInfo obtainTabUnitInfo() {
    int size = this.tabUnitPool.size();
    if (size == 0) {
      return new TabUnitInfo();
    }
    TabUnitInfo tabUnitInfo = (TabUnitInfo)this.tabUnitPool.remove(size - 1);
    if (null == tabUnitInfo) {
      this.tabUnitPool.clear();
      tabUnitInfo = new TabUnitInfo();
    }
    return tabUnitInfo;
  }

  /**
   * Adds a unit back to the pool, ignoring null; callers reset it first through release.
   */
  private void recycleTabUnitInfo(TabUnitInfo tabUnitInfo) {
    if (null != tabUnitInfo)
      this.tabUnitPool.add(tabUnitInfo);
  }

  /**
   * Same pop-or-create scheme as obtainTabUnitInfo, for runs.
   */
  private TextRunInfo obtainTextRunInfo() {
    int size = this.textRunPool.size();
    if (size == 0) {
      return new TextRunInfo();
    }
    TextRunInfo textRunInfo = (TextRunInfo)this.textRunPool.remove(size - 1);
    if (null == textRunInfo) {
      this.textRunPool.clear();
      textRunInfo = new TextRunInfo();
    }
    return textRunInfo;
  }

  private void recycleTextRunInfo(TextRunInfo textRunInfo) {
    if (null != textRunInfo)
      this.textRunPool.add(textRunInfo);
  }

  /**
   * Lists come back empty because the drawing methods clear them before recycling.
   */
  private ArrayList obtainList() {
    int size = this.listPool.size();
    if (size == 0) {
      return new ArrayList(3);
    }
    ArrayList list = (ArrayList)this.listPool.remove(size - 1);
    if (null == list) {
      this.listPool.clear();
      list = new ArrayList(3);
    }
    return list;
  }

  private void recycleList(ArrayList list) {
    if (null != list)
      this.listPool.add(list);
  }

  /**
   * Same pop-or-create scheme, for decorations.
   */
  private Decoration obtainDecoration() {
    int size = this.decorationPool.size();
    if (size == 0) {
      return new Decoration();
    }
    Decoration decoration = (Decoration)this.decorationPool.remove(size - 1);
    if (null == decoration) {
      this.decorationPool.clear();
      decoration = new Decoration();
    }
    return decoration;
  }

  private void recycleDecoration(Decoration decoration) {
    if (null != decoration)
      this.decorationPool.add(decoration);
  }

  /**
   * Checks the field's text line, not its string value. The field itself must be non-null.
   */
  static final boolean hasContent(IFCMFieldObject ifcmFieldObject)
  {
    return hasContent(ifcmFieldObject.getTextLine());
  }

  /**
   * Content is judged only from the first paragraph, first line, first tab unit and first element,
   * through the overloads below. The result is true only if that element's text run is non-empty,
   * so text in later parts is not seen.
   */
  static final boolean hasContent(IFCMTextObject ifcmTextObject) {
    if (null == ifcmTextObject)
      return false;
    if (ifcmTextObject.getParagraphCount() == 0) {
      return false;
    }
    return hasContent(ifcmTextObject.getTextParagraphByIndex(0));
  }

  private static final boolean hasContent(IFCMTextParagraph ifcmTextParagraph) {
    if (null == ifcmTextParagraph) {
      return false;
    }
    if (ifcmTextParagraph.getTextLineCount() == 0) {
      return false;
    }
    return hasContent(ifcmTextParagraph.getTextLineByIndex(0));
  }

  private static final boolean hasContent(IFCMTextLine ifcmTextLine) {
    if (null == ifcmTextLine) {
      return false;
    }
    if (ifcmTextLine.getTabUnitCount() == 0) {
      return false;
    }
    return hasContent(ifcmTextLine.getTabUnitByIndex(0));
  }

  private static final boolean hasContent(IFCMTabUnit ifcmTabUnit) {
    if (null == ifcmTabUnit) {
      return false;
    }
    if (ifcmTabUnit.getElementCount() == 0) {
      return false;
    }
    return hasContent(ifcmTabUnit.getTextElementByIndex(0));
  }

  /**
   * A null element or a null or empty text run counts as no content.
   */
  private static final boolean hasContent(IFCMTextElement ifcmTextElement) {
    if (null == ifcmTextElement) {
      return false;
    }
    String textRun = ifcmTextElement.getTextRun();
    if ((textRun != null) && (textRun.length() > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Empties the shared message buffer and returns it so callers can chain appends.
   */
  private StringBuffer clearBuffer() {
    this.messageBuffer.delete(0, this.messageBuffer.length());
    return this.messageBuffer;
  }

  /**
   * True when the field has a string value and its font is neither struck out nor underlined, so
   * no decorations would be needed.
   */
  private boolean isPlainField(IFCMFieldObject ifcmFieldObject)
  {
    if (null == ifcmFieldObject.getStringValue()) {
      return false;
    }
    IFCMFontInfo fontInfo = ifcmFieldObject.getFontColour();
    if ((fontInfo.isStruckOut()) || (fontInfo.isUnderlined())) {
      return false;
    }
    return true;
  }

  /**
   * Adds to isPlainField the condition that the alignment is LEFT or DEFAULT, so no horizontal
   * offset would be needed.
   */
  private boolean isSimpleField(IFCMFieldObject ifcmFieldObject)
  {
    if (!isPlainField(ifcmFieldObject)) {
      return false;
    }
    Alignment alignment = ifcmFieldObject.getHorizontalAlignment();
    if ((alignment != Alignment.LEFT) && (alignment != Alignment.DEFAULT))
    {
      return false;
    }
    return true;
  }

  /**
   * Draws a field's string value in its own text block, without tab units or decorations, offset
   * within the field's rotated width by its alignment. Unlike drawFieldObject, it rethrows a
   * PdfExportError after closing the text block.
   */
  private void drawAlignedField(IFCMFieldObject ifcmFieldObject, PdfPage pdfPage, ILoggerService iLoggerService)
    throws PdfExportError
  {
    IFCMFontInfo fontInfo = ifcmFieldObject.getFontColour();
    Font font = toAwtFont(fontInfo);
    int maxAscent = this.pdfContext.getGraphics().getFontMetrics(font).getMaxAscent();

    PdfFont[] pdfFonts = this.pdfContext.getPdfFonts(ifcmFieldObject.getStringValue(), font);
    if (pdfFonts.length == 0) {
      return;
    }
    // Text width is the sum of all piece widths, trailing spaces included. Pieces 300 and 450 wide
    // give 750, which centred in a width of 1000 gives an offset of 125.
    double textWidth = 0.0D;
    for (int j = 0; j < pdfFonts.length; j++) {
      textWidth += pdfFonts[j].getBounds().getWidth();
    }

    double xOffset = 0.0D;
    Dimension size = PdfExporter.getRotatedSize(ifcmFieldObject);
    Alignment alignment = ifcmFieldObject.getHorizontalAlignment();
    if (alignment == Alignment.CENTRE)
    {
      xOffset = (TwipConverter.pointsToTwipsLong(size.width) - textWidth) / 2.0D; } else if (alignment == Alignment.RIGHT)
    {
      xOffset = TwipConverter.pointsToTwipsLong(size.width) - textWidth;
    }

    pdfPage.beginText();
    PdfExportError drawError = null;
    try {
      // The baseline y is the font's maximum ascent as the AWT metrics return it, and the matrix
      // negates the y axis as in drawTabUnitInfo.
      pdfPage.setTextMatrix(1.0D, 0.0D, 0.0D, -1.0D, xOffset, maxAscent);

      // One fill colour serves all pieces, since they share the field's font info; only the PDF
      // font changes from piece to piece.
      pdfPage.setFillColor(fontInfo.getFontColour());

      for (int k = 0; k < pdfFonts.length; k++) {
        pdfPage.setFont(pdfFonts[k].getPdfFont(), TwipConverter.twipsToPoints(fontInfo.getFontSize()));

        pdfPage.showText(pdfFonts[k].getText());
      }
    } catch (PdfExportError pdfExportError) {
      drawError = pdfExportError;
    }
    pdfPage.endText();
    if (drawError != null)
      throw drawError;
  }

  /**
   * Draws the same way as drawAlignedField but with no horizontal offset, so the text starts at x
   * 0 whatever the alignment.
   */
  private void drawFieldAtOrigin(IFCMFieldObject ifcmFieldObject, PdfPage pdfPage, ILoggerService iLoggerService) throws PdfExportError {
    IFCMFontInfo fontInfo = ifcmFieldObject.getFontColour();
    Font font = toAwtFont(fontInfo);
    int maxAscent = this.pdfContext.getGraphics().getFontMetrics(font).getMaxAscent();

    PdfFont[] pdfFonts = this.pdfContext.getPdfFonts(ifcmFieldObject.getStringValue(), font);
    if (pdfFonts.length == 0) {
      return;
    }
    pdfPage.beginText();
    PdfExportError drawError = null;
    try {
      pdfPage.setTextMatrix(1.0D, 0.0D, 0.0D, -1.0D, 0.0D, maxAscent);

      pdfPage.setFillColor(fontInfo.getFontColour());

      for (int j = 0; j < pdfFonts.length; j++) {
        pdfPage.setFont(pdfFonts[j].getPdfFont(), TwipConverter.twipsToPoints(fontInfo.getFontSize()));

        pdfPage.showText(pdfFonts[j].getText());
      }
    } catch (PdfExportError pdfExportError) {
      drawError = pdfExportError;
    }
    pdfPage.endText();
    if (drawError != null)
      throw drawError;
  }

  /**
   * One queued underline or strike-through line: its start x, y, length along x, line width and
   * stroke colour.
   */
  private class Decoration
  {
    double startX;
    double y;
    double length;
    double thickness;
    Color colour = null;

    Decoration()
    {
      this.startX = 0.0D;
      this.y = 0.0D;
      this.length = 0.0D;
      this.thickness = 0.0D;
    }

    /**
     * Clears every field, including the colour reference, before returning the record to
     * decorationPool.
     */
    void release()
    {
      this.colour = null;
      this.startX = 0.0D;
      this.y = 0.0D;
      this.length = 0.0D;
      this.thickness = 0.0D;

      PdfTextModeller.this.recycleDecoration(this);
    }
  }

  /**
   * Text of one tab unit: a buffer holding every run's characters back to back, the runs that
   * index into it, the start x, the width without trailing-space widths, and the alignment
   * drawTabUnitInfo applies.
   */
  private class TabUnitInfo
  {
    StringBuffer text = new StringBuffer();
    ArrayList runs = new ArrayList();
    Alignment alignment;
    double x;
    double width;

    TabUnitInfo()
    {
    }

    /**
     * Leaves the record empty, at x 0 with LEFT alignment; the StringBuffer and run list objects
     * are kept for reuse.
     */
    private void reset() {
      this.runs.clear();
      this.alignment = Alignment.LEFT;
      this.text.delete(0, this.text.length());

      this.alignment = Alignment.LEFT;
      this.x = 0.0D;
      this.width = 0.0D;
    }

    /**
     * Returns each run to the text run pool, walking backwards so removals do not shift entries
     * still to be visited, then resets and pools the unit itself. The unit must not be used after
     * this call.
     */
    void release()
    {
      for (int i = this.runs.size() - 1; i >= 0; i--) {
        TextRunInfo textRunInfo = (TextRunInfo)this.runs.get(i);
        if (null != textRunInfo) {
          this.runs.remove(i);
          textRunInfo.release();
        }
      }
      reset();

      PdfTextModeller.this.recycleTabUnitInfo(this); }

    /**
     * Needs a non-empty run list; with no runs, get(-1) throws IndexOutOfBoundsException.
     */
    PdfTextModeller.TextRunInfo lastRun()
    {
      return (PdfTextModeller.TextRunInfo)this.runs.get(this.runs.size() - 1); }

    /**
     * Sums the space counts of all runs, trailing spaces included, so runs with 2 and 3 spaces
     * give 5.
     */
    int totalSpaces()
    {
      int total = 0;
      for (int k = this.runs.size() - 1; k >= 0; k--) {
        PdfTextModeller.TextRunInfo textRunInfo = (PdfTextModeller.TextRunInfo)this.runs.get(k);
        if (null != textRunInfo)
          total += textRunInfo.spaceCount;
      }
      return total; } 
    /**
     * Trailing spaces of the last run only. A null last entry counts as 0, and an empty list
     * throws as lastRun does.
     */
    int trailingSpaces() {
      PdfTextModeller.TextRunInfo textRunInfo = (PdfTextModeller.TextRunInfo)this.runs.get(this.runs.size() - 1);
      if (textRunInfo == null)
        return 0;
      return textRunInfo.trailingSpaces;
    }
  }
  /**
   * One piece of a tab unit drawn with a single PDF font: its place in the unit's buffer, its font
   * and size, colour, decoration flags and metrics, width, and the space counts used for
   * justification.
   */
  private class TextRunInfo {
    int textOffset;
    int textLength;
    PdfFontBase pdfFont;
    double fontSize;
    boolean underlined;
    boolean struckOut;
    Color colour;
    double runWidth;
    double underlineOffset;
    double underlineThickness;
    double strikeOffset;
    double strikeThickness;
    int trailingSpaces;
    int spaceCount;
    double trailingSpaceWidth;

    /**
     * Sets every field back to zero, false or null. The space counters must start at zero because
     * the assembly loops add to them.
     */
    private void reset() {
      this.textOffset = 0;
      this.textLength = 0;
      this.pdfFont = null;
      this.fontSize = 0.0D;
      this.underlined = false;
      this.struckOut = false;
      this.colour = null;
      this.runWidth = 0.0D;
      this.underlineOffset = 0.0D;
      this.underlineThickness = 0.0D;
      this.strikeOffset = 0.0D;
      this.strikeThickness = 0.0D;
      this.trailingSpaces = 0;
      this.spaceCount = 0;
      this.trailingSpaceWidth = 0.0D;
    }

    TextRunInfo()
    {
      reset();
    }

    /**
     * Resets and pools the record; it must not be kept once the owning unit is released.
     */
    void release()
    {
      reset();

      PdfTextModeller.this.recycleTextRunInfo(this);
    }
  }
}
