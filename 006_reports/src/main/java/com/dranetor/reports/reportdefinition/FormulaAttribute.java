/*
 * Describes a format formula as a formula field. The nested ValueKind lists what kind of value a
 * formula produces, and the outer class turns that kind into the value type the formula must
 * return. Construction fixes the syntax kind first, then derives the value type from it; the
 * public constructor also derives the value size. Raw property values are translated two ways:
 * fromFormulaType picks a ValueKind, and toFieldKind picks the ElementType2 category of the
 * element being formatted. The static setters attach format settings, a value source and a source
 * field, and call invalidateCode2 after a change; setFormatSettings does so only when forced.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

public class FormulaAttribute extends com.jalrolor.reports.reportdefinition.FormulaFieldDefinition
{
	/**
	 * Fixed set of kinds with a private constructor and one shared instance for each code from 0
	 * to 37. Because fromCode returns those same instances for known codes, kinds can be compared
	 * with == as well as by getCode(). The int constants mirror the codes so they can serve as
	 * switch labels, as getRequiredFormulaValueType does.
	 */
	public static final class ValueKind
	{
		public static final int notAFormatFormulaCode = 0;
		public static final int colourCode = 1;
		public static final int allColoursCode = 2;
		public static final int horAlignmentCode = 3;
		public static final int verAlignmentCode = 4;
		public static final int lineStylesCode = 5;
		public static final int dateOrderCode = 6;
		public static final int yearCode = 7;
		public static final int monthCode = 8;
		public static final int dayCode = 9;
		public static final int dayOfWeekTypeCode = 10;
		public static final int dateTypeCode = 11;
		public static final int timeBaseCode = 12;
		public static final int hourCode = 13;
		public static final int minuteCode = 14;
		public static final int secondCode = 15;
		public static final int ampmTypeCode = 16;
		public static final int dateTimeOrderCode = 17;
		public static final int negativeTypeCode = 18;
		public static final int currencyOrderCode = 19;
		public static final int currencySymbolTypeCode = 20;
		public static final int booleanFormulaCode = 21;
		public static final int boolCode = 22;
		public static final int stringCode = 23;
		public static final int numberCode = 24;
		public static final int eraCode = 25;
		public static final int calendarTypeCode = 26;
		public static final int dayOfWeekPositionCode = 27;
		public static final int textInterpretationCode = 28;
		public static final int dayOfWeekEnclosureCode = 29;
		public static final int rotationCode = 30;
		public static final int fontSizeCode = 31;
		public static final int fontStrikeOutCode = 32;
		public static final int fontUnderlineCode = 33;
		public static final int fontStyleCode = 34;
		public static final int fontNameCode = 35;
		public static final int textReadingOrderCode = 36;
		public static final int graphicLocationCode = 37;
		/**
		 * Numeric code of this kind; fromCode, toString and getRequiredFormulaValueType all key
		 * off it.
		 */
		private final int code;
		public static final ValueKind notAFormatFormula = new ValueKind(0);
		public static final ValueKind colour = new ValueKind(1);
		public static final ValueKind allColours = new ValueKind(2);
		public static final ValueKind horAlignment = new ValueKind(3);
		public static final ValueKind verAlignment = new ValueKind(4);
		public static final ValueKind lineStyles = new ValueKind(5);
		public static final ValueKind dateOrder = new ValueKind(6);
		public static final ValueKind year = new ValueKind(7);
		public static final ValueKind month = new ValueKind(8);
		public static final ValueKind day = new ValueKind(9);
		public static final ValueKind dayOfWeekType = new ValueKind(10);
		public static final ValueKind dateType = new ValueKind(11);
		public static final ValueKind timeBase = new ValueKind(12);
		public static final ValueKind hour = new ValueKind(13);
		public static final ValueKind minute = new ValueKind(14);
		public static final ValueKind second = new ValueKind(15);
		public static final ValueKind ampmType = new ValueKind(16);
		public static final ValueKind dateTimeOrder = new ValueKind(17);
		public static final ValueKind negativeType = new ValueKind(18);
		public static final ValueKind currencyOrder = new ValueKind(19);
		public static final ValueKind currencySymbolType = new ValueKind(20);
		public static final ValueKind booleanFormula = new ValueKind(21);
		public static final ValueKind bool = new ValueKind(22);
		public static final ValueKind string = new ValueKind(23);
		public static final ValueKind number = new ValueKind(24);
		public static final ValueKind era = new ValueKind(25);
		public static final ValueKind calendarType = new ValueKind(26);
		public static final ValueKind dayOfWeekPosition = new ValueKind(27);
		public static final ValueKind textInterpretation = new ValueKind(28);
		public static final ValueKind dayOfWeekEnclosure = new ValueKind(29);
		public static final ValueKind rotation = new ValueKind(30);
		public static final ValueKind fontSize = new ValueKind(31);
		public static final ValueKind fontStrikeOut = new ValueKind(32);
		public static final ValueKind fontUnderline = new ValueKind(33);
		public static final ValueKind fontStyle = new ValueKind(34);
		public static final ValueKind fontName = new ValueKind(35);
		public static final ValueKind textReadingOrder = new ValueKind(36);
		public static final ValueKind graphicLocation = new ValueKind(37);
		private ValueKind(int code)
		{
			this.code = code;
		}
		/**
		 * Maps a raw property value to the kind of value its formula yields. Many values share one
		 * kind, and only some kinds can come from here: allColours, verAlignment, the date and
		 * time kinds and fontName never do. Example: 48 or 49 gives colour, 80 gives rotation and
		 * 91 gives number.
		 */
		public static ValueKind fromFormulaType(ReportObjectProperty prop)
		{
			final int value = prop.getValue();
			switch (value) {
			case 0:
				return notAFormatFormula;
			case 41:
			case 42:
			case 43:
			case 44:
			case 69:
				return lineStyles;
			case 45:
			case 47:
			case 52:
			case 55:
			case 56:
			case 57:
				return bool;
			case 48:
			case 49:
				return colour;
			// 50 and 51 are listed but give the same result as an unlisted value.
			case 50:
			case 51:
				return notAFormatFormula;
			case 53:
				return horAlignment;
			case 58:
			case 70:
			case 76:
			case 85:
			case 86:
			case 87:
			case 89:
				return ValueKind.string;
			case 80:
				return rotation;
			case 81:
				return fontSize;
			case 82:
				return fontStrikeOut;
			case 83:
				return fontUnderline;
			case 84:
				return fontStyle;
			case 91:
			case 92:
				return number;
			case 93:
				return graphicLocation;
			}
			// Any other value, such as 46 or 90, yields notAFormatFormula with no assertion,
			// unlike fromCode.
			return notAFormatFormula;
		}
		/**
		 * Returns the shared instance for codes 0 to 37. Any other code fails the assertion and,
		 * if execution continues, yields a new instance carrying that code. That instance equals
		 * no constant under ==, prints as an empty string and makes getRequiredFormulaValueType
		 * fail its assertion too.
		 */
		public static ValueKind fromCode(int code)
		{
			switch (code) {
			case 0: return notAFormatFormula;
			case 1: return colour;
			case 2: return allColours;
			case 3: return horAlignment;
			case 4: return verAlignment;
			case 5: return lineStyles;
			case 6: return dateOrder;
			case 7: return year;
			case 8: return month;
			case 9: return day;
			case 10: return dayOfWeekType;
			case 11: return dateType;
			case 12: return timeBase;
			case 13: return hour;
			case 14: return minute;
			case 15: return second;
			case 16: return ampmType;
			case 17: return dateTimeOrder;
			case 18: return negativeType;
			case 19: return currencyOrder;
			case 20: return currencySymbolType;
			case 21: return booleanFormula;
			case 22: return bool;
			case 23: return string;
			case 24: return number;
			case 25: return era;
			case 26: return calendarType;
			case 27: return dayOfWeekPosition;
			case 28: return textInterpretation;
			case 29: return dayOfWeekEnclosure;
			case 30: return rotation;
			case 31: return fontSize;
			case 32: return fontStrikeOut;
			case 33: return fontUnderline;
			case 34: return fontStyle;
			case 35: return fontName;
			case 36: return textReadingOrder;
			case 37: return graphicLocation;
			}
			CrystalAssert.check(false);
			return new ValueKind(code);
		}
		public int getCode()
		{
			return code;
		}
		/**
		 * Returns the constant's field name for codes 0 to 37, and an empty string for an
		 * out-of-range instance made by fromCode.
		 */
		public String toString()
		{
			switch (code) {
			case 0: return "notAFormatFormula";
			case 1: return "colour";
			case 2: return "allColours";
			case 3: return "horAlignment";
			case 4: return "verAlignment";
			case 5: return "lineStyles";
			case 6: return "dateOrder";
			case 7: return "year";
			case 8: return "month";
			case 9: return "day";
			case 10: return "dayOfWeekType";
			case 11: return "dateType";
			case 12: return "timeBase";
			case 13: return "hour";
			case 14: return "minute";
			case 15: return "second";
			case 16: return "ampmType";
			case 17: return "dateTimeOrder";
			case 18: return "negativeType";
			case 19: return "currencyOrder";
			case 20: return "currencySymbolType";
			case 21: return "booleanFormula";
			case 22: return "bool";
			case 23: return "string";
			case 24: return "number";
			case 25: return "era";
			case 26: return "calendarType";
			case 27: return "dayOfWeekPosition";
			case 28: return "textInterpretation";
			case 29: return "dayOfWeekEnclosure";
			case 30: return "rotation";
			case 31: return "fontSize";
			case 32: return "fontStrikeOut";
			case 33: return "fontUnderline";
			case 34: return "fontStyle";
			case 35: return "fontName";
			case 36: return "textReadingOrder";
			case 37: return "graphicLocation";
			}
			return "";
		}
	}
	/**
	 * Set only through setFormatSettings, so it stays null until then; copyFormula shares the same
	 * reference with the copy.
	 */
	private com.jalrolor.reports.reportdefinition.FormatProperty formatSettings;
	/**
	 * Field the formula takes its value from; setValueSource replaces it, and so does
	 * setSourceField when its target is a field.
	 */
	private FieldDefinition2 valueSource;
	/**
	 * Report object given as the formula's target; setSourceField can set it to null.
	 */
	private com.jalrolor.reports.reportdefinition.ReportObject sourceField;

	public FormulaAttribute(
			FieldManagerBase fieldManager,
			String formula,
			FormatType formulaType,
			ValueKind kind,
			ReportObjectProperty formatNames,
			FieldDefinition2 fieldSource,
			com.jalrolor.reports.reportdefinition.ReportObject sourceTarget)
	{
		// The kind must be set before getRequiredFormulaValueType() is called, because it switches on the kind. The
		// value size then follows from the value type.
		super(fieldManager, formula, formulaType);
		setSyntaxKind(kind);
		setFormulaText(formatNames);
		// Stored directly, so unlike the static setters this makes no invalidateCode2 call.
		valueSource = fieldSource;
		sourceField = sourceTarget;
		setValueType(getRequiredFormulaValueType().toValueType());
		// The size is looked up from the value type just set, so the two stay in step; a fontSize
		// kind, for instance, gives the number type and that type's size.
		setValueSize(FieldMaskFactory.getValueSize(getValueType()));
	}

	/**
	 * Used by copyFormula. It takes the syntax kind from the source element, asserts that this is
	 * a real format kind, then recomputes the value type from it.
	 */
	FormulaAttribute(com.jalrolor.reports.reportdefinition.FormulaFieldDefinition element)
	{
		super(element);
		setSyntaxKind(element.getSyntaxKind());
		CrystalAssert.check(getSyntaxKind() != ValueKind.notAFormatFormula);
		setValueType(getRequiredFormulaValueType().toValueType());
	}

	/**
	 * Returns null for null input. The three references are shared with the original rather than
	 * cloned, and the copy is already registered through addFormulaField on its parent when it is
	 * returned.
	 */
	static FormulaAttribute copyFormula(FormulaAttribute formula)
	{
		if (formula == null) return null;
		FormulaAttribute copy = new FormulaAttribute(formula);
		copy.formatSettings = formula.formatSettings;
		copy.valueSource = formula.valueSource;
		copy.sourceField = formula.sourceField;
		copy.parent.addFormulaField(copy);
		return copy;
	}

	public boolean isGroupable()
	{
		return true;
	}

	public FormulaAttribute.ValueKind getSyntaxKind()
	{
		return super.getSyntaxKind();
	}

	/**
	 * Chooses the result type by kind. bool, fontStrikeOut and fontUnderline need a boolean;
	 * string, fontName and graphicLocation need a string; every other code from 1 to 37 needs a
	 * number. Example: rotation (30) gives number and fontName (35) gives string. Code 0 and
	 * unknown codes fall through to the assertion and return string.
	 */
	public FormulaValueType getRequiredFormulaValueType()
	{
		switch (getSyntaxKind().getCode()) {
		case ValueKind.colourCode:
		case ValueKind.allColoursCode:
		case ValueKind.horAlignmentCode:
		case ValueKind.verAlignmentCode:
		case ValueKind.lineStylesCode:
			return FormulaValueType.number;

		case ValueKind.dateOrderCode:
		case ValueKind.yearCode:
		case ValueKind.monthCode:
		case ValueKind.dayCode:
		case ValueKind.dayOfWeekTypeCode:
		case ValueKind.dateTypeCode:
		case ValueKind.timeBaseCode:
		case ValueKind.hourCode:
		case ValueKind.minuteCode:
		case ValueKind.secondCode:
		case ValueKind.ampmTypeCode:
		case ValueKind.dateTimeOrderCode:
		case ValueKind.negativeTypeCode:
		case ValueKind.currencyOrderCode:
		case ValueKind.currencySymbolTypeCode:
		case ValueKind.booleanFormulaCode:
			return FormulaValueType.number;

		case ValueKind.boolCode:
		case ValueKind.fontStrikeOutCode:
		case ValueKind.fontUnderlineCode:
			return FormulaValueType.bool;

		case ValueKind.stringCode:
		case ValueKind.fontNameCode:
		case ValueKind.graphicLocationCode:
			return FormulaValueType.string;

		case ValueKind.numberCode:
		case ValueKind.eraCode:
		case ValueKind.calendarTypeCode:
		case ValueKind.dayOfWeekPositionCode:
		case ValueKind.textInterpretationCode:
		case ValueKind.dayOfWeekEnclosureCode:
		case ValueKind.rotationCode:
		case ValueKind.fontSizeCode:
		case ValueKind.fontStyleCode:
		case ValueKind.textReadingOrderCode:
			return FormulaValueType.number;
		}
		CrystalAssert.check(false);
		return FormulaValueType.string;
	}

	/**
	 * Classifies a raw property value by the kind of report element it formats; for example 15
	 * gives PAGE, 77 gives PICTURE and 81 gives FONT. Values 36 to 40 and 80 fail the assertion
	 * and give NONE. 50 and 51 fail it but still give OBJECT. Unlisted values such as 0, 2 or 90
	 * fail it and give NONE.
	 */
	static ElementType2 toFieldKind(ReportObjectProperty fmt)
	{
		final int value = fmt.getValue();
		switch (value) {

		case 1:
			return ElementType2.REPORT;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 79:
			return ElementType2.SECTION;

		case 15:
			return ElementType2.PAGE;

		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 78:
			return ElementType2.GROUP;

		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
			return ElementType2.AREA;

		// 34 and 35 also map to GROUP, apart from the main group range.
		case 34:
		case 35:
			return ElementType2.GROUP;

		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 80:
			CrystalAssert.check(false);
			return ElementType2.NONE;

		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 47:
		case 48:
		case 49:
			return ElementType2.OBJECT;

		case 50:
		case 51:
			CrystalAssert.check(false);
			return ElementType2.OBJECT;

		case 52:
		case 53:
		case 55:
		case 56:
		case 57:
		case 58:
		case 76:
		case 87:
		case 89:
		case 91:
		case 92:
		case 93:
			return ElementType2.FIELD;

		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
			return ElementType2.BOX;

		case 69:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
			return ElementType2.FONT;

		case 70:
		case 86:
			return ElementType2.LINK;

		case 77:
			return ElementType2.PICTURE;
		}

		CrystalAssert.check(false);

		return ElementType2.NONE;
	}

	/**
	 * An empty name leaves the current name unchanged.
	 */
	public void setFormulaText(ReportObjectProperty formatNames) {
		String s = FormulaTypeNames.kindToName(formatNames);
		if (s.length() != 0) {
			setFieldName(s);
		}
	}

	public com.jalrolor.reports.reportdefinition.FormatProperty getFormatSettings() {
		return formatSettings;
	}

	/**
	 * Does nothing when either argument is null, so this setter cannot clear the settings.
	 * invalidateCode2 runs only when force is true.
	 */
	public static void setFormatSettings(FormulaAttribute formula, com.jalrolor.reports.reportdefinition.FormatProperty settings, boolean force) {
		if (formula != null && settings != null) {
			formula.formatSettings = settings;
			if (force) {
				formula.invalidateCode2();
			}
		}
	}

	public FieldDefinition2 getValueSource() {
		return valueSource;
	}

	/**
	 * Does nothing for a null formula or source; any accepted change invalidates the formula's
	 * code.
	 */
	public static void setValueSource(FormulaAttribute formula, FieldDefinition2 source)
	{
		if (formula != null && source != null) {
			formula.valueSource = source;
			formula.invalidateCode2();
		}
	}

	public com.jalrolor.reports.reportdefinition.ReportObject getSourceField() {
		return sourceField;
	}

	/**
	 * Unlike the other setters, a null target is accepted and clears sourceField. The value source
	 * is replaced by the target's field definition only when the target is a field; otherwise the
	 * previous source stays. invalidateCode2 runs for every non-null formula.
	 */
	public static void setSourceField(FormulaAttribute formula, com.jalrolor.reports.reportdefinition.ReportObject target)
	{
		if (formula != null) {
			formula.sourceField = target;
			if (target != null && target.isField()) {
				formula.valueSource = target.getFieldDefinition();
			}
			formula.invalidateCode2();
		}
	}
}
