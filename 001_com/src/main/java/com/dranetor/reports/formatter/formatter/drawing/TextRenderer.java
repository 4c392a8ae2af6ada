/*
 * Turns a formatted text definition into a PFormattedText layout and draws a range of its lines
 * into a Graphics2D, first adjusting the transform for zoom and rotation. The layout is built on
 * the first draw and kept in a field. Building it walks each paragraph, then its lines, then each
 * line's tab units, and cuts text out of the source elements by each run's start and length. Later
 * draws must use the same rotated width. encapsulate walks the same paragraphs to pass a line
 * range to each paragraph's own encapsulation.
 */
package com.dranetor.reports.formatter.formatter.drawing;

import com.torvevia.priterio.paragrapher.PFormattedLine;
import com.torvevia.priterio.paragrapher.PFormattedParagraph;
import com.torvevia.priterio.paragrapher.PFormattedTabUnit;
import com.torvevia.priterio.paragrapher.PFormattedText;
import com.torvevia.priterio.paragrapher.PLogicalParagraphAlignment;
import com.torvevia.priterio.paragrapher.PLogicalTabAlignment;
import com.torvevia.priterio.paragrapher.PTabStop;
import com.torvevia.priterio.paragrapher.PTextElement;
import com.dranetor.Utilities.Environment;
import com.dranetor.Utilities.Twips;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.RunInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnit;
import com.dranetor.reports.formatter.formatter.objectformatter.TextFormatter;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TabStop;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Draws formatted text into a {@link Graphics2D}.
 */
public class TextRenderer {

    /**
     * Source of paragraphs, lines and runs; the constructor assert requires it to be non-null.
     */
    private FormattedTextDefinition text;

    /**
     * Cached layout, null until the first draw calls buildLayout and reused by every later draw.
     */
    private PFormattedText formattedText;

    public TextRenderer(FormattedTextDefinition formattedText) {
        assert formattedText != null;

        this.text = formattedText;
    }

    public void draw(Graphics2D graphics, int width, int height, int startLine,
                                          int lineCount) {
        assert startLine >= 0;
        assert lineCount >= 1;

        // *** Create Layout **** //
        int intRot = text.getRotation();
        // For any rotation other than 0 the drawing height becomes the layout width, because the
        // text then runs along the vertical axis.
        int rotWidth = (intRot == 0) ? width : height;
        if (formattedText == null) {
            buildLayout(rotWidth);
        } else {
            // The cached layout keeps the width of the first call, so with assertions enabled this
            // checks that a later draw does not ask for a different width.
            assert rotWidth == formattedText.getTotalWidth();
        }

        // Update Context for Rotation
        AffineTransform action = graphics.getTransform();
        // setupTransform changes the transform of graphics in place; the transform saved just
        // above is put back after drawing.
        Twips twips = setupTransform(graphics, width, height, intRot);

        // *** Draw Text ***  //
        formattedText.draw(graphics, twips, startLine, lineCount,
                 text.getLineOffset(startLine, false), 0, 0);

        // Restores the caller's transform so that later drawing on the same graphics is not
        // rescaled or rotated by this call.
        graphics.setTransform(action);
    }

