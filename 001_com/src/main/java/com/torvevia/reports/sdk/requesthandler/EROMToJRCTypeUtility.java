/*
 * Translates enum and value objects from an incoming report object model into the enums, value
 * types and definition objects used on the report-definition and formatting side. Most methods
 * switch on the incoming int value() and return the matching target constant. A few derive a value
 * instead: a rotation angle in degrees, a fixed-point line spacing, viewer-panel visibility from
 * usage bit flags, an opaque colour, or a copy of cross-tab settings onto a style object. The
 * methods share no state other than the logger and can be called in any order, but
 * computeLineSpacing expects the LineSpacingType that convertLineSpacingType produces.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.common.enums.LineWidthType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.definition.AMPMFormat;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.BooleanOutputFormat;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.DateCalendarType;
import com.dranetor.sdk.occa.report.definition.DateEraType;
import com.dranetor.sdk.occa.report.definition.DayFormat;
import com.dranetor.sdk.occa.report.definition.DetailPrintDirection;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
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
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Static conversions from the occa SDK enums and values to the report engine and priterio
 * SDK types, keyed on each enum's int value(). Every switch logs and throws
 * IllegalArgumentException for an unmapped value instead of guessing a default, and a null input
 * throws when value() is called on it.
 */
public class EROMToJRCTypeUtility {
	/**
	 * All conversion errors are logged under the category string given here rather than under this
	 * class's own name, so search that logger's output when a conversion throws.
	 */
	private static Logger logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");
	
	/**
	 * Every member is static, so nothing needs an instance.
	 */
	private EROMToJRCTypeUtility() {
		//Disallow object creation
	}
	
