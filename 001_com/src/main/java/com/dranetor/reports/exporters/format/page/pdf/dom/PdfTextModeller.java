/*
 * Turns formatted report text objects and field objects into PDF text operations on a PdfPage,
 * placing text at points converted from twips and collecting underline and strike-out segments to
 * stroke afterwards. The entry points open one text block and route text objects through
 * paragraphs, lines and tab units. Field objects are drawn either straight from the whole
 * formatted string or, when they need decorations or justification, through the same tab-unit path
 * built from the field's string or text line. Each tab unit is assembled into a TabUnitInfo of
 * concatenated text and per-run StringInfo measurements, then aligned, positioned with a text
 * matrix or a relative move, and written in batches that share font, size, colour and bold
 * simulation. The open text block, the last text position, the current text matrix and the pending
 * decorations are shared across calls, so endTextBlock has to run before decorations are stroked
 * and before unrelated drawing begins.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFont;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfTextRun;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Every drawing call reads and updates the same instance fields, so a sequence that opens a text
 * block on a page must be closed by endTextBlock, through one of the entry points, before this
 * instance draws elsewhere.
 */
final class PdfTextModeller {

    private static final boolean DEBUG = true;

    /**
     * When true, an unrotated unit that follows an earlier recorded position is placed with a
     * relative moveTextPosition by the coordinate difference instead of a full setTextMatrix;
     * rotated text always gets an absolute matrix.
     */
    private final boolean useRelativePositioning;

    /**
     * Mirror of the page's current text matrix in model coordinates, where y is the value later
     * negated for the page; decoration endpoints are mapped through it and relative moves
     * translate it in step with the page. It is set whenever lastTextPosition is non-null, since
     * both are set together and both are cleared by endTextBlock.
     */
    private PdfMatrix textMatrix;

    /**
     * Supplies conversion of strings to PdfTextRun arrays, complex-text detection and the AWT
     * Graphics used for font metrics and space measurement; dispose sets it to null.
     */
    private PdfDocumentManager documentManager;

    /**
     * Per-object state, created at the start of each field or text object; drawFieldText sets it
     * back to null when done, while drawTextObjectContent leaves it until the next object replaces
     * it.
     */
    private DrawContext drawContext;

    private List<StringInfo> stringInfoPool;
    private List<TabUnitInfo> tabUnitInfoPool;

    private List<TextDecoration> decorationPool;

    /* underlines and strike-outs collected while drawing text, drawn afterwards */
    private List<TextDecoration> decorations;

    private List<List<TabUnitInfo>> tabUnitListPool;

    /* last text position set on the page, used for relative positioning */
    private double[] lastTextPosition;

    private static final String MSG_DRAW_FIELD = "PdfExporter: PdfTextModeller.drawText for field object";
    private static final String MSG_FIELD_DEFAULT_ALIGNMENT = "PdfExporter: PdfTextModeller.drawText for field object: default alignment is left";
    private static final String MSG_FIELD_DECIMAL_ALIGNMENT = "PdfExporter: PdfTextModeller.drawText for field object: decimal alignment is right";
    private static final String MSG_FIELD_DRAWING_TEXT = "PdfExporter: PdfTextModeller.drawText for field object: drawing text";
    private static final String MSG_DRAWING_DECORATIONS = "PdfExporter: PdfTextModeller.drawText for field object: drawing any underlines, etc.";
    private static final String MSG_FORMAT_ERROR = "PdfExporter: Error formatting text; skipping.";
    private static final String MSG_DRAW_TAB_UNIT_FIELD = "PdfExporter: PdfTextModeller.drawTabUnitField";
    private static final String MSG_DRAW_TEXT_OBJECT = "PdfExporter: PdfTextModeller.drawText for text object";
    private static final String MSG_PARAGRAPHS_FOUND = "PdfExporter: PdfTextModeller.drawText for text object: drawing text; paragraphs found: ";
    private static final String MSG_DRAW_PARAGRAPH = "PdfExporter: PdfTextModeller.drawTextParagraph";
    private static final String MSG_EMPTY_PARAGRAPH = "PdfExporter: PdfTextModeller.drawTextParagraph: empty paragraph";
    private static final String MSG_PARAGRAPH_TAB_UNITS = "PdfExporter: PdfTextModeller.drawTextParagraph: drawing lines with tab unit support";
    private static final String MSG_DRAWING_LINE = "PdfExporter: PdfTextModeller.drawTextParagraph: Drawing line at index ";
    private static final String MSG_NO_TAB_UNIT_SUPPORT = "PdfExporter: PdfTextModeller.drawTextParagraph: paragraph does not support tab units; not implemented, skipping";
    private static final String MSG_DRAW_TAB_UNIT_LINE = "PdfExporter: PdfTextModeller.drawTabUnitLine";
    private static final String MSG_ASSEMBLING_TAB_UNITS = "PdfExporter: PdfTextModeller.drawTabUnitLine: assembling tab unit info for tab unit count of ";
    private static final String MSG_ADJUSTING_ALIGNMENT = "PdfExporter: PdfTextModeller.drawTabUnitLine: adjusting alignment for certain tab units";
    private static final String MSG_DRAW_FROM_TAB_UNITS = "PdfExporter: PdfTextModeller.drawTabUnitLine: draw text based on tab unit info";
    private static final String MSG_DRAW_TAB_UNIT_LIST = "PdfExporter: PdfTextModeller.drawTabUnitInfoList";
    private static final String MSG_TAB_UNIT_LIST_COUNT = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing text line from tab unit info list containing info bit count ";
    private static final String MSG_DRAWING_TAB_UNIT = "PdfExporter: PdfTextModeller.drawTabUnitInfoList: drawing tab unit info at index ";
    private static final String MSG_DRAW_TAB_UNIT_INFO = "PdfExporter: PdfTextModeller.drawTabUnitInfo";
    private static final String MSG_SET_START_POINT = "PdfExporter: PdfTextModeller.drawTabUnitInfo: set tab unit starting point";
    private static final String MSG_ADJUST_SPACING = "PdfExporter: PdfTextModeller.drawTabUnitInfo: adjust word and char spacing for current justification setting";
    private static final String MSG_ELEMENT_COUNT = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing tab unit elements; count ";
    private static final String MSG_DRAWING_ELEMENT = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing element at index ";
    private static final String MSG_TAB_UNIT_COMPLETE = "PdfExporter: PdfTextModeller.drawTabUnitInfo: drawing complete for tab unit";
    private static final String MSG_ASSEMBLE_TAB_UNIT = "PdfExporter: PdfTextModeller.assembleTabUnitInfo";
    private static final String MSG_ASSEMBLE_ELEMENT_COUNT = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text elements of current tab unit; count: ";
    private static final String MSG_ASSEMBLE_ELEMENT = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for text element at index ";
    private static final String MSG_ASSEMBLE_VALID_ELEMENTS = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for valid text elements of current tab unit; count: ";
    private static final String MSG_VISUAL_TO_LOGICAL = "PdfExporter: PdfTextModeller.assembleTabUnitInfo: assembling info for visual to logical order: ";
    private static final String MSG_ASSEMBLE_TEXT_ELEMENT = "PdfExporter: PdfTextModeller.assembleTextElementInfo";
    private static final String MSG_RETRIEVING_FONT = "PdfExporter: PdfTextModeller.assembleTextElementInfo: retrieving font";
    private static final String MSG_CONVERTING_RUNS = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting text run to pdf text runs";
    private static final String MSG_RUN_COUNT = "PdfExporter: PdfTextModeller.assembleTextElementInfo: text run converted to pdf text run count of ";
    private static final String MSG_CONVERTING_RUN = "PdfExporter: PdfTextModeller.assembleTextElementInfo: converting pdf text run at index ";
    private static final String MSG_DRAW_DECORATIONS = "PdfExporter: PdfTextModeller.drawDecorations";
    private static final String MSG_RESET_DASH = "PdfExporter: PdfTextModeller.drawDecorations: reset dash pattern";
    private static final String MSG_DRAWING_DECORATION = "PdfExporter: PdfTextModeller.drawDecorations: drawing decoration at index ";

    /**
     * Reused for building log messages; see getTextBuffer for the rule on its use.
     */
    private StringBuilder textBuffer;

    /**
     * Gathers the text of consecutive runs that share one text state inside drawTabUnitInfo until
     * it is flushed to the page.
     */
    private StringBuilder runText;

    /**
     * size is the rotated box size in twips that alignment reads, location marks that the current
     * line already has its text matrix, and isFieldObject turns on the overflow shift for
     * right-aligned lines in drawTabUnitLine.
     */
    private class DrawContext {
        private TwipPoint location;
        private IFCMReportObject reportObject;
        private TwipSize size;
        private boolean isFieldObject;
    }

    /**
     * Measurements for one PdfTextRun inside a TabUnitInfo: offset and length locate its
     * characters in the unit's text, widths and decoration metrics are in points, and the advance
     * arrays feed the per-glyph positioning in showTextWithPositions.
     */
    private class StringInfo {

        int offset;

        int length;

        PdfFont font;

        double fontSize;

        boolean underlined;

        boolean struckOut;

        Color color;

        double underlinePosition;

        double underlineThickness;

        double strikeoutPosition;

        double strikeoutThickness;

        /**
         * Count of spaces at the end of the run, reset to zero at each non-space; example: "a b  "
         * gives spaceCount 3 and trailingSpaceCount 2.
         */
        int trailingSpaceCount;

        int spaceCount;

        /**
         * Full advance width in points, trailing spaces included.
         */
        double width;

        /* width without the trailing spaces */
        double trimmedWidth;

        int bidiLevel;

        boolean simulatedBold;

