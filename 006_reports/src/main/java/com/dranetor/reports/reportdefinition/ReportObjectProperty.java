/*
 * Defines a closed set of report object property identifiers as shared objects, each wrapping one
 * int ID from 0 to 93. fromInt maps an ID back to its shared instance through a switch, and
 * fromName maps a text key to an instance through a HashMap built on its first call. Both lookups
 * flag unknown input through CrystalAssert.check; after that, fromInt still returns a new instance
 * carrying the unknown ID, while fromName returns null. The class is final, has a private
 * constructor and does not override equals, so two properties match only when they are the same
 * object.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;

/**
 * Enumerates the report object properties.
 */
public final class ReportObjectProperty
{
   /**
    * IDs run from 0 to 93 with no gaps, and each is used twice below: once to build its shared
    * instance and once as a case label in fromInt. Adding a property means adding an ID here, an
    * instance, a fromInt case and, if it must be found by text, a fromName key. Leaving out the
    * case sends the new ID to the default branch of fromInt.
    */
   public final static int ID_LOCKING = 0;
   /**
    * Of IDs 0 to 15, only ID_LOCKING has a fromName key; the other IDs in this range can be
    * reached only through these constants or fromInt.
    */
   public final static int ID_SUPPRESS_IF_DUPLICATE = 1;
   public final static int ID_SUPPRESS_IF_ZERO = 2;
   public final static int ID_NEGATIVE_TYPE = 3;
   public final static int ID_USE_THOUSANDS_SEPARATORS = 4;
   public final static int ID_USE_LEADING_ZERO = 5;
   public final static int ID_N_DECIMAL_PLACES = 6;
   public final static int ID_ROUNDING_TYPE = 7;
   public final static int ID_CURRENCY_SYMBOL_TYPE = 8;
   public final static int ID_USE_ONE_CURRENCY_SYMBOL_PER_PAGE = 9;
   public final static int ID_CURRENCY_POSITION_TYPE = 10;
   public final static int ID_THOUSAND_SYMBOL = 11;
   public final static int ID_DECIMAL_SYMBOL = 12;
   public final static int ID_CURRENCY_SYMBOL = 13;
   public final static int ID_ALLOW_FIELD_CLIPPING = 14;
   public final static int ID_BOOLEAN_OUTPUT_TYPE = 15;
   /**
    * None of IDs 16 to 40 appears in the fromName map, so a lookup by text for any of them, for
    * example "wordWrap", finds nothing and returns null.
    */
   public final static int ID_DATE_WINDOWS_DEFAULT_TYPE = 16;
   public final static int ID_DATE_ORDER = 17;
   public final static int ID_YEAR_TYPE = 18;
   public final static int ID_MONTH_TYPE = 19;
   public final static int ID_DAY_TYPE = 20;
   public final static int ID_DATE_FIRST_SEPARATOR = 21;
   public final static int ID_DATE_SECOND_SEPARATOR = 22;
   public final static int ID_DAY_OF_WEEK_TYPE = 23;
   public final static int ID_DAY_OF_WEEK_SEPARATOR = 24;
   public final static int ID_TIME_BASE = 25;
   public final static int ID_AMPM_TYPE = 26;
   public final static int ID_HOUR_TYPE = 27;
   public final static int ID_MINUTE_TYPE = 28;
   public final static int ID_SECOND_TYPE = 29;
   public final static int ID_HOUR_MINUTE_SEPARATOR = 30;
   public final static int ID_MINUTE_SECOND_SEPARATOR = 31;
   public final static int ID_AM_STRING = 32;
   public final static int ID_PM_STRING = 33;
   public final static int ID_DATE_TIME_ORDER = 34;
   public final static int ID_DATE_TIME_SEPARATOR_STRING = 35;
   public final static int ID_WORD_WRAP = 36;
   public final static int ID_FIRST_LINE_INDENT = 37;
   public final static int ID_LEFT_INDENT = 38;
   public final static int ID_RIGHT_INDENT = 39;
   public final static int ID_MAX_N_LINES = 40;
   /**
    * IDs 41 to 58 all have fromName keys except ID_TIGHT_VERTICAL and ID_VER_ALIGNMENT, which can
    * be reached only by number.
    */
   public final static int ID_LEFT_LINE_STYLE = 41;
   public final static int ID_RIGHT_LINE_STYLE = 42;
   public final static int ID_TOP_LINE_STYLE = 43;
   public final static int ID_BOTTOM_LINE_STYLE = 44;
   public final static int ID_TIGHT_HORIZONTAL = 45;
   public final static int ID_TIGHT_VERTICAL = 46;
   public final static int ID_DROP_SHADOW = 47;
   /**
    * ID_BACK_COLOUR (49), ID_SECTION_BACK_COLOUR (68), ID_COLOUR (69) and ID_CHART_FORMAT_COLOR
    * (88) are four different IDs; the keys backColour and colour reach only 49 and 69.
    */
   public final static int ID_FORE_COLOUR = 48;
   public final static int ID_BACK_COLOUR = 49;
   public final static int ID_LINE_WIDTH = 50;
   public final static int ID_FILL_STYLE = 51;
   /**
    * ID_SUPPRESS (52) and ID_SUPPRESS_SECTION (59) are distinct IDs, and only 52 has a key,
    * suppress.
    */
   public final static int ID_SUPPRESS = 52;
   public final static int ID_HOR_ALIGNMENT = 53;
   public final static int ID_VER_ALIGNMENT = 54;
   public final static int ID_KEEP_OBJECT_TOGETHER = 55;
   public final static int ID_CLOSE_BORDER = 56;
   public final static int ID_EXPAND = 57;
   public final static int ID_TOOL_TIP = 58;
   /**
    * IDs 59 to 68 have no fromName keys, so fromInt and the named instances are the only ways to
    * reach them.
    */
   public final static int ID_SUPPRESS_SECTION = 59;
   public final static int ID_HIDE_AREA = 60;
   public final static int ID_NEW_PAGE_BEFORE = 61;
   public final static int ID_NEW_PAGE_AFTER = 62;
   /**
    * ID_KEEP_TOGETHER (63) is separate from ID_KEEP_OBJECT_TOGETHER (55); the key
    * keepObjectTogether reaches only 55, and 63 has no key.
    */
   public final static int ID_KEEP_TOGETHER = 63;
   public final static int ID_SUPPRESS_BLANK_SECTION = 64;
   public final static int ID_RESET_PAGE_N_AFTER = 65;
   public final static int ID_PRINT_AT_BOTTOM_OF_PAGE = 66;
   public final static int ID_UNDERLAY_SECTION = 67;
   public final static int ID_SECTION_BACK_COLOUR = 68;
   /**
    * ID_COLOUR, ID_ON_DEMAND_NAME and ID_HYPERLINK_TEXT have fromName keys; IDs 71 to 75 and 77 to
    * 79 do not.
    */
   public final static int ID_COLOUR = 69;
   public final static int ID_ON_DEMAND_NAME = 70;
   public final static int ID_ERA_TYPE = 71;
   public final static int ID_CALENDAR_TYPE = 72;
   public final static int ID_DATE_ZERO_SEPARATOR = 73;
   public final static int ID_DATE_THIRD_SEPARATOR = 74;
   public final static int ID_DAY_OF_WEEK_POSITION = 75;
   public final static int ID_HYPERLINK_TEXT = 76;
   public final static int ID_TEXT_INTERPRETATION = 77;
   public final static int ID_DAY_OF_WEEK_ENCLOSURE = 78;
   public final static int ID_USE_REVERSE_SIGN = 79;
   /**
    * IDs 80 to 87 all have fromName keys, as do 89, 91, 92 and 93; ID_CHART_FORMAT_COLOR and
    * ID_READING_ORDER do not.
    */
   public final static int ID_ROTATION = 80;
   public final static int ID_SIZE = 81;
   public final static int ID_STRIKE_OUT = 82;
   public final static int ID_UNDERLINE = 83;
   public final static int ID_STYLE = 84;
   public final static int ID_FONT_NAME = 85;
   public final static int ID_TAB_NAME = 86;
   public final static int ID_CSS_CLASS = 87;
   public final static int ID_CHART_FORMAT_COLOR = 88;
   public final static int ID_DISPLAY_STRING = 89;
   public final static int ID_READING_ORDER = 90;
   public final static int ID_DELTA_X = 91;
   public final static int ID_DELTA_WIDTH = 92;
   /**
    * ID_GRAPHIC_LOCATION is the highest ID, so fromInt(94), any larger value and any negative
    * value fall to the default branch of fromInt.
    */
   public final static int ID_GRAPHIC_LOCATION = 93;