	/**
	 * Three incoming values, 0, 5 and 6, all become noLine, so the result cannot tell them apart.
	 * Values 1 to 4 map one to one.
	 */
	static LineStyle convertLineStyle(com.dranetor.sdk.occa.report.definition.LineStyle in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Accepts only 0 and 1, so an incoming value 2 throws here.
	 * convertSortDirectionWithGroupOptions also accepts 2 and picks its target from the group
	 * options.
	 */
	public static SortDirection convertSortDirection(com.dranetor.sdk.occa.report.data.SortDirection in) {
		switch(in.value()) {
		case 0:
			return SortDirection.ascendingOrder;
		case 1:
			return SortDirection.descendingOrder;
		default:
			logger.error("Failed to convert sort directions");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Incoming values 0 to 5 map in order onto default, left, centred, right, justified and
	 * decimal alignment.
	 */
	static AlignmentType convertAlignment(Alignment in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns an angle in degrees, not an enum. 0 stays 0, 1 gives 90 and 2 gives 270, so only
	 * these three angles can come out.
	 */
	static int convertTextRotationAngle(TextRotationAngle in) {
		switch(in.value()) 	{
		case 0:
			return 0;
		case 1:
			return 90;
		case 2:
			return 270;
		default:
			logger.error("Failed to convert rotation value");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The case labels are not in numeric order. Incoming 6 maps to undefined, and 9 and anything
	 * above 12 fall to the default and throw.
	 */
	static HyperlinkType convertHyperlinkType(com.dranetor.sdk.occa.report.definition.HyperlinkType in) {
		switch(in.value()) 	{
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
		case 7:
			return HyperlinkType.drilldown;
		case 10:
			return HyperlinkType.reportObjectDisabled;
		case 11:
			return HyperlinkType.reportObjectAbsolute;
		case 8:
			return HyperlinkType.reportObject;
		case 12:
			return HyperlinkType.reportObjectRelative;
		case 6:
			return HyperlinkType.undefined;
		default:
			logger.error("Failed to convert Hyperlink types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Only multiple (0) and exact (1) exist on both sides. The result is what computeLineSpacing
	 * checks to choose how to scale the spacing.
	 */
	static LineSpacingType convertLineSpacingType(com.dranetor.sdk.occa.report.definition.LineSpacingType in) {
		switch(in.value()) {
		case 0:
			return LineSpacingType.multiple;
		case 1:
			return LineSpacingType.exact;
		default:
			logger.error("Failed to map line spacing types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Gives the line spacing as a long whose encoding depends on the spacing type. Exact spacing
	 * is truncated to a whole number, and multiple spacing goes through
	 * StringFieldProperties.toFixedPoint.
	 */
	static long computeLineSpacing(LineSpacingType lst, double lineSpacing) {
		// The narrowing cast drops the fraction toward zero, so exact spacing 12.7 becomes 12.
		// Java also clamps values beyond the long range to Long.MIN_VALUE or Long.MAX_VALUE and
		// turns NaN into 0.
		long result =  (long) lineSpacing; 
		// This is a reference comparison of enum constants. A null lst therefore keeps the
		// truncated value instead of throwing.
		if (lst == LineSpacingType.multiple) {
			result =  StringFieldProperties.toFixedPoint(lineSpacing);
		}
		return result;
	}
	
	static ReadingOrderType convertReadingOrder(ReadingOrder in) {
		switch(in.value()) {
		case 0:
			return ReadingOrderType.leftToRightOrder;
		case 1:
			return ReadingOrderType.rightToLeftOrder;
		default:
			logger.error("Failed to map reading order types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Incoming values 0 to 4 map in order onto the five boolean text styles.
	 */
	static BooleanOutputType convertBooleanOutputFormat(BooleanOutputFormat booleanOutputFormatType){
		switch(booleanOutputFormatType.value()) {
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
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Value 2 (notUsingWindowsDefaults) means the explicit date settings apply instead of one of
	 * the two system formats.
	 */
	static DateSystemDefaultType convertDateSystemDefaultType(com.dranetor.sdk.occa.report.definition.DateSystemDefaultType in) {
		switch (in.value()) {
		case 0:
			return DateSystemDefaultType.useWindowsLongDate;
		case 1:
			return DateSystemDefaultType.useWindowsShortDate;
		case 2:
			return DateSystemDefaultType.notUsingWindowsDefaults;
		default:
			logger.error("Failed to convert system default types");
			throw new IllegalArgumentException();
		}
	}
	
	static DayOfWeekPosition convertDayOfWeekPosition(com.dranetor.sdk.occa.report.definition.DayOfWeekPosition in) {
		switch(in.value()) 	{
		case 0:
			return DayOfWeekPosition.leadingDayOfWeek;
		case 1:
			return DayOfWeekPosition.trailingDayOfWeek;
		default:
			logger.error("Failed to convert day of week position types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * In the incoming numbering the plain forms (1, 3) come just before their FW forms (2, 4).
	 * Each of those four maps separately, so none collapse.
	 */
	static DayOfWeekEnclosure convertDayOfWeekEnclosure(com.dranetor.sdk.occa.report.definition.DayOfWeekEnclosure in) {
		switch(in.value()) 	{
		case 0:
			return DayOfWeekEnclosure.none;
		case 2:
			return DayOfWeekEnclosure.inFWParentheses;
		case 1:
			return DayOfWeekEnclosure.inParentheses;
		case 4:
			return DayOfWeekEnclosure.inFWSquareBrackets;
		case 3:
			return DayOfWeekEnclosure.inSquareBrackets;
		default:
			logger.error("Failed to convert Day of week Enclosure values");
			throw new IllegalArgumentException();
		}
	}
		
	static DayOfWeekType convertDayOfWeekType(com.dranetor.sdk.occa.report.definition.DayOfWeekType in) {
		switch(in.value()) 	{
		case 0:
			return DayOfWeekType.shortDayOfWeek;
		case 1:
			return DayOfWeekType.longDayOfWeek;
		case 2:
			return DayOfWeekType.noDayOfWeek;
		default:
			logger.error("Failed to convert day of week types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Incoming 0 is yearMonthDay, 1 is dayMonthYear and 2 is monthDayYear.
	 */
	static DateOrder convertDateOrder(com.dranetor.sdk.occa.report.definition.DateOrder in) {
		switch(in.value()) 	{
		case 0:
			return DateOrder.yearMonthDay;
		case 1:
			return DateOrder.dayMonthYear;
		case 2:
			return DateOrder.monthDayYear;
		default:
			logger.error("Failed to convert date order types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The incoming numbering starts at 1, so a value of 0 falls to the default and throws like any
	 * unknown calendar.
	 */
	static CalendarType convertCalendarType(DateCalendarType in) {
		switch(in.value()) {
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
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Era, year, day, hour, minute and second formats all follow one pattern: the last value in
	 * each switch maps to the "no" constant that omits that part.
	 */
	static EraType convertEraType(DateEraType in) {
		switch(in.value()) {
		case 0:
			return EraType.shortEra;
		case 1:
			return EraType.longEra;
		case 2:
			return EraType.noEra;
		default:
			logger.error("Failed to convert date era types");
			throw new IllegalArgumentException();
		}
	}
	
	static YearType convertYearFormat(YearFormat in) {
		switch(in.value()) 	{
		case 0:
			return YearType.shortYear;
		case 1:
			return YearType.longYear;
		case 2:
			return YearType.noYear;
		default:
			logger.error("Failed to convert Year format types");
			throw new IllegalArgumentException();
		}
	}
			
	/**
	 * Month formats have five states. 0 and 1 are numeric without and with a leading zero, 2 and 3
	 * are short and long names, and 4 omits the month.
	 */
	static MonthType convertMonthFormat(MonthFormat in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
			
	static DayType convertDayFormat(DayFormat in) {
		switch(in.value()) 	{
		case 0:
			return DayType.numericDay;
		case 1:
			return DayType.leadingZeroNumericDay;
		case 2:
			return DayType.noDay;
		default:
			logger.error("Failed to convert day formats");
			throw new IllegalArgumentException();
		}
	}
			
	/**
	 * Values 2 and 3 keep only one half of a date-time value, while 0 and 1 keep both in the
	 * stated order.
	 */
	static DateTimeOrder convertDateTimeOrder(com.dranetor.sdk.occa.report.definition.DateTimeOrder in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
			
	/**
	 * Incoming 0 gives before and 1 gives after.
	 */
	static AMPMType convertAmPmFormat(AMPMFormat in) {
		switch(in.value()) 	{
		case 0:
			return AMPMType.before;
		case 1:
			return AMPMType.after;
		default:
			logger.error("Failed to convert AMPM type");
			throw new IllegalArgumentException();
		}
	}
			
	static HourType convertHourFormat(HourFormat in) {
		switch(in.value()) 	{
		case 0:
			return HourType.numericHour;
		case 1:
			return HourType.numericHourNoLeadingZero;
		case 2:
			return HourType.noHour;
		default:
			logger.error("Failed to convert hour type");
			throw new IllegalArgumentException();
		}
	}
			
	static MinuteType convertMinuteFormat(MinuteFormat in) {
		switch(in.value()) 	{
		case 0:
			return MinuteType.numericMinute;
		case 1:
			return MinuteType.numericMinuteNoLeadingZero;
		case 2:
			return MinuteType.noMinute;
		default:
			logger.error("Failed to convert minute formats");
			throw new IllegalArgumentException();
		}
	}
			
	static SecondType convertSecondFormat(SecondFormat in) {
		switch(in.value()) 	{
		case 0:
			return SecondType.numericSecond;
		case 1:
			return SecondType.numericSecondNoLeadingZero;
		case 2:
			return SecondType.noSecond;
		default:
			logger.error("Failed to convert SecondFormat");
			throw new IllegalArgumentException();
		}
	}
	
		/**
		 * TimeBase 0 selects a 12-hour clock (mod12) and 1 a 24-hour clock (mod24).
		 */
		static ClockType convertTimeBase(TimeBase in) {
		switch(in.value()) 	{
		case 0:
			return ClockType.mod12;
		case 1:
			return ClockType.mod24;
		default:
			logger.error("Failed to convert time bases");
			throw new IllegalArgumentException();
		}
	}
			
	/**
	 * Values 0 to 3 combine leading or trailing currency with a symbol placed inside or outside
	 * the negative sign. Each even value is inside and each odd value is outside.
	 */
	static CurrencyPosition convertCurrencyPositionFormat(CurrencyPositionFormat in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Incoming 0 is none even though it is listed last. 1 is fixed and 2 is floating.
	 */
	static CurrencySymbolType convertCurrencySymbolType(com.dranetor.sdk.occa.report.definition.CurrencySymbolType in) {
		switch(in.value()) 	{
		case 1:
			return CurrencySymbolType.fixed;
		case 2:
			return CurrencySymbolType.floating;
		case 0:
			return CurrencySymbolType.none;
		default:
			logger.error("Failed to convert currency symbol types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Incoming 0 to 3 map in order: no sign, leading minus, trailing minus and brackets.
	 */
	static NegativeType convertNegativeType(com.dranetor.sdk.occa.report.definition.NegativeType in) {
		switch(in.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The incoming numbers grow with the rounding size. 1 is toTenBillionth, 10 is toTenth, 11 is
	 * toUnit and 17 is toMillion. For example, 9 gives toHundredth and 13 gives toHundred. 0 and
	 * values above 17 throw.
	 */
	static RoundingType convertRoundingType(com.dranetor.sdk.occa.report.definition.RoundingType in) {
		switch(in.value()) 	{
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
		case 4:
			return RoundingType.toTenMillionth;
		case 3:
			return RoundingType.toHundredMillionth;
		case 2:
			return RoundingType.toBillionth;
		case 1:
			return RoundingType.toTenBillionth;
		case 10:
			return RoundingType.toTenth;
		case 9:
			return RoundingType.toHundredth;
		case 8:
			return RoundingType.toThousandth;
		case 7:
			return RoundingType.toTenThousandth;
		case 6:
			return RoundingType.toHundredThousandth;
		case 5:
			return RoundingType.toMillionth;
		case 11:
			return RoundingType.toUnit;
		default:
			logger.error("Failed to convert numeric rounding types");
			throw new IllegalArgumentException();
		}
	}
			
	/**
	 * Incoming 1 and 2 ask for the text to be read as RTF or HTML. 0 leaves it uninterpreted.
	 */
	static TextInterpretationType convertTextFormat(TextFormat in) {
		switch(in.value()) 	{
		case 0:
			return TextInterpretationType.uninterpreted;
		case 1:
			return TextInterpretationType.rtf;
		case 2:
			return TextInterpretationType.html;
		default:
			logger.error("Failed to convert text interpretation types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The size is passed straight to LineWidthType.fromInt with no range check here, so any
	 * validation happens in fromInt.
	 */
	static LineWidthType toLineWidthType(int size) {
		return LineWidthType.fromInt(size);
	}
	
	/**
	 * Incoming 12 has no case, and neither do 16 to 254, so they throw. 255 is the explicit
	 * unknown type.
	 */
	static ValueType convertFieldValueType(FieldValueType in) {
		switch(in.value()) 	{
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
		case 255:
			return ValueType.unknown;
		default:
			logger.error("unable to map to ValueType");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns a plain int condition code, and the ValueType chooses which incoming range is valid.
	 * A date takes 0 to 7 unchanged, a time takes 8 to 11 shifted down by eight (10 gives 2), and
	 * any other type takes 0 to 11 unchanged.
	 */
	static int convertDateCondition(ValueType type, DateCondition dc) {
		// ValueType constants are compared by reference, so a null type skips both branches and
		// lands in the last branch.
		if (type == ValueType.date){
			switch(dc.value()) 	{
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
				throw new IllegalArgumentException();
			}
		}
		else if (type == ValueType.time){
			// time conditions start at 8 in the incoming numbering
			switch(dc.value()) 	{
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
				throw new IllegalArgumentException();
			}
		}
		else {
			// For every type other than date or time, including a null type, the whole range 0 to
			// 11 passes through. Date and time codes therefore keep their incoming numbers here.
			switch(dc.value()) 	{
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
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * The number is returned unchanged. The switch exists to reject anything outside 0 to 6 before
	 * it reaches a group condition.
	 */
	static int convertBooleanCondition(BooleanCondition bc) {
		switch(bc.value()) 	{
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
		default:
			logger.error("Failed to convert boolean group condition");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Public like convertSortDirection. The numbering starts at 1, so 0 throws.
	 */
	public static FormulaInfo.Syntax convertFormulaSyntax(FormulaSyntax in) {
		switch(in.value()) 	{
		case 1:
			return FormulaInfo.Syntax.crystalSyntax;
		case 2:
			return FormulaInfo.Syntax.basicSyntax;
		default:
			logger.error("Failed to convert formula syntax types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Selects whether nulls in formulas are reported as exceptions (0) or read as zero (1).
	 */
	static FormulaInfo.NullTreatment convertFormulaNullTreatment(FormulaNullTreatment in) {
		switch(in.value()) 	{
		case 0:
			return FormulaInfo.NullTreatment.asExceptions;
		case 1:
			return FormulaInfo.NullTreatment.asZeroes;
		default:
			logger.error("Failed to convert NullTreatment types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The accepted scalar codes are the ones convertFieldValueType also accepts, except 0 to 5
	 * (the sized integers) and 13 and 14 (memo, blob), which throw here. The larger codes map to
	 * range, array and range-array forms.
	 */
	static FormulaValueType convertFormulaServiceValueType(com.dranetor.sdk.occa.report.formulaservice.FormulaValueType type)
	{
		switch(type.value()) 	{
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
			throw new IllegalArgumentException();
		}
	}

	
	/**
	 * Copies the incoming cross-tab settings onto the given style, or onto a new one when it is
	 * null, and returns that same object. Callers should use the return value, because a null
	 * input style is replaced.
	 */
	static CrossTabStyle applyCrossTabStyle(CrossTabStyle crossTabstyle,ICrossTabStyle occaCTStyle)
	{
		CrossTabStyle result = crossTabstyle;

		if (result == null)
		    result = new CrossTabStyle();

		// With no incoming style the target is returned untouched, so a newly created style keeps
		// its constructor defaults.
		if (occaCTStyle == null)
	    	return result;

		// The label indents come from differently named getters: column labels take the incoming
		// height and row labels take the incoming width.
		result.setColumnLabelIndent(occaCTStyle.getColumnLabelIndentHeight());
		result.setRowLabelIndent(occaCTStyle.getRowLabelIndentWidth());
		result.setIndentColumnLabels(occaCTStyle.isIndentColumnLabelsEnabled());
		result.setIndentRowLabels(occaCTStyle.isIndentRowLabelsEnabled());
		result.setShowSummaryLabels(occaCTStyle.isShowSummaryLabels());
		result.setSuppressColumnGrandTotals(occaCTStyle.isSuppressColumnGrandTotalsEnabled());
		result.setSuppressRowGrandTotals(occaCTStyle.isSuppressRowGrandTotalsEnabled());
		result.setSuppressEmptyColumns(occaCTStyle.isSuppressEmptyColumnsEnabled());
		result.setSuppressEmptyRows(occaCTStyle.isSuppressEmptyRowsEnabled());
		result.setKeepColumnsTogether(occaCTStyle.isKeepColumnsTogetherEnabled());
		result.setRepeatRowLabels(occaCTStyle.isRepeatRowLabelsEnabled());
		result.setColumnTotalsOnLeft(occaCTStyle.isRowTotalsOnLeftEnabled());
		result.setRowTotalsOnTop(occaCTStyle.isColumnTotalsOnTopEnabled());

		// Whichever branches run, the grid-line flag ends equal to isShowGridlines().
		if (occaCTStyle.isShowGridlines())
		{
		    result.setShowGridLines(true);
		    result.setShowGridLines(true);
		    result.setShowGridLines(true);
		    result.setShowGridLines(true);
		}
		else
		{
		    result.setShowGridLines(false);
		    result.setShowGridLines(false);
		    result.setShowGridLines(false);
		    result.setShowGridLines(false);
		}

		if (occaCTStyle.isShowGridlines())
		{
		    result.setShowGridLines(true);
		    result.setShowGridLines(true);
		}
		else
		{
		    result.setShowGridLines(false);
		    result.setShowGridLines(false);
		}

		return result;
	}
	
	/**
	 * Only horizontal gives HORIZONTAL. Every other value, and null, gives VERTICAL because the
	 * test is a plain == comparison.
	 */
	static FieldGrid.FieldGridArrangementType convertSummarizedFieldDirection(SummarizedFieldDirection summarizedFieldDirection){
		return (summarizedFieldDirection==SummarizedFieldDirection.horizontal ? FieldGrid.FieldGridArrangementType.HORIZONTAL : FieldGrid.FieldGridArrangementType.VERTICAL);
	}
	
	/**
	 * Incoming 0 to 18 map in order. 19 has no case and throws, and 20 is NO_OPERATION.
	 */
	static SummaryOperation convertSummaryOperation(com.dranetor.sdk.occa.report.data.SummaryOperation summaryOperation){
		switch(summaryOperation.value()){
		case 0:
			return SummaryOperation.SUM;
		case 1:
			return SummaryOperation.AVERAGE;
		case 2:
			return SummaryOperation.VARIANCE;
		case 3:
			return SummaryOperation.STD_DEV;
		case 4:
			return SummaryOperation.MAXIMUM;
		case 5:
			return SummaryOperation.MINIMUM;
		case 6:
			return SummaryOperation.COUNT;
		case 7:
			return SummaryOperation.POP_VARIANCE;
		case 8:
			return SummaryOperation.POP_STD_DEV;
		case 9:
			return SummaryOperation.DISTINCT_COUNT;
		case 10:
			return SummaryOperation.CORRELATION;
		case 11:
			return SummaryOperation.COVARIANCE;
		case 12:
			return SummaryOperation.WEIGHTED_AVERAGE;
		case 13:
			return SummaryOperation.MEDIAN;
		case 14:
			return SummaryOperation.PERCENTILE;
		case 15:
			return SummaryOperation.NTH_LARGEST;
		case 16:
			return SummaryOperation.NTH_SMALLEST;
		case 17:
			return SummaryOperation.MODE;
		case 18:
			return SummaryOperation.NTH_MOST_FREQUENT;
		case 20:
			return SummaryOperation.NO_OPERATION;
		default:
			logger.error("Failed to convert summary operation types");
			throw new IllegalArgumentException();
		}
	}

	/**
	 * This mapping matches convertRunningTotalEvaluateCondition value for value. Only the log text
	 * differs, which shows whether the reset or the evaluate condition failed.
	 */
	static RunningTotalCondition.ConditionType convertRunningTotalResetCondition(com.dranetor.sdk.occa.report.data.RunningTotalCondition rt) 
	{
		switch(rt.value()) 	{
		case 0:
			return RunningTotalCondition.ConditionType.NO_CONDITION;
		case 1:
			return RunningTotalCondition.ConditionType.ON_FIELD_CHANGE;
		case 2:
			return RunningTotalCondition.ConditionType.ON_GROUP_CHANGE;
		case 3:
			return RunningTotalCondition.ConditionType.ON_FORMULA;
		default:
			logger.error("Failed to convert running total reset condition types");
			throw new IllegalArgumentException();
		}
	}
	
	static RunningTotalCondition.ConditionType convertRunningTotalEvaluateCondition(com.dranetor.sdk.occa.report.data.RunningTotalCondition rt) 
	{
		switch(rt.value()) 	{
		case 0:
			return RunningTotalCondition.ConditionType.NO_CONDITION;
		case 1:
			return RunningTotalCondition.ConditionType.ON_FIELD_CHANGE;
		case 2:
			return RunningTotalCondition.ConditionType.ON_GROUP_CHANGE;
		case 3:
			return RunningTotalCondition.ConditionType.ON_FORMULA;
		default:
			logger.error("Failed to convert running total evaluate condition types");
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The incoming numbering starts at 1, so 0 throws.
	 */
	static ConvertDateTimeType convertConvertDateTimeType(com.dranetor.sdk.occa.report.document.ConvertDateTimeType convertDateTimeType){
		switch(convertDateTimeType.value()) {
		case 1:	
			return ConvertDateTimeType.toStringType;
		case 2:	
			return ConvertDateTimeType.toDateType;
		case 3:
			return ConvertDateTimeType.keepDateTimeType;
		default:
		    logger.error("Cannot convert unknown ConvertDateTime type");
		    throw new IllegalArgumentException();
		}
	}

    /**
     * A null colour throws at getAlpha(). Only a fully transparent colour returns null.
     */
    static Color convertColor(Color in) 	{
		if(in.getAlpha()==0){ // a fully transparent colour maps to no colour
			return null;
		}
		else{
			// The Color(int) constructor ignores the alpha byte, so any partly transparent colour
			// comes back fully opaque. For example, alpha 128 becomes 255 with the same red, green
			// and blue.
			return new Color(in.getRGB());
		}
	}
    
    /**
     * Same as convertSortDirection for 0 and 1. Value 2 depends on the group options, so the
     * options argument matters only for that value.
     */
    static SortDirection convertSortDirectionWithGroupOptions(com.dranetor.sdk.occa.report.data.SortDirection sortDirection, IGroupOptions groupOptions) 
	{
    	switch(sortDirection.value()) {
		case 0:
		    return SortDirection.ascendingOrder;
		case 1:
		    return SortDirection.descendingOrder;
		case 2:
		    // instanceof is false for null, so null or non-specified options give originalOrder,
		    // and specifiedOrder needs an ISpecifiedGroupOptions.
		    if (groupOptions instanceof ISpecifiedGroupOptions) {
		        return SortDirection.specifiedOrder;
			}
			return SortDirection.originalOrder;
		    default: logger.error("This EROM sort direction can not be converted to JRC sort direction");
		             throw new IllegalArgumentException();
    	}
 	}
    
    /**
     * Incoming 0 is acrossThenDown and 1 is downThenAcross, even though the cases are listed in
     * the other order.
     */
    static DetailPrintingDirection convertDetailPrintDirection(DetailPrintDirection detailPrintDirection)
    {
    	switch(detailPrintDirection.value()) 	{
		case 1:
		    return DetailPrintingDirection.downThenAcross;
		case 0:
		    return DetailPrintingDirection.acrossThenDown;
		default:
			logger.error("Failed to convert detail printing directions");
			throw new IllegalArgumentException();
		}
    }
    
    /**
     * Treats a summary field as matching a definition when four things agree. The summarized
     * fields' formula forms must be equal under equals(), the percentage flags must match, the
     * operations must match after conversion, and the operation parameters must be equal under ==.
     */
    static boolean matchesSummaryField(ISummaryField value, SummaryFieldDefinition def) {
    	// This can throw instead of returning false. A null formula form on the incoming side
    	// fails at equals(), and an operation with no mapping makes convertSummaryOperation throw.
    	if (value.getSummarizedField().getFormulaForm().equals(def.getSummarizedField().getFormulaForm()) &&
    		value.isPercentageSummary() == def.isPercentage() &&
    		convertSummaryOperation(value.getOperation()).equals(def.getOperation()) &&
    	    value.getOperationParameter() == def.getOperationParameter()) {
    			return true;
    	}
    	else {
    		return false;
    	}
	}  
    
    /**
     * Only portrait (1) and landscape (2) have a fixed target. Value 0 leaves the orientation to
     * the current printer, so it is rejected explicitly with its own message.
     */
    static PageOrientationType convertPaperOrientation(PaperOrientation documentPaperOrientationType)
    {
    	switch(documentPaperOrientationType.value()) 	{
		case 0:
		    logger.error("Failed to convert detail printing directions, default direction is defined with current printer");
		    throw new IllegalArgumentException();
		case 1:
		    return PageOrientationType.portrait;
		case 2:
		    return PageOrientationType.landscape;
		default:
			logger.error("Failed to convert detail printing directions");
			throw new IllegalArgumentException();
		}
    }
    
    /**
     * Unlike the other switches, this one throws without logging, so its failure appears only in
     * the exception message "Unknown ZoomMode".
     */
    static ReportOptionsDescription.ZoomMode convertZoomMode(ZoomMode zoomMode){
 		switch (zoomMode.value()) {
 		case 0:
 			return ReportOptionsDescription.ZoomMode.bothSidesMode;
 		case 1:
 			return ReportOptionsDescription.ZoomMode.oneSideMode;
 		case 2:
 			return ReportOptionsDescription.ZoomMode.fullSizeMode;
 		default:
 	        throw new IllegalArgumentException("Unknown ZoomMode");
 		}
     }
    
    /**
     * Reads two independent bits from the usage value. The display bit is checked first, so the
     * editable bit counts only when the display bit is set.
     */
    static ParameterFieldDefinition.ShowOnViewerPanelType convertShowOnViewerPanelType(ParameterField parameterDefinnition){
    	int paramFieldUsage = parameterDefinnition.getUsage();
    	// bit 8 marks display on the viewer panel, bit 0x10 marks it editable there
    	boolean displayOnViewerPanal = (paramFieldUsage & 8) > 0 ;
    	// With usage 0x18 both bits are set and the result is EDITABLE. With 0x08 it is READ_ONLY.
    	// With 0x10 alone it is DO_NOT_SHOW, because the display bit is clear.
    	boolean isEditable = (paramFieldUsage & 0x10)> 0;
    	
    	if (!displayOnViewerPanal){
    		return ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW;
    	}
    	else if (isEditable){
    		return ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE;
    	}
    	else{
    		return ParameterFieldDefinition.ShowOnViewerPanelType.READ_ONLY;
    	}
    }
}