        boolean renderable;

        boolean rightToLeft;

        /**
         * Per-character advances used for drawing, which may include extra character spacing;
         * needs one entry per character so that, once concatenated, it stays aligned with runText.
         */
        double[] advances;

        /**
         * Natural per-character advances; wherever advances differs from these,
         * showTextWithPositions emits positioning adjustments for the difference.
         */
        double[] baseAdvances;

        /**
         * Puts every field back to its starting state, with renderable defaulting to true.
         */
        private void reset() {
            this.offset = 0;
            this.length = 0;
            this.font = null;
            this.fontSize = 0.0d;
            this.underlined = false;
            this.struckOut = false;
            this.color = null;
            this.underlinePosition = 0.0d;
            this.underlineThickness = 0.0d;
            this.strikeoutPosition = 0.0d;
            this.strikeoutThickness = 0.0d;
            this.trailingSpaceCount = 0;
            this.spaceCount = 0;
            this.width = 0.0d;
            this.bidiLevel = 0;
            this.trimmedWidth = 0.0d;
            this.simulatedBold = false;
            this.renderable = true;
            this.rightToLeft = false;
            this.advances = null;
            this.baseAdvances = null;
        }

        StringInfo() {
            reset();
        }

        /**
         * Clears the fields and hands the object to releaseStringInfo, so callers must not keep
         * using it afterwards.
         */
        void recycle() {
            reset();
            PdfTextModeller.this.releaseStringInfo(this);
        }
    }

    /**
     * One tab stop's text after assembly: the concatenated text of its runs in visual order, their
     * StringInfo entries, the start position in points from the line anchor, and the widths
     * alignment needs.
     */
    private class TabUnitInfo {

        StringBuilder text = new StringBuilder();

        /**
         * Kept in the order the text was appended, so each entry's offset grows along the list.
         */
        List<StringInfo> stringInfos = new ArrayList();

        /**
         * drawTabUnitLine sets this before drawing, and drawTabUnitInfo only tests it for
         * justified.
         */
        AlignmentType alignment;

        /**
         * Start of the unit in points relative to the line's anchor; drawTabUnitLine may shift or
         * mirror it before drawing.
         */
        double position;

        double width;

        /**
         * Width without the trailing spaces of the unit's final run; centring and justification
         * use it so trailing blanks do not count.
         */
        double trimmedWidth;

        /**
         * Set true when assembleTabUnitInfo creates the unit and cleared by measureEdgeSpaces once
         * a run with a non-space character is seen.
         */
        boolean onlySpaces;

        /**
         * Width of edge spaces summed by measureEdgeSpaces and added to the mirroring shift for
         * left-aligned right-to-left lines.
         */
        double edgeSpaceWidth;

        /**
         * Overwritten by each assembled element, so it reflects the last element only.
         */
        boolean complexText;

        /**
         * Empties the text and StringInfo list and zeroes the position and widths so the unit can
         * be reused.
         */
        private void reset() {
            this.stringInfos.clear();
            this.alignment = AlignmentType.left;
            this.text.delete(0, this.text.length());
            this.alignment = AlignmentType.left;
            this.position = 0.0d;
            this.width = 0.0d;
            this.trimmedWidth = 0.0d;
        }

        /**
         * Walks backwards so that remove(index) does not shift entries still to be visited; each
         * StringInfo is recycled before the unit itself is reset and released.
         */
        void recycle() {
            for (int index = this.stringInfos.size() - 1; index >= 0; index--) {
                StringInfo stringInfo = this.stringInfos.get(index);
                if (null != stringInfo) {
                    this.stringInfos.remove(index);
                    stringInfo.recycle();
                }
            }
            reset();
            PdfTextModeller.this.releaseTabUnitInfo(this);
        }

        /**
         * Sums spaceCount over every run, trailing spaces included; drawTabUnitInfo subtracts the
         * final run's trailing count to get the gaps that receive word spacing.
         */
        int getSpaceCount() {
            int count = 0;
            for (int index = this.stringInfos.size() - 1; index >= 0; index--) {
                StringInfo stringInfo = this.stringInfos.get(index);
                if (null != stringInfo) {
                    count += stringInfo.spaceCount;
                }
            }
            return count;
        }

        /**
         * Reads only the last run, because only spaces at the very end of the unit are trailing;
         * the list must be non-empty, or get(-1) throws.
         */
        int getTrailingSpaceCount() {
            StringInfo stringInfo = this.stringInfos.get(this.stringInfos.size() - 1);
            if (stringInfo == null) {
                return 0;
            }
            return stringInfo.trailingSpaceCount;
        }
    }

    /**
     * One underline or strike-out segment, with endpoints already mapped through the text matrix
     * into model coordinates whose y is negated only when stroked, plus its line width and colour.
     */
    private class TextDecoration {

        double startX;

        double startY;

        double endX;

        double endY;

        double lineWidth;

        Color color = null;

        TextDecoration() {
            this.startX = 0.0d;
            this.startY = 0.0d;
            this.endX = 0.0d;
            this.endY = 0.0d;
            this.lineWidth = 0.0d;
        }

        /**
         * Zeroes the fields and passes the object to releaseDecoration.
         */
        void recycle() {
            this.color = null;
            this.startX = 0.0d;
            this.startY = 0.0d;
            this.endX = 0.0d;
            this.endY = 0.0d;
            this.lineWidth = 0.0d;
            PdfTextModeller.this.releaseDecoration(this);
        }
    }

    /**
     * Only allocates empty lists and buffers; no page state is touched until a drawing call.
     */
    PdfTextModeller(PdfDocumentManager pdfDocumentManager, boolean relativePositioning) {
        this.documentManager = pdfDocumentManager;
        this.textBuffer = new StringBuilder(32);
        this.stringInfoPool = new ArrayList();
        this.tabUnitInfoPool = new ArrayList();
        this.decorationPool = new ArrayList();
        this.decorations = new ArrayList();
        this.tabUnitListPool = new ArrayList();
        this.runText = new StringBuilder(16);
        this.useRelativePositioning = relativePositioning;
    }

    /**
     * After this the document manager, the draw context and several lists are null, so the
     * instance cannot draw again.
     */
    void dispose() {
        this.stringInfoPool.clear();
        this.tabUnitInfoPool.clear();
        this.decorationPool.clear();
        this.decorations.clear();
        this.tabUnitListPool.clear();
        this.documentManager = null;
        this.drawContext = null;
        this.stringInfoPool = null;
        this.tabUnitInfoPool = null;
        this.decorationPool = null;
    }

