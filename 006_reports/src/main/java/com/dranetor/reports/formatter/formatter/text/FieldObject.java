/*
 * Presents one formatted field as a field object of the formatted content model, reading its
 * value, text, padding strings, alignment, font and format from a FormattedOtherField. The text
 * line is built on first request from the first line of the field's paragraph layout, then cached.
 * Clipping is worked out in one of two ways: a font-size estimate in isClipped, or a measurement
 * with a Graphics2D in getClippingType. Both store their result through setClippingType and return
 * the stored type on later calls, so whichever runs first decides what the other reports.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.enums.Alignment;
import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayoutResult;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;

/**
 * Provides access to the information about a single field object in the report.
 */
class FieldObject extends AbstractReportObject
                  implements IFCMFieldObject
{
    /**
     * Formatted field that supplies every value this object reports; it is also passed to the
     * superclass.
     */
    final FormattedOtherField fieldData;
    /**
     * Holds the text line after the first layout that succeeds. It stays null when the layout
     * gives nothing, so the next call tries the layout again.
     */
    private IFCMTextLine textLineCache = null;
    private final boolean ignoreFlag = false;

    public FieldObject(
        FormattedOtherField fieldObject,
        TwipPoint p,
        ILoggerService logger)
    {
        super(fieldObject, p, logger);
        this.fieldData = fieldObject;

        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: field object is being created");
        }
    }

    public FormattedObjectType getObjectType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ").append(FormattedObjectType.field));
        }

        return FormattedObjectType.field;
    }

    public String getStringValue()
    {
        return fieldData.getRawText();
    }

    public IFCMTextLine getTextLine()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: field object: getting text line");
        }

        if(null == textLineCache)
        {
            ParagraphLayoutResult layoutResult = fieldData.buildLayout();
            // no layout is available, so there is no text line
            if (null == layoutResult)
            {
                if(logger.isEnabled(LogLevel.DEBUG))
                {
                    logger.logDebugMessage("FCM: field object: formatted text definition is null");
                }
                return null;
            }

            ParagraphLayout paragraphLayout = layoutResult.getLine(0);

            // the text line is built from the first laid-out line
            textLineCache = TextObject.createDummyLine(fieldData, paragraphLayout, state, logger);
        }

        return textLineCache;
    }

    /**
     * A stored clipping type, set by this method or by getClippingType, is returned without
     * recomputing. Otherwise the sum of line count, left padding, line spacing, flags and width
     * limit is multiplied by the font size and compared with the object width, and the font size
     * alone is compared with the object height. Example: a sum of 12 at size 10 gives 120, which
     * counts as horizontal truncation for a width of 100; a height of 8 adds vertical truncation,
     * so the result is Full.
     */
    public boolean isClipped()
    {
        ClippingType type = getStoredClippingType();
        if (null != type)
        {
            return !(type == ClippingType.None);
        }
        int afterFieldObjectFlags = 0, afterFieldObjectFlags2 = 0;
        int sz = fieldData.getTextFormatRef().getFontSize();

        boolean horizontalTruncation = true;
        boolean verticalTruncation = true;


        // General check to see if the field overflows the object size
        horizontalTruncation = ((( fieldData.getLineCount()
                                  + fieldData.getLeftPadding()
                                  + fieldData.getLineSpacing()
                                  + fieldData.getFlags()
                                  + fieldData.getWidthLimit()
                                ) * sz) > getSize().cx);
        verticalTruncation = (sz > getSize().cy);



        // The two tests map to Full, Vertical, Horizontal or None. The stored type is then read
        // back, so this result matches what later calls see.
        if (verticalTruncation && horizontalTruncation)
        {
            setClippingType(ClippingType.Full);
        }
        else if (verticalTruncation)
        {
            setClippingType(ClippingType.Vertical);
        }
        else if (horizontalTruncation)
        {
            setClippingType(ClippingType.Horizontal);
        }
        else
        {
            setClippingType(ClippingType.None);
        }


        return !(getStoredClippingType() == ClippingType.None);
    }

    /**
     * If a type is already stored it is returned and g is not used. Otherwise the trimmed main
     * text is measured with the font metrics of g. Its width is compared with the object width and
     * its ascent plus descent with the object height, both sizes converted from twips to points.
     * Example: text 80 points wide in a 72-point box is Horizontal. Text 11 points high in a
     * 10.5-point box stays within the one-point allowance, so it is not Vertical.
     */
    public ClippingType getClippingType(Graphics2D g)
    {
        ClippingType type = getStoredClippingType();
        if (null != type)
        {
            return type;
        }

        FontMetrics fm = g.
                       getFontMetrics(fieldData.getTextFormatRef().
                                      getFontDescriptor().
                                      getFont());

        // leading and trailing spaces are not measured
        String mainText = fieldData.getMainText().trim();
        LineMetrics lm = fm.getLineMetrics(mainText, g);

        float height = lm.getAscent() + lm.getDescent();
        int strWidth = fm.stringWidth(mainText);


        TwipSize size = fieldData.getObjectSize();
        double w = DimensionUtil.twipsToPoints(size.cx);
        double h = DimensionUtil.twipsToPoints(size.cy);

        boolean verticalTruncation = false;
        boolean horizontalTruncation = false;

        // an allowance of 1 point is made to the height
        if (strWidth > w)
        {
            horizontalTruncation = true;
        }
        if (height > h + 1.0d)
        {
            verticalTruncation = true;
        }

        if (verticalTruncation && horizontalTruncation)
        {
            setClippingType(ClippingType.Full);
        }
        else if (verticalTruncation)
        {
            setClippingType(ClippingType.Vertical);
        }
        else if (horizontalTruncation)
        {
            setClippingType(ClippingType.Horizontal);
        }
        else
        {
            setClippingType(ClippingType.None);
        }


        return getStoredClippingType();
    }


    /**
     * True only when the field definition carries a value format, that is, when getValueFormat is
     * not null.
     */
    public boolean testValueDisplay()
    {
        if (fieldData.getFieldObject().getFieldDefinition().getValueFormat() == null)
        {
            return false;
        }

        return true;
    }

    /**
     * A DEFAULT horizontal alignment is resolved by value kind: numeric fields become RIGHT and
     * all others LEFT. Any explicit alignment is returned unchanged.
     */
    public Alignment getHorizontalAlignment()
    {
        Alignment rc = fieldData.getObjectFormat().getHorizontalAlignment();

        Alignment defaultAlignment = Alignment.LEFT;
        if (fieldData.isNumeric())
        {
            defaultAlignment = Alignment.RIGHT;
        }

        if (rc.equals(Alignment.DEFAULT))
        {
            rc = defaultAlignment;
        }

        return rc;
    }

    /**
     * Fixed to TOP; the object's format is not read.
     */
    public Alignment getVerticalAlignment()
    {
        return Alignment.TOP;
    }

    public String getFieldName()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: field object: name is ").
                            append(fieldData.getFieldObject().getName()));
        }

        return fieldData.getFieldObject().getName();
    }

    /**
     * Returns FontInfoAdapter.NAME_KIND whatever the field holds.
     */
    public int getKind()
    {
        return FontInfoAdapter.NAME_KIND;
    }

    public boolean isNumeric()
    {
        return fieldData.isNumeric();
    }

    public IFCMFontInfo getFontColour()
    {
        return new FontInfoAdapter(fieldData.getTextFormatRef());
    }

    /**
     * The field-type code is worked out from the field object's data type and mapped through
     * FieldType.fromValue. When debug logging is on, the code is computed once more just for the
     * message.
     */
    public FieldType getFieldType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: field object: field type is ").
                            append(fieldData.getFieldObject().getFieldTypeCode(fieldData.getFieldObject().getDataType())));
        }
        return FieldType.fromValue(fieldData.getFieldObject().getFieldTypeCode(fieldData.getFieldObject().getDataType()));
    }

    public Value getRawValue()
    {
        return fieldData.getFieldValue();
    }

    public IFCMFieldFormat getFieldFormat()
    {
        return new FieldFormatAdapter(fieldData.getFieldDefinitionRef());
    }

    /**
     * The four padding strings map across: fixed left uses leading padding A, prefix uses leading
     * B, suffix uses trailing A and fixed right uses trailing B. Each is called with true.
     */
    public String getFixedLeftString()
    {
        return fieldData.getLeadingPaddedA(true);
    }

    public String getFixedRightString()
    {
        return fieldData.getTrailingPaddedB(true);
    }

    public String getPrefixString()
    {
        return fieldData.getLeadingPaddedB(true);
    }

    public String getSuffixString()
    {
        return fieldData.getTrailingPaddedA(true);
    }

    /**
     * Returns the field's format pattern, not the formatted value; the raw text comes from
     * getStringValue.
     */
    public String getValueString()
    {
        return fieldData.getFormatPattern();
    }

    public ValueType getValueType()
    {
        return fieldData.getValueType();
    }

    /**
     * Suppressed is the inverse of the formatted field's visibility.
     */
    public boolean isSuppressed()
    {
        return !(fieldData.isVisible());
    }
}