	/**
	 * The ID constants are compile-time constants, so they can be used here while the class is
	 * still being initialised. Each of the 94 instances is created once, during class
	 * initialisation, and fromInt and fromName both hand back these same objects, so == against a
	 * named instance works for any result of a known ID or key.
	 */
	public final static ReportObjectProperty Locking = new ReportObjectProperty(ID_LOCKING);
	public final static ReportObjectProperty SuppressIfDuplicate = new ReportObjectProperty(ID_SUPPRESS_IF_DUPLICATE);
	public final static ReportObjectProperty SuppressIfZero = new ReportObjectProperty(ID_SUPPRESS_IF_ZERO);
	public final static ReportObjectProperty NegativeType = new ReportObjectProperty(ID_NEGATIVE_TYPE);
	public final static ReportObjectProperty UseThousandsSeparators = new ReportObjectProperty(ID_USE_THOUSANDS_SEPARATORS);
	public final static ReportObjectProperty UseLeadingZero = new ReportObjectProperty(ID_USE_LEADING_ZERO);
	public final static ReportObjectProperty NDecimalPlaces = new ReportObjectProperty(ID_N_DECIMAL_PLACES);
	public final static ReportObjectProperty RoundingType = new ReportObjectProperty(ID_ROUNDING_TYPE);
	public final static ReportObjectProperty CurrencySymbolType = new ReportObjectProperty(ID_CURRENCY_SYMBOL_TYPE);
	public final static ReportObjectProperty UseOneCurrencySymbolPerPage = new ReportObjectProperty(ID_USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
	public final static ReportObjectProperty CurrencyPositionType = new ReportObjectProperty(ID_CURRENCY_POSITION_TYPE);
	public final static ReportObjectProperty ThousandSymbol = new ReportObjectProperty(ID_THOUSAND_SYMBOL);
	public final static ReportObjectProperty DecimalSymbol = new ReportObjectProperty(ID_DECIMAL_SYMBOL);
	public final static ReportObjectProperty CurrencySymbol = new ReportObjectProperty(ID_CURRENCY_SYMBOL);
	public final static ReportObjectProperty AllowFieldClipping = new ReportObjectProperty(ID_ALLOW_FIELD_CLIPPING);
	public final static ReportObjectProperty BooleanOutputType = new ReportObjectProperty(ID_BOOLEAN_OUTPUT_TYPE);
	public final static ReportObjectProperty DateWindowsDefaultType = new ReportObjectProperty(ID_DATE_WINDOWS_DEFAULT_TYPE);
	public final static ReportObjectProperty DateOrder = new ReportObjectProperty(ID_DATE_ORDER);
	public final static ReportObjectProperty YearType = new ReportObjectProperty(ID_YEAR_TYPE);
	public final static ReportObjectProperty MonthType = new ReportObjectProperty(ID_MONTH_TYPE);
	public final static ReportObjectProperty DayType = new ReportObjectProperty(ID_DAY_TYPE);
	public final static ReportObjectProperty DateFirstSeparator = new ReportObjectProperty(ID_DATE_FIRST_SEPARATOR);
	public final static ReportObjectProperty DateSecondSeparator = new ReportObjectProperty(ID_DATE_SECOND_SEPARATOR);
	public final static ReportObjectProperty DayOfWeekType = new ReportObjectProperty(ID_DAY_OF_WEEK_TYPE);
	public final static ReportObjectProperty DayOfWeekSeparator = new ReportObjectProperty(ID_DAY_OF_WEEK_SEPARATOR);
	public final static ReportObjectProperty TimeBase = new ReportObjectProperty(ID_TIME_BASE);
	public final static ReportObjectProperty AMPMType = new ReportObjectProperty(ID_AMPM_TYPE);
	public final static ReportObjectProperty HourType = new ReportObjectProperty(ID_HOUR_TYPE);
	public final static ReportObjectProperty MinuteType = new ReportObjectProperty(ID_MINUTE_TYPE);
	public final static ReportObjectProperty SecondType = new ReportObjectProperty(ID_SECOND_TYPE);
	public final static ReportObjectProperty HourMinuteSeparator = new ReportObjectProperty(ID_HOUR_MINUTE_SEPARATOR);
	public final static ReportObjectProperty MinuteSecondSeparator = new ReportObjectProperty(ID_MINUTE_SECOND_SEPARATOR);
	public final static ReportObjectProperty AMString = new ReportObjectProperty(ID_AM_STRING);
	public final static ReportObjectProperty PMString = new ReportObjectProperty(ID_PM_STRING);
	public final static ReportObjectProperty DateTimeOrder = new ReportObjectProperty(ID_DATE_TIME_ORDER);
	public final static ReportObjectProperty DateTimeSeparatorString = new ReportObjectProperty(ID_DATE_TIME_SEPARATOR_STRING);
	public final static ReportObjectProperty WordWrap = new ReportObjectProperty(ID_WORD_WRAP);
	public final static ReportObjectProperty FirstLineIndent = new ReportObjectProperty(ID_FIRST_LINE_INDENT);
	public final static ReportObjectProperty LeftIndent = new ReportObjectProperty(ID_LEFT_INDENT);
	public final static ReportObjectProperty RightIndent = new ReportObjectProperty(ID_RIGHT_INDENT);
	public final static ReportObjectProperty MaxNLines = new ReportObjectProperty(ID_MAX_N_LINES);
	public final static ReportObjectProperty LeftLineStyle = new ReportObjectProperty(ID_LEFT_LINE_STYLE);
	public final static ReportObjectProperty RightLineStyle = new ReportObjectProperty(ID_RIGHT_LINE_STYLE);
	public final static ReportObjectProperty TopLineStyle = new ReportObjectProperty(ID_TOP_LINE_STYLE);
	public final static ReportObjectProperty BottomLineStyle = new ReportObjectProperty(ID_BOTTOM_LINE_STYLE);
	public final static ReportObjectProperty TightHorizontal = new ReportObjectProperty(ID_TIGHT_HORIZONTAL);
	public final static ReportObjectProperty TightVertical = new ReportObjectProperty(ID_TIGHT_VERTICAL);
	public final static ReportObjectProperty DropShadow = new ReportObjectProperty(ID_DROP_SHADOW);
	public final static ReportObjectProperty ForeColour = new ReportObjectProperty(ID_FORE_COLOUR);
	public final static ReportObjectProperty BackColour = new ReportObjectProperty(ID_BACK_COLOUR);
	public final static ReportObjectProperty LineWidth = new ReportObjectProperty(ID_LINE_WIDTH);
	public final static ReportObjectProperty FillStyle = new ReportObjectProperty(ID_FILL_STYLE);
	public final static ReportObjectProperty Suppress = new ReportObjectProperty(ID_SUPPRESS);
	public final static ReportObjectProperty HorAlignment = new ReportObjectProperty(ID_HOR_ALIGNMENT);
	public final static ReportObjectProperty VerAlignment = new ReportObjectProperty(ID_VER_ALIGNMENT);
	public final static ReportObjectProperty KeepObjectTogether = new ReportObjectProperty(ID_KEEP_OBJECT_TOGETHER);
	public final static ReportObjectProperty CloseBorder = new ReportObjectProperty(ID_CLOSE_BORDER);
	public final static ReportObjectProperty Expand = new ReportObjectProperty(ID_EXPAND);
	public final static ReportObjectProperty ToolTip = new ReportObjectProperty(ID_TOOL_TIP);
	public final static ReportObjectProperty SuppressSection = new ReportObjectProperty(ID_SUPPRESS_SECTION);
	public final static ReportObjectProperty HideArea = new ReportObjectProperty(ID_HIDE_AREA);
	public final static ReportObjectProperty NewPageBefore = new ReportObjectProperty(ID_NEW_PAGE_BEFORE);
	public final static ReportObjectProperty NewPageAfter = new ReportObjectProperty(ID_NEW_PAGE_AFTER);
	public final static ReportObjectProperty KeepTogether = new ReportObjectProperty(ID_KEEP_TOGETHER);
	public final static ReportObjectProperty SuppressBlankSection = new ReportObjectProperty(ID_SUPPRESS_BLANK_SECTION);
	public final static ReportObjectProperty ResetPageNAfter = new ReportObjectProperty(ID_RESET_PAGE_N_AFTER);
	public final static ReportObjectProperty PrintAtBottomOfPage = new ReportObjectProperty(ID_PRINT_AT_BOTTOM_OF_PAGE);
	public final static ReportObjectProperty UnderlaySection = new ReportObjectProperty(ID_UNDERLAY_SECTION);
	public final static ReportObjectProperty SectionBackColour = new ReportObjectProperty(ID_SECTION_BACK_COLOUR);
	public final static ReportObjectProperty Colour = new ReportObjectProperty(ID_COLOUR);
	public final static ReportObjectProperty OnDemandName = new ReportObjectProperty(ID_ON_DEMAND_NAME);
	public final static ReportObjectProperty EraType = new ReportObjectProperty(ID_ERA_TYPE);
	public final static ReportObjectProperty CalendarType = new ReportObjectProperty(ID_CALENDAR_TYPE);
	public final static ReportObjectProperty DateZeroSeparator = new ReportObjectProperty(ID_DATE_ZERO_SEPARATOR);
	public final static ReportObjectProperty DateThirdSeparator = new ReportObjectProperty(ID_DATE_THIRD_SEPARATOR);
	public final static ReportObjectProperty DayOfWeekPosition = new ReportObjectProperty(ID_DAY_OF_WEEK_POSITION);
	public final static ReportObjectProperty HyperlinkText = new ReportObjectProperty(ID_HYPERLINK_TEXT);
	public final static ReportObjectProperty TextInterpretation = new ReportObjectProperty(ID_TEXT_INTERPRETATION);
	public final static ReportObjectProperty DayOfWeekEnclosure = new ReportObjectProperty(ID_DAY_OF_WEEK_ENCLOSURE);
	public final static ReportObjectProperty UseReverseSign = new ReportObjectProperty(ID_USE_REVERSE_SIGN);
	public final static ReportObjectProperty Rotation = new ReportObjectProperty(ID_ROTATION);
	public final static ReportObjectProperty Size = new ReportObjectProperty(ID_SIZE);
	public final static ReportObjectProperty StrikeOut = new ReportObjectProperty(ID_STRIKE_OUT);
	public final static ReportObjectProperty Underline = new ReportObjectProperty(ID_UNDERLINE);
	public final static ReportObjectProperty Style = new ReportObjectProperty(ID_STYLE);
	public final static ReportObjectProperty FontName = new ReportObjectProperty(ID_FONT_NAME);
	public final static ReportObjectProperty TabName = new ReportObjectProperty(ID_TAB_NAME);
	public final static ReportObjectProperty CssClass = new ReportObjectProperty(ID_CSS_CLASS);
	public final static ReportObjectProperty ChartFormatColor = new ReportObjectProperty(ID_CHART_FORMAT_COLOR);
	public final static ReportObjectProperty DisplayString = new ReportObjectProperty(ID_DISPLAY_STRING);
	public final static ReportObjectProperty ReadingOrder = new ReportObjectProperty(ID_READING_ORDER);
	public final static ReportObjectProperty DeltaX = new ReportObjectProperty(ID_DELTA_X);
	public final static ReportObjectProperty DeltaWidth = new ReportObjectProperty(ID_DELTA_WIDTH);
	/**
	 * GraphicLocation is the last instance. nameMap is declared after the instances, so it stays
	 * null until fromName first runs, and by then every instance it stores already exists.
	 */
	public final static ReportObjectProperty GraphicLocation = new ReportObjectProperty(ID_GRAPHIC_LOCATION);

   //Enum guts.
   private int value = 0;
   /**
    * Built lazily on the first call to fromName and never rebuilt; fromName is synchronized so
    * concurrent callers never see a partly filled map.
    */
   private static HashMap nameMap = null;
   /**
    * The only constructor is private, and it is the only place value is set after its default of
    * 0, so a property's ID never changes once the property is created.
    */
   private ReportObjectProperty(int i) {value = i;}
   /**
    * Looks up the shared instance for an ID through a switch over every ID constant. For example,
    * fromInt(7) returns the same object as ReportObjectProperty.RoundingType, so
    * fromInt(p.getValue()) == p holds for every named instance. Values outside 0 to 93 reach the
    * default branch.
    */
   public final static ReportObjectProperty fromInt(int i)
   {
	   // Every branch of the switch, default included, assigns type, so the null start value is
	   // never returned.
	   ReportObjectProperty type = null;
	   switch (i)
	   {
		// Case labels must be compile-time constants with distinct values, so giving two ID
		// constants the same number makes this switch fail to compile, which catches duplicate
		// IDs.
		case  ReportObjectProperty.ID_LOCKING :
			type = ReportObjectProperty.Locking;
			break;
		case  ReportObjectProperty.ID_SUPPRESS_IF_DUPLICATE :
			type = ReportObjectProperty.SuppressIfDuplicate;
			break;
		case  ReportObjectProperty.ID_SUPPRESS_IF_ZERO :
			type = ReportObjectProperty.SuppressIfZero;
			break;
		case  ReportObjectProperty.ID_NEGATIVE_TYPE :
			type = ReportObjectProperty.NegativeType;
			break;
		case  ReportObjectProperty.ID_USE_THOUSANDS_SEPARATORS :
			type = ReportObjectProperty.UseThousandsSeparators;
			break;
		case  ReportObjectProperty.ID_USE_LEADING_ZERO :
			type = ReportObjectProperty.UseLeadingZero;
			break;
		case  ReportObjectProperty.ID_N_DECIMAL_PLACES :
			type = ReportObjectProperty.NDecimalPlaces;
			break;
		case  ReportObjectProperty.ID_ROUNDING_TYPE :
			type = ReportObjectProperty.RoundingType;
			break;
		case  ReportObjectProperty.ID_CURRENCY_SYMBOL_TYPE :
			type = ReportObjectProperty.CurrencySymbolType;
			break;
		case  ReportObjectProperty.ID_USE_ONE_CURRENCY_SYMBOL_PER_PAGE :
			type = ReportObjectProperty.UseOneCurrencySymbolPerPage;
			break;
		case  ReportObjectProperty.ID_CURRENCY_POSITION_TYPE :
			type = ReportObjectProperty.CurrencyPositionType;
			break;
		case  ReportObjectProperty.ID_THOUSAND_SYMBOL :
			type = ReportObjectProperty.ThousandSymbol;
			break;
		case  ReportObjectProperty.ID_DECIMAL_SYMBOL :
			type = ReportObjectProperty.DecimalSymbol;
			break;
		case  ReportObjectProperty.ID_CURRENCY_SYMBOL :
			type = ReportObjectProperty.CurrencySymbol;
			break;
		case  ReportObjectProperty.ID_ALLOW_FIELD_CLIPPING :
			type = ReportObjectProperty.AllowFieldClipping;
			break;
		case  ReportObjectProperty.ID_BOOLEAN_OUTPUT_TYPE :
			type = ReportObjectProperty.BooleanOutputType;
			break;
		case  ReportObjectProperty.ID_DATE_WINDOWS_DEFAULT_TYPE :
			type = ReportObjectProperty.DateWindowsDefaultType;
			break;
		case  ReportObjectProperty.ID_DATE_ORDER :
			type = ReportObjectProperty.DateOrder;
			break;
		case  ReportObjectProperty.ID_YEAR_TYPE :
			type = ReportObjectProperty.YearType;
			break;
		case  ReportObjectProperty.ID_MONTH_TYPE :
			type = ReportObjectProperty.MonthType;
			break;
		case  ReportObjectProperty.ID_DAY_TYPE :
			type = ReportObjectProperty.DayType;
			break;
		case  ReportObjectProperty.ID_DATE_FIRST_SEPARATOR :
			type = ReportObjectProperty.DateFirstSeparator;
			break;
		case  ReportObjectProperty.ID_DATE_SECOND_SEPARATOR :
			type = ReportObjectProperty.DateSecondSeparator;
			break;
		case  ReportObjectProperty.ID_DAY_OF_WEEK_TYPE :
			type = ReportObjectProperty.DayOfWeekType;
			break;
		case  ReportObjectProperty.ID_DAY_OF_WEEK_SEPARATOR :
			type = ReportObjectProperty.DayOfWeekSeparator;
			break;
		case  ReportObjectProperty.ID_TIME_BASE :
			type = ReportObjectProperty.TimeBase;
			break;
		case  ReportObjectProperty.ID_AMPM_TYPE :
			type = ReportObjectProperty.AMPMType;
			break;
		case  ReportObjectProperty.ID_HOUR_TYPE :
			type = ReportObjectProperty.HourType;
			break;
		case  ReportObjectProperty.ID_MINUTE_TYPE :
			type = ReportObjectProperty.MinuteType;
			break;
		case  ReportObjectProperty.ID_SECOND_TYPE :
			type = ReportObjectProperty.SecondType;
			break;
		case  ReportObjectProperty.ID_HOUR_MINUTE_SEPARATOR :
			type = ReportObjectProperty.HourMinuteSeparator;
			break;
		case  ReportObjectProperty.ID_MINUTE_SECOND_SEPARATOR :
			type = ReportObjectProperty.MinuteSecondSeparator;
			break;
		case  ReportObjectProperty.ID_AM_STRING :
			type = ReportObjectProperty.AMString;
			break;
		case  ReportObjectProperty.ID_PM_STRING :
			type = ReportObjectProperty.PMString;
			break;
		case  ReportObjectProperty.ID_DATE_TIME_ORDER :
			type = ReportObjectProperty.DateTimeOrder;
			break;
		case  ReportObjectProperty.ID_DATE_TIME_SEPARATOR_STRING :
			type = ReportObjectProperty.DateTimeSeparatorString;
			break;
		case  ReportObjectProperty.ID_WORD_WRAP :
			type = ReportObjectProperty.WordWrap;
			break;
		case  ReportObjectProperty.ID_FIRST_LINE_INDENT :
			type = ReportObjectProperty.FirstLineIndent;
			break;
		case  ReportObjectProperty.ID_LEFT_INDENT :
			type = ReportObjectProperty.LeftIndent;
			break;
		case  ReportObjectProperty.ID_RIGHT_INDENT :
			type = ReportObjectProperty.RightIndent;
			break;
		case  ReportObjectProperty.ID_MAX_N_LINES :
			type = ReportObjectProperty.MaxNLines;
			break;
		case  ReportObjectProperty.ID_LEFT_LINE_STYLE :
			type = ReportObjectProperty.LeftLineStyle;
			break;
		case  ReportObjectProperty.ID_RIGHT_LINE_STYLE :
			type = ReportObjectProperty.RightLineStyle;
			break;
		case  ReportObjectProperty.ID_TOP_LINE_STYLE :
			type = ReportObjectProperty.TopLineStyle;
			break;
		case  ReportObjectProperty.ID_BOTTOM_LINE_STYLE :
			type = ReportObjectProperty.BottomLineStyle;
			break;
		case  ReportObjectProperty.ID_TIGHT_HORIZONTAL :
			type = ReportObjectProperty.TightHorizontal;
			break;
		case  ReportObjectProperty.ID_TIGHT_VERTICAL :
			type = ReportObjectProperty.TightVertical;
			break;
		case  ReportObjectProperty.ID_DROP_SHADOW :
			type = ReportObjectProperty.DropShadow;
			break;
		case  ReportObjectProperty.ID_FORE_COLOUR :
			type = ReportObjectProperty.ForeColour;
			break;
		case  ReportObjectProperty.ID_BACK_COLOUR :
			type = ReportObjectProperty.BackColour;
			break;
		case  ReportObjectProperty.ID_LINE_WIDTH :
			type = ReportObjectProperty.LineWidth;
			break;
		case  ReportObjectProperty.ID_FILL_STYLE :
			type = ReportObjectProperty.FillStyle;
			break;
		case  ReportObjectProperty.ID_SUPPRESS :
			type = ReportObjectProperty.Suppress;
			break;
		case  ReportObjectProperty.ID_HOR_ALIGNMENT :
			type = ReportObjectProperty.HorAlignment;
			break;
		case  ReportObjectProperty.ID_VER_ALIGNMENT :
			type = ReportObjectProperty.VerAlignment;
			break;
		case  ReportObjectProperty.ID_KEEP_OBJECT_TOGETHER :
			type = ReportObjectProperty.KeepObjectTogether;
			break;
		case  ReportObjectProperty.ID_CLOSE_BORDER :
			type = ReportObjectProperty.CloseBorder;
			break;
		case  ReportObjectProperty.ID_EXPAND :
			type = ReportObjectProperty.Expand;
			break;
		case  ReportObjectProperty.ID_TOOL_TIP :
			type = ReportObjectProperty.ToolTip;
			break;
		case  ReportObjectProperty.ID_SUPPRESS_SECTION :
			type = ReportObjectProperty.SuppressSection;
			break;
		case  ReportObjectProperty.ID_HIDE_AREA :
			type = ReportObjectProperty.HideArea;
			break;
		case  ReportObjectProperty.ID_NEW_PAGE_BEFORE :
			type = ReportObjectProperty.NewPageBefore;
			break;
		case  ReportObjectProperty.ID_NEW_PAGE_AFTER :
			type = ReportObjectProperty.NewPageAfter;
			break;
		case  ReportObjectProperty.ID_KEEP_TOGETHER :
			type = ReportObjectProperty.KeepTogether;
			break;
		case  ReportObjectProperty.ID_SUPPRESS_BLANK_SECTION :
			type = ReportObjectProperty.SuppressBlankSection;
			break;
		case  ReportObjectProperty.ID_RESET_PAGE_N_AFTER :
			type = ReportObjectProperty.ResetPageNAfter;
			break;
		case  ReportObjectProperty.ID_PRINT_AT_BOTTOM_OF_PAGE :
			type = ReportObjectProperty.PrintAtBottomOfPage;
			break;
		case  ReportObjectProperty.ID_UNDERLAY_SECTION :
			type = ReportObjectProperty.UnderlaySection;
			break;
		case  ReportObjectProperty.ID_SECTION_BACK_COLOUR :
			type = ReportObjectProperty.SectionBackColour;
			break;
		case  ReportObjectProperty.ID_COLOUR :
			type = ReportObjectProperty.Colour;
			break;
		case  ReportObjectProperty.ID_ON_DEMAND_NAME :
			type = ReportObjectProperty.OnDemandName;
			break;
		case  ReportObjectProperty.ID_ERA_TYPE :
			type = ReportObjectProperty.EraType;
			break;
		case  ReportObjectProperty.ID_CALENDAR_TYPE :
			type = ReportObjectProperty.CalendarType;
			break;
		case  ReportObjectProperty.ID_DATE_ZERO_SEPARATOR :
			type = ReportObjectProperty.DateZeroSeparator;
			break;
		case  ReportObjectProperty.ID_DATE_THIRD_SEPARATOR :
			type = ReportObjectProperty.DateThirdSeparator;
			break;
		case  ReportObjectProperty.ID_DAY_OF_WEEK_POSITION :
			type = ReportObjectProperty.DayOfWeekPosition;
			break;
		case  ReportObjectProperty.ID_HYPERLINK_TEXT :
			type = ReportObjectProperty.HyperlinkText;
			break;
		case  ReportObjectProperty.ID_TEXT_INTERPRETATION :
			type = ReportObjectProperty.TextInterpretation;
			break;
		case  ReportObjectProperty.ID_DAY_OF_WEEK_ENCLOSURE :
			type = ReportObjectProperty.DayOfWeekEnclosure;
			break;
		case  ReportObjectProperty.ID_USE_REVERSE_SIGN :
			type = ReportObjectProperty.UseReverseSign;
			break;
		case  ReportObjectProperty.ID_ROTATION :
			type = ReportObjectProperty.Rotation;
			break;
		case  ReportObjectProperty.ID_SIZE :
			type = ReportObjectProperty.Size;
			break;
		case  ReportObjectProperty.ID_STRIKE_OUT :
			type = ReportObjectProperty.StrikeOut;
			break;
		case  ReportObjectProperty.ID_UNDERLINE :
			type = ReportObjectProperty.Underline;
			break;
		case  ReportObjectProperty.ID_STYLE :
			type = ReportObjectProperty.Style;
			break;
		case  ReportObjectProperty.ID_FONT_NAME :
			type = ReportObjectProperty.FontName;
			break;
		case  ReportObjectProperty.ID_TAB_NAME :
			type = ReportObjectProperty.TabName;
			break;
		case  ReportObjectProperty.ID_CSS_CLASS :
			type = ReportObjectProperty.CssClass;
			break;
		case  ReportObjectProperty.ID_CHART_FORMAT_COLOR :
			type = ReportObjectProperty.ChartFormatColor;
			break;
		case  ReportObjectProperty.ID_DISPLAY_STRING :
			type = ReportObjectProperty.DisplayString;
			break;
		case  ReportObjectProperty.ID_READING_ORDER :
			type = ReportObjectProperty.ReadingOrder;
			break;
		case  ReportObjectProperty.ID_DELTA_X :
			type = ReportObjectProperty.DeltaX;
			break;
		case  ReportObjectProperty.ID_DELTA_WIDTH :
			type = ReportObjectProperty.DeltaWidth;
			break;
		case  ReportObjectProperty.ID_GRAPHIC_LOCATION :
			type = ReportObjectProperty.GraphicLocation;
			break;
		// Reached for any ID without a constant, such as -1 or 94. CrystalAssert.check is handed
		// false to flag the unknown ID. If the check returns, a new instance carrying the raw ID
		// is made and not cached, so fromInt(200) called twice yields two objects that are neither
		// == nor equal, and neither matches any named instance.
		default :
			CrystalAssert.check(false);
			// The new instance goes through the same private constructor as the shared ones, so
			// getValue on it returns the unknown ID unchanged, for example 200.
			type = new ReportObjectProperty(i);
		}
		
       return type;
   }

   /**
    * Returns the ID given at construction. For shared instances this equals the matching ID_
    * constant, so it can be used in a switch over those constants or passed back to fromInt.
    */
   public int getValue()
   {
      return value;
   }

   
   /**
    * Finds the property for a text key. Because the method is static synchronized, every call,
    * even after the map is built, takes the lock on the ReportObjectProperty class. Keys match
    * exactly and are case sensitive, so "locking" is found but "Locking" with a capital L is not.
    */
   public final static synchronized ReportObjectProperty fromName(String name)
   {
      ReportObjectProperty result;
      // Later calls skip this block and go straight to the lookup; nothing else in the class
      // writes to nameMap, so its keys are exactly the entries put below.
      if (nameMap == null)
      {
         // A raw HashMap from String keys to ReportObjectProperty values; the cast in the lookup
         // works because only instances of this class are put here.
         nameMap = new HashMap();
         // Four keys, locking, readOnly, repeatOnHorizontalPages and hyperlinkType, all map to the
         // single Locking instance, so fromName("readOnly") == fromName("locking"). The mapping
         // cannot be reversed to recover which key was used.
         nameMap.put("locking", Locking);
         nameMap.put("readOnly", Locking);
         nameMap.put("repeatOnHorizontalPages", Locking);
         nameMap.put("hyperlinkType", Locking);
         // Most keys are the instance name with a lower-case first letter, such as suppress for
         // Suppress and horAlignment for HorAlignment. A key missing from this list is not found
         // even when a matching constant exists.
         nameMap.put("suppress", Suppress);
         nameMap.put("keepObjectTogether", KeepObjectTogether);
         nameMap.put("closeBorder", CloseBorder);
         nameMap.put("expand", Expand);
         nameMap.put("horAlignment", HorAlignment);
         nameMap.put("rotation", Rotation);
         nameMap.put("hyperlinkText", HyperlinkText);
         nameMap.put("cssClass", CssClass);
         nameMap.put("displayString", DisplayString);
         nameMap.put("graphicLocation", GraphicLocation);
         nameMap.put("toolTip", ToolTip);
         nameMap.put("deltaX", DeltaX);
         nameMap.put("deltaWidth", DeltaWidth);

         // The four line-style keys map to IDs 41 to 44 in order.
         nameMap.put("leftLineStyle", LeftLineStyle);
         nameMap.put("rightLineStyle", RightLineStyle);
         nameMap.put("topLineStyle", TopLineStyle);
         nameMap.put("bottomLineStyle", BottomLineStyle);

         // These keys reach IDs 45 and 47 to 51, then 85, 81, 84, 83, 82 and finally 69.
         nameMap.put("lineWidth", LineWidth);
         nameMap.put("fillStyle", FillStyle);
         nameMap.put("tightHorizontal", TightHorizontal);
         nameMap.put("dropShadow", DropShadow);
         nameMap.put("foreColour", ForeColour);
         nameMap.put("backColour", BackColour);
         nameMap.put("fontName", FontName);
         nameMap.put("size", Size);
         nameMap.put("style", Style);
         nameMap.put("underline", Underline);
         nameMap.put("strikeOut", StrikeOut);
         nameMap.put("colour", Colour);

         // The last two keys map to IDs 70 and 86.
         nameMap.put("onDemandName", OnDemandName);
         nameMap.put("tabName", TabName);
      }

      // HashMap.get returns null for any key not put above. That includes a null name, since
      // HashMap accepts null keys, and any ID that has no key, such as "dateOrder".
      result = (ReportObjectProperty)nameMap.get(name);
      // For an unknown key the check gets false together with this message. If the check returns,
      // the null result goes back to the caller, so callers must handle null.
      CrystalAssert.check(result != null, "property is not in map");
      // Returns the shared instance itself, so it can be compared with == against the named
      // constants.
      return result;
   }

}
