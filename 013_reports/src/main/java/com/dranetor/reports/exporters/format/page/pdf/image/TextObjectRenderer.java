package com.dranetor.reports.exporters.format.page.pdf.image;

import com.dranetor.reports.common.Dimension;
import com.dranetor.reports.common.text.Alignment;
import com.dranetor.reports.common.text.ReadingOrder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfGraphics2D;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocument2;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.TwipConverter;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.TextElementType;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedString;

/**
 * Draws text and field objects onto a PDF page through its Graphics2D, using java.awt text layout.
 */
class TextObjectRenderer
{
    PdfDocument2 graphics;

    public TextObjectRenderer(PdfDocument2 graphics)
    {
        this.graphics = graphics;
    }

    /**
     * Renders a given text object onto the page, paragraph by paragraph.
     * The object's location and rotation are concatenated to the current
     * transform, which is restored once the text is rendered.
     * @param obj the text object
     * @param page the PdfPage
     * @param logger a logger object, used to log/trace information
     * @throws PdfExportError An PDF error
     */
    public void renderTextObject(IFCMTextObject obj, PdfPage page, ILoggerService logger) throws PdfExportError {
        // Per object, the location and rotation are pushed onto the transform, paragraphs drawn,
        // then the transform restored and pending graphics errors rethrown.
        int p, pn = obj.getParagraphCount();
        int objRot; // <Rotation in degrees>
        PdfGraphics2D g2d = page.getGraphics();
        objRot = obj.getObjectRotation();
        /**
         * For a saved transform when the rotation transform is required to be popped
         * once the text is rendered
         */
        AffineTransform savedTransform = page.getGraphics().getTransform();
        // A copy is kept because savedTransform is concatenated in place below; this clone
        // restores the page state.
        AffineTransform closedTransform = (AffineTransform)savedTransform.clone();
        // Twips become points, e.g. 1440 twips is 72 points.
        double x = TwipConverter.twipsToPoints(obj.getLocation().x);
        double y = TwipConverter.twipsToPoints(obj.getLocation().y);

        double cos = 1.0d;
        double sin = 0.0d;

        if(objRot != 0)
        {
            float w = TwipConverter.twipsToPoints(obj.getSize().width);
            float h = TwipConverter.twipsToPoints(obj.getSize().height);
            double radians = Math.toRadians(objRot);
            /**
             * Move the translation to the corner of the object
             * the rotated text starts from
             */
            switch(objRot)
            {
                // For a 90 degree turn the text origin moves to the bottom edge, so y grows by the
                // height. Other angles than 90, 180 and 270 rotate about the unshifted location.
                case 90:
                    y = y+h;
                    break;
                case 270:
                    x = x+w;
                    break;
                case 180:
                    x = x+w;
                    y = y+h;
                    break;
                default:
                    break;
            }

           // Left at 1 and 0 when there is no rotation, giving a pure translation below.
           cos = Math.cos(radians);
           sin = Math.sin(radians);
        }

        /*
        create a new transform reflecting the current transform and the new rotation and translation
        */
        savedTransform.concatenate(
                new AffineTransform(cos, -sin, sin, cos, x, y));

        // Must be set before any paragraph is drawn, as lines are placed relative to the object's
        // origin.
        page.getGraphics().setTransform(savedTransform);
        page.getGraphics().setColor(Color.black);

        Dimension size = obj.getSize();
        for (p=0; p<pn; ++p)
            this.renderTextParagraph(obj, g2d, size.width, size.height, obj.getObjectRotation(), obj.getTextParagraphByIndex(p));

        page.getGraphics().showPreview();
        // Restored before rethrowPending so a thrown error does not leave the page transformed.
        page.getGraphics().setTransform(closedTransform);

        // Errors during drawing are held by the graphics object and surface only here, after state
        // is restored.
        page.getGraphics().rethrowPending();
    }

    /**
     * Renders the single text line of a field object, using the field's
     * size and horizontal alignment.
     *
     * @param obj
     * @param page
     * @param logger
     * @throws PdfExportError
     */
    public void renderFieldObject(IFCMFieldObject obj, PdfPage page, ILoggerService logger) throws PdfExportError
    {
         // Unlike text objects, no transform is pushed here, and the line is drawn left-to-right
         // with no indents as the paragraph's last line, so it is never justified.
         int objRotation = obj.getObjectRotation();
        boolean isRTLReadOrder = false;
        Dimension parentSize = obj.getSize();

        page.getGraphics().setColor(Color.black);

        this.renderTextLine(obj, page.getGraphics(), obj.getTextLine(), parentSize.width, parentSize.height,
                  objRotation, obj.getHorizontalAlignment(), isRTLReadOrder, 0, 0, true);

        page.getGraphics().showPreview();

        // Surfaces any drawing error held by the graphics object.
        page.getGraphics().rethrowPending();
    }

