/*
 * Converts option codes and settings from EROM-side SDK types into their JRC-side
 * report-definition counterparts. Nearly every method is a static switch on the source value's
 * integer value() that returns a target constant or number. For a code it does not know, the
 * method logs an error through the shared logger and throws the illegal-argument exception with a
 * message key. A few methods do more: convertToCrossTabStyle copies a whole cross-tab style and
 * calls convertToLineStyle and convertToJRCColor for each grid line, and areSummariesEqual calls
 * convertToSummaryOperation. The only shared state is the logger, so calls can come in any order.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.enums.LineWidthType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.definition.AMPMFormat;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.BooleanOutputFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabGridLineType;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.DateCalendarType;
import com.dranetor.sdk.occa.report.definition.DateEraType;
import com.dranetor.sdk.occa.report.definition.DayFormat;
import com.dranetor.sdk.occa.report.definition.DetailPrintDirection;
import com.dranetor.sdk.occa.report.definition.HighlightingRangeCondition;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGridLineFormattingInfo;
import com.dranetor.sdk.occa.report.definition.ICrossTabGridLineOptions;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.MemberDisplayFormat;
import com.dranetor.sdk.occa.report.definition.MinuteFormat;
import com.dranetor.sdk.occa.report.definition.MonthFormat;
import com.dranetor.sdk.occa.report.definition.ReadingOrder;
import com.dranetor.sdk.occa.report.definition.SecondFormat;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.definition.TextFormat;
import com.dranetor.sdk.occa.report.definition.TextRotationAngle;
import com.dranetor.sdk.occa.report.definition.TimeBase;
import com.dranetor.sdk.occa.report.definition.YearFormat;
import com.dranetor.sdk.occa.report.definition.ZoomMode;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.DetailPrintingDirection;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.HyperlinkType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.MemberDisplayType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.SectionOrientation;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.VerticalAlignmentType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Static-only converter holder. The private constructor below blocks instances, and the methods
 * work only from their arguments and the logger. convertToCrossTabStyle also writes into the style
 * it is given. Three converters are public (convertToSortDirection, convertToValueType and
 * convertToFormulaInfoSyntax); the rest are package-private, so only classes in this package can
 * call them. The logger is fetched under the communication adapter's category name, so messages
 * from this class go to that category and follow its configuration.
 */
public class EROMToJRCTypeUtility
{
    /**
     * constructor
     */
    private EROMToJRCTypeUtility()
    {
    }

    /**
     * logger
     */
    private static Logger logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");


    /**
     * Accepts only codes 0 and 1. Code 2 is rejected here, although convertToJRCSortDirection
     * turns it into specified or original order, so callers that may see code 2 must use that
     * method instead. A null direction fails with NullPointerException at value(), before anything
     * is logged.
     */
    public static SortDirection convertToSortDirection(com.dranetor.sdk.occa.report.data.SortDirection direction)
    {
        switch (direction.value()) {
        case 0:
            return SortDirection.ascendingOrder;
        case 1:
            return SortDirection.descendingOrder;
        // Any code without a case is logged first and then thrown, so the caller gets an exception
        // instead of a default direction. This logging-then-throwing default recurs in most
        // converters below.
        default:
            logger.error("Failed to convert sort directions");
            throw (new CrystalIllegalArgumentException("JRC00004703"));
        }
    }

    /**
     * @param EROMStyle EROM LineStyle type
     * @return LineStyle
     */
    static LineStyle convertToLineStyle(com.dranetor.sdk.occa.report.definition.LineStyle EROMStyle)
    {

        // Codes 0, 5 and 6 all become noLine, so the difference between those three source styles
        // is lost after conversion. convertToCrossTabStyle calls this method for each grid line,
        // so one unmapped style code there aborts the whole style copy part way through.
        switch(EROMStyle.value())
        {
            case 0:
            case 5:
            case 6:
                return LineStyle.noLine;

            case 1:
                return LineStyle.singleLine;

            case 2:
                return LineStyle.doubleLine;

            case 3:
                return LineStyle.dashLine;

            case 4:
                return LineStyle.dotLine;

            default:
                logger.error("Failed to convert LineStyle enums");
                throw(new CrystalIllegalArgumentException("JRC00004704"));
        }
    }

    /**
     * @param alignment EROMAlignment value
     * @return AlignmentType
     */
    static AlignmentType convertToAlignmentType(Alignment alignment)
    {
        // Handles only horizontal codes 0 to 5. Codes 6 to 9 are accepted only by
        // convertToVerticalAlignmentType and throw here, as does any other code above 5. Code 2,
        // for example, gives centred.
        switch(alignment.value())
        {
            case 0:
                return AlignmentType.defaultAligned;

            case 1:
                return AlignmentType.left;

            case 2:
                return AlignmentType.centred;

            case 3:
                return AlignmentType.right;

            case 4:
                return AlignmentType.justified;

            case 5:
                return AlignmentType.decimal;

            default:
                logger.error("Failed to convert horizontal alignment types");
                throw(new CrystalIllegalArgumentException("JRC00004705"));
        }
    }


    /**
      * @param alignment EROM Alignment value
      * @return
      */
    static VerticalAlignmentType convertToVerticalAlignmentType(Alignment alignment)
    {
        // Reads the same Alignment type as convertToAlignmentType but accepts the other set of
        // codes: 0 and 9 both give defaultAligned, and 6, 7 and 8 give top, centred and bottom.
        // The horizontal codes 1 to 5 throw here. Code 7 yields centred, while code 2 throws even
        // though the horizontal converter maps it to centred, so callers must pick the converter
        // that matches the axis the value describes.
        switch (alignment.value())
        {
           case 0:
           case 9:
               return VerticalAlignmentType.defaultAligned;

           case 6:
               return VerticalAlignmentType.top;

           case 7:
               return VerticalAlignmentType.centred;

           case 8:
               return VerticalAlignmentType.bottom;

          default:
              logger.error("Failed to convert vertical alignment types");
              throw (new CrystalIllegalArgumentException("JRC00005589"));
        }

    }


    /**
     * @param rotationAngle EROM rotation Angle
     * @return
     */
    static int convertToTextRotationValue(TextRotationAngle rotationAngle)
    {
        // Returns a plain int rather than an enum constant, so only 0, 90 and 270 can come out.
        // Code 1 gives 90 and code 2 gives 270. No source code produces any other rotation value.
        switch(rotationAngle.value())
        {
            case 0:
                return 0;

            case 1:
                return 90;

            case 2:
                return 270;

            default:
                logger.error("Failed to convert rotation value");
                throw(new CrystalIllegalArgumentException("JRC00004706"));
        }
    }

