/*
 * Serialises the formatting properties of report objects as tagged records in an
 * ITslvOutputRecordArchive. These cover borders, font and colour, per-type value formats, object
 * options, section options, grid lines and bookmarks. Most methods open one record with
 * startRecord, write their values in a fixed order and close it with endRecord, so the order of
 * store calls is the layout a reader must follow. encapsulateField is the composite case: it
 * frames the per-type records and the font record between two empty marker records, and uses
 * encapsulationInfo to decide whether the detailed format records are written. Report-object and
 * section records store their CSS class as a string index obtained from encapsulationInfo rather
 * than as text.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.enterpriserepository.CEURIUtil;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormatPropertiesEncapsulater {
    /**
     * Used only to log the corner-ellipse storage failure before that failure is rethrown.
     */
    private static final Logger LOGGER = LogManager.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

    static void encapsulateAdornment(AdornmentProperties adornmentProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws EncapsulationException, ArchiveException {
        output.startRecord(15, encapsulationInfo.getSchema(), 2);

        // The four border line styles are written in left, right, top, bottom order, each as the
        // int value of its enum.
        output.storeEnum(adornmentProperties.getLeftLineStyle().intValue());
        output.storeEnum(adornmentProperties.getRightLineStyle().intValue());
        output.storeEnum(adornmentProperties.getTopLineStyle().intValue());
        output.storeEnum(adornmentProperties.getBottomLineStyle().intValue());

        // Bit 0x01 is tight horizontal, 0x04 is drop shadow and 0x08 is padded content rect; 0x02
        // is not assigned in this method. For example, a tight, shadowed, unpadded border stores
        // 0x05.
        int flags = 0;
        flags |= adornmentProperties.isTightHorizontal() ? 0x01: 0x00;
        flags |= adornmentProperties.isDropShadow() ? 0x04: 0x00;
        flags |= adornmentProperties.getPadContentRect() ? 0x08: 0x00;
        output.storeInt8u(flags);

        output.storeColour(adornmentProperties.getForegroundColour());
        output.storeColour(adornmentProperties.getBackgroundColour());

        output.storeInt32Compressed(adornmentProperties.getLineWidth());
        output.storeEnum(adornmentProperties.getFillStyle().intValue());
        output.storeEnum(adornmentProperties.getDrawingType().intValue());

        output.storeInt32Compressed(adornmentProperties.getLineGap());
        output.storeInt32Compressed(adornmentProperties.getThinPenWidth());
        output.storeInt32Compressed(adornmentProperties.getSingleLineBreadth());
        output.storeInt32Compressed(adornmentProperties.getLineSpacing());
        output.storeInt32Compressed(adornmentProperties.getDoubleLineWidth());

        // The corner ellipse writes itself into the same open record. A SaveLoadException is
        // logged and then rethrown as an EncapsulationException that carries the original as its
        // cause.
        try {
            adornmentProperties.getCornerEllipse().store(output);
        } catch (SaveLoadException e) {
            LOGGER.error(e);
            throw new EncapsulationException("JRC00002158", "", e);
        }

        // The defaults vector is written last, as a full 32-bit integer rather than a compressed
        // one.
        output.storeInt32(adornmentProperties.getDefaultsVector());
        output.endRecord();
    }

    static void encapsulateBooleanField(BooleanFieldProperties booleanFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(25, encapsulationInfo.getSchema(), 2);
        output.storeEnum(booleanFieldProperties.getOutputType().intValue());
        output.endRecord();
    }

    /**
     * Always writes the empty record 16 first and the empty record 17 last, with every other
     * record for this field nested between them. The nested order is fixed: system-default flag,
     * numeric, date, date-time, time, string, boolean, then font and colour. The flag record and
     * the six per-type records are written only when encapsulationInfo.isKeepFormatting() is true,
     * and each per-type record is also skipped when its properties are null. The font-and-colour
     * record depends only on its properties being non-null. Example: with keep-formatting off and
     * font properties present, the output is records 16, 13, 17.
     */
    static void encapsulateField(FieldProperties fieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(16, encapsulationInfo.getSchema(), 0);
        output.endRecord();

        boolean encapsulateOCEType2Details = encapsulationInfo.isKeepFormatting();
        if (encapsulateOCEType2Details) {
            output.startRecord(18, encapsulationInfo.getSchema(), 2);
            int flags = 0;
            // Only bit 0x01 is used, so the stored byte is 1 when the field follows system default
            // formatting and 0 otherwise.
            flags |= (fieldProperties.getSystemDefaultFormatting())? 0x01: 0x00;
            output.storeInt8u(flags);
            output.endRecord();
        }

        if (fieldProperties.getNumericProperties() != null && encapsulateOCEType2Details) {
            encapsulateNumericField(fieldProperties.getNumericProperties(), encapsulationInfo, output);
        }
        if (fieldProperties.getDateProperties() != null && encapsulateOCEType2Details) {
            encapsulateDateField(fieldProperties.getDateProperties(), encapsulationInfo, output);
        }
        if (fieldProperties.getDateTimeProperties() != null && encapsulateOCEType2Details) {
            encapsulateDateTimeField(fieldProperties.getDateTimeProperties(), encapsulationInfo, output);
        }
        if (fieldProperties.getTimeProperties() != null && encapsulateOCEType2Details) {
            encapsulateTimeField(fieldProperties.getTimeProperties(), encapsulationInfo, output);
        }
        if (fieldProperties.getStringProperties() != null && encapsulateOCEType2Details) {
            encapsulateStringField(fieldProperties.getStringProperties(), encapsulationInfo, output);
        }
        if (fieldProperties.getBooleanProperties() != null && encapsulateOCEType2Details) {
            encapsulateBooleanField(fieldProperties.getBooleanProperties(), encapsulationInfo, output);
        }

        if (fieldProperties.getFontColourProperties() != null) {
            encapsulateFontColour(fieldProperties.getFontColourProperties(), encapsulationInfo, output);
        }

        output.startRecord(17, encapsulationInfo.getSchema(), 0);
        output.endRecord();
    }

    private static void encapsulateNumericField(NumericFieldProperties numericFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(19, encapsulationInfo.getSchema(), 2);

        // Seven boolean options are packed into bits 0x01 through 0x40. For example, thousand
        // separator plus leading zero, with every other option off, stores 0x06.
        int flags = 0;
        flags |= numericFieldProperties.isSuppressZero()? 0x01: 0x00;
        flags |= numericFieldProperties.isUseThousandSeparator()? 0x02: 0x00;
        flags |= numericFieldProperties.isUseLeadingZero()? 0x04: 0x00;
        flags |= numericFieldProperties.getUseOneCurrencySymbolPerPage()? 0x08: 0x00;
        flags |= numericFieldProperties.getAllowFieldClipping()? 0x10: 0x00;
        flags |= numericFieldProperties.getUseReverseSign()? 0x20: 0x00;
        flags |= numericFieldProperties.getUseAccountingFormat()? 0x40: 0x00;
        output.storeInt8u(flags);

        output.storeEnum(numericFieldProperties.getRoundingType().intValue());
        // Decimal places use a compressed 16-bit slot, placed between the rounding-type enum and
        // the negative-type enum.
        output.storeInt16Compressed(numericFieldProperties.getDecimalPlaces());
        output.storeEnum(numericFieldProperties.getNegativeType().intValue());
        output.storeEnum(numericFieldProperties.getCurrencySymbolType().intValue());
        output.storeEnum(numericFieldProperties.getCurrencyPosition().intValue());

        output.storeString(numericFieldProperties.getThousandSymbol());
        output.storeString(numericFieldProperties.getDecimalSymbol());

        output.storeString(numericFieldProperties.getCurrencySymbol());
        output.storeString(numericFieldProperties.getZeroValue());

        output.endRecord();
    }

    private static void encapsulateDateField(DateFieldProperties dateFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(22, encapsulationInfo.getSchema(), 2);

        // Eight enums come first, then the four separators from zero to third, then the
        // day-of-week separator, position and enclosure. The reader depends on this exact order.
        output.storeEnum(dateFieldProperties.getDateOrder().intValue());
        output.storeEnum(dateFieldProperties.getYearType().intValue());
        output.storeEnum(dateFieldProperties.getMonthType().intValue());
        output.storeEnum(dateFieldProperties.getDayType().intValue());
        output.storeEnum(dateFieldProperties.getDayOfWeekType().intValue());
        output.storeEnum(dateFieldProperties.getSystemDefaultType().intValue());
        output.storeEnum(dateFieldProperties.getEraType().intValue());
        output.storeEnum(dateFieldProperties.getCalendarType().intValue());

        output.storeString(dateFieldProperties.getZeroSeparator());
        output.storeString(dateFieldProperties.getFirstSeparator());
        output.storeString(dateFieldProperties.getSecondSeparator());
        output.storeString(dateFieldProperties.getThirdSeparator());

        output.storeString(dateFieldProperties.getDayOfWeekSeparator());
        output.storeEnum(dateFieldProperties.getDayOfWeekPosition().intValue());
        output.storeEnum(dateFieldProperties.getDayOfWeekEnclosure().intValue());

        output.endRecord();
    }

    private static void encapsulateDateTimeField(DateTimeFieldProperties dateTimeFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        // Holds only the date-time order and the separator between date and time; the date and
        // time component formats go in their own records.
        output.startRecord(24, encapsulationInfo.getSchema(), 2);
        output.storeEnum(dateTimeFieldProperties.getDateTimeOrder().intValue());
        output.storeString(dateTimeFieldProperties.getDateTimeSeparator());
        output.endRecord();
    }

    private static void encapsulateTimeField(TimeFieldProperties timeFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(23, encapsulationInfo.getSchema(), 2);

        // Five enums are written in clock, AM/PM, hour, minute, second order. The four pattern
        // strings then follow in hour, minute, AM/PM, second order, which differs from the enum
        // order.
        output.storeEnum(timeFieldProperties.getClockType().intValue());
        output.storeEnum(timeFieldProperties.getAmPmType().intValue());
        output.storeEnum(timeFieldProperties.getHourType().intValue());
        output.storeEnum(timeFieldProperties.getMinuteType().intValue());
        output.storeEnum(timeFieldProperties.getSecondType().intValue());

        output.storeString(timeFieldProperties.getHourPattern());
        output.storeString(timeFieldProperties.getMinutePattern());
        output.storeString(timeFieldProperties.getAmPmPattern());
        output.storeString(timeFieldProperties.getSecondPattern());

        output.endRecord();
    }

    private static void encapsulateStringField(StringFieldProperties stringFieldProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(21, encapsulationInfo.getSchema(), 2);
        // The first value is always a compressed zero, written ahead of max lines and character
        // spacing. The text interpretation type is then stored as a full 32-bit integer rather
        // than as an enum.
        output.storeInt32Compressed(0);
        output.storeInt32Compressed(stringFieldProperties.getMaxLines());
        output.storeInt32Compressed(stringFieldProperties.getCharacterSpacing());
        output.storeInt32(stringFieldProperties.getTextInterpretationType().intValue());
        output.endRecord();
    }

    static void encapsulateFontColour(FontColourProperties fontColourProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(13, encapsulationInfo.getSchema(), 2);

        // The record starts with a fixed 32-bit constant that does not depend on the properties.
        output.storeInt32(0xA800000F);

        String fontName = fontColourProperties.getFontName();
        output.storeString(fontName);

        // An empty string and the byte 1 follow the font name as fixed values.
        output.storeString("");
        output.storeInt8u(1);

        // Pitch and family values are combined with a bitwise OR into a single unsigned byte.
        output.storeInt8u(fontColourProperties.getFont().getPitch().getValue() | fontColourProperties.getFont().getFamily().getValue());

        output.storeInt32(0);

        // The font size is written twice in a row as compressed 32-bit integers. The effects value
        // from calcEffects and the font weight follow, each as a full 32-bit integer.
        output.storeInt32Compressed(fontColourProperties.getFontSize());
        output.storeInt32Compressed(fontColourProperties.getFontSize());
        output.storeInt32(fontColourProperties.calcEffects());

        output.storeInt32(fontColourProperties.getFont().getWeight());

        output.storeColour(fontColourProperties.getColour());

        // vertical fonts are named with a leading '@'
        int flags = 0;
        // The null and length checks keep charAt from failing, so a null or empty name stores a
        // flags byte of 0. A name such as "@Name" stores 1.
        flags |= (fontName != null && fontName.length() > 0 && fontName.charAt(0) == '@')? 0x01: 0x00;
        output.storeInt8u(flags);

        output.storeInt32(fontColourProperties.getDefaultsVector());
        output.endRecord();
    }

    static void encapsulateReportObject(ReportObjectProperties reportObjectProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(14, encapsulationInfo.getSchema(), 2);

        int flags = 0;
        // Bit 0x01 is set for a shown (not suppressed) object: the page reader draws only those.
        // Selectable is stored inverted, so bit 0x02 means not selectable.
        flags |= (!reportObjectProperties.isSuppressed())? 0x01: 0x00;
        // The remaining bits are 0x02 for read-only, 0x04 for can grow, 0x08 for keep together and
        // 0x10 for close border. For example, a shown object that can grow and has the other
        // options off stores 0x05.
        flags |= reportObjectProperties.isReadOnly()? 0x02: 0x00;
        flags |= reportObjectProperties.canGrow()? 0x04: 0x00;
        flags |= reportObjectProperties.isKeepObjectTogether()? 0x08: 0x00;
        flags |= reportObjectProperties.isCloseBorder()? 0x10: 0x00;

        output.storeInt8u(flags);

        output.storeEnum(reportObjectProperties.getHorAlignment().intValue());
        // Rotation uses a compressed 16-bit slot, written right after the horizontal alignment
        // enum.
        output.storeInt16Compressed(reportObjectProperties.getRotation());

        // The CSS class is stored as a signed 16-bit string index from the encapsulation info, not
        // as the text itself.
        output.storeInt16s(encapsulationInfo.getStringIndex(reportObjectProperties.getCssClass()));

        output.storeInt32(reportObjectProperties.getDefaultsVector());

        output.endRecord();
    }

    static void encapsulateSectionProperties(SectionProperties sectionProperties, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        // The schema comes from the archive's default, not from encapsulationInfo as in most
        // records of this class. The CSS class is written as a signed 16-bit string index, the
        // same way as in the report-object record.
        output.startRecord(92, output.getDefaultSchema(), 2);

        output.storeInt16s(encapsulationInfo.getStringIndex(sectionProperties.getCssClass()));
        output.storeInt32(sectionProperties.getDefaultsVector());

        output.endRecord();
    }

    static void encapsulateLineInGridOptions(LineInGridObjectOptions lineInGridObjectOptions, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        // Holds only the line style enum and the colour, under the fixed schema 0x550.
        output.startRecord(87, 0x550, 1);
        output.storeEnum(lineInGridObjectOptions.getLineStyle().intValue());
        output.storeColour(lineInGridObjectOptions.getColor());
        output.endRecord();
    }

    /**
     * Writes one record with the fixed schema 0x900 holding the bookmark URI, the data context and
     * the object name, in that order.
     */
    public static void encapsulateBookmark(ReportPartBookmark bookmark, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(107, 0x900, 2);
        String bookmarkName = bookmark.getReportUri();
        IReportDefinition reportDefinition = bookmark.getReportDefinition();
        // relative hyperlinks are rewritten to the CUID based URI
        if (reportDefinition.isNeededToConvertRUIDToCUID()) {
            if (CEURIUtil.isCeruid(bookmarkName)) {
                String filename = CEURIUtil.stripCeruidPrefix(bookmarkName);
                String uid = reportDefinition.getCUIDFromRUID(filename);
                // If getCUIDFromRUID returns null, the original URI text is stored unchanged. The
                // same happens when CEURIUtil does not recognise the URI or the report needs no
                // conversion.
                if (uid != null) {
                    bookmarkName = CEURIUtil.toCecuid(uid);
                }
            }
        }
        output.storeString(bookmarkName);
        output.storeString(bookmark.getDataContext());
        output.storeString(bookmark.getObjectName());
        output.endRecord();
    }
}