    private void renderTextLine(IFCMReportObject obj, PdfGraphics2D g2d,
      IFCMTextLine line, int parentWidth, int parentHeight, int objRotation,
      Alignment horizontalAlignment, boolean isRTLReadOrder, float leftIndent, float rightIndent, boolean lastLine)
    {
        // establish the y position of the baseline
        float y = TwipConverter.twipsToPoints(LocationHelper.toObjectLocation(obj, line.getBaselineLocation()).y);
        float x = (float)0;
        // Indents are taken off the usable width before conversion, so alignment measures only the
        // space between them.
        float parentWidthInPoints = TwipConverter.twipsToPoints(parentWidth-leftIndent-rightIndent);
        float parentHeightInPoints = TwipConverter.twipsToPoints(parentHeight);

        // establish the abscissa for the tab units
        float tblX = (float)0;

        // For horizontal alignments, all lines will need to know the width of the last tab unit. To get that, the last unit will be processed on every call.
        int tabUnitCount = (int)line.getTabUnitCount();
        float layoutWidth = (float)0;
        float layoutExcessWidth = (float)0;
        // Only centered (2), right (3) and 4 need measuring; resolveAlignment never returns 4, so
        // that test never matches.
        int horizontalAlignmentValue = resolveAlignment(horizontalAlignment, isRTLReadOrder);
        if (tabUnitCount > 0
             && (horizontalAlignmentValue == 3
                 || horizontalAlignmentValue == 2
                 || horizontalAlignmentValue == 4))
        {
            IFCMTabUnit firstTabUnit = line.getTabUnitByIndex(0);
            IFCMTabUnit lastTabUnit = line.getTabUnitByIndex(tabUnitCount-1);
            AttributedString attributedString = null;
            // iterate backwards from the last tab unit to make sure we measure a non-empty
            // tab unit. We allow for a possibly malformed line (i.e. containing empty
            // tab units at the end).
            for (int i=tabUnitCount-1; i>=0; --i)
            {
                lastTabUnit = line.getTabUnitByIndex(i);
                attributedString = this.buildAttributedString(lastTabUnit);
                if (attributedString != null)
                    break;
            }

            // If every tab unit is empty, nothing of the line is drawn.
            if ( attributedString == null )
            {
                // no point in drawing this line as it is empty
                return;
            }
            TextLayout layout = new TextLayout(attributedString.getIterator(), g2d.getFontRenderContext());

             // Width runs from the first tab stop to the end of the last non-empty unit; e.g.
             // stops at 0 and 720 twips (36pt) with a 50pt advance give 86pt.
             layoutWidth = TwipConverter.twipsToPoints(lastTabUnit.getPosition()) + layout.getAdvance() - TwipConverter.twipsToPoints(firstTabUnit.getPosition());
             layoutExcessWidth = parentWidthInPoints - TwipConverter.twipsToPoints(lastTabUnit.getPosition()) - layout.getAdvance();
        }

        edgeAdjustment:
        {
            // Left alignment (1) falls to default and leaves tblX at 0; only centered and right
            // shift the line.
            switch (resolveAlignment(horizontalAlignment, isRTLReadOrder))
            {
                default:
                break edgeAdjustment;
                case 2:
                    // centered: shift by half the space left beside the text
                    tblX += (parentWidthInPoints - layoutWidth) / 2.0;
                    break edgeAdjustment;
                case 3:
                    // right aligned: shift by all the space left beside the text
                    tblX += layoutExcessWidth;
                    break edgeAdjustment;
            }
        }
        int i = 0;

        while (i < tabUnitCount)
        {
            IFCMTabUnit tabUnit = line.getTabUnitByIndex(i);
            AttributedString attributedString = this.buildAttributedString(tabUnit);
            if (null == attributedString)
            {
                // no point in drawing this tab unit as it is empty
                ++i;
                continue;
            }
            // Each tab unit is laid out and drawn on its own at its tab stop; empty units are
            // skipped.
            TextLayout layout = new TextLayout(attributedString.getIterator(), g2d.getFontRenderContext());

            // justify the last tab unit of every line but the paragraph's last one
            if (i==tabUnitCount-1 && !lastLine && Alignment.JUSTIFIED == horizontalAlignment)
                 layout = layout.getJustifiedLayout(parentWidthInPoints-TwipConverter.twipsToPoints(tabUnit.getPosition()));

             // The tab stop plus the line-wide alignment offset gives the unit's x within the
             // object.
             x = TwipConverter.twipsToPoints(tabUnit.getPosition()) + tblX;
            // For right-to-left text the position is mirrored across the usable width and
            // truncated to whole points.
            if (isRTLReadOrder)
                 x = (int)(parentWidthInPoints - x - layout.getAdvance());

            // A failing unit is logged to standard error and the rest of the line still drawn.
            try
            {
                layout.draw(g2d, x, y);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            ++i;
        } // end each
    }

    /**
     * Draws each line of a paragraph with its alignment, indents and reading order; only the last
     * line is flagged so it is not justified.
     */
    private void renderTextParagraph(IFCMReportObject obj, PdfGraphics2D g2d, int parentWidth, int parentHeight, int objRotation, IFCMTextParagraph paragraph)
    {
        boolean isRTLReadOrder;
        isRTLReadOrder = ( paragraph.getReadingOrder() == ReadingOrder.RIGHT_TO_LEFT);
        int i, n = paragraph.getTextLineCount();
        for (i=0; i<n; ++i)
        {
            this.renderTextLine(obj, g2d, paragraph.getTextLineByIndex(i), parentWidth, parentHeight,
                  objRotation, paragraph.getHorizontalAlignment(), isRTLReadOrder, paragraph.getLeftIndent(), paragraph.getRightIndent(), i==n-1);
        }
    }

    /**
     * Maps alignment to 1 left, 2 centered or 3 right, swapping left and right for right-to-left
     * text; value 4 becomes left and any other value throws.
     */
    private static int resolveAlignment( Alignment alignment, boolean isRightToLeft )
    {
        switch ( alignment.getValue() )
        {
            default:
                throw new IllegalArgumentException();
            case 2:
                return 2;
            case 4:
                return 1;
            case 1:
            {
                // left
                return isRightToLeft ? 3 : 1;
            }
            case 3:
            {
                // right
                return isRightToLeft ? 1 : 3;
            }
        }
    }

    /**
     * Creates an AttributedString object that represents the layout of the text element.
     * @return The AttributedString that represents the text superTabUnit, or null if the superTabUnit is empty.
     */
    private AttributedString buildAttributedString(IFCMTabUnit superTabUnit)
    {
        // scan for the text elements of this superTabUnit
        int textElementCount = superTabUnit.getElementCount();
        StringBuffer text = null;
        IFCMTextElement element;
        TextElementType type;
        String elementText;
        String tabString = null;
        // Elements are read in visual order through this array, so the text and its attribute
        // spans below match what is shown.
        int[] visualToLogicalOrderArray = superTabUnit.getVisualToLogicalOrderArray();
        for (int i=0; i<textElementCount; ++i)
        {
            // The array must cover every element index, or this throws.
            element = superTabUnit.getTextElementByIndex( visualToLogicalOrderArray[i] );
            type = element.getTextElementType();
            if (type == TextElementType.text)
            {
                elementText = element.getTextRun();
                if ( elementText.length()>0)
                {
                    if ( null == text )
                        text = new StringBuffer(elementText);
                    else
                        text.append(elementText);
                }
            }
            else if (type == TextElementType.tab)
            {
                // Tabs stay as tab characters in the string so each counts one position in the
                // attribute spans.
                if (tabString == null)
                    tabString = "\t";

                if ( null == text )
                    text = new StringBuffer(tabString);
                else
                    text.append('\t');
            }
        }

        // Null means the unit has no text and no tabs; callers skip it.
        if (null == text)
        {
            return null;
        }

        AttributedString styledText = new AttributedString(text.toString());
        IFCMTextElement textElement;


        int begspan = 0;
        int len = 0;
        // Second pass over the same visual order builds spans [begspan, len) per element; e.g.
        // "ab", tab, "c" give spans 0-2, 2-3, 3-4.
        for (int i=0; i<textElementCount; ++i)
        {
            textElement = superTabUnit.getTextElementByIndex(visualToLogicalOrderArray[i]);

            if (TextElementType.text == textElement.getTextElementType() )
            {
                String nextText = textElement.getTextRun();
                len += textElement.getTextRun().length();
            }
            else if ( TextElementType.tab == textElement.getTextElementType() )
            {
                len++;
            }

            // Empty text runs yield no span, since addAttribute rejects an empty range.
            if (len > begspan)
            {
                IFCMFontInfo font = textElement.getFont();

                if (null != font)
                {
                    Font tempFont = this.toAwtFont(font);
                    styledText.addAttribute(TextAttribute.FONT, tempFont , begspan, len);
                styledText.addAttribute(TextAttribute.FOREGROUND, font.getFontColour(), begspan, len);

                if(font.isUnderlined()){
                    styledText.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON , begspan, len);}

                if(font.isStruckOut()){
                    styledText.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, begspan, len);}
                }

                // Set up text direction
                if( textElement.isRTLReadingOrder() )
                    styledText.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL , begspan, len);
                else
                    styledText.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR , begspan, len);
            }

            // The next element's span starts where this one ended.
            begspan = len;
        }

        // Both passes must count the same characters, otherwise spans would not match the text.
        if (len != text.length() )
        {
            throw new IndexOutOfBoundsException();
        }
        // Kept so a zero-length string is also reported as empty.
        if ( text.length() == 0 )
        {
            styledText = null;
        }
        return styledText;
    }

    Font toAwtFont(IFCMFontInfo font)
    {
        return PdfDocument2.toAwtFont(font);
    }

    public void release()
    {

    }



}
