/*
 * Defines a closed set of shared FormatFormulaNameIndex instances, one for each integer code from
 * 1 to 102, each paired with a public int constant holding the same code. Callers reach an
 * instance in three ways: through the public constants, through fromCode for an int, or through
 * lookup for a properties class and a property name; toString goes the other way, from an
 * instance's code to a camel-case name. lookup goes through getNameMap, which on its first call
 * builds one name table per properties class and keeps all of them in the static nameMaps field
 * for every later call. equals is not overridden, so instances compare by identity; this works for
 * codes 1 to 102 because fromCode hands back the same static objects.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * Final with a private constructor, so the only instances are the static constants below plus the
 * fallback objects fromCode builds for codes outside its switch.
 */
public final class FormatFormulaNameIndex {
	/**
	 * The code this instance stands for, set once by the constructor and never changed by the
	 * shown methods; toString switches on it.
	 */
	private int code_;

	/**
	 * Private, so callers cannot build instances; each public constant below calls it once during
	 * static initialization.
	 */
	private FormatFormulaNameIndex(int code) {
		this.code_ = code;
	}

	/**
	 * Returns the raw int that fromCode accepts back. For example, SUPPRESS_IF_ZERO.getCode() is
	 * 2, and fromCode(2) returns SUPPRESS_IF_ZERO itself, the same object.
	 */
	public int getCode() {
		return code_;
	}

	/**
	 * Maps an int code back to its shared instance, so the result can be compared with == against
	 * the constants. The case list must match the _CODE constants one for one; a code added only
	 * to the constants would fall through to the lines after the switch.
	 */
	public static final FormatFormulaNameIndex fromCode(int code) {
		switch(code) {
		// Cases run in code order with no gaps from 1 to 102, so any int in that range yields a
		// constant. Anything else, such as 0, -1 or 103, reaches the fallback after the switch.
		case 1: return SUPPRESS_IF_DUPLICATE;      
		case 2: return SUPPRESS_IF_ZERO;      
		case 3: return NEGATIVE_TYPE;      
		case 4: return USE_THOUSANDS_SEPARATORS;      
		case 5: return USE_LEADING_ZERO;      
		case 6: return N_DECIMAL_PLACES;      
		case 7: return ROUNDING_TYPE;      
		case 8: return CURRENCY_SYMBOL_TYPE;      
		case 9: return USE_ONE_CURRENCY_SYMBOL_PER_PAGE;      
		case 10: return CURRENCY_POSITION_TYPE;      
		case 11: return THOUSAND_SYMBOL;      
		case 12: return DECIMAL_SYMBOL;      
		case 13: return CURRENCY_SYMBOL;      
		case 14: return ALLOW_FIELD_CLIPPING;      
		case 15: return BOOLEAN_OUTPUT_TYPE;      
		case 16: return DATE_WINDOWS_DEFAULT_TYPE;      
		case 17: return DATE_ORDER;      
		case 18: return YEAR_TYPE;      
		case 19: return MONTH_TYPE;      
		case 20: return DAY_TYPE;      
		case 21: return DATE_FIRST_SEPARATOR;      
		case 22: return DATE_SECOND_SEPARATOR;      
		case 23: return DAY_OF_WEEK_TYPE;      
		case 24: return DAY_OF_WEEK_SEPARATOR;      
		case 25: return TIME_BASE;      
		case 26: return AMPM_TYPE;      
		case 27: return HOUR_TYPE;      
		case 28: return MINUTE_TYPE;      
		case 29: return SECOND_TYPE;      
		case 30: return HOUR_MINUTE_SEPARATOR;      
		case 31: return MINUTE_SECOND_SEPARATOR;      
		case 32: return AM_STRING;      
		case 33: return PM_STRING;      
		case 34: return DATE_TIME_ORDER;      
		case 35: return DATE_TIME_SEPARATOR_STRING;      
		case 36: return WORD_WRAP;      
		case 37: return FIRST_LINE_INDENT;      
		case 38: return LEFT_INDENT;      
		case 39: return RIGHT_INDENT;      
		case 40: return MAX_N_LINES;      
		case 41: return LEFT_LINE_STYLE;      
		case 42: return RIGHT_LINE_STYLE;      
		case 43: return TOP_LINE_STYLE;      
		case 44: return BOTTOM_LINE_STYLE;      
		case 45: return TIGHT_HORIZONTAL;      
		case 46: return TIGHT_VERTICAL;      
		case 47: return DROP_SHADOW;      
		case 48: return FORE_COLOUR;      
		case 49: return BACK_COLOUR;      
		case 50: return LINE_WIDTH;      
		case 51: return FILL_STYLE;      
		case 52: return SUPPRESS_OBJECT;      
		case 53: return HOR_ALIGNMENT;      
		case 54: return VER_ALIGNMENT;      
		case 55: return KEEP_OBJECT_TOGETHER;      
		case 56: return CLOSE_BORDER;      
		case 57: return EXPAND;      
		case 58: return TOOL_TIP_TEXT;
		case 59: return SUPPRESS_SECTION;
		case 60: return HIDE_AREA;      
		case 61: return NEW_PAGE_BEFORE;
		case 62: return NEW_PAGE_AFTER;
		case 63: return KEEP_TOGETHER;
		case 64: return SUPPRESS_BLANK_SECTION;
		case 65: return RESET_PAGE_N_AFTER;
		case 66: return PRINT_AT_BOTTOM_OF_PAGE;
		case 67: return UNDERLAY_SECTION;
		case 68: return SECTION_BACK_COLOUR;
		case 69: return FONT_COLOUR;
		case 70: return ON_DEMAND_SUBREPORT_CAPTION;
		case 71: return ERA_TYPE;
		case 72: return CALENDAR_TYPE;
		case 73: return DATE_ZERO_SEPARATOR;
		case 74: return DATE_THIRD_SEPARATOR;
		case 75: return DAY_OF_WEEK_POSITION;
		case 76: return HYPERLINK_TEXT;
		case 77: return TEXT_INTERPRETATION;
		case 78: return DAY_OF_WEEK_ENCLOSURE;
		case 79: return USE_REVERSE_SIGN;
		case 80: return ROTATION;
		case 81: return FONT_SIZE;
		case 82: return FONT_STRIKE_OUT;
		case 83: return FONT_UNDERLINE;
		case 84: return FONT_STYLE;
		case 85: return FONT_NAME;
		case 86: return SUBREPORT_TAB_TEXT;
		case 87: return STYLE_SHEET_TEXT;
		case 88: return CHART_FORMAT_COLOR;
		case 89: return DISPLAY_STRING;
		case 90: return READING_ORDER;
		case 91: return DELTA_X;
		case 92: return DELTA_WIDTH;
		case 93: return GRAPHIC_LOCATION;
		case 94: return ADORNMENT_DRAWING_TYPE;
		case 95: return HYPERLINK_TYPE;
		case 96: return LINE_SPACING_TYPE;
		case 97: return REPORT_URI;
		case 98: return OBJECT_NAME;
		case 99: return DATA_CONTEXT;
		case 100: return NEW_PAGE_AFTER_N_VISIBLE_RECORDS;
		case 101: return CLAMP_PAGE_FOOTER;
		// The last case shares its line with the closing brace of the switch, so a new case goes
		// just before that brace.
		case 102: return NEW_PAGE_AFTER_N_GROUPS;	}
		
		// Reached only for a code outside 1 to 102, the one path on which this call is made.
		CrystalAssert.a(false);
		// If the call above returns, the caller gets a new object carrying the unknown code. It is
		// == to no constant, two calls with the same code give two different objects, and its
		// toString is the empty string.
		return new FormatFormulaNameIndex(code);
	}

