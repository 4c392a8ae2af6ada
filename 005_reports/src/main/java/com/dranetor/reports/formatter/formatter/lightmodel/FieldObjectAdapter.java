/*
 * Presents a formatted field value through the field object interface. Its text, name, type,
 * alignment, font and format adapters are read from the wrapped formatter, mostly anew on each
 * call. Only the text line is cached: it is built once from the first line of the formatter's
 * layout box, using the position held at that moment. Layout lets the superclass fix the location
 * first. It then places the field on its own content line, may add a trailing empty line, and
 * limits the object's lines to its vertical span.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.enums.TextAlignment;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutLine;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutRunList;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.util.SortedMap;

class FieldObjectAdapter extends ReportObjectAdapter implements IFCMFieldObject
{

    /**
     * The text line, created on first request
     */

    private IFCMTextLine textLine = null;

    private final boolean useCompactLayout = false;

    /**
     * The formatter object for the field
     */

    final FormattedOtherFieldObject fieldObject;

    /**
     * Constructor
     */

    public FieldObjectAdapter(FormattedOtherFieldObject fieldObjectFormatter,
        ScreenPoint displayMode, ILoggerService logger)
    {
        super(fieldObjectFormatter, displayMode, logger);
        // Holds the same formatter the superclass keeps, stored under its concrete type so that
        // field-specific calls need no cast.
        this.fieldObject = fieldObjectFormatter;

        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: field object is being created");
        }

    }

    /*
     * Lays out this field object on its own content line.
     */

    public IFCMLineContents layout(SortedMap lineMap,
        SortedMap columnMap,
        int gap,
        int xOffset,
        int yOffset)
    {

        // The superclass layout sets location and copies it into displayMode, which getTextLine
        // passes on when it builds the text line.
        super.layout(lineMap, columnMap, gap, xOffset, yOffset);

        ContentLine l =
            new ContentLine(this.location.y, this.getCellSize().cy);

        // Unlike the crosstab, a field always adds itself to its line, whether or not it has a
        // background.
        l.addCell(this, true);
        this.placeLine(l, gap, true);

        // This runs only when the object is new and no line starts in the band from its bottom
        // edge up to that edge plus the gap. It then places a zero-height line at the bottom edge.
        if (this.newFlag
                && this.lines.subMap(new Integer(this.location.y
                        + this.getCellSize().cy), new Integer(this.location.y
                        + this.getCellSize().cy + gap)).size() == 0)
        {
            ContentLine e = new ContentLine(this.location.y + this.getCellSize().cy, 0);
            this.placeLine(e, gap, false);
        }

        // The gap is dropped from the end of the range only when it is smaller than the height,
        // which keeps the end above the start. For y 1000, height 40 and gap 60, i stays 0 and
        // lines covers keys 1000 to 1039. With height 500 the range is 1000 to 1439.
        int i = 0;
        if (gap < this.getCellSize().cy)
        {
            i = gap;
        }
        this.lines = this.allLines.subMap(new Integer(this.location.y), new Integer(
                this.location.y + this.getCellSize().cy - i));
        return this;

    }

    /**
     * @see IFCMReportObject#getObjectType
     */

    public FormattedObjectType getObjectType()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: object type is ")
                .append(FormattedObjectType.field));
        }

        return FormattedObjectType.field;
    }

    /**
     * @see IStringValue#getStringValue
     */

    public String getStringValue()
    {
        return this.fieldObject.getDisplayString();
    }

    /**
     * Creates the text line on first request.
     *
     * @see IFCMFieldObject#getTextLine
     */

    public IFCMTextLine getTextLine()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: field object: getting text line");
        }

        // Once built, the text line is cached, and later calls return it even if layout has moved
        // the object since.
        if (this.textLine == null)
        {
            LayoutRunList box = this.fieldObject.createLayoutBox();
            // A missing layout box returns null without caching anything, so the next call tries
            // again.
            if (box == null)
            {
                if (this.logger.isEnabled(LogLevel.DEBUG))
                {
                    this.logger.logDebugMessage("FCM: field object: formatted text definition is null");
                }
                return null;
            }
            // Only the first layout line is used, which matches getLineCount reporting one line.
            LayoutLine l = box.getLine(0);
            this.textLine =
                TextObject.createTextLine(this.fieldObject,
                    l,
                    this.displayMode,
                    this.logger);
        }

        return this.textLine;
    }

    /**
     * @see IFCMReportObject#isClipped
     */

    public boolean isClipped()
    {

        // A value that is not shown is never reported as clipped.
        if (!this.fieldObject.shouldShowValue())
        {
            return false;
        }

        // Estimates the width as font size times character count and compares it with the object's
        // width. Size 10 and a 12-character string give 120, which counts as clipped in an object
        // 100 wide but not in one 120 wide, since the test is strictly greater.
        if (this.fieldObject.getFontColour().getSize()
                * this.fieldObject.getDisplayString().length() > this.getSize().cx)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @see IFCMFieldObject#testValueDisplay
     */

    public boolean testValueDisplay()
    {
        // Returns true whenever the field definition carries a display test, whatever that test
        // would evaluate to.
        if (this.fieldObject.getFieldObject().getFieldDefinition().getDisplayTest() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * @see IFCMFieldObject#getFieldName
     */

    public String getFieldName()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: field object: name is ")
                .append(this.fieldObject.getFieldObject().getFieldName()));
        }
        return this.fieldObject.getFieldObject().getFieldName();
    }

    /**
     * Currently hard-coded to one
     *
     * @see IFCMFieldObject#getLineCount
     */

    public int getLineCount()
    {
        return 1;
    }

    /**
     * @see IFCMFieldObject#getHorizontalAlignment
     */

    public TextAlignment getHorizontalAlignment()
    {

        TextAlignment a =
                this.fieldObject.getObjectFormat().getHorizontalAlignment();

        // default alignment depends on whether the value is numeric
        TextAlignment ao = TextAlignment.left;
        if (this.fieldObject.isSimpleValueType())
        {
            ao = TextAlignment.right;
        }
        // Only the default setting is resolved here: simple value types go to right and everything
        // else to left. An explicit alignment is returned unchanged.
        if (a.equals(TextAlignment.defaultAlignment))
        {
            a = ao;
        }

        return a;
    }

    /**
     * @see IFCMFieldObject#getVerticalAlignment
     */

    public TextAlignment getVerticalAlignment()
    {
        // The vertical alignment is fixed at top, whatever the object format says.
        return TextAlignment.top;
    }

    /**
     * @see IFCMFieldObject#isNumeric
     */

    public boolean isNumeric()
    {
        return this.fieldObject.isSimpleValueType();
    }

    /*
     * @see IFCMFieldObject#getFontColour
     */

    public IFCMFontInfo getFontColour()
    {
        FontColourProperties f = this.fieldObject.getFontColour();
        // Builds a new adapter on each call over the formatter's current font properties.
        return new FontInfoAdapter(f);
    }

    /**
     * @see IFCMFieldObject#getFieldType
     */

    public com.dranetor.reports.common.enums.FieldType getFieldType()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: field object: field type is ")
                .append(this.fieldObject.getFieldObject()
                    .getFieldTypeCode(this.fieldObject.getFieldObject().getValueType())));

        }
        // Derives the type code from the field's value type and maps it to the enum; the debug
        // message shows the raw code.
        return com.dranetor.reports.common.enums.FieldType.fromCode(this.fieldObject.getFieldObject()
                .getFieldTypeCode(this.fieldObject.getFieldObject().getValueType()));
    }

    public com.dranetor.reports.common.value.Value getRawValue()
    {
        // Returns the formatter's value object directly, without any conversion.
        return this.fieldObject.getValue();
    }

    /**
     * @see IFCMFieldObject#getFieldFormat
     */

    public IFCMFieldFormat getFieldFormat()
    {
        // Builds a new format adapter on each call over the formatter's current field properties.
        return new FieldFormatAdapter(this.fieldObject.getFieldProperties());
    }

}