    // Run Info --> PElement
    private void buildLayout(int width) {
        formattedText = new PFormattedText();
        formattedText.setTotalWidth(width);
        // Accumulates line heights across all paragraphs, so each baseline is placed relative to
        // the top of the whole text: two lines of height 240 with ascent 180 get baselines at 180
        // and 420.
        int lineYTop = 0;

        for (int iFPara = 0; iFPara < text.getParagraphCount(); iFPara++) {
            FormattedParagraph fPara = text.getParagraph(iFPara);
            Paragraph para = fPara.getParagraph();

            // Any reading order other than leftToRightOrder is treated as right-to-left.
            boolean bLTR = (para.getReadingOrder() == ReadingOrderType.leftToRightOrder);
            PLogicalParagraphAlignment alignment = toParagraphAlignment(para.getAlignment(), bLTR);
            PFormattedParagraph ppara = new PFormattedParagraph(bLTR, alignment);

            ppara.setMargins(fPara.getFirstLineIndent(), fPara.getLeftIndent(), fPara.getRightIndent());
            int nLineSpacing = fPara.getLineSpacing();
            // For multiple spacing the value is converted with Paragraph.fixedToDouble; any other
            // spacing type uses the value unchanged as exact spacing.
            if (fPara.getLineSpacingType() == LineSpacingType.multiple) {
                ppara.setMultipleLineSpacing(Paragraph.fixedToDouble(nLineSpacing));
            } else {
                ppara.setExactLineSpacing(nLineSpacing);
            }
            formattedText.addParagraph(ppara);

            // ParagraphTab
            int tabCount = para.getTabStopCount();
            for (int iTab = 0; iTab < tabCount; iTab++) {
                TabStop paraTab = para.getTabStop(iTab);
                // Each paragraph tab stop keeps its position and only has its alignment mapped.
                ppara.addTabStop(new PTabStop(paraTab.getPosition(), toTabAlignment(paraTab.getAlignment())));
            }

            // Lines
            for (int iLine = 0; iLine < fPara.getLineCount(); iLine++) {
                FormattedTextLine fLine = fPara.getLine(iLine);
                // The flags mark the paragraph's first and last lines.
                PFormattedLine pLine = new PFormattedLine(iLine == 0, iLine == fPara.getLineCount() - 1);
                // The text extent is held in points and converted to twips here, as tab positions
                // are below.
                pLine.setTextExtent(Twip.PointsToTwips(fLine.getTextExtent()));
                pLine.setYMetrics(lineYTop + fLine.getAscent(),
                                            fLine.getAscent(),
                                            fLine.getDescent());
                ppara.addLine(pLine);

                // add an empty tab unit for an empty line
                if (fLine.isEmpty()) {
                    // An empty line still gets one tab unit holding an empty text element, styled
                    // with the font and colour of the paragraph's first element, with the
                    // one-entry map {0}; the paragraph must have at least one element.
                    ParagraphElement element = para.getElements().get(0);
                    PFormattedTabUnit pfTab = new PFormattedTabUnit();
                    pfTab.setLogicalTabAlignment(PLogicalTabAlignment.leading, 0, 0, 0);
                    pLine.addTabUnit(pfTab);
                    PTextElement pleTemp = new PTextElement("",
                            TextFormatter.toPFont(element.getFontColourProperties()),
                            element.getFontColourProperties().getColour(), 0, ppara.isLeftToRight());
                    pfTab.addLogicalTextElement(pleTemp);
                    int[] mapping = { 0 };
                    pfTab.setVisualToLogicalMap(mapping);
                } else {
                	 // TextElement & FieldElement
                    int runIndexCur = fLine.getFirstRunIndex();
                    for (int iTab = 0; iTab < fLine.getTabUnitCount(); iTab++) {
                        TabUnit fTab = fLine.getTabUnit(iTab);
                        PFormattedTabUnit pTab = new PFormattedTabUnit();
                        pTab.setLogicalTabAlignment(toTabAlignment(fTab.getAlignment()),
                               Twip.PointsToTwips(fTab.getPosition()),
                               fTab.getDecimalBefore(),
                               fTab.getDecimalAfter());
                        pLine.addTabUnit(pTab);

                        int runIndexEnd = fTab.getStartIndex() + fTab.getCount();
                        for (; runIndexCur < runIndexEnd; runIndexCur++) {
                            RunInfo run = fPara.getRunInfos().get(runIndexCur);
                            if (!run.isTab) {
                                // Non-tab runs are cast to TextElement, so the element a run
                                // points at must be of that type.
                                TextElement element = (TextElement)para.getElements().get(run.elementIndex);
                                // This local variable hides the text field for the rest of the
                                // loop body.
                                String text = element.getText().substring(run.start,
                                                 run.start + run.length);
                                PTextElement pElement = new PTextElement(text,
                                         TextFormatter.toPFont(element.getFontColourProperties()),
                                        element.getFontColourProperties().getColour(),
                                        element.getFlags(),
                                        run.isLeftToRight());
                                pTab.addLogicalTextElement(pElement);
                            }
                        }
                        // The tab unit supplies the order in which its logical elements are shown
                        // visually.
                        pTab.setVisualToLogicalMap(fTab.getTabPositions(fPara));
                    }
                }

                // Advances by the full line height, not ascent plus descent.
                lineYTop += fLine.getHeight();
            }
        }
    }

    /**
     * provide encapsulated tags for text
     *
     * @param nLineStart
     *            starting line number of the requested lines
     * @param nLines
     *            number of requested lines
     * @throws ArchiveException
     */
    public void encapsulate(EncapsulationInfo encapInfo,
       ITslvOutputRecordArchive archive,TextEncapsulationTags pFont, int nLineStart, int nLines)
       throws ArchiveException {
        for (int iFPara = 0; nLines > 0 && iFPara < text.getParagraphCount(); iFPara++) {
            FormattedParagraph fPara = text.getParagraph(iFPara);
            if (nLineStart < fPara.getLineCount()) {
                int nLinesToBeProcessed = fPara.getLineCount() - nLineStart;
                if (nLines < nLinesToBeProcessed) {
                    nLinesToBeProcessed = nLines;
                }

                fPara.encapsulate(encapInfo, archive,pFont, nLineStart, nLinesToBeProcessed);
                nLines -= nLinesToBeProcessed;
                // Paragraphs after the first one touched are encapsulated from their first line.
                nLineStart = 0;
            } else {
                nLineStart -= fPara.getLineCount();
            }
        }
    }