	/**
	 * Gives the camel-case spelling of the code, which follows the constant name: N_DECIMAL_PLACES
	 * gives "nDecimalPlaces". It is not always the key lookup uses; SUPPRESS_OBJECT prints
	 * "suppressObject" while the ReportObjectProperties table finds it under "suppress".
	 */
	@Override
	public String toString() {
		// Switches on the stored int rather than comparing with the constants, so a fallback
		// object from fromCode goes through the same switch as a shared one. Two equal case labels
		// would not compile, so this switch also forces each code to be unique.
		switch(code_) {
		case 1: return "suppressIfDuplicate";
		case 2: return "suppressIfZero";
		case 3: return "negativeType";
		case 4: return "useThousandsSeparators";
		case 5: return "useLeadingZero";
		case 6: return "nDecimalPlaces";
		case 7: return "roundingType";
		case 8: return "currencySymbolType";
		case 9: return "useOneCurrencySymbolPerPage";
		case 10: return "currencyPositionType";
		case 11: return "thousandSymbol";
		case 12: return "decimalSymbol";
		case 13: return "currencySymbol";
		case 14: return "allowFieldClipping";
		case 15: return "booleanOutputType";
		case 16: return "dateWindowsDefaultType";
		case 17: return "dateOrder";
		case 18: return "yearType";
		case 19: return "monthType";
		case 20: return "dayType";
		case 21: return "dateFirstSeparator";
		case 22: return "dateSecondSeparator";
		case 23: return "dayOfWeekType";
		case 24: return "dayOfWeekSeparator";
		case 25: return "timeBase";
		// AMPM, AM and PM keep their capitals here, while the time-field table in getNameMap uses
		// "amPMType", "amString" and "pmString" as keys.
		case 26: return "AMPMType";
		case 27: return "hourType";
		case 28: return "minuteType";
		case 29: return "secondType";
		case 30: return "hourMinuteSeparator";
		case 31: return "minuteSecondSeparator";
		case 32: return "AMString";
		case 33: return "PMString";
		case 34: return "dateTimeOrder";
		case 35: return "dateTimeSeparatorString";
		case 36: return "wordWrap";
		case 37: return "firstLineIndent";
		case 38: return "leftIndent";
		case 39: return "rightIndent";
		case 40: return "maxNLines";
		case 41: return "leftLineStyle";
		case 42: return "rightLineStyle";
		case 43: return "topLineStyle";
		case 44: return "bottomLineStyle";
		case 45: return "tightHorizontal";
		case 46: return "tightVertical";
		case 47: return "dropShadow";
		case 48: return "foreColour";
		case 49: return "backColour";
		case 50: return "lineWidth";
		case 51: return "fillStyle";
		case 52: return "suppressObject";
		case 53: return "horAlignment";
		case 54: return "verAlignment";
		case 55: return "keepObjectTogether";
		case 56: return "closeBorder";
		case 57: return "expand";
		case 58: return "toolTipText";
		case 59: return "suppressSection";
		case 60: return "hideArea";
		case 61: return "newPageBefore";
		case 62: return "newPageAfter";
		case 63: return "keepTogether";
		case 64: return "suppressBlankSection";
		case 65: return "resetPageNAfter";
		case 66: return "printAtBottomOfPage";
		case 67: return "underlaySection";
		case 68: return "sectionBackColour";
		case 69: return "fontColour";
		case 70: return "onDemandSubreportCaption";
		case 71: return "eraType";
		case 72: return "calendarType";
		case 73: return "dateZeroSeparator";
		case 74: return "dateThirdSeparator";
		case 75: return "dayOfWeekPosition";
		case 76: return "hyperlinkText";
		case 77: return "textInterpretation";
		case 78: return "dayOfWeekEnclosure";
		case 79: return "useReverseSign";
		case 80: return "rotation";
		case 81: return "fontSize";
		case 82: return "fontStrikeOut";
		case 83: return "fontUnderline";
		case 84: return "fontStyle";
		case 85: return "fontName";
		case 86: return "subreportTabText";
		case 87: return "styleSheetText";
		case 88: return "chartFormatColor";
		case 89: return "displayString";
		case 90: return "readingOrder";
		case 91: return "deltaX";
		case 92: return "deltaWidth";
		case 93: return "graphicLocation";
		case 94: return "adornmentDrawingType";
		case 95: return "hyperlinkType";
		case 96: return "lineSpacingType";
		case 97: return "reportURI";
		case 98: return "objectName";
		case 99: return "dataContext";
		case 100: return "newPageAfterNVisibleRecords";
		case 101: return "clampPageFooter";
		case 102: return "newPageAfterNGroups";			
		}		
		// There is no default case, so any code without a case prints as an empty string rather
		// than null; only fallback objects from fromCode can hold such a code.
		return "";
	}

