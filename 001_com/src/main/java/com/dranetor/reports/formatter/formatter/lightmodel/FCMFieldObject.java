/*
 * Presents a formatted field (text plus its value) as an IFCMFieldObject: raw and display text,
 * value type, font, alignment and clipping state. The text line is built lazily from the first
 * paragraph and cached. Clipping is judged in one of two ways: isClipped uses a rough estimate
 * from character counts, and getClippingType measures the text with AWT font metrics. Both read
 * and write the same stored clipping value on the base class, so whichever runs first fixes the
 * answer for both.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;

class FCMFieldObject extends ReportObjectBase implements IFCMFieldObject
{
    private final FormattedOtherFieldObject fieldObject;
    /**
     * Cached first text line, filled on the first getTextLine call that finds a formatted
     * definition.
     */
    private IFCMTextLine textLine = null;

    public FCMFieldObject(FormattedOtherFieldObject formattedObject, TwipPoint point, ILoggerService logger)
    {
        super(formattedObject, point, logger);
        this.fieldObject = formattedObject;
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: field object is being created");
        }
    }

    public String getStringValue()
    {
        return this.fieldObject.getRawText();
    }

    public IFCMTextLine getTextLine()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: field object: getting text line");
        }
        // The line is cached only when it is built, so a null definition returns null and the
        // lookup is tried again on the next call.
        if (this.textLine == null)
        {
            FormattedTextDefinition textDefinition = this.fieldObject.getFormattedDefinition();
            if (textDefinition == null)
            {
                if (this.logger.isEnabled(LogLevel.DEBUG))
                {
                    this.logger.logDebugMessage("FCM: field object: formatted text definition is null");
                }
                return null;
            }
            // Only paragraph 0 is used, so a field's text line never comes from a later paragraph.
            FormattedParagraph paragraph = textDefinition.getParagraph(0);
            this.textLine = FCMTextObject.createFirstTextLine(this.fieldObject, paragraph, this.position, this.logger);
        }

        return this.textLine;
    }

    @Override
    public boolean isClipped()
    {
        boolean overflowHor = false;
        boolean overflowVer = false;

        ClippingType storedClipping = this.getStoredClipping();

        // A non-null stored clipping returns at once, so the estimate below runs at most until a
        // value is stored.
        if (null != storedClipping)
        {
            return storedClipping != ClippingType.None;
        }

        int fontHeight = this.fieldObject.getFontInfo().getFontSize();
        // Example: leading, value, separator, symbol and trailing counts summing to 8 with a font
        // size of 200 give 1600, which flags horizontal overflow when the width cx is 1440.
        int textLength = (this.fieldObject.getLeadingCharCount() + this.fieldObject.getValueCharCount() +
                this.fieldObject.getSeparatorCharCount() + this.fieldObject.getSymbolCharCount() +
                this.fieldObject.getTrailingCharCount()) * fontHeight;

        // Crude width estimate: character count times font size.

        if (textLength > this.getSize().cx)
        {
            overflowHor = true;
        }

        if (fontHeight > this.getSize().cy)
        {
            overflowVer = true;
        }

        if (overflowVer && overflowHor)
        {
            this.setClippingType(ClippingType.Full);
        }
        else if (overflowVer)
        {
            this.setClippingType(ClippingType.Vertical);
        }
        else if (overflowHor)
        {
            this.setClippingType(ClippingType.Horizontal);
        }
        else
        {
            this.setClippingType(ClippingType.None);
        }

        return this.getStoredClipping() != ClippingType.None;
    }

    @Override
    public ClippingType getClippingType(Graphics2D g2d)
    {
        boolean overflowHor = false;
        boolean overflowVer = false;
        LineMetrics measures;
        FontMetrics fontMetrics;
        String line;

        ClippingType storedClipping = this.getStoredClipping();

        // A value already stored, by this method or by isClipped, is returned without measuring.
        if (null != storedClipping)
        {
            return storedClipping;
        }

        fontMetrics = g2d.getFontMetrics(this.fieldObject.getFontInfo().getFont().getAwtFont());

        // The display text is trimmed, so leading and trailing spaces do not count toward the
        // measured width.
        line = this.fieldObject.getDisplayText().trim();

        measures = fontMetrics.getLineMetrics(line, g2d);

        float textHeight = measures.getAscent() + measures.getDescent();
        int textLength = fontMetrics.stringWidth(line);
        // Uses the preferred size, while isClipped compares against getSize().
        TwipSize baseSize = this.fieldObject.getPreferredSize();

        // The twip sizes are converted with Twip.TwipsToPoints so they can be compared with the
        // font metric measurements.
        double actualWidth = Twip.TwipsToPoints(baseSize.cx);
        double actualHeight = Twip.TwipsToPoints(baseSize.cy);

        if (textLength > actualWidth)
        {
            overflowHor = true;
        }

        // Allows one unit of slack: text 12.5 high in a box 12 high is not vertical overflow,
        // because 12.5 is not above 13.
        if (textHeight > (actualHeight + 1))
        {
            overflowVer = true;
        }

        if (overflowVer && overflowHor)
        {
            this.setClippingType(ClippingType.Full);
        }
        else if (overflowVer)
        {
            this.setClippingType(ClippingType.Vertical);
        }
        else if (overflowHor)
        {
            this.setClippingType(ClippingType.Horizontal);
        }
        else
        {
            this.setClippingType(ClippingType.None);
        }

        return this.getStoredClipping();
    }


    public AlignmentType getHorizontalAlignment()
    {
        AlignmentType result = this.fieldObject.getReportObjectProperties().getHorAlignment();
        AlignmentType defaultAlignment;

        // The default depends only on whether the value is numeric: numbers align right and
        // everything else aligns left.
        if (this.fieldObject.isNumericType())
        {
            defaultAlignment = AlignmentType.right;
        }
        else
        {
            defaultAlignment = AlignmentType.left;
        }

        // An explicit alignment passes through unchanged, and only defaultAligned is replaced by
        // the type-based default.
        if (result.equals(AlignmentType.defaultAligned))
        {
            result = defaultAlignment;
        }
        return result;
    }

    public boolean isNumeric()
    {
        return this.fieldObject.isNumericType();
    }

    public IFCMFontInfo getFontColour()
    {
        return new FCMFontInfo(this.fieldObject.getFontInfo());
    }

    public CrystalValue getRawValue()
    {
        // Returns the non-special value, which may differ from the text that getWholeString shows.
        return this.fieldObject.getNonSpecialValue();
    }

    public String getWholeString()
    {
        return this.fieldObject.getDisplayText();
    }

    public ValueType getValueType()
    {
        return this.fieldObject.getValueType();
    }

    @Override
    public boolean isSuppressed()
    {
        // Suppression is simply the reverse of the formatted object's enabled flag.
        return !this.fieldObject.isEnabled();
    }

    public int getMaxNumberOfTextLines()
    {
        // Reads the text area height of the base reportObject when it is textual, and returns 0
        // for any other kind of object.
        if (this.reportObject instanceof AbstractFormattedTextualObject)
        {
            return ((AbstractFormattedTextualObject)this.reportObject).getTextAreaHeight();
        }
        return 0;
    }

}