    /**
     * Right alignment maps to trailing in left-to-right text and to leading in right-to-left text.
     * Default alignment maps the other way round, following the reading direction. Any other
     * value, such as decimal, throws.
     */
    private PLogicalParagraphAlignment toParagraphAlignment(AlignmentType alignment, boolean bLTR) {
        switch (alignment) {
        case defaultAligned :
            return (bLTR) ? PLogicalParagraphAlignment.leading
                          : PLogicalParagraphAlignment.trailing;
        case centred:
            return PLogicalParagraphAlignment.centred;
        case right:
            return (bLTR) ? PLogicalParagraphAlignment.trailing
                          : PLogicalParagraphAlignment.leading;
        case justified:
            return PLogicalParagraphAlignment.justified;

        default :
            assert false : "Unknown paragraph alignment type.";
            throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike paragraph alignment, decimal is accepted here, while justified or any other value
     * throws.
     */
    private PLogicalTabAlignment toTabAlignment(AlignmentType alignment) {
        switch (alignment) {
        case defaultAligned :
            return PLogicalTabAlignment.leading;
        case centred :
            return PLogicalTabAlignment.centred;
        case right :
            return PLogicalTabAlignment.trailing;
        case decimal :
            return PLogicalTabAlignment.decimal;

        default :
            assert false : "Unknown paragraph alignment type.";
            throw new IllegalArgumentException();
        }
    }

    private static final double POINTS_PER_INCH = 72.0;
    /**
     * Computed once when the class loads, from the environment's pixels per inch; at 96 pixels per
     * inch this is about 1.333.
     */
    private static final double pixelsPerPoint
        = Environment.getNPixelsPerInch(null)/POINTS_PER_INCH;

    /**
     * Prepares the graphics context for drawing text whose size is given in twips.
     *
     * Below 100% zoom a fixed mapping of 20 twips per pixel is used. Otherwise
     * the scale is removed from the transform, keeping only its translation, and
     * the zoom is handed to the returned {@link Twips} instead, so that the
     * twip to pixel conversion does not accumulate round-off errors.
     *
     * For text rotated by 90 or 270 degrees the origin is moved and the
     * context rotated accordingly.
     */
    public static Twips setupTransform(Graphics2D g2d,
        int drawingWidth,
        int drawingHeight,
        int rotation)
    {
        // Preserve current twip as it controls points size
        Twips twipCurrent = new Twips(g2d);

        // Get the preexisting mapping.
        AffineTransform affineTransformCurrent = g2d.getTransform();

        // Compute the zoom in percent from the current transform.
        int nZoom = (int)Math.round(100.0 * affineTransformCurrent.getScaleX() / pixelsPerPoint);
        // The zoom is the current x scale divided by pixelsPerPoint, in percent: at 96 pixels per
        // inch a scale of 1.333 gives 100, and 0.667 gives 50, which takes this branch with its
        // fixed 20 twips per pixel.
        if(nZoom < 100) {
            twipCurrent.setNTwipsPerPixel(20);
        } else {
            // set new AT and apply the AT to avoid roundoff  problems
            g2d.setTransform(new AffineTransform());
            // Only the translation of the old transform is kept, and its scale is expressed
            // through the zoom factor of the returned Twips.
            g2d.translate(affineTransformCurrent.getTranslateX(),
                          affineTransformCurrent.getTranslateY());
            twipCurrent.setZoomFactor(nZoom);
        }

        // Apply TextElement Rotation if necessary adjust origin.
        float pixelDrawingWidth = twipCurrent.toNPixelsF(drawingWidth);
        // The drawing size is converted with the mapping chosen above, so it matches the scale the
        // text is drawn at.
        float pixelDrawingHeight = twipCurrent.toNPixelsF(drawingHeight);

        // At 90 the origin moves to the bottom-left and the axes turn by three quarters, so x
        // points up the page. At 270 the origin moves to the top-right and x points down the page.
        // Any other rotation leaves the context unrotated.
        if(rotation == 90) {
            g2d.translate(0, pixelDrawingHeight);
            g2d.rotate(3d*Math.PI/2d, 0, 0);
        } else if(rotation == 270) {
            g2d.translate(pixelDrawingWidth, 0);
            g2d.rotate(Math.PI/2d, 0, 0);
        }


        // The returned Twips holds either the fixed mapping or the zoom, and draw passes it on to
        // the layout for its twip to pixel conversion.
        return twipCurrent;
    }

}