    /**
    * @param hyperLinkType hyper link type
    * @return hyper link type
    */
    static HyperlinkType convertToHyperLinkType(com.dranetor.sdk.occa.report.definition.HyperlinkType hyperLinkType)
    {
        // Each case names its target constant explicitly rather than relying on enum order. Code 6
        // gives undefined, yet codes 7 and 8 still map to drilldown and reportObject. Reordering
        // either enum leaves results unchanged as long as the value() codes stay the same.
        switch(hyperLinkType.value())
        {
            case 0:
                return HyperlinkType.website;

            case 1:
                return HyperlinkType.email;

            case 2:
                return HyperlinkType.html;

            case 3:
                return HyperlinkType.crystalReport;

            case 4:
                return HyperlinkType.websiteFieldValue;

            case 5:
                return HyperlinkType.emailFieldValue;

            case 6:
                return HyperlinkType.undefined;

            case 7:
                return HyperlinkType.drilldown;

            case 8:
                return HyperlinkType.reportObject;

            default:
                logger.error("Failed to convert Hyperlink types");
                throw(new CrystalIllegalArgumentException("JRC00004707"));
        }
    }


    /**
     *
     * @param lineSpacingType line spacing type
     * @return linespacing type
     */
    static LineSpacingType convertToLineSpacingType(com.dranetor.sdk.occa.report.definition.LineSpacingType lineSpacingType)
    {
        // Only codes 0 and 1 exist. The result decides which branch convertLineSpacingToLong takes
        // for the same spacing value.
        switch(lineSpacingType.value())
        {
            case 0:
                return LineSpacingType.multiple;

            case 1:
                return LineSpacingType.exact;

            default:
                logger.error("Failed to map line spacing types");
                throw(new CrystalIllegalArgumentException("JRC00004708"));
        }
    }

    /**
     * Returns the numeric form of a line spacing. The cast truncates toward zero: exact spacing
     * 14.7 becomes 14, -1.7 becomes -1, NaN becomes 0, and values beyond the long range clamp to
     * Long.MAX_VALUE or Long.MIN_VALUE. When the type is multiple, the truncated value is
     * discarded and the fixed-point conversion result is returned instead. Any other type,
     * including null, keeps the truncated value.
     */
    static long convertLineSpacingToLong(LineSpacingType lineSpacingType, double lineSpacing)
    {
        // Exact line spacing is truncated to a whole number.
        long fixedPoint = (long)lineSpacing;

        // If the line spacing value is being used as a multiple (say 1.6)...
        if (lineSpacingType == LineSpacingType.multiple)
        {
            // ...then get the fixed point value that represents the multiple following Crystal's method of producing fixed point numbers.
            fixedPoint = StringFieldProperties.ConvertDoubleToFixedPoint(lineSpacing);
        }

        return fixedPoint;
    }

    /**
    * @param readingOrder reading order
    * @return Reading order type
    */
    static ReadingOrderType convertToReadingOrderType(ReadingOrder readingOrder)
    {
        // Two-way mapping: code 0 gives left-to-right and code 1 gives right-to-left. Every other
        // code is logged and thrown.
        switch(readingOrder.value())
        {
            case 0:
                return ReadingOrderType.leftToRightOrder;

            case 1:
                return ReadingOrderType.rightToLeftOrder;

            default:
                logger.error("Failed to map reading order types");
                throw(new CrystalIllegalArgumentException("JRC00004709"));
        }
    }

    /**
     * @param booleanOutputType Boolean output format
     * @return Boolean output type
     */
    static BooleanOutputType convertToBooleanOutputType(BooleanOutputFormat booleanOutputType)
    {
        // Five output styles, codes 0 to 4, in the order shown. Code 3, for example, gives yOrN.
        // Codes outside that range throw.
        switch(booleanOutputType.value())
        {
            case 0:
                return BooleanOutputType.trueOrFalse;

            case 1:
                return BooleanOutputType.tOrF;

            case 2:
                return BooleanOutputType.yesOrNo;

            case 3:
                return BooleanOutputType.yOrN;

            case 4:
                return BooleanOutputType.oneOrZero;

            default:
                logger.error("Failed to convert boolean output types");
                throw(new CrystalIllegalArgumentException("JRC00004710"));
        }
    }

    /**
     * Convert com.dranetor.sdk.occa.report.definition.MemberDisplayFormat to com.priterio.sdk.enums.MemberDisplayType
     *
     * @param memberDisplayFormat
     * @return MemberDisplayType
     */
    static MemberDisplayType convertToMemberDisplayType(MemberDisplayFormat memberDisplayFormat)
    {
        // Code 0 gives key and code 1 gives text. A null format fails with NullPointerException
        // before any logging.
        switch (memberDisplayFormat.value())
        {
            case 0:
                return MemberDisplayType.key;

            case 1:
                return MemberDisplayType.text;

            default:
                logger.error("Failed to convert member display type");
                throw (new CrystalIllegalArgumentException("JRC00005564"));
        }
    }


