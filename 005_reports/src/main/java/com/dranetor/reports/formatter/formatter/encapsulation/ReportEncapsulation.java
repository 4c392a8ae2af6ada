package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.OutputTypeProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SectionFormat;
import com.dranetor.reports.reportdefinition.TextFormatProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

import org.apache.log4j.Logger;

/**
 * Static writers that emit report-definition property groups as typed records. Each writes
 * startRecord, then its fields in a fixed order, then endRecord, and that field order is the
 * record layout.
 */
class ReportEncapsulation
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

    /**
     * Writes the adornment properties as a record of type 15.
     *
     * @param properties the adornment properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeGroup(AdornmentProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(15, context.getFormatId(), 2);
        // The four line styles are written in left, right, top, bottom order.
        output.storeEnum(properties.getLeftLineStyle().getCode());
        output.storeEnum(properties.getRightLineStyle().getCode());
        output.storeEnum(properties.getTopLineStyle().getCode());
        output.storeEnum(properties.getBottomLineStyle().getCode());
        // Only bits 1, 4 and 8 are ever set here. For example, tight horizontal plus drop shadow
        // gives 1|4 = 5.
        int flags = 0;
        if (properties.isTightHorizontal())
        {
            flags = flags | 1;
        }

        if (properties.isDropShadow())
        {
            flags = flags | 4;
        }

        if (properties.getPadContentRect())
        {
            flags = flags | 8;
        }

        output.storeInt32(flags);
        output.writeColour(properties.getForegroundColour());
        output.writeColour(properties.getBackgroundColour());
        output.storeInt16s(properties.getLineWidth());
        output.storeEnum(properties.getFillStyle().getValue());
        output.storeEnum(properties.getDrawingType().getValue());
        output.storeInt16s(properties.getLineGap());
        output.storeInt16s(properties.getBaseLineWidth());
        output.storeInt16s(properties.getHalfLineWidth());
        output.storeInt16s(properties.getOuterWidth());
        output.storeInt16s(properties.getTotalWidth());

        try
        {
            // The corner ellipse writes its own fields into the open record. A ReportException is
            // logged and rethrown as EncapsulationException, and endRecord is not reached in that
            // case.
            properties.getCornerEllipse().writeTo(output);
        }
        catch (ReportException e)
        {
            logger.error(e);
            throw new EncapsulationException(e);
        }

        // The defaults vector comes last, after the ellipse fields.
        output.storeInt32(properties.getDefaultsVector());
        output.endRecord();
    }

    /**
     * Writes the output type properties as a record of type 25.
     *
     * @param properties the output type properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeObjectFormat(OutputTypeProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(25, context.getFormatId(), 2);
        output.storeEnum(properties.getOutputType().getValue());
        output.endRecord();
    }

    /**
     * Writes the field properties, enclosed in records of type 16 and 17,
     * together with the records of the parts that are set.
     *
     * @param properties the field properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeReport(FieldProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        // Records 16 and 17 are empty markers that enclose the field's part records. Both are
        // always written, even when no part record follows.
        output.startRecord(16, context.getFormatId(), 0);
        output.endRecord();
        // When formatting is not included, only the two markers and the number format record are
        // written.
        boolean includesFormatting = context.includesFormatting();
        if (includesFormatting)
        {
            // Record 18 carries a single flag: 1 when system default formatting is used.
            output.startRecord(18, context.getFormatId(), 2);
            int flags = 0;
            if (properties.isSystemDefaultFormatting())
            {
                flags = flags | 1;
            }

            output.storeInt32(flags);
            output.endRecord();
        }

        // Parts follow in a fixed record order: 15 border, 87 shadow, 13 text format, 14
        // hyperlink, 21 paragraph, 25 field format, 19 number format. Each is skipped when null.
        if (properties.getBorder() != null && includesFormatting)
        {
            writeGroup(properties.getBorder(), context, output);
        }

        if (properties.getShadow() != null && includesFormatting)
        {
            writeSummary(properties.getShadow(), context, output);
        }

        if (properties.getTextFormat() != null && includesFormatting)
        {
            writeFieldFormat(properties.getTextFormat(), context, output);
        }

        if (properties.getHyperlink() != null && includesFormatting)
        {
            writeFormulaField(properties.getHyperlink(), context, output);
        }

        if (properties.getParagraph() != null && includesFormatting)
        {
            writeSortField(properties.getParagraph(), context, output);
        }


        if (properties.getFieldFormat() != null && includesFormatting)
        {
            writeObjectFormat(properties.getFieldFormat(), context, output);
        }


        // The number format ignores includesFormatting, so it is written whenever it is set.
        if (properties.getNumberFormat() != null)
        {
            writeAreaFormat(properties.getNumberFormat(), context, output);
        }

        output.startRecord(17, context.getFormatId(), 0);
        output.endRecord();
    }

    /**
     * Writes the numeric field properties as a record of type 19.
     *
     * @param properties the numeric field properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    private static void writeAreaFormat(NumericFieldProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(19, context.getFormatId(), 2);
        int flags = 0;
        // For example, thousands separators plus leading zero give flags 2|4 = 6.
        if (properties.isSuppressIfZero())
        {
            flags = flags | 1;
        }

        if (properties.isUseThousandsSeparators())
        {
            flags = flags | 2;
        }

        if (properties.isUseLeadingZero())
        {
            flags = flags | 4;
        }

        if (properties.isUseOneCurrencySymbolPerPage())
        {
            flags = flags | 8;
        }

        if (properties.isAllowFieldClipping())
        {
            flags = flags | 16;
        }

        if (properties.isUseAccountingFormat())
        {
            flags = flags | 32;
        }

        if (properties.isUseReverseSign())
        {
            flags = flags | 64;
        }

        output.storeInt32(flags);
        output.storeEnum(properties.getNegativeType().getValue());
        // The decimal place count is written as a single byte.
        output.storeInt8u(properties.getDecimalPlaces());
        output.storeEnum(properties.getRoundingType().getValue());
        output.storeEnum(properties.getCurrencySymbolType().getValue());
        output.storeEnum(properties.getCurrencyPositionType().getValue());
        // Four strings follow in order: thousand, decimal, currency, zero value.
        output.storeString(properties.getThousandSymbol());
        output.storeString(properties.getDecimalSymbol());
        output.storeString(properties.getCurrencySymbol());
        output.storeString(properties.getZeroValue());
        output.endRecord();
    }

    /**
     * Writes the date field properties as a record of type 22.
     *
     * @param properties the date field properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    private static void writeDateField(DateFieldProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(22, context.getFormatId(), 2);
        output.storeEnum(properties.getDateOrder().getValue());
        output.storeEnum(properties.getYearType().getValue());
        output.storeEnum(properties.getMonthType().getValue());
        output.storeEnum(properties.getDayType().getValue());
        output.storeEnum(properties.getDayOfWeekType().getValue());
        output.storeEnum(properties.getWindowsDefaultType().getValue());
        output.storeEnum(properties.getEraType().getValue());
        // Calendar type is written through getCode, while the other enums here use getValue.
        output.storeEnum(properties.getCalendarType().getCode());
        // Separators run zero to third, then the day-of-week separator, followed by its position
        // and enclosure.
        output.storeString(properties.getZeroSeparator());
        output.storeString(properties.getFirstSeparator());
        output.storeString(properties.getSecondSeparator());
        output.storeString(properties.getThirdSeparator());
        output.storeString(properties.getDayOfWeekSeparator());
        output.storeEnum(properties.getDayOfWeekPosition().getValue());
        output.storeEnum(properties.getDayOfWeekEnclosure().getValue());
        output.endRecord();
    }

    /**
     * Writes the date-time field properties as a record of type 24.
     *
     * @param properties the date-time field properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    private static void writeLink(DateTimeFieldProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(24, context.getFormatId(), 2);
        output.storeEnum(properties.getDateTimeOrder().getValue());
        output.storeString(properties.getSeparator());
        output.endRecord();
    }

    /**
     * Writes the time field properties as a record of type 23.
     *
     * @param properties the time field properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    private static void writeChartFormat(TimeFieldProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(23, context.getFormatId(), 2);
        output.storeEnum(properties.getTimeBase().getValue());
        output.storeEnum(properties.getAmPmType().getValue());
        output.storeEnum(properties.getHourType().getValue());
        output.storeEnum(properties.getMinuteType().getValue());
        output.storeEnum(properties.getSecondType().getValue());
        output.storeString(properties.getHourPattern());
        output.storeString(properties.getMinutePattern());
        output.storeString(properties.getAmPmPattern());
        output.storeString(properties.getSecondPattern());
        output.endRecord();
    }

    /**
     * Writes the text format properties as a record of type 21.
     *
     * @param properties the text format properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    private static void writeSortField(TextFormatProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(21, context.getFormatId(), 2);
        // A zero short comes before the indents. The first-line indent is an int, while the left
        // and right indents are shorts.
        output.storeInt16s(0);
        output.storeInt16s(properties.getLeftIndent());
        output.storeInt16s(properties.getRightIndent());
        output.storeInt32(properties.getFirstLineIndent());
        output.endRecord();
    }

    /**
     * Writes the font and colour properties as a record of type 13.
     *
     * @param properties the font and colour properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeFieldFormat(FontColourProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(13, context.getFormatId(), 2);
        // This same constant int opens every record of this type.
        output.storeInt32(-1476394993);
        output.storeString(properties.getFontName());
        // An empty string and a flags value of 1 follow the font name whatever the properties
        // hold.
        output.storeString("");
        output.storeInt32(1);
        output.storeInt32(properties.getFont().getPitch().getValue() | properties.getFont().getFamily().getValue());
        output.storeInt32(0);
        // The point size is written twice in a row.
        output.storeInt16s(properties.getSize());
        output.storeInt16s(properties.getSize());
        output.storeInt32(properties.getStyleFlags());
        output.storeInt32(properties.getFont().getCharacterSet());
        output.writeColour(properties.getColour());
        output.storeInt32(0);
        output.storeInt32(properties.getDefaultsVector());
        output.endRecord();
    }

    /**
     * Writes the report object properties as a record of type 14.
     *
     * @param properties the report object properties
     * @param context    the formatter context
     * @param output     the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeFormulaField(ReportObjectProperties properties, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        output.startRecord(14, context.getFormatId(), 2);
        int flags = 0;
        // Bits 1 and 2 are set when their property is false (not suppressed, no close border), and
        // the others when true. For example, a shown object with close border and expand gives 1|4
        // = 5.
        if (!properties.isSuppressed())
        {
            flags = flags | 1;
        }

        if (!properties.isCloseBorder())
        {
            flags = flags | 2;
        }

        if (properties.isExpand())
        {
            flags = flags | 4;
        }

        if (properties.isLocking())
        {
            flags = flags | 8;
        }

        if (properties.isReadOnly())
        {
            flags = flags | 16;
        }

        output.storeInt32(flags);
        output.storeEnum(properties.getHorAlignment().getValue());
        output.storeInt8u(properties.getRotation());
        // The CSS class is written as a reference to the id the context gives that class.
        output.writeReference(context.getCssClassId(properties.getCssClass()));
        output.storeInt32(properties.getDefaultsVector());
        output.endRecord();
    }

    /**
     * Writes the section format as a record of type 92.
     *
     * @param format  the section format
     * @param context the formatter context
     * @param output  the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeTextValue(SectionFormat format, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {

        // This uses the writer's current id rather than the context's format id used by the
        // property records.
        output.startRecord(92, output.getCurrentId(), 2);
        output.writeReference(context.getCssClassId(format.getCssClass()));
        output.storeInt32(format.getDefaultsVector());
        output.endRecord();
    }

    /**
     * Writes the border settings as a record of type 87.
     *
     * @param settings the border settings
     * @param context  the formatter context
     * @param output   the record writer
     *
     * @throws EncapsulationException If there is a problem creating the record.
     * @throws ReadException          If the writer fails.
     */

    static void writeSummary(BorderSettings settings, FormatterContext context, ITslvOutputRecordArchive output) throws EncapsulationException, ReadException
    {
        // The id and third argument are fixed, and the context is not used.
        output.startRecord(87, 1360, 1);
        output.storeEnum(settings.getFillMode().getCode());
        output.writeColour(settings.getColor());
        output.endRecord();
    }
}