	// Builds the per-properties-class name tables on first use.
	private static synchronized Map<String, FormatFormulaNameIndex> getNameMap(Class<? extends FormatProperties> clazz) {
		// nameMaps starts as null, so this block runs on the first call only; after that the same
		// tables are reused for as long as the class is loaded.
		if(nameMaps == null) {
			nameMaps = new HashMap<Class<? extends FormatProperties>, Map<String, FormatFormulaNameIndex>>();
			// Keys in each table are the property names of one properties class. The same word can
			// map to a different code in another class, which is why there is one table per class
			// instead of one flat map.
			Map<String, FormatFormulaNameIndex> objectMap = new HashMap<String, FormatFormulaNameIndex>();
			// "suppress" here gives SUPPRESS_OBJECT (52), while the section table gives
			// SUPPRESS_SECTION (59) for the same key.
			objectMap.put("suppress", SUPPRESS_OBJECT);
			objectMap.put("keepObjectTogether", KEEP_OBJECT_TOGETHER);
			objectMap.put("closeBorder", CLOSE_BORDER);
			objectMap.put("expand", EXPAND);
			objectMap.put("horAlignment", HOR_ALIGNMENT);
			objectMap.put("rotation", ROTATION);
			objectMap.put("hyperlinkType", HYPERLINK_TYPE);
			objectMap.put("hyperlinkText", HYPERLINK_TEXT);
			// The key need not match toString: "cssClass" yields STYLE_SHEET_TEXT, whose toString
			// is "styleSheetText", and "toolTip" yields TOOL_TIP_TEXT, whose toString is
			// "toolTipText".
			objectMap.put("cssClass", STYLE_SHEET_TEXT);
			objectMap.put("displayString", DISPLAY_STRING);
			objectMap.put("graphicLocation", GRAPHIC_LOCATION);
			objectMap.put("toolTip", TOOL_TIP_TEXT);
			objectMap.put("deltaX", DELTA_X);
			objectMap.put("deltaWidth", DELTA_WIDTH);
			// The key is the exact Class object, so nameMaps.get with a subclass of
			// ReportObjectProperties does not find this table.
			nameMaps.put(ReportObjectProperties.class, objectMap);
			Map<String, FormatFormulaNameIndex> adornmentMap = new HashMap<String, FormatFormulaNameIndex>();
			adornmentMap.put("drawingType", ADORNMENT_DRAWING_TYPE);
			adornmentMap.put("leftLineStyle", LEFT_LINE_STYLE);
			adornmentMap.put("rightLineStyle", RIGHT_LINE_STYLE);
			adornmentMap.put("topLineStyle", TOP_LINE_STYLE);
			adornmentMap.put("bottomLineStyle", BOTTOM_LINE_STYLE);
			adornmentMap.put("lineWidth", LINE_WIDTH);
			adornmentMap.put("fillStyle", FILL_STYLE);
			adornmentMap.put("tightHorizontal", TIGHT_HORIZONTAL);
			adornmentMap.put("dropShadow", DROP_SHADOW);
			adornmentMap.put("foreColour", FORE_COLOUR);
			// "backColour" here is BACK_COLOUR (49); the section table maps the same key to
			// SECTION_BACK_COLOUR (68).
			adornmentMap.put("backColour", BACK_COLOUR);
			nameMaps.put(AdornmentProperties.class, adornmentMap);
			Map<String, FormatFormulaNameIndex> fontMap = new HashMap<String, FormatFormulaNameIndex>();
			fontMap.put("fontName", FONT_NAME);
			// Most font keys drop the font prefix, so lookup(FontColourProperties.class, "size")
			// gives FONT_SIZE (81) while "fontSize" finds no entry and gives null.
			fontMap.put("size", FONT_SIZE);
			fontMap.put("style", FONT_STYLE);
			fontMap.put("underline", FONT_UNDERLINE);
			fontMap.put("strikeOut", FONT_STRIKE_OUT);
			fontMap.put("colour", FONT_COLOUR);
			nameMaps.put(FontColourProperties.class, fontMap);
			Map<String, FormatFormulaNameIndex> subreportMap = new HashMap<String, FormatFormulaNameIndex>();
			subreportMap.put("onDemandName", ON_DEMAND_SUBREPORT_CAPTION);
			subreportMap.put("tabName", SUBREPORT_TAB_TEXT);
			nameMaps.put(SubreportProperties.class, subreportMap);
			Map<String, FormatFormulaNameIndex> fieldMap = new HashMap<String, FormatFormulaNameIndex>();
			// The field table holds this single key. lookup never falls back from one class's
			// table to another, so a name is found only under the class it was registered with.
			fieldMap.put("suppressIfDuplicate", SUPPRESS_IF_DUPLICATE);
			nameMaps.put(FieldProperties.class, fieldMap);
			Map<String, FormatFormulaNameIndex> booleanFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			booleanFieldMap.put("outputType", BOOLEAN_OUTPUT_TYPE);
			nameMaps.put(BooleanFieldProperties.class, booleanFieldMap);
			// The date table holds fifteen keys, the most of any table here.
			Map<String, FormatFormulaNameIndex> dateFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			dateFieldMap.put("windowsDefaultType", DATE_WINDOWS_DEFAULT_TYPE);
			dateFieldMap.put("calendarType", CALENDAR_TYPE);
			dateFieldMap.put("dateOrder", DATE_ORDER);
			dateFieldMap.put("dayType", DAY_TYPE);
			dateFieldMap.put("monthType", MONTH_TYPE);
			dateFieldMap.put("yearType", YEAR_TYPE);
			dateFieldMap.put("eraType", ERA_TYPE);
			dateFieldMap.put("dayOfWeekType", DAY_OF_WEEK_TYPE);
			dateFieldMap.put("dayOfWeekSeparator", DAY_OF_WEEK_SEPARATOR);
			dateFieldMap.put("dayOfWeekEnclosure", DAY_OF_WEEK_ENCLOSURE);
			dateFieldMap.put("dayOfWeekPosition", DAY_OF_WEEK_POSITION);
			// Keys zeroSeparator to thirdSeparator map to codes 73, 21, 22 and 74. Those codes are
			// not consecutive, so no arithmetic on codes can replace this table.
			dateFieldMap.put("zeroSeparator", DATE_ZERO_SEPARATOR);
			dateFieldMap.put("firstSeparator", DATE_FIRST_SEPARATOR);
			dateFieldMap.put("secondSeparator", DATE_SECOND_SEPARATOR);
			dateFieldMap.put("thirdSeparator", DATE_THIRD_SEPARATOR);
			nameMaps.put(DateFieldProperties.class, dateFieldMap);
			Map<String, FormatFormulaNameIndex> dateTimeFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			dateTimeFieldMap.put("dateTimeOrder", DATE_TIME_ORDER);
			// "separator" is matched only in the DateTimeFieldProperties table; it gives
			// DATE_TIME_SEPARATOR_STRING (35), whose toString is "dateTimeSeparatorString".
			dateTimeFieldMap.put("separator", DATE_TIME_SEPARATOR_STRING);
			nameMaps.put(DateTimeFieldProperties.class, dateTimeFieldMap);
			Map<String, FormatFormulaNameIndex> timeFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			timeFieldMap.put("timeBase", TIME_BASE);
			timeFieldMap.put("amString", AM_STRING);
			timeFieldMap.put("pmString", PM_STRING);
			timeFieldMap.put("amPMType", AMPM_TYPE);
			timeFieldMap.put("hourType", HOUR_TYPE);
			timeFieldMap.put("secondType", SECOND_TYPE);
			timeFieldMap.put("minuteType", MINUTE_TYPE);
			timeFieldMap.put("hourMinuteSeparator", HOUR_MINUTE_SEPARATOR);
			timeFieldMap.put("minuteSecondSeparator", MINUTE_SECOND_SEPARATOR);
			nameMaps.put(TimeFieldProperties.class, timeFieldMap);
			Map<String, FormatFormulaNameIndex> stringFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			stringFieldMap.put("readingOrder", READING_ORDER);
			stringFieldMap.put("textInterpretation", TEXT_INTERPRETATION);
			stringFieldMap.put("lineSpacingType", LINE_SPACING_TYPE);
			nameMaps.put(StringFieldProperties.class, stringFieldMap);
			// lookup(NumericFieldProperties.class, "suppressIfZero") returns SUPPRESS_IF_ZERO (2).
			// The same name under FieldProperties gives null, since that table holds only
			// suppressIfDuplicate.
			Map<String, FormatFormulaNameIndex> numericFieldMap = new HashMap<String, FormatFormulaNameIndex>();
			numericFieldMap.put("currencySymbolType", CURRENCY_SYMBOL_TYPE);
			numericFieldMap.put("useOneCurrencySymbolPerPage", USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
			numericFieldMap.put("currencyPositionType", CURRENCY_POSITION_TYPE);
			numericFieldMap.put("currencySymbol", CURRENCY_SYMBOL);
			numericFieldMap.put("suppressIfZero", SUPPRESS_IF_ZERO);
			numericFieldMap.put("decimalSymbol", DECIMAL_SYMBOL);
			numericFieldMap.put("thousandSymbol", THOUSAND_SYMBOL);
			numericFieldMap.put("useThousandsSeparators", USE_THOUSANDS_SEPARATORS);
			numericFieldMap.put("nDecimalPlaces", N_DECIMAL_PLACES);
			numericFieldMap.put("roundingType", ROUNDING_TYPE);
			numericFieldMap.put("negativeType", NEGATIVE_TYPE);
			numericFieldMap.put("useLeadingZero", USE_LEADING_ZERO);
			numericFieldMap.put("useReverseSign", USE_REVERSE_SIGN);
			numericFieldMap.put("allowFieldClipping", ALLOW_FIELD_CLIPPING);
			nameMaps.put(NumericFieldProperties.class, numericFieldMap);
			Map<String, FormatFormulaNameIndex> sectionMap = new HashMap<String, FormatFormulaNameIndex>();
			// Section keys reuse words from the object and adornment tables, such as "suppress"
			// and "backColour". This works only because each class has its own table.
			sectionMap.put("suppress", SUPPRESS_SECTION);
			sectionMap.put("hideArea", HIDE_AREA);
			sectionMap.put("newPageBefore", NEW_PAGE_BEFORE);
			sectionMap.put("newPageAfter", NEW_PAGE_AFTER);
			sectionMap.put("keepTogether", KEEP_TOGETHER);
			sectionMap.put("suppressBlankSection", SUPPRESS_BLANK_SECTION);
			sectionMap.put("resetPageNAfter", RESET_PAGE_N_AFTER);
			sectionMap.put("printAtBottomOfPage", PRINT_AT_BOTTOM_OF_PAGE);
			sectionMap.put("underlaySection", UNDERLAY_SECTION);
			sectionMap.put("backColour", SECTION_BACK_COLOUR);
			sectionMap.put("newPageAfterNVisibleRecords", NEW_PAGE_AFTER_N_VISIBLE_RECORDS);
			sectionMap.put("clampPageFooter", CLAMP_PAGE_FOOTER);
			nameMaps.put(SectionProperties.class, sectionMap);
			Map<String, FormatFormulaNameIndex> groupAreaMap = new HashMap<String, FormatFormulaNameIndex>();
			groupAreaMap.put("newPageAfterNGroups", NEW_PAGE_AFTER_N_GROUPS);
			nameMaps.put(GroupAreaPairProperties.class, groupAreaMap);
			Map<String, FormatFormulaNameIndex> bookmarkMap = new HashMap<String, FormatFormulaNameIndex>();
			bookmarkMap.put("reportURI", REPORT_URI);
			bookmarkMap.put("dataContext", DATA_CONTEXT);
			bookmarkMap.put("objectName", OBJECT_NAME);
			// ReportPartBookmark's is the last of fourteen tables; for any class not put here,
			// nameMaps.get returns null.
			nameMaps.put(ReportPartBookmark.class, bookmarkMap);
		}

		// Returns null for a class with no table. For a registered class it returns the live
		// HashMap; lookup only reads it, and writing to it would change the result of every later
		// lookup for that class.
		return nameMaps.get(clazz);
	}

	/**
	 * Resolves a property name for a given properties class: lookup(NumericFieldProperties.class,
	 * "nDecimalPlaces") returns N_DECIMAL_PLACES (code 6). An unknown name, or null, gives null
	 * from HashMap.get. A class with no table makes getNameMap return null, and the chained get
	 * then throws NullPointerException.
	 */
	public static final FormatFormulaNameIndex lookup(Class<? extends FormatProperties> clazz, String name) {
		return getNameMap(clazz).get(name);
	}

	/**
	 * Each code comes as a pair: an int constant, which is a compile-time constant and so can
	 * serve as a case label, and the shared instance built from it. Static fields initialize in
	 * textual order, so every instance exists before the nameMaps initializer at the end runs.
	 */
	public static final int SUPPRESS_IF_DUPLICATE_CODE = 1;
	public static final FormatFormulaNameIndex SUPPRESS_IF_DUPLICATE = new FormatFormulaNameIndex(SUPPRESS_IF_DUPLICATE_CODE);
	public static final int SUPPRESS_IF_ZERO_CODE = 2;
	public static final FormatFormulaNameIndex SUPPRESS_IF_ZERO = new FormatFormulaNameIndex(SUPPRESS_IF_ZERO_CODE);
	public static final int NEGATIVE_TYPE_CODE = 3;
	public static final FormatFormulaNameIndex NEGATIVE_TYPE = new FormatFormulaNameIndex(NEGATIVE_TYPE_CODE);
	public static final int USE_THOUSANDS_SEPARATORS_CODE = 4;
	public static final FormatFormulaNameIndex USE_THOUSANDS_SEPARATORS = new FormatFormulaNameIndex(USE_THOUSANDS_SEPARATORS_CODE);
	public static final int USE_LEADING_ZERO_CODE = 5;
	public static final FormatFormulaNameIndex USE_LEADING_ZERO = new FormatFormulaNameIndex(USE_LEADING_ZERO_CODE);
	public static final int N_DECIMAL_PLACES_CODE = 6;
	public static final FormatFormulaNameIndex N_DECIMAL_PLACES = new FormatFormulaNameIndex(N_DECIMAL_PLACES_CODE);
	public static final int ROUNDING_TYPE_CODE = 7;
	public static final FormatFormulaNameIndex ROUNDING_TYPE = new FormatFormulaNameIndex(ROUNDING_TYPE_CODE);
	public static final int CURRENCY_SYMBOL_TYPE_CODE = 8;
	public static final FormatFormulaNameIndex CURRENCY_SYMBOL_TYPE = new FormatFormulaNameIndex(CURRENCY_SYMBOL_TYPE_CODE);
	public static final int USE_ONE_CURRENCY_SYMBOL_PER_PAGE_CODE = 9;
	public static final FormatFormulaNameIndex USE_ONE_CURRENCY_SYMBOL_PER_PAGE = new FormatFormulaNameIndex(USE_ONE_CURRENCY_SYMBOL_PER_PAGE_CODE);
	public static final int CURRENCY_POSITION_TYPE_CODE = 10;
	public static final FormatFormulaNameIndex CURRENCY_POSITION_TYPE = new FormatFormulaNameIndex(CURRENCY_POSITION_TYPE_CODE);
	public static final int THOUSAND_SYMBOL_CODE = 11;
	public static final FormatFormulaNameIndex THOUSAND_SYMBOL = new FormatFormulaNameIndex(THOUSAND_SYMBOL_CODE);
	public static final int DECIMAL_SYMBOL_CODE = 12;
	public static final FormatFormulaNameIndex DECIMAL_SYMBOL = new FormatFormulaNameIndex(DECIMAL_SYMBOL_CODE);
	public static final int CURRENCY_SYMBOL_CODE = 13;
	public static final FormatFormulaNameIndex CURRENCY_SYMBOL = new FormatFormulaNameIndex(CURRENCY_SYMBOL_CODE);
	public static final int ALLOW_FIELD_CLIPPING_CODE = 14;
	public static final FormatFormulaNameIndex ALLOW_FIELD_CLIPPING = new FormatFormulaNameIndex(ALLOW_FIELD_CLIPPING_CODE);
	public static final int BOOLEAN_OUTPUT_TYPE_CODE = 15;
	public static final FormatFormulaNameIndex BOOLEAN_OUTPUT_TYPE = new FormatFormulaNameIndex(BOOLEAN_OUTPUT_TYPE_CODE);
	/**
	 * Codes 16 to 24 cover date parts and separators, yet DATE_ZERO_SEPARATOR and
	 * DATE_THIRD_SEPARATOR come much later at 73 and 74, so codes are not grouped by meaning.
	 */
	public static final int DATE_WINDOWS_DEFAULT_TYPE_CODE = 16;
	public static final FormatFormulaNameIndex DATE_WINDOWS_DEFAULT_TYPE = new FormatFormulaNameIndex(DATE_WINDOWS_DEFAULT_TYPE_CODE);
	public static final int DATE_ORDER_CODE = 17;
	public static final FormatFormulaNameIndex DATE_ORDER = new FormatFormulaNameIndex(DATE_ORDER_CODE);
	public static final int YEAR_TYPE_CODE = 18;
	public static final FormatFormulaNameIndex YEAR_TYPE = new FormatFormulaNameIndex(YEAR_TYPE_CODE);
	public static final int MONTH_TYPE_CODE = 19;
	public static final FormatFormulaNameIndex MONTH_TYPE = new FormatFormulaNameIndex(MONTH_TYPE_CODE);
	public static final int DAY_TYPE_CODE = 20;
	public static final FormatFormulaNameIndex DAY_TYPE = new FormatFormulaNameIndex(DAY_TYPE_CODE);
	public static final int DATE_FIRST_SEPARATOR_CODE = 21;
	public static final FormatFormulaNameIndex DATE_FIRST_SEPARATOR = new FormatFormulaNameIndex(DATE_FIRST_SEPARATOR_CODE);
	
	
	public static final int DATE_SECOND_SEPARATOR_CODE = 22;
	public static final FormatFormulaNameIndex DATE_SECOND_SEPARATOR = new FormatFormulaNameIndex(DATE_SECOND_SEPARATOR_CODE);
	public static final int DAY_OF_WEEK_TYPE_CODE = 23;
	public static final FormatFormulaNameIndex DAY_OF_WEEK_TYPE = new FormatFormulaNameIndex(DAY_OF_WEEK_TYPE_CODE);
	public static final int DAY_OF_WEEK_SEPARATOR_CODE = 24;
	public static final FormatFormulaNameIndex DAY_OF_WEEK_SEPARATOR = new FormatFormulaNameIndex(DAY_OF_WEEK_SEPARATOR_CODE);
	public static final int TIME_BASE_CODE = 25;
	public static final FormatFormulaNameIndex TIME_BASE = new FormatFormulaNameIndex(TIME_BASE_CODE);
	/**
	 * AMPM_TYPE's constant name joins AM and PM into one word; its time-field key is "amPMType"
	 * and its toString is "AMPMType".
	 */
	public static final int AMPM_TYPE_CODE = 26;
	public static final FormatFormulaNameIndex AMPM_TYPE = new FormatFormulaNameIndex(AMPM_TYPE_CODE);
	public static final int HOUR_TYPE_CODE = 27;
	public static final FormatFormulaNameIndex HOUR_TYPE = new FormatFormulaNameIndex(HOUR_TYPE_CODE);
	public static final int MINUTE_TYPE_CODE = 28;
	public static final FormatFormulaNameIndex MINUTE_TYPE = new FormatFormulaNameIndex(MINUTE_TYPE_CODE);
	public static final int SECOND_TYPE_CODE = 29;
	public static final FormatFormulaNameIndex SECOND_TYPE = new FormatFormulaNameIndex(SECOND_TYPE_CODE);
	public static final int HOUR_MINUTE_SEPARATOR_CODE = 30;
	public static final FormatFormulaNameIndex HOUR_MINUTE_SEPARATOR = new FormatFormulaNameIndex(HOUR_MINUTE_SEPARATOR_CODE);
	public static final int MINUTE_SECOND_SEPARATOR_CODE = 31;
	public static final FormatFormulaNameIndex MINUTE_SECOND_SEPARATOR = new FormatFormulaNameIndex(MINUTE_SECOND_SEPARATOR_CODE);
	public static final int AM_STRING_CODE = 32;
	public static final FormatFormulaNameIndex AM_STRING = new FormatFormulaNameIndex(AM_STRING_CODE);
	public static final int PM_STRING_CODE = 33;
	public static final FormatFormulaNameIndex PM_STRING = new FormatFormulaNameIndex(PM_STRING_CODE);
	public static final int DATE_TIME_ORDER_CODE = 34;
	public static final FormatFormulaNameIndex DATE_TIME_ORDER = new FormatFormulaNameIndex(DATE_TIME_ORDER_CODE);
	public static final int DATE_TIME_SEPARATOR_STRING_CODE = 35;
	public static final FormatFormulaNameIndex DATE_TIME_SEPARATOR_STRING = new FormatFormulaNameIndex(DATE_TIME_SEPARATOR_STRING_CODE);
	public static final int WORD_WRAP_CODE = 36;
	public static final FormatFormulaNameIndex WORD_WRAP = new FormatFormulaNameIndex(WORD_WRAP_CODE);
	public static final int FIRST_LINE_INDENT_CODE = 37;
	public static final FormatFormulaNameIndex FIRST_LINE_INDENT = new FormatFormulaNameIndex(FIRST_LINE_INDENT_CODE);
	public static final int LEFT_INDENT_CODE = 38;
	public static final FormatFormulaNameIndex LEFT_INDENT = new FormatFormulaNameIndex(LEFT_INDENT_CODE);
	public static final int RIGHT_INDENT_CODE = 39;
	public static final FormatFormulaNameIndex RIGHT_INDENT = new FormatFormulaNameIndex(RIGHT_INDENT_CODE);
	public static final int MAX_N_LINES_CODE = 40;
	public static final FormatFormulaNameIndex MAX_N_LINES = new FormatFormulaNameIndex(MAX_N_LINES_CODE);
	public static final int LEFT_LINE_STYLE_CODE = 41;
	public static final FormatFormulaNameIndex LEFT_LINE_STYLE = new FormatFormulaNameIndex(LEFT_LINE_STYLE_CODE);
	public static final int RIGHT_LINE_STYLE_CODE = 42;
	public static final FormatFormulaNameIndex RIGHT_LINE_STYLE = new FormatFormulaNameIndex(RIGHT_LINE_STYLE_CODE);
	public static final int TOP_LINE_STYLE_CODE = 43;
	public static final FormatFormulaNameIndex TOP_LINE_STYLE = new FormatFormulaNameIndex(TOP_LINE_STYLE_CODE);
	public static final int BOTTOM_LINE_STYLE_CODE = 44;
	public static final FormatFormulaNameIndex BOTTOM_LINE_STYLE = new FormatFormulaNameIndex(BOTTOM_LINE_STYLE_CODE);
	public static final int TIGHT_HORIZONTAL_CODE = 45;
	public static final FormatFormulaNameIndex TIGHT_HORIZONTAL = new FormatFormulaNameIndex(TIGHT_HORIZONTAL_CODE);
	public static final int TIGHT_VERTICAL_CODE = 46;
	public static final FormatFormulaNameIndex TIGHT_VERTICAL = new FormatFormulaNameIndex(TIGHT_VERTICAL_CODE);
	public static final int DROP_SHADOW_CODE = 47;
	public static final FormatFormulaNameIndex DROP_SHADOW = new FormatFormulaNameIndex(DROP_SHADOW_CODE);
	public static final int FORE_COLOUR_CODE = 48;
	public static final FormatFormulaNameIndex FORE_COLOUR = new FormatFormulaNameIndex(FORE_COLOUR_CODE);
	public static final int BACK_COLOUR_CODE = 49;
	public static final FormatFormulaNameIndex BACK_COLOUR = new FormatFormulaNameIndex(BACK_COLOUR_CODE);
	public static final int LINE_WIDTH_CODE = 50;
	public static final FormatFormulaNameIndex LINE_WIDTH = new FormatFormulaNameIndex(LINE_WIDTH_CODE);
	public static final int FILL_STYLE_CODE = 51;
	public static final FormatFormulaNameIndex FILL_STYLE = new FormatFormulaNameIndex(FILL_STYLE_CODE);
	/**
	 * SUPPRESS_OBJECT and SUPPRESS_SECTION (59) are separate codes, although both are looked up
	 * under the key "suppress", each in its own class's table.
	 */
	public static final int SUPPRESS_OBJECT_CODE = 52;
	public static final FormatFormulaNameIndex SUPPRESS_OBJECT = new FormatFormulaNameIndex(SUPPRESS_OBJECT_CODE);
	public static final int HOR_ALIGNMENT_CODE = 53;
	public static final FormatFormulaNameIndex HOR_ALIGNMENT = new FormatFormulaNameIndex(HOR_ALIGNMENT_CODE);
	public static final int VER_ALIGNMENT_CODE = 54;
	public static final FormatFormulaNameIndex VER_ALIGNMENT = new FormatFormulaNameIndex(VER_ALIGNMENT_CODE);
	public static final int KEEP_OBJECT_TOGETHER_CODE = 55;
	public static final FormatFormulaNameIndex KEEP_OBJECT_TOGETHER = new FormatFormulaNameIndex(KEEP_OBJECT_TOGETHER_CODE);
	public static final int CLOSE_BORDER_CODE = 56;
	public static final FormatFormulaNameIndex CLOSE_BORDER = new FormatFormulaNameIndex(CLOSE_BORDER_CODE);
	public static final int EXPAND_CODE = 57;
	public static final FormatFormulaNameIndex EXPAND = new FormatFormulaNameIndex(EXPAND_CODE);
	public static final int TOOL_TIP_TEXT_CODE = 58;
	public static final FormatFormulaNameIndex TOOL_TIP_TEXT = new FormatFormulaNameIndex(TOOL_TIP_TEXT_CODE);
	public static final int SUPPRESS_SECTION_CODE = 59;
	public static final FormatFormulaNameIndex SUPPRESS_SECTION = new FormatFormulaNameIndex(SUPPRESS_SECTION_CODE);
	public static final int HIDE_AREA_CODE = 60;
	public static final FormatFormulaNameIndex HIDE_AREA = new FormatFormulaNameIndex(HIDE_AREA_CODE);
	public static final int NEW_PAGE_BEFORE_CODE = 61;
	public static final FormatFormulaNameIndex NEW_PAGE_BEFORE = new FormatFormulaNameIndex(NEW_PAGE_BEFORE_CODE);
	public static final int NEW_PAGE_AFTER_CODE = 62;
	public static final FormatFormulaNameIndex NEW_PAGE_AFTER = new FormatFormulaNameIndex(NEW_PAGE_AFTER_CODE);
	public static final int KEEP_TOGETHER_CODE = 63;
	public static final FormatFormulaNameIndex KEEP_TOGETHER = new FormatFormulaNameIndex(KEEP_TOGETHER_CODE);
	public static final int SUPPRESS_BLANK_SECTION_CODE = 64;
	public static final FormatFormulaNameIndex SUPPRESS_BLANK_SECTION = new FormatFormulaNameIndex(SUPPRESS_BLANK_SECTION_CODE);
	public static final int RESET_PAGE_N_AFTER_CODE = 65;
	public static final FormatFormulaNameIndex RESET_PAGE_N_AFTER = new FormatFormulaNameIndex(RESET_PAGE_N_AFTER_CODE);
	public static final int PRINT_AT_BOTTOM_OF_PAGE_CODE = 66;
	public static final FormatFormulaNameIndex PRINT_AT_BOTTOM_OF_PAGE = new FormatFormulaNameIndex(PRINT_AT_BOTTOM_OF_PAGE_CODE);
	public static final int UNDERLAY_SECTION_CODE = 67;
	public static final FormatFormulaNameIndex UNDERLAY_SECTION = new FormatFormulaNameIndex(UNDERLAY_SECTION_CODE);
	/**
	 * SECTION_BACK_COLOUR is distinct from BACK_COLOUR (49), matching the two "backColour" entries
	 * in the adornment and section tables.
	 */
	public static final int SECTION_BACK_COLOUR_CODE = 68;
	public static final FormatFormulaNameIndex SECTION_BACK_COLOUR = new FormatFormulaNameIndex(SECTION_BACK_COLOUR_CODE);
	public static final int FONT_COLOUR_CODE = 69;
	public static final FormatFormulaNameIndex FONT_COLOUR = new FormatFormulaNameIndex(FONT_COLOUR_CODE);
	public static final int ON_DEMAND_SUBREPORT_CAPTION_CODE = 70;
	public static final FormatFormulaNameIndex ON_DEMAND_SUBREPORT_CAPTION = new FormatFormulaNameIndex(ON_DEMAND_SUBREPORT_CAPTION_CODE);
	public static final int ERA_TYPE_CODE = 71;
	public static final FormatFormulaNameIndex ERA_TYPE = new FormatFormulaNameIndex(ERA_TYPE_CODE);
	public static final int CALENDAR_TYPE_CODE = 72;
	public static final FormatFormulaNameIndex CALENDAR_TYPE = new FormatFormulaNameIndex(CALENDAR_TYPE_CODE);
	public static final int DATE_ZERO_SEPARATOR_CODE = 73;
	public static final FormatFormulaNameIndex DATE_ZERO_SEPARATOR = new FormatFormulaNameIndex(DATE_ZERO_SEPARATOR_CODE);
	public static final int DATE_THIRD_SEPARATOR_CODE = 74;
	public static final FormatFormulaNameIndex DATE_THIRD_SEPARATOR = new FormatFormulaNameIndex(DATE_THIRD_SEPARATOR_CODE);
	public static final int DAY_OF_WEEK_POSITION_CODE = 75;
	public static final FormatFormulaNameIndex DAY_OF_WEEK_POSITION = new FormatFormulaNameIndex(DAY_OF_WEEK_POSITION_CODE);
	public static final int HYPERLINK_TEXT_CODE = 76;
	public static final FormatFormulaNameIndex HYPERLINK_TEXT = new FormatFormulaNameIndex(HYPERLINK_TEXT_CODE);
	public static final int TEXT_INTERPRETATION_CODE = 77;
	public static final FormatFormulaNameIndex TEXT_INTERPRETATION = new FormatFormulaNameIndex(TEXT_INTERPRETATION_CODE);
	public static final int DAY_OF_WEEK_ENCLOSURE_CODE = 78;
	public static final FormatFormulaNameIndex DAY_OF_WEEK_ENCLOSURE = new FormatFormulaNameIndex(DAY_OF_WEEK_ENCLOSURE_CODE);
	public static final int USE_REVERSE_SIGN_CODE = 79;
	public static final FormatFormulaNameIndex USE_REVERSE_SIGN = new FormatFormulaNameIndex(USE_REVERSE_SIGN_CODE);
	public static final int ROTATION_CODE = 80;
	public static final FormatFormulaNameIndex ROTATION = new FormatFormulaNameIndex(ROTATION_CODE);
	/**
	 * Font codes 81 to 85, plus FONT_COLOUR at 69, make up the six entries of the font table.
	 */
	public static final int FONT_SIZE_CODE = 81;
	public static final FormatFormulaNameIndex FONT_SIZE = new FormatFormulaNameIndex(FONT_SIZE_CODE);
	public static final int FONT_STRIKE_OUT_CODE = 82;
	public static final FormatFormulaNameIndex FONT_STRIKE_OUT = new FormatFormulaNameIndex(FONT_STRIKE_OUT_CODE);
	public static final int FONT_UNDERLINE_CODE = 83;
	public static final FormatFormulaNameIndex FONT_UNDERLINE = new FormatFormulaNameIndex(FONT_UNDERLINE_CODE);
	public static final int FONT_STYLE_CODE = 84;
	public static final FormatFormulaNameIndex FONT_STYLE = new FormatFormulaNameIndex(FONT_STYLE_CODE);
	public static final int FONT_NAME_CODE = 85;
	public static final FormatFormulaNameIndex FONT_NAME = new FormatFormulaNameIndex(FONT_NAME_CODE);
	public static final int SUBREPORT_TAB_TEXT_CODE = 86;
	public static final FormatFormulaNameIndex SUBREPORT_TAB_TEXT = new FormatFormulaNameIndex(SUBREPORT_TAB_TEXT_CODE);
	public static final int STYLE_SHEET_TEXT_CODE = 87;
	public static final FormatFormulaNameIndex STYLE_SHEET_TEXT = new FormatFormulaNameIndex(STYLE_SHEET_TEXT_CODE);
	public static final int CHART_FORMAT_COLOR_CODE = 88;
	public static final FormatFormulaNameIndex CHART_FORMAT_COLOR = new FormatFormulaNameIndex(CHART_FORMAT_COLOR_CODE);
	public static final int DISPLAY_STRING_CODE = 89;
	public static final FormatFormulaNameIndex DISPLAY_STRING = new FormatFormulaNameIndex(DISPLAY_STRING_CODE);
	public static final int READING_ORDER_CODE = 90;
	public static final FormatFormulaNameIndex READING_ORDER = new FormatFormulaNameIndex(READING_ORDER_CODE);
	public static final int DELTA_X_CODE = 91;
	public static final FormatFormulaNameIndex DELTA_X = new FormatFormulaNameIndex(DELTA_X_CODE);
	public static final int DELTA_WIDTH_CODE = 92;
	public static final FormatFormulaNameIndex DELTA_WIDTH = new FormatFormulaNameIndex(DELTA_WIDTH_CODE);
	public static final int GRAPHIC_LOCATION_CODE = 93;
	public static final FormatFormulaNameIndex GRAPHIC_LOCATION = new FormatFormulaNameIndex(GRAPHIC_LOCATION_CODE);
	public static final int ADORNMENT_DRAWING_TYPE_CODE = 94;
	public static final FormatFormulaNameIndex ADORNMENT_DRAWING_TYPE = new FormatFormulaNameIndex(ADORNMENT_DRAWING_TYPE_CODE);
	public static final int HYPERLINK_TYPE_CODE = 95;
	public static final FormatFormulaNameIndex HYPERLINK_TYPE = new FormatFormulaNameIndex(HYPERLINK_TYPE_CODE);
	public static final int LINE_SPACING_TYPE_CODE = 96;
	public static final FormatFormulaNameIndex LINE_SPACING_TYPE = new FormatFormulaNameIndex(LINE_SPACING_TYPE_CODE);
	/**
	 * Codes 97 to 99 are the three bookmark entries, keyed "reportURI", "objectName" and
	 * "dataContext".
	 */
	public static final int REPORT_URI_CODE = 97;
	public static final FormatFormulaNameIndex REPORT_URI = new FormatFormulaNameIndex(REPORT_URI_CODE);
	public static final int OBJECT_NAME_CODE = 98;
	public static final FormatFormulaNameIndex OBJECT_NAME = new FormatFormulaNameIndex(OBJECT_NAME_CODE);
	public static final int DATA_CONTEXT_CODE = 99;
	public static final FormatFormulaNameIndex DATA_CONTEXT = new FormatFormulaNameIndex(DATA_CONTEXT_CODE);
	public static final int NEW_PAGE_AFTER_N_VISIBLE_RECORDS_CODE = 100;
	public static final FormatFormulaNameIndex NEW_PAGE_AFTER_N_VISIBLE_RECORDS = new FormatFormulaNameIndex(NEW_PAGE_AFTER_N_VISIBLE_RECORDS_CODE);
	public static final int CLAMP_PAGE_FOOTER_CODE = 101;
	public static final FormatFormulaNameIndex CLAMP_PAGE_FOOTER = new FormatFormulaNameIndex(CLAMP_PAGE_FOOTER_CODE);
	/**
	 * NEW_PAGE_AFTER_N_GROUPS has the highest code. A code added after it needs a matching case in
	 * both fromCode and toString; otherwise fromCode takes the fallback path and toString returns
	 * an empty string.
	 */
	public static final int NEW_PAGE_AFTER_N_GROUPS_CODE = 102;
	public static final FormatFormulaNameIndex NEW_PAGE_AFTER_N_GROUPS = new FormatFormulaNameIndex(NEW_PAGE_AFTER_N_GROUPS_CODE);

	/**
	 * Holds the tables built by getNameMap, and is read and written only inside that synchronized
	 * method. Its null initializer runs last, after every constant above, during class
	 * initialization, so the first getNameMap call finds it null and builds the tables.
	 */
	private static Map<Class<? extends FormatProperties>, Map<String, FormatFormulaNameIndex>> nameMaps = null;
}