    /**
     * Returns the condition code unchanged for 0 to 7, so the switch works only as a range check:
     * 3 returns 3, while 8 or -1 logs and throws. A new source condition needs a new case here
     * before it can pass.
     */
    static int convertToBooleanGroupCondition(BooleanCondition groupCondition)
    {
        switch (groupCondition.value())
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                logger.error("Failed to convert boolean group condition");
                throw (new CrystalIllegalArgumentException("JRC00005223"));
        }
    }


    /**
     * Code 0 gives the long-date default, 1 the short-date default, and 2 the constant that turns
     * those defaults off. Codes outside 0 to 2 throw.
     */
    static DateSystemDefaultType convertToWindowsDefaultType(com.dranetor.sdk.occa.report.definition.DateSystemDefaultType systemDateType)
    {
        switch(systemDateType.value())
        {
            case 0:
                return DateSystemDefaultType.useWindowsLongDate;

            case 1:
                return DateSystemDefaultType.useWindowsShortDate;

            case 2:
                return DateSystemDefaultType.notUsingWindowsDefaults;

            default:
                logger.error("Failed to convert system default types");
                throw (new CrystalIllegalArgumentException("JRC00004711"));
        }
    }


    /**
     * Code 0 puts the day of week first (leading) and code 1 puts it last (trailing). No other
     * code is accepted.
     */
    static DayOfWeekPosition convertToDayOfWeekPosition(com.dranetor.sdk.occa.report.definition.DayOfWeekPosition position)
    {
        switch(position.value())
        {
            case 0:
                return DayOfWeekPosition.leadingDayOfWeek;

            case 1:
                return DayOfWeekPosition.trailingDayOfWeek;

            default:
                logger.error("Failed to convert day of week position types");
                throw (new CrystalIllegalArgumentException("JRC00004712"));
        }
    }


    /**
     * Codes 2 and 4 select the FW forms of the parentheses and square brackets that codes 1 and 3
     * select; code 0 gives none. Codes outside 0 to 4 throw.
     */
    static DayOfWeekEnclosure convertToDayOfWeekEnclosure(com.dranetor.sdk.occa.report.definition.DayOfWeekEnclosure enclosure)
    {
        switch(enclosure.value())
        {
            case 0:
                return DayOfWeekEnclosure.none;

            case 1:
                return DayOfWeekEnclosure.inParentheses;

            case 2:
                return DayOfWeekEnclosure.inFWParentheses;

            case 3:
                return DayOfWeekEnclosure.inSquareBrackets;

            case 4:
                return DayOfWeekEnclosure.inFWSquareBrackets;

            default:
                logger.error("Failed to convert Day of week Enclosure values");
                throw (new CrystalIllegalArgumentException("JRC00004713"));
        }
    }


    /**
     * Code 0 gives short, 1 long and 2 no day of week. Codes outside that range throw.
     */
    static DayOfWeekType convertToDayOfWeekType(com.dranetor.sdk.occa.report.definition.DayOfWeekType type)
    {
        switch(type.value())
        {
            case 0:
                return DayOfWeekType.shortDayOfWeek;

            case 1:
                return DayOfWeekType.longDayOfWeek;

            case 2:
                return DayOfWeekType.noDayOfWeek;

            default:
                logger.error("Failed to convert day of week types");
                throw (new CrystalIllegalArgumentException("JRC00004714"));
        }
    }


    /**
     * Code 0 gives year-month-day, 1 day-month-year and 2 month-day-year. Any other ordering code
     * throws.
     */
    static DateOrder convertToDateOrder(com.dranetor.sdk.occa.report.definition.DateOrder order)
    {
        switch(order.value())
        {
            case 0:
                return DateOrder.yearMonthDay;

            case 1:
                return DateOrder.dayMonthYear;

            case 2:
                return DateOrder.monthDayYear;

            default:
                logger.error("Failed to convert date order types");
                throw (new CrystalIllegalArgumentException("JRC00004715"));
        }
    }

    static CalendarType convertToCalendarType(DateCalendarType calendarType)
    {
        // Calendar codes start at 1. There is no case 0, so 0 throws just like any code above 12.
        // Code 3, for example, gives japaneseCalendar.
        switch(calendarType.value())
        {
            case 1:
                return CalendarType.gregorianCalendar;

            case 2:
                return CalendarType.gregorianUSCalendar;

            case 3:
                return CalendarType.japaneseCalendar;

            case 4:
                return CalendarType.taiwaneseCalendar;

            case 5:
                return CalendarType.koreanCalendar;

            case 6:
                return CalendarType.hijriCalendar;

            case 7:
                return CalendarType.thaiCalendar;

            case 8:
                return CalendarType.hebrewCalendar;

            case 9:
                return CalendarType.gregorianMEFrenchCalendar;

            case 10:
                return CalendarType.gregorianArabicCalendar;

            case 11:
                return CalendarType.gregorianXlitEnglishCalendar;

            case 12:
                return CalendarType.gregorianXlitFrenchCalendar;

            default:
                logger.error("Failed to convert calendar types");
                throw (new CrystalIllegalArgumentException("JRC00004716"));
        }
    }


    static EraType convertToEraType(DateEraType eraType)
    {
        // Code 0 gives short era, 1 long era and 2 no era. Same three-way pattern as the year, day
        // and time-part converters that follow.
        switch(eraType.value())
        {
            case 0:
                return EraType.shortEra;

            case 1:
                return EraType.longEra;

            case 2:
                return EraType.noEra;

            default:
                logger.error("Failed to convert date era types");
                throw (new CrystalIllegalArgumentException("JRC00004717"));
        }
    }


    static YearType convertToYearType(YearFormat yearType)
    {
        // Code 0 gives shortYear, 1 longYear and 2 noYear. Codes outside 0 to 2 throw.
        switch(yearType.value())
        {
            case 0:
                return YearType.shortYear;

            case 1:
                return YearType.longYear;

            case 2:
                return YearType.noYear;

            default:
                logger.error("Failed to convert Year format types");
                throw (new CrystalIllegalArgumentException("JRC00004718"));
        }
    }


    static MonthType convertToMonthType(MonthFormat monthType)
    {
        // Five month styles: 0 numeric, 1 numeric with a leading zero, 2 short, 3 long and 4 no
        // month. Anything else throws.
        switch(monthType.value())
        {
            case 0:
                return MonthType.numericMonth;

            case 1:
                return MonthType.leadingZeroNumericMonth;

            case 2:
                return MonthType.shortMonth;

            case 3:
                return MonthType.longMonth;

            case 4:
                return MonthType.noMonth;

            default:
                logger.error("Failed to convert month formats");
                throw (new CrystalIllegalArgumentException("JRC00004719"));
        }
    }


    static DayType convertToDayType(DayFormat dayType)
    {
        // Code 0 gives numericDay, 1 leadingZeroNumericDay and 2 noDay. Codes outside 0 to 2
        // throw.
        switch(dayType.value())
        {
            case 0:
                return DayType.numericDay;

            case 1:
                return DayType.leadingZeroNumericDay;

            case 2:
                return DayType.noDay;

            default:
                logger.error("Failed to convert day formats");
                throw (new CrystalIllegalArgumentException("JRC00004720"));
        }
    }


    static DateTimeOrder convertToDateTimeOrder(com.dranetor.sdk.occa.report.definition.DateTimeOrder firstThen)
    {
        // Code 0 gives dateThenTime, 1 timeThenDate, 2 dateOnly and 3 timeOnly. Codes outside 0 to
        // 3 throw.
        switch(firstThen.value())
        {
            case 0:
                return DateTimeOrder.dateThenTime;

            case 1:
                return DateTimeOrder.timeThenDate;

            case 2:
                return DateTimeOrder.dateOnly;

            case 3:
                return DateTimeOrder.timeOnly;

            default:
                logger.error("Failed to convert date time order types");
                throw (new CrystalIllegalArgumentException("JRC00004721"));
        }
    }


    /**
     *
     * @param ampmType
     * @return AMPMType
     */
    static AMPMType convertToAMPMType(AMPMFormat ampmType)
    {
        // Code 0 gives before and code 1 gives after. Any other code throws.
        switch(ampmType.value())
        {
            case 0:
                return AMPMType.before;

            case 1:
                return AMPMType.after;

            default:
                logger.error("Failed to convert AMPM type");
                throw (new CrystalIllegalArgumentException("JRC00004722"));
        }
    }


    /**
     *
     * @param hourType
     * @return HourType
     */
    static HourType convertToHourType(HourFormat hourType)
    {
        // Code 0 gives numericHour and 1 numericHourNoLeadingZero, so the leading-zero form is the
        // code-0 default. Code 2 gives noHour.
        switch(hourType.value())
        {
            case 0:
                return HourType.numericHour;

            case 1:
                return HourType.numericHourNoLeadingZero;

            case 2:
                return HourType.noHour;

            default:
                logger.error("Failed to convert hour type");
                throw (new CrystalIllegalArgumentException("JRC00004723"));
        }
    }


    /**
     *
     * @param minuteType
     * @return MinuteType
     */
    static MinuteType convertToMinuteType(MinuteFormat minuteType)
    {
        // Same layout as the hour converter: 0 gives the plain numeric minute, 1 the form without
        // a leading zero, and 2 no minute.
        switch(minuteType.value())
        {
            case 0:
                return MinuteType.numericMinute;

            case 1:
                return MinuteType.numericMinuteNoLeadingZero;

            case 2:
                return MinuteType.noMinute;

            default:
                logger.error("Failed to convert minute formats");
                throw (new CrystalIllegalArgumentException("JRC00004724"));
        }
    }


    /**
     *
     * @param secondType
     * @return SecondType
     */
    static SecondType convertToSecondFormat(SecondFormat secondType)
    {
        switch (secondType.value())
        {
            case 0:
                return SecondType.numericSecond;

            case 1:
                return SecondType.numericSecondNoLeadingZero;

            case 2:
                return SecondType.noSecond;

            default:
                logger.error("Failed to convert SecondFormat");
                throw (new CrystalIllegalArgumentException("JRC00004725"));
        }
    }


    /**
     *
     * @param timeBase
     * @return ClockType
     */
    static ClockType convertToTimeBase(TimeBase timeBase)
    {
        // The result is a ClockType, not a TimeBase: code 0 gives mod12 and code 1 gives mod24.
        // Any other code throws.
        switch (timeBase.value())
        {
            case 0:
                return ClockType.mod12;

            case 1:
                return ClockType.mod24;

            default:
                logger.error("Failed to convert time bases");
                throw (new CrystalIllegalArgumentException("JRC00004726"));
        }
    }


    /**
     *
     * @param currencyPositionType
     * @return CurrencyPosition
     */
    static CurrencyPosition convertToCurrencyPosition(CurrencyPositionFormat currencyPositionType)
    {
        // Four placements, codes 0 to 3: leading or trailing currency, each inside or outside the
        // negative marker. Code 2, for example, gives trailingCurrencyInsideNegative.
        switch(currencyPositionType.value())
        {
            case 0:
                return CurrencyPosition.leadingCurrencyInsideNegative;

            case 1:
                return CurrencyPosition.leadingCurrencyOutsideNegative;

            case 2:
                return CurrencyPosition.trailingCurrencyInsideNegative;

            case 3:
                return CurrencyPosition.trailingCurrencyOutsideNegative;

            default:
                logger.error("Failed to convert currency position formats");
                throw (new CrystalIllegalArgumentException("JRC00004727"));
        }
    }


    static CurrencySymbolType convertToCurrencySymbol(com.dranetor.sdk.occa.report.definition.CurrencySymbolType currencySymbolType)
    {
        // Code 0 gives none, 1 fixed and 2 floating. Any other code throws.
        switch(currencySymbolType.value())
        {
            case 0:
                return CurrencySymbolType.none;

            case 1:
                return CurrencySymbolType.fixed;

            case 2:
                return CurrencySymbolType.floating;

            default:
                logger.error("Failed to convert currency symbol types");
                throw (new CrystalIllegalArgumentException("JRC00004728"));
        }
    }


    static NegativeType convertToNegativeType(com.dranetor.sdk.occa.report.definition.NegativeType type)
    {
        // Code 0 gives none, 1 leadingMinus, 2 trailingMinus and 3 bracketed. Codes outside 0 to 3
        // throw.
        switch(type.value())
        {
            case 0:
                return NegativeType.none;

            case 1:
                return NegativeType.leadingMinus;

            case 2:
                return NegativeType.trailingMinus;

            case 3:
                return NegativeType.bracketed;

            default:
                logger.error("Failed to convert negative types");
                throw (new CrystalIllegalArgumentException("JRC00004729"));
        }

    }

   static RoundingType convertToRoundingType(com.dranetor.sdk.occa.report.definition.RoundingType roundingType)
   {
       // Rounding codes start at 1 and step one power of ten per code: 1 gives toTenBillionth, 11
       // gives toUnit, 12 gives toTen and 17 gives toMillion. Code 0 and every code above 17
       // throw.
       switch(roundingType.value())
       {
           case 1:
               return RoundingType.toTenBillionth;

           case 2:
               return RoundingType.toBillionth;

           case 3:
               return RoundingType.toHundredMillionth;

           case 4:
               return RoundingType.toTenMillionth;

           case 5:
               return RoundingType.toMillionth;

           case 6:
               return RoundingType.toHundredThousandth;

           case 7:
               return RoundingType.toTenThousandth;

           case 8:
               return RoundingType.toThousandth;

           case 9:
               return RoundingType.toHundredth;

           case 10:
               return RoundingType.toTenth;

           case 11:
               return RoundingType.toUnit;

           case 12:
               return RoundingType.toTen;

           case 13:
               return RoundingType.toHundred;

           case 14:
               return RoundingType.toThousand;

           case 15:
               return RoundingType.toTenThousand;

           case 16:
               return RoundingType.toHundredThousand;

           case 17:
               return RoundingType.toMillion;

           default:
               logger.error("Failed to convert numeric rounding types");
               throw (new CrystalIllegalArgumentException("JRC00004730"));
       }
   }


    static TextInterpretationType convertToTextInterpretationType(TextFormat textFormat)
    {
        // Code 0 gives uninterpreted, 1 rtf and 2 html. Any other code throws.
        switch(textFormat.value())
        {
            case 0:
                return TextInterpretationType.uninterpreted;

            case 1:
                return TextInterpretationType.rtf;

            case 2:
                return TextInterpretationType.html;

            default:
                logger.error("Failed to convert text interpretation types");
                throw (new CrystalIllegalArgumentException("JRC00004731"));
        }
    }


    /**
     * Passes the width straight to LineWidthType.fromInt, with no switch, logging or range check
     * here, so how an unknown width is handled depends entirely on that method.
     */
    static LineWidthType convertToLineWidthType(int width)
    {
        return LineWidthType.fromInt(width);
    }


    /**
     * Public converter with gaps in its codes. Codes 0 to 11, 13 to 15, 22 and 26 have cases, and
     * 255 gives unknown. Code 12, 16 to 21, 23 to 25 and everything from 27 to 254 throw. For
     * example, 11 gives string and 13 gives memo.
     */
    public static ValueType convertToValueType(FieldValueType EROMValueType)
    {
        switch(EROMValueType.value())
        {
            case 0:
                return ValueType.int8s;

            case 1:
                return ValueType.int8u;

            case 2:
                return ValueType.int16s;

            case 3:
                return ValueType.int16u;

            case 4:
                return ValueType.int32s;

            case 5:
                return ValueType.int32u;

            case 6:
                return ValueType.number;

            case 7:
                return ValueType.currency;

            case 8:
                return ValueType.bool;

            case 9:
                return ValueType.date;

            case 10:
                return ValueType.time;

            case 11:
                return ValueType.string;

            case 13:
                return ValueType.memo;

            case 14:
                return ValueType.blob;

            case 15:
                return ValueType.dateTime;

            case 22:
                return ValueType.picture;

            case 26:
                return ValueType.member;

            case 255:
                return ValueType.unknown;

            default:
                logger.error("unable to map to ValueType");
                throw (new CrystalIllegalArgumentException("JRC00004732"));
        }
    }


    /**
     * Converts an EROM value type and date-based condition into a group condition.
     * @param valueType Type of field being grouped.
     * @param dateCondition Date-based grouping condition.
     * @return Converted group condition.
     */
    static int convertToGroupCondition(ValueType valueType,
                                       DateCondition dateCondition)
    {
        // The branch is chosen by the target ValueType, compared by reference. A null valueType
        // matches neither test and takes the general branch at the end.
        if (valueType == ValueType.date)
        {
            // For dates only codes 0 to 7 are valid, and they pass through unchanged. A time code
            // such as 9 throws here.
            switch(dateCondition.value())
            {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                logger.error("Failed to convert date conditions");
                throw (new CrystalIllegalArgumentException("JRC00004733"));
            }
        }
        else if (valueType == ValueType.time)
        {
             // Time conditions are renumbered from zero.
             switch(dateCondition.value())
             {
             // For example, 8 gives 0 and 11 gives 3. The date codes 0 to 7 are not valid for a
             // time field and throw.
             case 8:
                 return 0;
             case 9:
                 return 1;
             case 10:
                 return 2;
             case 11:
                 return 3;
             default:
                 logger.error("Failed to convert time conditions");
                 throw (new CrystalIllegalArgumentException("JRC00004734"));
             }
        }
        else
        {
             // Any other value type, such as dateTime, accepts all twelve codes unchanged. Code 9
             // therefore stays 9 here, while the time branch turns it into 1 and the date branch
             // rejects it.
             switch(dateCondition.value())
             {
             case 0:
                 return 0;
             case 1:
                 return 1;
             case 2:
                 return 2;
             case 3:
                 return 3;
             case 4:
                 return 4;
             case 5:
                 return 5;
             case 6:
                 return 6;
             case 7:
                 return 7;
             case 8:
                 return 8;
             case 9:
                 return 9;
             case 10:
                 return 10;
             case 11:
                 return 11;
             default:
                 logger.error("Failed to convert dateTime conditions");
                 throw (new CrystalIllegalArgumentException("JRC00004735"));
             }
        }
    }

   /**
    * Public converter with syntax codes starting at 1: codes 1 and 2 give the two syntax
    * constants. Code 0 and any code above 2 are logged and thrown.
    */
   public static FormulaInfo.Syntax convertToFormulaInfoSyntax(FormulaSyntax formulaSyntax)
   {
       switch(formulaSyntax.value())
       {
           case 1:
               return FormulaInfo.Syntax.crystalSyntax;

           case 2:
               return FormulaInfo.Syntax.basicSyntax;

           default:
               logger.error("Failed to convert formula syntax types");
               throw (new CrystalIllegalArgumentException("JRC00004736"));
       }
   }


   /**
    * Code 0 treats nulls as exceptions and code 1 treats them as zeroes. Any other code throws.
    */
   static FormulaInfo.NullTreatment convertToFormulaInfoNullTreatment(FormulaNullTreatment treatment)
   {
       switch(treatment.value())
       {
           case 0:
               return FormulaInfo.NullTreatment.asExceptions;

           case 1:
               return FormulaInfo.NullTreatment.asZeroes;

           default:
               logger.error("Failed to convert NullTreatment types");
               throw (new CrystalIllegalArgumentException("JRC00004737"));
       }
   }


    static FormulaValueType convertToFormulaValueType(com.dranetor.sdk.occa.report.formulaservice.FormulaValueType se)
    {
        // Codes form four bands. Single values use the base code, ranges add 4096, arrays add 8192
        // and range arrays add 12288. Number is 6, so its range is 4102, its array 8198 and its
        // range array 12294; unknown is 255, giving 4351, 8447 and 12543. Bool (8) appears only as
        // a single value and as an array (8200), so 4104 and 12296 throw.
        switch(se.value())
        {
            //Singular values
            case 6:
                return FormulaValueType.number;

            case 7:
                return FormulaValueType.currency;

            case 8:
                return FormulaValueType.bool;

            case 9:
                return FormulaValueType.date;

            case 10:
                return FormulaValueType.time;

            case 11:
                return FormulaValueType.string;

            case 15:
                return FormulaValueType.dateTime;

            case 255:
                return FormulaValueType.unknown;

            //ranged values
            case 4102:
                return FormulaValueType.numberRange;

            case 4103:
                return FormulaValueType.currencyRange;

            case 4105:
                return FormulaValueType.dateRange;

            case 4106:
                return FormulaValueType.timeRange;

            case 4107:
                return FormulaValueType.stringRange;

            case 4111:
                return FormulaValueType.dateTimeRange;

            case 4351:
                return FormulaValueType.unknownRange;

            //array values
            case 8198:
                return FormulaValueType.numberArray;

            case 8199:
                return FormulaValueType.currencyArray;

            case 8200:
                return FormulaValueType.booleanArray;

            case 8201:
                return FormulaValueType.dateArray;

            case 8202:
                return FormulaValueType.timeArray;

            case 8203:
                return FormulaValueType.stringArray;

            case 8207:
                return FormulaValueType.dateTimeArray;

            case 8447:
                return FormulaValueType.unknownArray;

            //Ranged Array values
            case 12294:
                return FormulaValueType.numberRangeArray;

            case 12295:
                return FormulaValueType.currencyRangeArray;

            case 12297:
                return FormulaValueType.dateRangeArray;

            case 12298:
                return FormulaValueType.timeRangeArray;

            case 12299:
                return FormulaValueType.stringRangeArray;

            case 12303:
                return FormulaValueType.dateTimeRangeArray;

            case 12543:
                return FormulaValueType.unknownRangeArray;

            default:
                logger.error("Failed to convert FormulaValueType types");
                throw (new CrystalIllegalArgumentException("JRC00004738"));
        }
    }


   static CrossTabStyle convertToCrossTabStyle(CrossTabStyle crossTabStyle, ICrossTabStyle otherSideCrossTabStyle)
   {
       // A null target is replaced by a new style, so the method always returns a non-null style
       // and convertToCrossTabStyle(null, null) returns a fresh default one.
       if (crossTabStyle == null)
           crossTabStyle = new CrossTabStyle();
       // A null source means nothing is copied. The target, new or passed in, comes back with its
       // current settings.
       if (otherSideCrossTabStyle == null)
           return crossTabStyle;

       // The scalar options are copied straight across with no conversion. Each setter is
       // independent, so their order does not matter.
       crossTabStyle.setColLabelIndentationAmount(otherSideCrossTabStyle.getColumnLabelIndentHeight());
       crossTabStyle.setRowLabelIndentationAmount(otherSideCrossTabStyle.getRowLabelIndentWidth());
       crossTabStyle.setIndentColumnLabels(otherSideCrossTabStyle.isIndentColumnLabelsEnabled());
       crossTabStyle.setIndentRowLabels(otherSideCrossTabStyle.isIndentRowLabelsEnabled());
       crossTabStyle.setShowSummarizedFieldLabel(otherSideCrossTabStyle.isShowSummaryLabels());
       crossTabStyle.setSuppressColGrandTotals(otherSideCrossTabStyle.isSuppressColumnGrandTotalsEnabled());
       crossTabStyle.setSuppressRowGrandTotals(otherSideCrossTabStyle.isSuppressRowGrandTotalsEnabled());
       crossTabStyle.setSuppressEmptyCols(otherSideCrossTabStyle.isSuppressEmptyColumnsEnabled());
       crossTabStyle.setSuppressEmptyRows(otherSideCrossTabStyle.isSuppressEmptyRowsEnabled());
       crossTabStyle.setKeepColsTogetherOnPageBreak(otherSideCrossTabStyle.isKeepColumnsTogetherEnabled());
       crossTabStyle.setRepeatRowLabelsOnPageBreak(otherSideCrossTabStyle.isRepeatRowLabelsEnabled());
       crossTabStyle.setColTotalsOnLeft(otherSideCrossTabStyle.isRowTotalsOnLeftEnabled());
       crossTabStyle.setRowTotalsOnTop(otherSideCrossTabStyle.isColumnTotalsOnTopEnabled());
       // The single gridlines flag drives all six draw settings, so they always end up equal after
       // this call. Per-line drawing flags are set separately in the loop below.
       crossTabStyle.setDrawCellGrid(otherSideCrossTabStyle.isShowGridlines());
       crossTabStyle.setDrawLabelGrid(otherSideCrossTabStyle.isShowGridlines());
       crossTabStyle.setDrawColumnGrandTotalCellsLine(otherSideCrossTabStyle.isShowGridlines());
       crossTabStyle.setDrawColumnGrandTotalLabelsLine(otherSideCrossTabStyle.isShowGridlines());
       crossTabStyle.setDrawRowGrandTotalCellsLine(otherSideCrossTabStyle.isShowGridlines());
       crossTabStyle.setDrawRowGrandTotalLabelsLine(otherSideCrossTabStyle.isShowGridlines());

       GridObjectFormattingOptions crossTabGridObjectFormattingOptions = crossTabStyle.getGridObjectFormattingOptions();
       ICrossTabGridLineFormattingInfo otherSideGridLineFormattingInfo = otherSideCrossTabStyle.getGridLineFormattingInfo();

       // Copy the options of each of the 20 grid line types.
       for (int lineType = 0; lineType < 20; lineType++)
       {
           // The same integer indexes the source line type through from_int and the target line
           // type through LineInGridType.fromValue, so both enumerations must number their line
           // types identically for options to land on the matching line.
           CrossTabGridLineType EROMCrossTabGridLineType = CrossTabGridLineType.from_int(lineType);

           ICrossTabGridLineOptions CrossTabGridLineOptions = otherSideGridLineFormattingInfo.getGridLineOptionsByType(EROMCrossTabGridLineType);

           // An unmapped line style throws here. At that point the scalar settings and any earlier
           // lines have already been written, so the target is left partly updated.
           LineStyle style = convertToLineStyle(CrossTabGridLineOptions.getLineStyle());
           // A fully transparent source color becomes a null color on the target line.
           Color color = convertToJRCColor(CrossTabGridLineOptions.getColor());
           boolean isDraw = CrossTabGridLineOptions.getIsDraw();
           int width = CrossTabGridLineOptions.getWidth();

           LineInGridObjectOptions lineOptions = crossTabGridObjectFormattingOptions.getLineInGridObjectOptions(LineInGridType.fromValue(lineType));

           // The assert runs only when assertions are enabled. Otherwise a null lineOptions fails
           // with NullPointerException at the first setter below.
           assert lineOptions != null;

           lineOptions.setColor(color);
           lineOptions.setIsDraw(isDraw);
           lineOptions.setWidth(width);
           lineOptions.setStyle(style);
       }

       // Returns the same instance it was given, or the new one made at the start, now modified in
       // place.
       return crossTabStyle;
   }


    static FieldGrid.FieldGridArrangementType convertToFieldGridArrangementType(SummarizedFieldDirection direction)
    {
        // Compared by reference: any direction other than horizontal, including null, gives
        // vertical.
        return direction == SummarizedFieldDirection.horizontal ? FieldGrid.FieldGridArrangementType.horizontal : FieldGrid.FieldGridArrangementType.vertical;
    }


    static SummaryOperation convertToSummaryOperation(com.dranetor.sdk.occa.report.data.SummaryOperation EROMOperation)
    {
        // Codes 19 and 21 have no case and throw, while 20 gives noOperation and 22 gives
        // delegated. areSummariesEqual calls this method, so an unmapped operation there throws
        // instead of returning false.
        switch(EROMOperation.value())
        {
            case 0:
                return SummaryOperation.sum;

            case 1:
                return SummaryOperation.average;

            case 2:
                return SummaryOperation.variance;

            case 3:
                return SummaryOperation.standardDeviation;

            case 4:
                return SummaryOperation.maximum;

            case 5:
                return SummaryOperation.minimum;

            case 6:
                return SummaryOperation.count;

            case 7:
                return SummaryOperation.popVariance;

            case 8:
                return SummaryOperation.popStandardDeviation;

            case 9:
                return SummaryOperation.distinctCount;

            case 10:
                return SummaryOperation.correlation;

            case 11:
                return SummaryOperation.covariance;

            case 12:
                return SummaryOperation.weightedAvg;

            case 13:
                return SummaryOperation.median;

            case 14:
                return SummaryOperation.percentile;

            case 15:
                return SummaryOperation.nthLargest;

            case 16:
                return SummaryOperation.nthSmallest;

            case 17:
                return SummaryOperation.mode;

            case 18:
                return SummaryOperation.nthMostFrequent;

            case 20:
                return SummaryOperation.noOperation;

            case 22:
                return SummaryOperation.delegated;

            default:
                logger.error("Failed to convert summary operation types");
                throw (new CrystalIllegalArgumentException("JRC00004739"));
        }
    }


    static RunningTotalCondition.ConditionType convertToRunningTotalResetCondition(com.dranetor.sdk.occa.report.data.RunningTotalCondition EROMCondition)
    {
        // Same mapping as the evaluate-condition converter below. The two methods differ only in
        // the log text and message key used on failure, so an error shows which condition could
        // not be converted.
        switch(EROMCondition.value())
        {
            case 0:
                return RunningTotalCondition.ConditionType.NoCondition;

            case 1:
                return RunningTotalCondition.ConditionType.OnChangeOfField;

            case 2:
                return RunningTotalCondition.ConditionType.OnChangeOfGroup;

            case 3:
                return RunningTotalCondition.ConditionType.OnFormula;

            default:
                logger.error("Failed to convert running total reset condition types");
                throw (new CrystalIllegalArgumentException("JRC00004740"));
        }
    }


    static RunningTotalCondition.ConditionType convertToRunningTotalEvaluateCondition(com.dranetor.sdk.occa.report.data.RunningTotalCondition EROMCondition)
    {
        // Code 0 gives no condition, 1 change of field, 2 change of group and 3 formula. Any other
        // code throws.
        switch(EROMCondition.value())
        {
            case 0:
                return RunningTotalCondition.ConditionType.NoCondition;

            case 1:
                return RunningTotalCondition.ConditionType.OnChangeOfField;

            case 2:
                return RunningTotalCondition.ConditionType.OnChangeOfGroup;

            case 3:
                return RunningTotalCondition.ConditionType.OnFormula;

            default:
                logger.error("Failed to convert running total evaluate condition types");
                throw (new CrystalIllegalArgumentException("JRC00004741"));
        }
    }


    static ConvertDateTimeType convertToDataTimeType(com.dranetor.sdk.occa.report.document.ConvertDateTimeType eromConvertDateTimeType)
    {
        // Codes start at 1: 1 gives convertToString, 2 convertToDate and 3 keepDateTime. Code 0
        // throws like any unknown code.
        switch (eromConvertDateTimeType.value())
        {
            case 1:
                return ConvertDateTimeType.convertToString;

            case 2:
                return ConvertDateTimeType.convertToDate;

            case 3:
                return ConvertDateTimeType.keepDateTime;

            default:
                logger.error("Cannot convert unknown ConvertDateTime type");
                throw (new CrystalIllegalArgumentException("JRC00004742"));
        }
    }



    /*
     * A bunch of converters from EROM Values to JRC Values.
     */


    /**
     * A fully transparent color is converted to a <code>null</code> color.
     *
     * @param EROMColor An EROM color that needs to be converted to a JRC color.
     * @return A JRC color.
     */
    static Color convertToJRCColor(Color EROMColor)
    {
        // Alpha 0 gives null whatever the RGB channels hold. Otherwise the new Color(int)
        // constructor ignores the alpha bits of getRGB, so the result is always opaque: red at
        // alpha 128 comes back as red at alpha 255. A null argument throws NullPointerException.
        if (EROMColor.getAlpha() == 0)
            return null;
        else
            return new Color(EROMColor.getRGB());
    }


    /**
     *
     * @param EROMSortDirection EROM SortDirection type
     * @param groups EROM Group Options
     * @return SortDirection
     */
    static SortDirection convertToJRCSortDirection(com.dranetor.sdk.occa.report.data.SortDirection EROMSortDirection,
                                                   IGroupOptions groups)
    {
        // Unlike convertToSortDirection, this method also accepts code 2, whose result depends on
        // the group options passed in.
        switch(EROMSortDirection.value())
        {
            case 0:
                return SortDirection.ascendingOrder;

            case 1:
                return SortDirection.descendingOrder;

            case 2:
                // Code 2 gives specifiedOrder only for specified-group options. Any other options
                // object, including null, gives originalOrder.
                if (groups instanceof ISpecifiedGroupOptions)
                    return SortDirection.specifiedOrder;
                else
                    return SortDirection.originalOrder;

            default:
                logger.error("This EROM sort direction can not be converted to JRC sort direction");
                throw (new CrystalIllegalArgumentException("JRC00004743"));
        }
    }


   /**
     *
     * @param EROMDirection detail printing direction
     * @return DetailPrintingDirection
     */
    static DetailPrintingDirection convertToDetailPrintingDirection(DetailPrintDirection EROMDirection)
    {
        // Code 0 gives acrossThenDown and code 1 downThenAcross. Any other code throws.
        switch(EROMDirection.value())
        {
            case 0:
                return DetailPrintingDirection.acrossThenDown;

            case 1:
                return DetailPrintingDirection.downThenAcross;

            default:
                logger.error("Failed to convert detail printing directions");
                throw (new CrystalIllegalArgumentException("JRC00004744"));
        }
    }

    /**
     * Compares a summary and a summary definition, and returns <code>true</code> if they represent equivalent definitions,
     * else return <code>false</code>
     *
     * @param summary SummaryFieldBase summary
     * @param summaryDefinition SummaryFieldDefinitionBase summary definition
     * @return <code>true</code> if summary and summary definition represent same definition
     */
    static boolean areSummariesEqual(ISummaryFieldBase summary, SummaryFieldDefinitionBase summaryDefinition)
    {
        // Both arguments must be the same kind for any field to be compared. The summary-field
        // branch checks the summarized formula, the percentage flag, the operation and the
        // operation parameter, and returns false at the first difference.
        if (summary instanceof ISummaryField && summaryDefinition instanceof SummaryFieldDefinition)
        {
            // The formula forms are compared with equals, so a null formula form on the summary
            // side throws NullPointerException instead of returning false.
            if (!summary.getSummarizedField().getFormulaForm().equals(summaryDefinition.getSummarizedField().getFormulaForm()))
                return false;

            if (((ISummaryField)summary).isPercentageSummary() != summaryDefinition.isPercentageSummary())
                return false;

            // The operation is converted before comparing, so an operation code that
            // convertToSummaryOperation cannot map throws out of this method.
            if (!convertToSummaryOperation(summary.getOperation()).equals(summaryDefinition.getSummaryOperation()))
                return false;

            // The parameters are compared directly with != and no tolerance.
            if (summary.getOperationParameter() != summaryDefinition.getSummaryOperationParameter())
                return false;

            return true;
        }
        else if (summary instanceof IRunningTotalField && summaryDefinition instanceof RunningTotalFieldDefinition)
        {
            // Running totals are checked on formula, operation and parameter only; the percentage
            // flag that summary fields compare is not checked here.
            if (!summary.getSummarizedField().getFormulaForm().equals(summaryDefinition.getSummarizedField().getFormulaForm()))
                return false;

            if (!convertToSummaryOperation(summary.getOperation()).equals(summaryDefinition.getSummaryOperation()))
                return false;

            if (summary.getOperationParameter() != summaryDefinition.getSummaryOperationParameter())
                return false;

            return true;
        }
        // Summary Type does not match
        else
        {
            // Mixed kinds, such as a summary field with a running-total definition, or either
            // argument null, give false without inspecting anything.
            return false;
        }
    }


    static PageOrientationType convertToPaperOrientation(PaperOrientation orientation)
    {
        switch(orientation.value())
        {
            // Code 0 is rejected here, though convertToSectionOrientation accepts it as
            // defaultToPage. Callers needing a page orientation must handle code 0 before calling.
            case 0:
                logger.error("Failed to convert detail printing directions, default direction is defined with current printer");
                throw (new CrystalIllegalArgumentException("JRC00004745"));

            case 1:
                return PageOrientationType.portrait;

            case 2:
                return PageOrientationType.landscape;

            default:
                logger.error("Failed to convert detail printing directions");
                throw (new CrystalIllegalArgumentException("JRC00004746"));
        }
    }

    static SectionOrientation convertToSectionOrientation(PaperOrientation orientation)
    {
        // Unlike the page converter, code 0 is valid and gives defaultToPage; codes 1 and 2 give
        // portrait and landscape.
        switch(orientation.value())
        {
            case 0:
                return SectionOrientation.defaultToPage;
            case 1:
                return SectionOrientation.portrait;
            case 2:
                return SectionOrientation.landscape;
            default:
                logger.error("Failed to convert detail printing directions");
                throw (new CrystalIllegalArgumentException("JRC00004747"));
        }
    }

   static ReportOptionsDescription.ZoomMode convertToJRCZoomMode(ZoomMode eromZoomMode)
   {
        // Code 0 gives fitBothSides, 1 fitOneSide and 2 fitFullSize. An unknown mode throws
        // without logging, unlike most converters here, and passes a descriptive text along with
        // the key.
        switch (eromZoomMode.value())
        {
            case 0:
                return ReportOptionsDescription.ZoomMode.fitBothSides;
            case 1:
                return ReportOptionsDescription.ZoomMode.fitOneSide;
            case 2:
                return ReportOptionsDescription.ZoomMode.fitFullSize;
            default:
                throw (new CrystalIllegalArgumentException("JRC00004748", "Unknown ZoomMode"));
        }
   }



   static ParameterFieldDefinition.ShowOnViewerPanelType convertToShowOnViewerPanel(ParameterField prompt)
   {
       // Example: usage 0x18 gives Editable, 0x08 gives ReadOnly, and 0x10 alone gives DoNotShow,
       // because the panel bit is tested first and the edit bit only matters once it is set. Other
       // bits of usage are ignored.
       int usage = prompt.getUsage();
       // Usage bit 0x8 shows the parameter on the panel, bit 0x10 makes it editable.
       boolean useParameterPanel = ((usage & 8) > 0);
       boolean enableEdit = ((usage & 0x10) > 0);

       if (useParameterPanel == false)
       {
           return ParameterFieldDefinition.ShowOnViewerPanelType.DoNotShow;
       }
       else
       {
           if (enableEdit)
           {
               return ParameterFieldDefinition.ShowOnViewerPanelType.Editable;
           }
           else
           {
               return ParameterFieldDefinition.ShowOnViewerPanelType.ReadOnly;
           }
       }
   }


    static ChartHighlightingItem.HighlightingRangeCondition convertToHighlightingRangeCondition(HighlightingRangeCondition EROMCondition)
    {
        // Eight conditions, codes 0 to 7, in the order shown; code 6, for example, gives between.
        // Unknown codes are logged and then thrown with a descriptive text.
        switch (EROMCondition.value())
        {
            case 0:
                return ChartHighlightingItem.HighlightingRangeCondition.equalTo;
            case 1:
                return ChartHighlightingItem.HighlightingRangeCondition.notEqualTo;
            case 2:
                return ChartHighlightingItem.HighlightingRangeCondition.lessThan;
            case 3:
                return ChartHighlightingItem.HighlightingRangeCondition.lessThanOrEqualTo;
            case 4:
                return ChartHighlightingItem.HighlightingRangeCondition.greaterThan;
            case 5:
                return ChartHighlightingItem.HighlightingRangeCondition.greaterThanOrEqualTo;
            case 6:
                return ChartHighlightingItem.HighlightingRangeCondition.between;
            case 7:
                return ChartHighlightingItem.HighlightingRangeCondition.notBetween;
            default:
                logger.error("Failed to convert Chart HighlightingRangeCondition");
                throw (new CrystalIllegalArgumentException("JRC00004749", "Unknown HighlightingRangeCondition"));
        }
    }
}