    /**
     * Draws one field as a complete unit: its text, then endTextBlock, then the collected
     * decorations, which are stroked as paths only after the block is closed because PDF does not
     * allow path painting inside a text object.
     */
    void drawFieldObject(IFCMFieldObject iFCMFieldObject, PdfPage pdfPage, ILoggerService iLoggerService) {
        drawFieldText(iFCMFieldObject, pdfPage, iLoggerService);
        endTextBlock(pdfPage);
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAWING_DECORATIONS);
        }
        drawDecorations(pdfPage, iLoggerService);
        // Clearing here keeps this field's segments from being stroked again by the next call.
        this.decorations.clear();
    }

    /**
     * Tries the direct drawSimpleField route first and otherwise builds a tab unit from the field;
     * any Throwable from either route is caught and reported as a warning, so a failing field does
     * not stop the caller.
     */
    private void drawFieldText(IFCMFieldObject iFCMFieldObject, PdfPage pdfPage, ILoggerService iLoggerService) {
        if (null == iFCMFieldObject) {
            return;
        }
        try {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(MSG_DRAW_FIELD);
            }
            this.drawContext = new DrawContext();
            // The size has to be set before drawSimpleField, which reads it for centred and right
            // alignment.
            this.drawContext.size = getRotatedSize(iFCMFieldObject);
            this.drawContext.reportObject = iFCMFieldObject;
            // True means the field is fully drawn, or had no runs to draw, and the tab-unit path
            // is skipped.
            if (drawSimpleField(iFCMFieldObject, pdfPage, iLoggerService)) {
                this.drawContext = null;
                return;
            }
            // Forces the first tab unit of this field onto an absolute text matrix, since
            // drawTabUnitInfo only moves relatively when lastTextPosition is non-null.
            this.lastTextPosition = null;
            this.drawContext.isFieldObject = true;
            AlignmentType horizontalAlignment = iFCMFieldObject.getHorizontalAlignment();
            // Default becomes left and decimal becomes right, so a decimal-aligned value ends
            // flush with the right edge of the box.
            if (horizontalAlignment == AlignmentType.defaultAligned) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(MSG_FIELD_DEFAULT_ALIGNMENT);
                }
                horizontalAlignment = AlignmentType.left;
            } else if (horizontalAlignment == AlignmentType.decimal) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(MSG_FIELD_DECIMAL_ALIGNMENT);
                }
                horizontalAlignment = AlignmentType.right;
            }
            double[] lastPosition = {0.0d, 0.0d};
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(MSG_FIELD_DRAWING_TEXT);
            }
            // A text block is opened once and then shared by later objects until endTextBlock
            // closes it.
            if (!this.textOpen) {
                pdfPage.beginTextObject();
                this.textOpen = true;
            }
            Throwable error = null;
            try {
                drawFieldTabUnitLine(iFCMFieldObject, pdfPage, 0.0d, horizontalAlignment, lastPosition, iLoggerService);
            } catch (Throwable th) {
                error = th;
            }
            // The inner failure is logged with the same message as the outer catch, and both end
            // with drawContext set to null.
            if (null != error) {
                iLoggerService.logWarning(MSG_FORMAT_ERROR);
                this.drawContext = null;
                return;
            }
        } catch (Throwable th) {
            iLoggerService.logWarning(MSG_FORMAT_ERROR);
        }
        this.drawContext = null;
    }

    /**
     * Builds a single TabUnitInfo from a plain string in one font, with one StringInfo per
     * PdfTextRun; null or empty text returns null, so the caller has nothing to draw.
     */
    private TabUnitInfo assembleFieldTabUnitInfo(String str, IFCMFontInfo iFCMFontInfo, Font font, ILoggerService iLoggerService) {
        if (str == null || str.equals("")) {
            return null;
        }
        TabUnitInfo tabUnitInfo = newTabUnitInfo();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_CONVERTING_RUNS);
        }
        // When this is null the unit is still returned with no runs, so it is positioned but shows
        // no text.
        PdfTextRun[] runs = this.documentManager.toTextRuns(str, font);
        if (null != runs) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_RUN_COUNT).append(runs.length));
            }
            for (int i = 0; i < runs.length; i++) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(getTextBuffer().append(MSG_CONVERTING_RUN).append(i));
                }
                PdfTextRun pdfTextRun = runs[i];
                StringInfo stringInfo = newStringInfo();
                stringInfo.offset = tabUnitInfo.text.length();
                stringInfo.length = pdfTextRun.getText().length();
                stringInfo.color = iFCMFontInfo.getFontColour();
                stringInfo.struckOut = iFCMFontInfo.isStruckOut();
                stringInfo.underlined = iFCMFontInfo.isUnderlined();
                stringInfo.width = pdfTextRun.getBounds().getWidth();
                double underlineThickness = pdfTextRun.getUnderlineThickness();
                double strikeoutThickness = pdfTextRun.getStrikethroughThickness();
                stringInfo.underlineThickness = (underlineThickness * 3.0d) / 4.0d;
                stringInfo.strikeoutThickness = (strikeoutThickness * 3.0d) / 4.0d;
                stringInfo.font = pdfTextRun.getFont();
                stringInfo.fontSize = Twip.TwipsToPoints(iFCMFontInfo.getFontSize());
                // On this path the underline position is the run's underline offset plus one full
                // thickness; assembleTextElementInfo adds only half.
                stringInfo.underlinePosition = pdfTextRun.getUnderlineOffset() + underlineThickness;
                stringInfo.strikeoutPosition = pdfTextRun.getStrikethroughOffset();
                String text = pdfTextRun.getText();
                // Example: run text "ab  " ends with spaceCount 2 and trailingSpaceCount 2, while
                // "a b" ends with 1 and 0.
                for (int j = 0; j < stringInfo.length; j++) {
                    switch (text.charAt(j)) {
                        case ' ':
                            stringInfo.spaceCount++;
                            stringInfo.trailingSpaceCount++;
                            break;
                        default:
                            stringInfo.trailingSpaceCount = 0;
                            break;
                    }
                }
                // Both arrays are filled by the same measurement call, so field strings are not
                // expected to need per-glyph adjustments.
                stringInfo.advances = pdfTextRun.measureCharWidths();
                stringInfo.baseAdvances = pdfTextRun.measureCharWidths();
                // The trimmed width subtracts the measured width of the trailing-space substring;
                // example: width 40 whose two trailing spaces measure 6 gives 34.
                stringInfo.trimmedWidth = stringInfo.width - pdfTextRun.getSubstringBounds(stringInfo.length - stringInfo.trailingSpaceCount, stringInfo.length).getWidth();
                tabUnitInfo.text.append(text);
                tabUnitInfo.stringInfos.add(stringInfo);
                tabUnitInfo.width += stringInfo.width;
                // Only the final run contributes its trimmed width; spaces at the end of an
                // earlier run lie inside the unit and count in full.
                if (i == runs.length - 1) {
                    tabUnitInfo.trimmedWidth += stringInfo.trimmedWidth;
                } else {
                    tabUnitInfo.trimmedWidth += stringInfo.width;
                }
                // Each run is reset and its slot emptied once its data has been copied into the
                // StringInfo.
                runs[i].reset();
                runs[i] = null;
            }
        }
        return tabUnitInfo;
    }

    /**
     * Lays out a field's string as one tab unit aligned within the rotated box, anchored at a
     * baseline derived from the field location and the font's maximum ascent. With no string value
     * it instead draws the field's text line as a last line in left-to-right order.
     */
    private void drawFieldTabUnitLine(IFCMFieldObject iFCMFieldObject, PdfPage pdfPage, double rightIndent, AlignmentType alignmentType, double[] lastPosition, ILoggerService iLoggerService) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_TAB_UNIT_LINE);
        }
        if (null == iFCMFieldObject.getStringValue()) {
            drawTabUnitLine(iFCMFieldObject.getTextLine(), pdfPage, rightIndent, true, alignmentType, lastPosition, ReadingOrderType.leftToRightOrder, iLoggerService);
            return;
        }
        List<TabUnitInfo> tabUnits = newTabUnitList();
        double alignmentOffset = 0.0d;
        String stringValue = iFCMFieldObject.getStringValue();
        IFCMFontInfo fontColour = iFCMFieldObject.getFontColour();
        Font font = fontColour.getFont();
        // Logs when the resolved AWT font is named dialog, naming the font that was requested.
        if (iLoggerService.isEnabled(LogLevel.WARNING) && font.getFontName(Locale.ENGLISH).toLowerCase().equals("dialog")) {
            iLoggerService.logWarning(getTextBuffer().append(MSG_DRAW_TAB_UNIT_FIELD).append("'dialog' font retrieved for requested font '").append(fontColour.getFontName()).append('\''));
        }
        TabUnitInfo fieldTabUnit = assembleFieldTabUnitInfo(stringValue, fontColour, font, iLoggerService);
        if (null != fieldTabUnit) {
            tabUnits.add(fieldTabUnit);
        }
        int size = tabUnits.size();
        if (size < 1) {
            return;
        }
        double maxEnd = 0.0d;
        if (size > 1 && iLoggerService.isEnabled(LogLevel.WARNING)) {
            iLoggerService.logWarning("Expecting one tab unit per field object.  Received " + size);
        }
        for (int i = 0; i < size; i++) {
            TabUnitInfo tabUnitInfo = tabUnits.get(i);
            if (tabUnitInfo != null) {
                double end = tabUnitInfo.position + tabUnitInfo.width;
                if (end > maxEnd) {
                    maxEnd = end;
                }
                tabUnitInfo.alignment = AlignmentType.left;
            }
        }
        // Example: a 200 pt box with text ending at 120 pt gives an offset of 40 when centred and
        // 80 when right-aligned; no right indent applies to fields.
        if (alignmentType == AlignmentType.centred) {
            alignmentOffset = (Twip.TwipsToPoints(this.drawContext.size.cx) - maxEnd) / 2.0d;
        } else if (alignmentType == AlignmentType.right) {
            alignmentOffset = Twip.TwipsToPoints(this.drawContext.size.cx) - maxEnd;
        }
        TwipPoint twipPoint = null;
        if (size > 0) {
            // The AWT maximum ascent is converted to twips and added to the top-left location, so
            // the anchor lands on the baseline of the text.
            int maxAscent = this.documentManager.getGraphics().getFontMetrics(font).getMaxAscent();
            int objectRotation = iFCMFieldObject.getObjectRotation();
            TwipPoint location = iFCMFieldObject.getLocation();
            TwipSize objectSize = iFCMFieldObject.getSize();
            int x;
            int y;
            switch (objectRotation) {
                // An unknown rotation fails the assertion when assertions are enabled and
                // otherwise falls through to the unrotated placement.
                default:
                    assert false : "PDF: Invalid object rotation: " + objectRotation;
                    // falls through
                case 0:
                    x = location.x;
                    y = location.y + Twip.PointsToTwips(maxAscent);
                    break;
                case 90:
                    // At 90 degrees text runs upward from the bottom-left corner, so x moves right
                    // by the ascent and y starts at the bottom edge.
                    x = location.x + Twip.PointsToTwips(maxAscent);
                    y = location.y + objectSize.cy;
                    break;
                case 270:
                    // At 270 degrees text runs downward from the top-right corner, so x steps in
                    // from the right edge by the ascent.
                    x = (location.x + objectSize.cx) - Twip.PointsToTwips(maxAscent);
                    y = location.y;
                    break;
            }
            twipPoint = new TwipPoint(x, y);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_FROM_TAB_UNITS);
        }
        drawTabUnitInfoList(tabUnits, pdfPage, alignmentOffset, rightIndent, twipPoint, lastPosition, iLoggerService);
        // Cleared so that the next line's first unit goes through the positioning branch again
        // instead of shifting along the previous baseline.
        this.drawContext.location = null;
    }

    /**
     * Swaps width and height for quarter turns so cx always measures along the text direction; 0,
     * 180 (after its assertion) and any other angle keep the original size. Example: 90 degrees
     * turns 1440 x 300 twips into 300 x 1440.
     */
    static TwipSize rotateSize(TwipSize twipSize, int rotation) {
        if (null == twipSize) {
            return null;
        }
        int cx = twipSize.cx;
        int cy = twipSize.cy;
        switch (rotation) {
            case 0:
                cx = twipSize.cx;
                cy = twipSize.cy;
                break;
            case 90:
            case 270:
                cx = twipSize.cy;
                cy = twipSize.cx;
                break;
            case 180:
                assert false : "Pdf exporter does not support 180 degree rotations.";
                break;
        }
        return new TwipSize(cx, cy);
    }

    /**
     * Same order as drawFieldObject: content, then close the text block, then stroke the
     * decorations gathered from it.
     */
    void drawTextObject(IFCMTextObject iFCMTextObject, PdfPage pdfPage, ILoggerService iLoggerService) {
        drawTextObjectContent(iFCMTextObject, pdfPage, iLoggerService);
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAWING_DECORATIONS);
        }
        endTextBlock(pdfPage);
        drawDecorations(pdfPage, iLoggerService);
        this.decorations.clear();
    }

    /**
     * Sets up drawContext for the text object and draws each paragraph in order into the open text
     * block; an object with zero paragraphs returns before any page call.
     */
    private void drawTextObjectContent(IFCMTextObject iFCMTextObject, PdfPage pdfPage, ILoggerService iLoggerService) {
        if (null == iFCMTextObject) {
            return;
        }
        int index = 0;
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_TEXT_OBJECT);
        }
        int textParagraphCount = iFCMTextObject.getParagraphCount();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_PARAGRAPHS_FOUND).append(textParagraphCount));
        }
        if (0 == textParagraphCount) {
            return;
        }
        this.drawContext = new DrawContext();
        this.drawContext.reportObject = iFCMTextObject;
        this.drawContext.isFieldObject = false;
        // The rotated size puts the length along the text direction in cx, which every alignment
        // computation reads.
        this.drawContext.size = rotateSize(iFCMTextObject.getSize(), iFCMTextObject.getObjectRotation());
        // lastTextPosition is reset only when a new block opens, so inside a shared block the
        // first unit of this object may be placed relative to where the previous object ended.
        if (!this.textOpen) {
            pdfPage.beginTextObject();
            this.textOpen = true;
            this.lastTextPosition = null;
        }
        while (index < textParagraphCount) {
            drawTextParagraph(iFCMTextObject.getTextParagraphByIndex(index), pdfPage, iLoggerService);
            index++;
        }
    }

    /**
     * Passes each line the paragraph's alignment and reading order; only the final line is flagged
     * as last, which exempts it from justification. Paragraphs without tab-unit support are only
     * logged.
     */
    private void drawTextParagraph(IFCMTextParagraph iFCMTextParagraph, PdfPage pdfPage, ILoggerService iLoggerService) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_PARAGRAPH);
        }
        if (iFCMTextParagraph == null) {
            return;
        }
        int textLineCount = iFCMTextParagraph.getTextLineCount();
        if (0 == textLineCount) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(MSG_EMPTY_PARAGRAPH);
                return;
            }
            return;
        }
        double rightIndent = Twip.TwipsToPoints(iFCMTextParagraph.getRightIndent());
        // Shared by all lines of the paragraph; drawTabUnitInfo stores a line's absolute start
        // here and measures later shifts along the baseline from it.
        double[] lastPosition = {0.0d, 0.0d};
        if (iFCMTextParagraph.testTabUnitSupport()) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(MSG_PARAGRAPH_TAB_UNITS);
            }
            for (int i = 0; i < textLineCount; i++) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(getTextBuffer().append(MSG_DRAWING_LINE).append(i));
                }
                drawTabUnitLine(iFCMTextParagraph.getTextLineByIndex(i), pdfPage, rightIndent, i == textLineCount - 1, iFCMTextParagraph.getHorizontalAlignment(), lastPosition, iFCMTextParagraph.getReadingOrder(), iLoggerService);
            }
            return;
        }
        iLoggerService.logWarning(MSG_NO_TAB_UNIT_SUPPORT);
    }

    /**
     * Assembles each tab unit of the line, sets each unit's alignment, and either computes one
     * offset for the whole line or rewrites unit positions for right-to-left order; then it draws
     * the units at the line's baseline and recycles them. Units that assemble to null are dropped,
     * and a line left with none draws nothing.
     */
    private void drawTabUnitLine(IFCMTextLine iFCMTextLine, PdfPage pdfPage, double rightIndent, boolean isLastLine, AlignmentType alignmentType, double[] lastPosition, ReadingOrderType readingOrderType, ILoggerService iLoggerService) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_TAB_UNIT_LINE);
        }
        int tabUnitCount = iFCMTextLine.getTabUnitCount();
        List<TabUnitInfo> tabUnits = newTabUnitList();
        double alignmentOffset = 0.0d;
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ASSEMBLING_TAB_UNITS).append(tabUnitCount));
        }
        for (int i = 0; i < tabUnitCount; i++) {
            TabUnitInfo tabUnitInfo = assembleTabUnitInfo(iFCMTextLine.getTabUnitByIndex(i), alignmentType, readingOrderType, iLoggerService);
            if (null != tabUnitInfo) {
                tabUnits.add(tabUnitInfo);
            }
        }
        int size = tabUnits.size();
        if (size < 1) {
            return;
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_ADJUSTING_ALIGNMENT);
        }
        // Example: units spanning 0 to 130 on a line of width 120 all move 10 to the left.
        if (alignmentType == AlignmentType.right && this.drawContext.isFieldObject) {
            double lineStart = 0.0d;
            double lineEnd = 0.0d;
            if (size > 0) {
                lineStart = tabUnits.get(0).position;
                TabUnitInfo lastTabUnit = tabUnits.get(size - 1);
                lineEnd = lastTabUnit.position + lastTabUnit.width;
            }
            double textWidth = lineEnd - lineStart;
            float width = iFCMTextLine.getWidth();
            if (textWidth > width) {
                // shift everything left so the text ends within the line
                double overflow = textWidth - width;
                for (int i = 0; i < size; i++) {
                    tabUnits.get(i).position -= overflow;
                }
            }
        }
        // On justified lines other than the last, only the final unit is stretched to the right
        // edge; earlier units keep their tab positions and natural spacing.
        if (alignmentType == AlignmentType.justified && !isLastLine) {
            for (int i = 0; i < size; i++) {
                TabUnitInfo tabUnitInfo = tabUnits.get(i);
                if (tabUnitInfo != null) {
                    if (i == size - 1) {
                        tabUnitInfo.alignment = AlignmentType.justified;
                    } else {
                        tabUnitInfo.alignment = AlignmentType.left;
                    }
                }
            }
        } else {
            // maxEnd is the furthest end among the units; for centring the last unit uses its
            // trimmed width, so trailing spaces do not pull the text off centre.
            double maxEnd = 0.0d;
            for (int i = 0; i < size; i++) {
                TabUnitInfo tabUnitInfo = tabUnits.get(i);
                if (tabUnitInfo != null) {
                    double end;
                    if (i == size - 1 && alignmentType == AlignmentType.centred) {
                        end = tabUnitInfo.position + tabUnitInfo.trimmedWidth;
                    } else {
                        end = tabUnitInfo.position + tabUnitInfo.width;
                    }
                    if (end > maxEnd) {
                        maxEnd = end;
                    }
                    tabUnitInfo.alignment = AlignmentType.left;
                }
            }
            // Example: a 300 pt box with maxEnd 180 gives a centred offset of 60.
            if (alignmentType == AlignmentType.centred) {
                alignmentOffset = (Twip.TwipsToPoints(this.drawContext.size.cx) - maxEnd) / 2.0d;
            } else if (alignmentType == AlignmentType.right) {
                if (readingOrderType == ReadingOrderType.leftToRightOrder) {
                    // Example: box 300, maxEnd 180 and right indent 10 give an offset of 110, so
                    // the text ends 10 pt before the right edge.
                    alignmentOffset = (Twip.TwipsToPoints(this.drawContext.size.cx) - maxEnd) - rightIndent;
                } else {
                    // Right-to-left units are mirrored instead: a unit at 20 with width 80 in a
                    // 300 pt box with indent 10 moves to 300 - 20 - 10 - 80 = 190, so it ends 30
                    // from the right edge.
                    for (int i = 0; i < size; i++) {
                        TabUnitInfo tabUnitInfo = tabUnits.get(i);
                        tabUnitInfo.position = Twip.TwipsToPoints(this.drawContext.size.cx) - tabUnitInfo.position - rightIndent - tabUnitInfo.width;
                    }
                }
            } else if (alignmentType == AlignmentType.left) {
                if (readingOrderType == ReadingOrderType.rightToLeftOrder) {
                    // Left alignment in right-to-left order mirrors the units and then pushes them
                    // back by the free space, box width minus maxEnd, plus the edge-space widths
                    // found by the walk below.
                    double shift = Twip.TwipsToPoints(this.drawContext.size.cx) - maxEnd;
                    // Walks from the last unit backwards, adding each space-only unit's edge width
                    // and stopping after the first unit that has other characters, whose edge
                    // width is added as well.
                    for (int i = size - 1; i >= 0; i--) {
                        TabUnitInfo tabUnitInfo = tabUnits.get(i);
                        if (!tabUnitInfo.onlySpaces) {
                            shift += tabUnitInfo.edgeSpaceWidth;
                            break;
                        }
                        shift += tabUnitInfo.edgeSpaceWidth;
                    }
                    // Example: box 300, maxEnd 180, no indent and no edge spaces give shift 120; a
                    // unit at 0 with width 180 lands at 300 - 0 - 0 - 180 - 120 = 0.
                    for (int i = 0; i < size; i++) {
                        TabUnitInfo tabUnitInfo = tabUnits.get(i);
                        tabUnitInfo.position = Twip.TwipsToPoints(this.drawContext.size.cx) - tabUnitInfo.position - rightIndent - tabUnitInfo.width - shift;
                    }
                }
            } else if (alignmentType == AlignmentType.justified && readingOrderType == ReadingOrderType.rightToLeftOrder) {
                // The last line of a justified right-to-left paragraph is mirrored the same way as
                // right alignment, with no added offset.
                for (int i = 0; i < size; i++) {
                    TabUnitInfo tabUnitInfo = tabUnits.get(i);
                    tabUnitInfo.position = Twip.TwipsToPoints(this.drawContext.size.cx) - tabUnitInfo.position - rightIndent - tabUnitInfo.width;
                }
            }
        }
        // The line's baseline location in twips is the anchor for every unit on it.
        TwipPoint baselineLocation = iFCMTextLine.getBaselineLocation();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_FROM_TAB_UNITS);
        }
        drawTabUnitInfoList(tabUnits, pdfPage, alignmentOffset, rightIndent, baselineLocation, lastPosition, iLoggerService);
        this.drawContext.location = null;
        // Units are recycled only after drawing, since drawTabUnitInfo reads their text and
        // StringInfo entries.
        int count = tabUnits.size();
        for (int i = 0; i < count; i++) {
            tabUnits.get(i).recycle();
        }
        tabUnits.clear();
        releaseTabUnitList(tabUnits);
    }

    /**
     * Draws each non-null unit in list order with the same offset, indent and anchor; lastPosition
     * carries the previous unit's start from one call to the next.
     */
    private void drawTabUnitInfoList(List<TabUnitInfo> list, PdfPage pdfPage, double alignmentOffset, double rightIndent, TwipPoint twipPoint, double[] lastPosition, ILoggerService iLoggerService) {
        if (null == list) {
            return;
        }
        int size = list.size();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_TAB_UNIT_LIST);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_TAB_UNIT_LIST_COUNT).append(size));
        }
        for (int i = 0; i < size; i++) {
            TabUnitInfo tabUnitInfo = list.get(i);
            if (null != tabUnitInfo) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(getTextBuffer().append(MSG_DRAWING_TAB_UNIT).append(i));
                }
                drawTabUnitInfo(tabUnitInfo, pdfPage, alignmentOffset, rightIndent, twipPoint, lastPosition, iLoggerService);
            }
        }
    }

    /**
     * Positions one tab unit and writes its runs. The start point is derived from the anchor, unit
     * position and alignment offset along the rotated baseline; the first unit of a line sets the
     * text matrix or moves relatively, while later units shift along the baseline from
     * lastPosition. Justification spacing is then set, decorations are recorded through the text
     * matrix, and runs are written in batches of equal text state.
     */
    private void drawTabUnitInfo(TabUnitInfo tabUnitInfo, PdfPage pdfPage, double alignmentOffset, double rightIndent, TwipPoint twipPoint, double[] lastPosition, ILoggerService iLoggerService) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_TAB_UNIT_INFO);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_SET_START_POINT);
        }
        int objectRotation = this.drawContext.reportObject.getObjectRotation();
        double m00 = 1.0d;
        double m01 = 0.0d;
        double m10 = 0.0d;
        double m11 = 1.0d;
        double x = 0.0d;
        double y = 0.0d;
        boolean relative = false;
        boolean rotated = 0 != objectRotation;
        double previousX = 0.0d;
        double previousY = 0.0d;
        switch (objectRotation) {
            case 0:
                // Example at 0 degrees: anchor x 1440 twips (72 pt), position 36 and offset 10
                // give x = 118 pt.
                x = (tabUnitInfo.position + Twip.TwipsToPoints(twipPoint.x)) + alignmentOffset;
                y = Twip.TwipsToPoints(twipPoint.y);
                break;
            case 90:
                x = Twip.TwipsToPoints(twipPoint.x);
                // At 90 degrees text advances toward smaller model y, so position and offset are
                // subtracted; at 270 they are added.
                y = (Twip.TwipsToPoints(twipPoint.y) - tabUnitInfo.position) - alignmentOffset;
                break;
            case 270:
                x = Twip.TwipsToPoints(twipPoint.x);
                y = Twip.TwipsToPoints(twipPoint.y) + tabUnitInfo.position + alignmentOffset;
                break;
            default:
                assert false : "Bad rotation of " + objectRotation + " degrees";
                break;
        }
        if (rotated) {
            // Degrees become a fraction of pi and are negated; at 90 this yields m00 0, m01 1, m10
            // -1 and m11 0, up to rounding.
            double angle = objectRotation / 180.0d;
            m00 = Math.cos((-angle) * 3.141592653589793d);
            m01 = -Math.sin((-angle) * 3.141592653589793d);
            m10 = Math.sin((-angle) * 3.141592653589793d);
            m11 = Math.cos((-angle) * 3.141592653589793d);
            // Rotated placement never takes the relative path, and clearing lastTextPosition keeps
            // the next unrotated unit from moving relative to a rotated origin.
            this.lastTextPosition = null;
        } else {
            // Relative moves need both the option and a recorded previous position; the new
            // position is always recorded so the next unit can move from it.
            relative = this.useRelativePositioning && this.lastTextPosition != null;
            if (this.lastTextPosition == null) {
                this.lastTextPosition = new double[2];
            } else {
                previousX = this.lastTextPosition[0];
                previousY = this.lastTextPosition[1];
            }
            this.lastTextPosition[0] = x;
            this.lastTextPosition[1] = y;
        }
        if (null == this.drawContext.location) {
            if (relative) {
                assert !rotated;
                double dx = x - previousX;
                double dy = y - previousY;
                // Example: previous (72, 100) and new (72, 114) move the page by (0, -14), since
                // page y is the negated model y, while the model matrix moves by (0, 14).
                pdfPage.moveTextPosition(dx, -dy);
                this.textMatrix.translate(dx, dy);
            } else {
                // y is negated for the page while the model matrix keeps the unflipped value;
                // setting location sends later units on this line to the shift branch, and
                // lastPosition records this start for them.
                pdfPage.setTextMatrix(m00, m01, m10, m11, x, -y);
                this.drawContext.location = twipPoint;
                this.textMatrix = new PdfMatrix(m00, m01, m10, m11, x, y);
                lastPosition[0] = x;
                lastPosition[1] = y;
            }
        } else {
            // Later units on the same line move only along the text direction, by their distance
            // from the previous start; moveTextPosition works in text space, so the shift follows
            // the rotated baseline. Example at 90 degrees: previous y 500 and new y 440 give a
            // shift of 60.
            double shift = 0.0d;
            switch (objectRotation) {
                case 0:
                    shift = x - lastPosition[0];
                    lastPosition[0] = x;
                    break;
                case 90:
                    shift = lastPosition[1] - y;
                    lastPosition[1] = y;
                    break;
                case 270:
                    shift = y - lastPosition[1];
                    lastPosition[1] = y;
                    break;
                default:
                    break;
            }
            pdfPage.moveTextPosition(shift, 0.0d);
            this.textMatrix.translate(shift, 0.0d);
        }
        double offset = 0.0d;
        double charSpacing = 0.0d;
        double wordSpacing = 0.0d;
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_ADJUST_SPACING);
        }
        // Justification spreads the room left between the unit's trimmed end and the right indent.
        // Example: box 300, indent 0, position 0 and trimmedWidth 260 leave 40; with 5 spaces of
        // which 1 is trailing, 4 gaps get word spacing 10 each.
        if (tabUnitInfo.alignment == AlignmentType.justified) {
            double extraSpace = ((Twip.TwipsToPoints(this.drawContext.size.cx) - rightIndent) - tabUnitInfo.position) - tabUnitInfo.trimmedWidth;
            int gapCount = tabUnitInfo.getSpaceCount() - tabUnitInfo.getTrailingSpaceCount();
            if (gapCount > 0) {
                wordSpacing = extraSpace / gapCount;
            } else {
                // With no inner spaces, the slack is spread across the characters instead. Text
                // made up only of trailing spaces gets no extra spacing.
                int spreadCount = tabUnitInfo.text.length() - tabUnitInfo.getTrailingSpaceCount();
                if (spreadCount > 0) {
                    charSpacing = extraSpace / spreadCount;
                }
            }
        }
        // Both spacings are set for every unit, so zeros clear the values left by an earlier
        // justified unit.
        pdfPage.setCharacterSpacing(charSpacing);
        pdfPage.setWordSpacing(wordSpacing);
        int size = tabUnitInfo.stringInfos.size();
        double[] advances = null;
        double[] baseAdvances = null;
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ELEMENT_COUNT).append(size));
        }
        Color color = null;
        PdfFont pdfFont = null;
        double fontSize = 0.0d;
        boolean simulatedBold = false;
        // runText has to start empty because it carries batched text across the loop below.
        this.runText.delete(0, this.runText.length());
        for (int i = 0; i < size; i++) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_DRAWING_ELEMENT).append(i));
            }
            StringInfo stringInfo = tabUnitInfo.stringInfos.get(i);
            if (stringInfo != null) {
                double baseExtra = 0.0d;
                // Only the last run drops its trailing spaces, both from the decoration width and
                // from the spacing added to offset.
                boolean isLast = i == size - 1;
                double runWidth;
                if (i == size - 1) {
                    runWidth = stringInfo.trimmedWidth;
                } else {
                    runWidth = stringInfo.width;
                }
                String substring = tabUnitInfo.text.substring(stringInfo.offset, stringInfo.offset + stringInfo.length);
                int charCount = stringInfo.length;
                int spaceCount = stringInfo.spaceCount;
                if (isLast) {
                    charCount -= stringInfo.trailingSpaceCount;
                    spaceCount -= stringInfo.trailingSpaceCount;
                }
                // This is what character and word spacing add to the drawn run, so the next run's
                // decorations start after it. Example: 4 counted characters at 0.5 and 1 space at
                // 3 add 5; with runWidth 50 the offset grows by 55.
                double extraWidth = baseExtra + (charCount * charSpacing) + (spaceCount * wordSpacing);
                // Segment endpoints run from offset to offset plus runWidth at the underline
                // height in text space; the text matrix maps them into model coordinates, which
                // applies both position and rotation.
                if (stringInfo.underlined) {
                    TextDecoration textDecoration = newDecoration();
                    textDecoration.lineWidth = stringInfo.underlineThickness;
                    textDecoration.color = stringInfo.color;
                    double startX = offset;
                    double lineY = stringInfo.underlinePosition;
                    double[] source = {startX, lineY, offset + runWidth, lineY};
                    double[] target = new double[4];
                    this.textMatrix.transform(source, 0, target, 0, 2);
                    textDecoration.startX = target[0];
                    textDecoration.startY = target[1];
                    textDecoration.endX = target[2];
                    textDecoration.endY = target[3];
                    this.decorations.add(textDecoration);
                }
                if (stringInfo.struckOut) {
                    TextDecoration textDecoration = newDecoration();
                    textDecoration.lineWidth = stringInfo.strikeoutThickness;
                    textDecoration.color = stringInfo.color;
                    double startX = offset;
                    double lineY = stringInfo.strikeoutPosition;
                    double[] source = {startX, lineY, offset + runWidth, lineY};
                    double[] target = new double[4];
                    this.textMatrix.transform(source, 0, target, 0, 2);
                    textDecoration.startX = target[0];
                    textDecoration.startY = target[1];
                    textDecoration.endX = target[2];
                    textDecoration.endY = target[3];
                    this.decorations.add(textDecoration);
                }
                // flush the collected text when the text state changes
                if (pdfFont != stringInfo.font || fontSize != stringInfo.fontSize || (color != null && !color.equals(stringInfo.color)) || simulatedBold != stringInfo.simulatedBold) {
                    // The batch written here uses the previous run's state, since the state
                    // variables are only updated after this check; on the first run nothing is
                    // pending, so only the state is taken over.
                    int length = this.runText.length();
                    if (length != 0) {
                        // Simulated bold is drawn with fill-and-stroke text rendering and a thin
                        // outline, 6 twips wide, in the text colour. PdfPage.setStrokeColor sets
                        // the fill colour (sc) text is drawn with, setFillColor the stroke colour (SC).
                        if (simulatedBold) {
                            pdfPage.setTextRenderingMode(2);
                            pdfPage.setLineCap(0);
                            pdfPage.setLineJoin(0);
                            pdfPage.setMiterLimit(10.0d);
                            pdfPage.setDashPattern(null, 0);
                            pdfPage.setLineWidth(Twip.TwipsToPoints(6));
                            pdfPage.setFillColor(color);
                        } else {
                            pdfPage.setTextRenderingMode(0);
                        }
                        pdfPage.setFont(pdfFont, fontSize);
                        pdfPage.setStrokeColor(color);
                        showTextWithPositions(pdfPage, fontSize, this.runText.toString(), advances, baseAdvances);
                        advances = null;
                        baseAdvances = null;
                        this.runText.delete(0, length);
                    }
                }
                pdfFont = stringInfo.font;
                fontSize = stringInfo.fontSize;
                color = stringInfo.color;
                simulatedBold = stringInfo.simulatedBold;
                this.runText.append(substring);
                // Advances are concatenated in step with runText so their lengths match the check
                // in showTextWithPositions.
                advances = concatenate(advances, stringInfo.advances);
                baseAdvances = concatenate(baseAdvances, stringInfo.baseAdvances);
                offset += runWidth + extraWidth;
            }
        }
        // Writes the batch still pending after the last run, with the same state handling as
        // inside the loop.
        int remaining = this.runText.length();
        if (remaining != 0) {
            if (simulatedBold) {
                pdfPage.setTextRenderingMode(2);
                pdfPage.setLineCap(0);
                pdfPage.setLineJoin(0);
                pdfPage.setMiterLimit(10.0d);
                pdfPage.setDashPattern(null, 0);
                pdfPage.setLineWidth(Twip.TwipsToPoints(6));
                pdfPage.setFillColor(color);
            } else {
                pdfPage.setTextRenderingMode(0);
            }
            pdfPage.setFont(pdfFont, fontSize);
            pdfPage.setStrokeColor(color);
            showTextWithPositions(pdfPage, fontSize, this.runText.toString(), advances, baseAdvances);
            this.runText.delete(0, remaining);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_TAB_UNIT_COMPLETE);
        }
    }

    /**
     * Splits the string into stretches where drawn and natural advances agree, shown as plain
     * text, and stretches where they differ, shown with adjustments; if the three lengths do not
     * all match, nothing is shown.
     */
    private void showTextWithPositions(PdfPage pdfPage, double fontSize, String str, double[] advances, double[] baseAdvances) {
        if (str.length() != advances.length || str.length() != baseAdvances.length || advances.length != baseAdvances.length) {
            return;
        }
        int length = str.length();
        int index = 0;
        while (index < length) {
            int start = index;
            // Example: advances equal for characters 0 to 2 and different for 3 and 4 give one
            // showText for 0 to 2 and one adjusted call for 3 and 4.
            if (advances[index] == baseAdvances[index]) {
                while (true) {
                    index++;
                    if (index >= length || advances[index] != baseAdvances[index]) {
                        break;
                    }
                }
                pdfPage.showText(str.substring(start, index));
            } else {
                while (true) {
                    index++;
                    if (index >= length || advances[index] == baseAdvances[index]) {
                        break;
                    }
                }
                int count = index - start;
                int[] adjustments = new int[count];
                for (int j = 0; j < count; j++) {
                    // The difference in points is divided by fontSize/1000, giving thousandths of
                    // the font size, and truncated to int; example: font 10, base 5.0 and advance
                    // 6.0 give -100.
                    adjustments[j] = (int) ((baseAdvances[start + j] - advances[start + j]) / (fontSize / 1000.0d));
                }
                pdfPage.showTextWithAdjustments(str.substring(start, index), adjustments);
            }
        }
    }

    /**
     * Returns the only non-null input unchanged, a new array of first followed by second when both
     * are present, and null when neither is.
     */
    private double[] concatenate(double[] first, double[] second) {
        if (first == null && second != null) {
            return second;
        }
        if (first != null && second != null) {
            int length = first.length;
            int length2 = second.length;
            double[] result = new double[length + length2];
            for (int i = 0; i < length; i++) {
                result[i] = first[i];
            }
            for (int i = 0; i < length2; i++) {
                result[length + i] = second[i];
            }
            return result;
        }
        if (first != null && second == null) {
            return first;
        }
        return null;
    }

    /**
     * Builds the TabUnitInfo for one tab unit by gathering its text elements and assembling them
     * in visual order through the unit's visual-to-logical array. Returns null when there is no
     * text element, or when the order array is missing or its length differs from the number of
     * gathered elements.
     */
    private TabUnitInfo assembleTabUnitInfo(IFCMTabUnit iFCMTabUnit, AlignmentType alignmentType, ReadingOrderType readingOrderType, ILoggerService iLoggerService) {
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_ASSEMBLE_TAB_UNIT);
        }
        TabUnitInfo tabUnitInfo = null;
        int elementCount = iFCMTabUnit.getElementCount();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ASSEMBLE_ELEMENT_COUNT).append(elementCount));
        }
        IFCMTextElement[] textElements = new IFCMTextElement[elementCount];
        int textCount = 0;
        // Only the text elements after the last non-text element are kept, since text after a
        // non-text element restarts the count and overwrites earlier slots. Example: text, tab,
        // text, text keeps the final two.
        boolean afterNonText = false;
        for (int i = 0; i < elementCount; i++) {
            IFCMTextElement textElementByIndex = iFCMTabUnit.getTextElementByIndex(i);
            if (textElementByIndex != null) {
                if (textElementByIndex.getTextElementType() == TextElementType.text) {
                    // text after a non-text element starts the collection anew
                    if (afterNonText) {
                        afterNonText = false;
                        textCount = 0;
                    }
                    textElements[textCount] = textElementByIndex;
                    textCount++;
                } else {
                    afterNonText = true;
                }
            }
        }
        int[] visualToLogicalOrderArray = iFCMTabUnit.getVisualToLogicalOrderArray();
        // The array has to map exactly the gathered elements; otherwise the unit is skipped.
        if (visualToLogicalOrderArray == null || visualToLogicalOrderArray.length != textCount) {
            if (iLoggerService.isEnabled(LogLevel.ERROR)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ASSEMBLE_TAB_UNIT).append("Visual to Logical Array Gettinig Error"));
                return null;
            }
            return null;
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ASSEMBLE_VALID_ELEMENTS).append(textCount));
        }
        for (int i = 0; i < textCount; i++) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_ASSEMBLE_ELEMENT).append(i));
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_VISUAL_TO_LOGICAL).append(visualToLogicalOrderArray[i]));
            }
            // Visual index i picks logical element v[i]; example: v = {1, 0} assembles element 1
            // first, so the unit's text is stored in display order.
            IFCMTextElement iFCMTextElement = textElements[visualToLogicalOrderArray[i]];
            if (iFCMTextElement != null) {
                // The unit is created on the first element, taking the tab unit's position in
                // points and starting as space-only for measureEdgeSpaces.
                if (tabUnitInfo == null) {
                    tabUnitInfo = newTabUnitInfo();
                    tabUnitInfo.position = Twip.TwipsToPoints(iFCMTabUnit.getPosition());
                    tabUnitInfo.onlySpaces = true;
                    tabUnitInfo.edgeSpaceWidth = 0.0d;
                }
                // Only the final visual element is flagged, so only its last run adds a trimmed
                // rather than full width.
                assembleTextElementInfo(iFCMTextElement, tabUnitInfo, alignmentType, readingOrderType, i == textCount - 1, iLoggerService);
            }
        }
        return tabUnitInfo;
    }

    /* adds the width of the leading (or, for right-to-left text, trailing) spaces of the text */
    private void measureEdgeSpaces(String str, Font font, TabUnitInfo tabUnitInfo, boolean rightToLeft) {
        // Spaces are measured with the AWT font and the Graphics font render context; an all-space
        // string keeps onlySpaces true, so the next element's edge spaces are added too. Example:
        // "  ab" left to right adds the width of two spaces and clears onlySpaces.
        int count = 0;
        if (rightToLeft) {
            for (int index = str.length() - 1; index >= 0 && str.charAt(index) == ' '; index--) {
                count++;
            }
            if (count != str.length()) {
                tabUnitInfo.onlySpaces = false;
            }
            if (count > 0) {
                tabUnitInfo.edgeSpaceWidth += font.getStringBounds(str.substring(str.length() - count, str.length()), this.documentManager.getGraphics().getFontRenderContext()).getWidth();
                return;
            }
            return;
        }
        for (int index = 0; index < str.length() && str.charAt(index) == ' '; index++) {
            count++;
        }
        if (count != str.length()) {
            tabUnitInfo.onlySpaces = false;
        }
        if (count > 0) {
            tabUnitInfo.edgeSpaceWidth += font.getStringBounds(str.substring(0, count), this.documentManager.getGraphics().getFontRenderContext()).getWidth();
        }
    }

    /**
     * Converts one text element into StringInfo entries appended to the unit, one per PdfTextRun
     * returned for its text, font and reading direction, and grows the unit's width and trimmed
     * width.
     */
    private void assembleTextElementInfo(IFCMTextElement iFCMTextElement, TabUnitInfo tabUnitInfo, AlignmentType alignmentType, ReadingOrderType readingOrderType, boolean isLastElement, ILoggerService iLoggerService) {
        IFCMFontInfo font = iFCMTextElement.getFont();
        String textRun = iFCMTextElement.getTextRun();
        boolean isRTLReadingOrder = iFCMTextElement.isRTLReadingOrder();
        tabUnitInfo.complexText = this.documentManager.isComplexText(textRun);
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_ASSEMBLE_TEXT_ELEMENT);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_RETRIEVING_FONT);
        }
        Font awtFont = font.getFont();
        if (iLoggerService.isEnabled(LogLevel.INFO) && awtFont.getFontName(Locale.ENGLISH).toLowerCase(Locale.ENGLISH).equals("dialog")) {
            iLoggerService.logInfo(getTextBuffer().append(MSG_ASSEMBLE_TEXT_ELEMENT).append("'dialog' font retrieved for requested font '").append(font.getFontName()).append('\''));
        }
        // Edge spaces are measured only for left-aligned right-to-left text and only while the
        // unit is still space-only, so summing stops at the first element with other characters.
        if (alignmentType == AlignmentType.left && readingOrderType == ReadingOrderType.rightToLeftOrder && tabUnitInfo.onlySpaces) {
            measureEdgeSpaces(textRun, awtFont, tabUnitInfo, isRTLReadingOrder);
        }
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_CONVERTING_RUNS);
        }
        PdfTextRun[] runs = this.documentManager.toTextRuns(textRun, awtFont, isRTLReadingOrder);
        if (null != runs) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_RUN_COUNT).append(runs.length));
            }
            // Character spacing is converted to whole points; when non-zero it selects spaced
            // advances and a width of spacing times character count.
            int characterSpacing = Twip.TwipsToPointsInt(iFCMTextElement.getCharacterSpacing());
            for (int i = 0; i < runs.length; i++) {
                if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                    iLoggerService.logDebugMessage(getTextBuffer().append(MSG_CONVERTING_RUN).append(i));
                }
                PdfTextRun pdfTextRun = runs[i];
                StringInfo stringInfo = newStringInfo();
                stringInfo.offset = tabUnitInfo.text.length();
                stringInfo.length = pdfTextRun.getText().length();
                stringInfo.color = font.getFontColour();
                stringInfo.struckOut = font.isStruckOut();
                stringInfo.underlined = font.isUnderlined();
                stringInfo.bidiLevel = pdfTextRun.getBidiLevel();
                double underlineThickness = pdfTextRun.getUnderlineThickness();
                double strikeoutThickness = pdfTextRun.getStrikethroughThickness();
                stringInfo.underlineThickness = (underlineThickness * 3.0d) / 4.0d;
                stringInfo.strikeoutThickness = (strikeoutThickness * 3.0d) / 4.0d;
                stringInfo.font = pdfTextRun.getFont();
                stringInfo.fontSize = Twip.TwipsToPoints(font.getFontSize());
                // On this path the underline position is the run's underline offset plus half the
                // thickness.
                stringInfo.underlinePosition = pdfTextRun.getUnderlineOffset() + (underlineThickness / 2.0d);
                stringInfo.strikeoutPosition = pdfTextRun.getStrikethroughOffset();
                stringInfo.renderable = pdfTextRun.isActive();
                stringInfo.simulatedBold = pdfTextRun.drawBold();
                stringInfo.rightToLeft = pdfTextRun.getReadingOrder();
                String text = pdfTextRun.getText();
                String originalText = pdfTextRun.getOriginalText();
                // Spaces are counted on the original text, not on the converted text appended to
                // the unit.
                for (int j = 0; j < originalText.length(); j++) {
                    switch (originalText.charAt(j)) {
                        case ' ':
                            stringInfo.spaceCount++;
                            stringInfo.trailingSpaceCount++;
                            break;
                        default:
                            stringInfo.trailingSpaceCount = 0;
                            break;
                    }
                }
                if (characterSpacing != 0) {
                    stringInfo.advances = pdfTextRun.getAdvancesWithSpacing(characterSpacing);
                    // Example: spacing 2 pt over 5 characters gives width 10.
                    stringInfo.width = characterSpacing * originalText.length();
                    stringInfo.trimmedWidth = stringInfo.width - pdfTextRun.getSubstringBounds(originalText.length() - stringInfo.trailingSpaceCount, originalText.length()).getWidth();
                } else {
                    stringInfo.advances = pdfTextRun.measureCharWidths();
                    stringInfo.width = pdfTextRun.getWidth();
                    stringInfo.trimmedWidth = stringInfo.width - pdfTextRun.getSubstringBounds(originalText.length() - stringInfo.trailingSpaceCount, originalText.length()).getWidth();
                }
                // Natural advances are always kept, so non-zero character spacing turns into
                // per-glyph adjustments when drawn.
                stringInfo.baseAdvances = pdfTextRun.measureCharWidths();
                tabUnitInfo.text.append(text);
                tabUnitInfo.stringInfos.add(stringInfo);
                tabUnitInfo.width += stringInfo.width;
                // Trailing spaces are excluded only for the last run of the last element; example:
                // runs 30 and 20 wide, the last ending in spaces that measure 4, give width 50 and
                // trimmedWidth 46.
                if (i == runs.length - 1 && isLastElement) {
                    tabUnitInfo.trimmedWidth += stringInfo.trimmedWidth;
                } else {
                    tabUnitInfo.trimmedWidth += stringInfo.width;
                }
                runs[i].reset();
                runs[i] = null;
            }
        }
    }

    /**
     * Strokes each pending segment as a one-segment path with its own width and colour, negating y
     * as for text; the dash pattern is reset once before the first segment so no dash left by
     * earlier drawing applies.
     */
    private void drawDecorations(PdfPage pdfPage, ILoggerService iLoggerService) {
        int size = this.decorations.size();
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAW_DECORATIONS);
        }
        if (size > 0) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(MSG_RESET_DASH);
            }
            pdfPage.setDashPattern(null, 0);
        }
        for (int i = 0; i < size; i++) {
            if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
                iLoggerService.logDebugMessage(getTextBuffer().append(MSG_DRAWING_DECORATION).append(i));
            }
            TextDecoration textDecoration = this.decorations.get(i);
            if (textDecoration != null) {
                pdfPage.setLineWidth(textDecoration.lineWidth);
                pdfPage.setFillColor(textDecoration.color);
                pdfPage.appendMove(textDecoration.startX, -textDecoration.startY);
                pdfPage.appendSegment(textDecoration.endX, -textDecoration.endY);
                pdfPage.stroke();
            }
        }
    }

    static Font toAwtFont(IFCMFontInfo iFCMFontInfo) {
        return iFCMFontInfo.getFont();
    }

    private TabUnitInfo newTabUnitInfo() {
        return new TabUnitInfo();
    }

    private void releaseTabUnitInfo(TabUnitInfo tabUnitInfo) {
    }

    private StringInfo newStringInfo() {
        return new StringInfo();
    }

    private void releaseStringInfo(StringInfo stringInfo) {
    }

    private List<TabUnitInfo> newTabUnitList() {
        return new ArrayList();
    }

    private void releaseTabUnitList(List<TabUnitInfo> list) {
    }

    private TextDecoration newDecoration() {
        return new TextDecoration();
    }

    private void releaseDecoration(TextDecoration textDecoration) {
    }

    /**
     * Checks only the first tab unit of the field's text line; the field itself must be non-null.
     */
    static final boolean hasTextField(IFCMFieldObject iFCMFieldObject) {
        return lineHasText(iFCMFieldObject.getTextLine());
    }

    /**
     * Reports text only when the first paragraph, its first line, that line's first tab unit and
     * its first element all exist and the element's run is non-empty; later content is not
     * inspected.
     */
    static final boolean hasTextObject(IFCMTextObject iFCMTextObject) {
        if (null == iFCMTextObject) {
            return false;
        }
        if (iFCMTextObject.getParagraphCount() == 0) {
            return false;
        }
        return paragraphHasText(iFCMTextObject.getTextParagraphByIndex(0));
    }

    private static final boolean paragraphHasText(IFCMTextParagraph iFCMTextParagraph) {
        if (null == iFCMTextParagraph || 0 == iFCMTextParagraph.getTextLineCount()) {
            return false;
        }
        return lineHasText(iFCMTextParagraph.getTextLineByIndex(0));
    }

    private static final boolean lineHasText(IFCMTextLine iFCMTextLine) {
        if (null == iFCMTextLine || 0 == iFCMTextLine.getTabUnitCount()) {
            return false;
        }
        return tabUnitHasText(iFCMTextLine.getTabUnitByIndex(0));
    }

    private static final boolean tabUnitHasText(IFCMTabUnit iFCMTabUnit) {
        if (null == iFCMTabUnit || 0 == iFCMTabUnit.getElementCount()) {
            return false;
        }
        return elementHasText(iFCMTabUnit.getTextElementByIndex(0));
    }

    /**
     * A null or empty run counts as no text.
     */
    private static final boolean elementHasText(IFCMTextElement iFCMTextElement) {
        if (null == iFCMTextElement) {
            return false;
        }
        String textRun = iFCMTextElement.getTextRun();
        if (textRun == null || textRun.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Clears and returns the one shared builder, so each message has to reach the logger before
     * the next call empties it.
     */
    private StringBuilder getTextBuffer() {
        this.textBuffer.delete(0, this.textBuffer.length());
        return this.textBuffer;
    }

    /* draws a field without decorations directly from its formatted string; returns false if not possible */
    private boolean drawSimpleField(IFCMFieldObject iFCMFieldObject, PdfPage pdfPage, ILoggerService iLoggerService) {
        // Fields with underline or strike-out, or with justified alignment, return false so the
        // tab-unit path can place the decorations and spacing.
        IFCMFontInfo fontColour = iFCMFieldObject.getFontColour();
        if (!fontColour.isStruckOut() && !fontColour.isUnderlined()) {
            AlignmentType horizontalAlignment = iFCMFieldObject.getHorizontalAlignment();
            if (AlignmentType.justified == horizontalAlignment) {
                return false;
            }
            Font font = fontColour.getFont();
            // The AWT maximum ascent is used directly as points here to drop the anchor from the
            // box top to the baseline.
            int maxAscent = this.documentManager.getGraphics().getFontMetrics(font).getMaxAscent();
            // Assumes toTextRuns never returns null here. An empty result counts as drawn.
            PdfTextRun[] runs = this.documentManager.toTextRuns(iFCMFieldObject.getWholeFormattedStringValue(), font);
            if (runs.length == 0) {
                return true;
            }
            double alignmentOffset = 0.0d;
            // Only non-left alignments need the measured width. Decimal alignment is treated as
            // right, as on the tab-unit path.
            if (horizontalAlignment != AlignmentType.left && horizontalAlignment != AlignmentType.defaultAligned) {
                TwipSize boxSize = this.drawContext.size;
                double textWidth = 0.0d;
                // Example: runs 30 and 45 wide in a 100 pt box give an offset of 12.5 when centred
                // and 25 when right-aligned.
                for (int i = 0; i < runs.length; i++) {
                    textWidth += runs[i].getBounds().getWidth();
                }
                if (horizontalAlignment == AlignmentType.centred) {
                    alignmentOffset = (Twip.TwipsToPoints(boxSize.cx) - textWidth) / 2.0d;
                } else if (horizontalAlignment == AlignmentType.right || horizontalAlignment == AlignmentType.decimal) {
                    alignmentOffset = Twip.TwipsToPoints(boxSize.cx) - textWidth;
                }
            }
            if (!this.textOpen) {
                pdfPage.beginTextObject();
                this.textOpen = true;
            }
            TwipPoint location = iFCMFieldObject.getLocation();
            TwipSize objectSize = iFCMFieldObject.getSize();
            int objectRotation = this.drawContext.reportObject.getObjectRotation();
            double m00 = 1.0d;
            double m01 = 0.0d;
            double m10 = 0.0d;
            double m11 = 1.0d;
            double x = 0.0d;
            double y = 0.0d;
            boolean relative = false;
            boolean rotated = 0 != objectRotation;
            double previousX = 0.0d;
            double previousY = 0.0d;
            // Same placement rules as drawTabUnitInfo, but anchored at the box corner with the
            // ascent added, since no baseline location is supplied.
            switch (objectRotation) {
                case 0:
                    x = Twip.TwipsToPoints(location.x) + alignmentOffset;
                    y = Twip.TwipsToPoints(location.y) + maxAscent;
                    break;
                case 90:
                    x = Twip.TwipsToPoints(location.x) + maxAscent;
                    // At 90 degrees the start is the bottom edge less the offset, since the text
                    // runs toward smaller model y.
                    y = Twip.TwipsToPoints(location.y + objectSize.cy) - alignmentOffset;
                    break;
                case 270:
                    x = Twip.TwipsToPoints(location.x + objectSize.cx) - maxAscent;
                    y = Twip.TwipsToPoints(location.y) + alignmentOffset;
                    break;
                default:
                    assert false : "Bad rotation of " + objectRotation + " degrees";
                    break;
            }
            if (rotated) {
                double angle = objectRotation / 180.0d;
                m00 = Math.cos((-angle) * 3.141592653589793d);
                m01 = -Math.sin((-angle) * 3.141592653589793d);
                m10 = Math.sin((-angle) * 3.141592653589793d);
                m11 = Math.cos((-angle) * 3.141592653589793d);
                this.lastTextPosition = null;
            } else {
                // Simple fields share lastTextPosition with the tab-unit path, so consecutive
                // unrotated fields in one block can be placed by relative moves.
                relative = this.useRelativePositioning && this.lastTextPosition != null;
                if (this.lastTextPosition == null) {
                    this.lastTextPosition = new double[2];
                } else {
                    previousX = this.lastTextPosition[0];
                    previousY = this.lastTextPosition[1];
                }
                this.lastTextPosition[0] = x;
                this.lastTextPosition[1] = y;
            }
            if (relative) {
                assert !rotated;
                double dx = x - previousX;
                double dy = y - previousY;
                pdfPage.moveTextPosition(dx, -dy);
                this.textMatrix.translate(dx, dy);
            } else {
                // y is negated for the page while the model matrix keeps the unflipped value.
                pdfPage.setTextMatrix(m00, m01, m10, m11, x, -y);
                this.textMatrix = new PdfMatrix(m00, m01, m10, m11, x, y);
            }
            // The colour is set once for all runs; each run then gets its own rendering mode and
            // font and is written with showText, continuing where the previous run ended.
            pdfPage.setStrokeColor(fontColour.getFontColour());
            for (int i = 0; i < runs.length; i++) {
                if (runs[i].drawBold()) {
                    pdfPage.setTextRenderingMode(2);
                    pdfPage.setLineCap(0);
                    pdfPage.setLineJoin(0);
                    pdfPage.setMiterLimit(10.0d);
                    pdfPage.setDashPattern(null, 0);
                    pdfPage.setLineWidth(Twip.TwipsToPoints(6));
                    pdfPage.setFillColor(fontColour.getFontColour());
                } else {
                    pdfPage.setTextRenderingMode(0);
                }
                pdfPage.setFont(runs[i].getFont(), Twip.TwipsToPoints(fontColour.getFontSize()));
                pdfPage.showText(runs[i].getText());
            }
            return true;
        }
        return false;
    }

    /**
     * True between beginTextObject and endTextBlock, which lets several objects share one text
     * block.
     */
    private boolean textOpen = false;

    /**
     * Closes the block only if one is open, and always drops the position and matrix so the next
     * drawing starts from an absolute text matrix.
     */
    private void endTextBlock(PdfPage pdfPage) {
        if (this.textOpen) {
            pdfPage.endText();
        }
        this.lastTextPosition = null;
        this.textMatrix = null;
        this.textOpen = false;
    }

    /**
     * Draws many field and text objects into one shared text block, closes it once, then strokes
     * the decorations gathered from all of them; other object types are skipped.
     */
    void drawTextualObjects(Collection<? extends IFCMTextualObject> collection, PdfPage pdfPage, ILoggerService iLoggerService) {
        this.lastTextPosition = null;
        for (IFCMTextualObject textualObject : collection) {
            if (textualObject instanceof IFCMFieldObject) {
                drawFieldText((IFCMFieldObject) textualObject, pdfPage, iLoggerService);
                continue;
            }
            if (textualObject instanceof IFCMTextObject) {
                drawTextObjectContent((IFCMTextObject) textualObject, pdfPage, iLoggerService);
            }
        }
        endTextBlock(pdfPage);
        if (iLoggerService.isEnabled(LogLevel.DEBUG)) {
            iLoggerService.logDebugMessage(MSG_DRAWING_DECORATIONS);
        }
        drawDecorations(pdfPage, iLoggerService);
        this.decorations.clear();
    }

    /**
     * Same swap as rotateSize but reads the size and rotation from the object; 180 asserts and
     * keeps the size, as does any angle other than the quarter turns.
     */
    static TwipSize getRotatedSize(IFCMReportObject iFCMReportObject) {
        TwipSize size = iFCMReportObject.getSize();
        if (null == size) {
            return null;
        }
        int objectRotation = iFCMReportObject.getObjectRotation();
        int cx = size.cx;
        int cy = size.cy;
        switch (objectRotation) {
            case 180:
                CrystalAssert.ASSERT(false, "Pdf exporter does not support 180 degree rotations.");
                // falls through
            case 0:
                cx = size.cx;
                cy = size.cy;
                break;
            case 90:
            case 270:
                cx = size.cy;
                cy = size.cx;
                break;
            default:
                break;
        }
        return new TwipSize(cx, cy);
    }
}
