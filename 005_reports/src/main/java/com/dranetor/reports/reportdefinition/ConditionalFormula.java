/*
 * Represents a conditional format formula whose compile mode (a FormatFormulaType) determines the
 * value type it produces. It also holds optional links to the FormatProperty it drives, a
 * CellValue field and the ReportObject2 that owns that field. The public constructor sets the
 * compile mode before it derives the value type, because getValueType switches on the compile-mode
 * code. cloneFormula copies a formula through the copy constructor, carries the three links over
 * and registers the copy with the formula manager. The static setters change one link at a time
 * and call invalidateCode2 after each change.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;

public class ConditionalFormula extends FormulaUtil
{
    /**
     * The format property this formula computes a value for; it starts null and is set only
     * through setFormulaValue or cloneFormula, and a clone points at the same object.
     */
    private FormatProperty formulaValue;
    /**
     * Field the formula is bound to; besides its own setter, setFieldOwner replaces it with the
     * owner's field definition when the owner is a field object.
     */
    private CellValue formulaField;
    /**
     * Report object owning the bound field; unlike the other two links, it can be set back to null
     * through setFieldOwner.
     */
    private ReportObject2 fieldOwner;

    /**
     * Builds the base formula from the data definition, name and kind, then fixes compile mode,
     * type-derived name, bound field and owner, and finally the value type; formulaValue stays
     * null here.
     */
    public ConditionalFormula(DataDefinition ddm, String name, FormulaBase.FormulaKind category, FormatFormulaType type, FormulaTypeId token, CellValue field, ReportObject2 fo) {
        super(ddm, name, category);
        // Must run before the value-type step at the end of this constructor, which switches on
        // this mode's code; for example FONT_NAME (35) leads to string and FONT_SIZE (31) to
        // number.
        setCompileMode(type);
        // Calls the overriding setName below, so the name looked up from FormulaNames replaces the
        // one passed to super unless that lookup returns an empty string.
        setName(token);
        this.formulaField = field;
        this.fieldOwner = fo;
        // Stores the value type derived from the compile mode just set, converting the
        // FormulaValueType from getValueType with toValueType.
        setValueType(getValueType().toValueType());
    }
    
    /**
     * Copy constructor used by cloneFormula: base state comes from FormulaUtil, then the compile
     * mode is read back from the source and the value type recomputed; the three link fields are
     * left for cloneFormula to fill.
     */
    ConditionalFormula(final FormulaUtil from) {
        super(from);
        this.setCompileMode(from.getCompileMode());
        // Rejects NOT_A_FORMAT (code 0), which has no case of its own in getValueType and would
        // reach its asserting default branch on the next line.
        com.jalrolor.reports.common.asserts.CrystalAssert.check(this.getCompileMode() != FormatFormulaType.NOT_A_FORMAT);
        this.setValueType(this.getValueType().toValueType());
    }
    
    /**
     * Returns null for null input; otherwise copies through the copy constructor and assigns the
     * three links by reference, so the original and the clone share the same property, field and
     * owner objects.
     */
    static ConditionalFormula cloneFormula(final ConditionalFormula formula) {
        if (formula == null) {
            return null;
        }
        final ConditionalFormula copy = new ConditionalFormula(formula);
        copy.formulaValue = formula.formulaValue;
        copy.formulaField = formula.formulaField;
        copy.fieldOwner = formula.fieldOwner;
        // Registration comes last, after the links are filled in, so the manager receives a fully
        // linked clone as a formula of its own.
        copy.formulaManager.addFormula(copy);
        return copy;
    }
    
    /**
     * Every instance of this class reports itself as a format formula here, whatever its compile
     * mode.
     */
    @Override
	public boolean isFormat2() {
        return true;
    }
    
    /**
     * Only delegates to FormulaUtil; getValueType and the constructors read the mode through this
     * method.
     */
    @Override
	public FormatFormulaType getCompileMode() {
        return super.getCompileMode();
    }
    
    /**
     * Maps the compile-mode code to a value type: 23 STRING and 35 FONT_NAME give string; 22 BOOL,
     * 32 FONT_STRIKE_OUT and 33 FONT_UNDERLINE give bool; every other code from 1 to 36,
     * BOOLEAN_FORMULA (21) included, gives number.
     */
    @Override
	public FormulaValueType getValueType() {
        switch (getCompileMode().getCode()) {
            // Catches code 0 and any code with no case; the branch has no return, so if the check
            // returns, execution continues into the string case below and the result is string.
            default: {
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
            }
            case 23:
            case 35: {
                return FormulaValueType.string;
            }
            case 1:
            case 2:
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
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 34:
            // Example: a FONT_SIZE formula has code 31, which lands here and yields number.
            case 36: {
                return FormulaValueType.number;
            }
            case 22:
            case 32:
            case 33: {
                return FormulaValueType.bool;
            }
        }
    }
    
    /**
     * Maps a FormulaTypeId id to an ElementKind; for example id 1 returns KIND_SIX, id 79 returns
     * KIND_EIGHT and id 77 returns KIND_SEVEN.
     */
    static ElementKind toCategory(final FormulaTypeId token) {
        switch (token.getId()) {
            // Covers every id with no case, for example 0, 2, 46, 54, 88 or anything above 89; the
            // assertion fails and, if it returns, the result is KIND_ZERO.
            default: {
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
                return ElementKind.KIND_ZERO;
            }
            case 1: {
                return ElementKind.KIND_SIX;
            }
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
            case 79: {
                return ElementKind.KIND_EIGHT;
            }
            case 15: {
                return ElementKind.KIND_NINE;
            }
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
            // Ids 71 to 75 and 78 join 16 to 24 in KIND_TEN; ids 34 and 35 also return KIND_TEN,
            // but from a separate case further down.
            case 78: {
                return ElementKind.KIND_TEN;
            }
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33: {
                return ElementKind.KIND_ELEVEN;
            }
            // Same result as the 16 to 24 group, kept as its own case.
            case 34:
            case 35: {
                return ElementKind.KIND_TEN;
            }
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 80: {
                // These listed ids are treated like unknown ones: the assertion fails and
                // KIND_ZERO is returned if the check comes back.
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
                return ElementKind.KIND_ZERO;
            }
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49: {
                return ElementKind.KIND_TWO;
            }
            case 50:
            case 51: {
                // Asserts like the group above but still returns KIND_TWO, the same kind as ids 41
                // to 49.
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
                return ElementKind.KIND_TWO;
            }
            case 52:
            case 53:
            case 55:
            case 56:
            case 57:
            case 58:
            case 76:
            case 87:
            case 89: {
                return ElementKind.KIND_FOUR;
            }
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68: {
                return ElementKind.KIND_ONE;
            }
            case 69:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85: {
                return ElementKind.KIND_THREE;
            }
            case 70:
            case 86: {
                return ElementKind.KIND_FIVE;
            }
            case 77: {
                return ElementKind.KIND_SEVEN;
            }
        }
    }
    
    /**
     * Replaces the name only when FormulaNames gives a non-empty type name for the token;
     * otherwise the current name is kept, and the name field is written directly.
     */
    @Override
    public void setName(final FormulaTypeId token) {
        final String token2 = FormulaNames.getTypeName(token);
        if (token2.length() != 0) {
            this.name = token2;
        }
    }
    
    public FormatProperty getFormulaValue() {
        return this.formulaValue;
    }
    
    /**
     * Static so that a null formula is tolerated; a null formula or null value makes the call do
     * nothing, so this setter cannot clear formulaValue, and a real change is followed by
     * invalidateCode2.
     */
    public static void setFormulaValue(final ConditionalFormula cf, final FormatProperty formulaValue) {
        if (cf == null || formulaValue == null) {
            return;
        }
        cf.formulaValue = formulaValue;
        cf.invalidateCode2();
    }
    
    public CellValue getFormulaField() {
        return this.formulaField;
    }
    
    /**
     * Same null rules as setFormulaValue: neither argument may be null for anything to change, and
     * a real change is followed by invalidateCode2.
     */
    public static void setFormulaField(final ConditionalFormula cf, final CellValue formulaField) {
        if (cf == null || formulaField == null) {
            return;
        }
        cf.formulaField = formulaField;
        cf.invalidateCode2();
    }
    
    public ReportObject2 getFieldOwner() {
        return this.fieldOwner;
    }
    
    /**
     * Stores any owner, null included; when the owner is a field object its field definition
     * overwrites formulaField, while a null or non-field owner leaves formulaField as it was, and
     * invalidateCode2 runs whenever cf is non-null.
     */
    public static void setFieldOwner(final ConditionalFormula cf, final ReportObject2 fieldOwner) {
        if (cf == null) {
            return;
        }
        cf.fieldOwner = fieldOwner;
        if (fieldOwner != null && fieldOwner.isFieldObject()) {
            cf.formulaField = fieldOwner.getFieldDefinition();
        }
        cf.invalidateCode2();
    }
    
    /**
     * Fixed set of compile modes, one shared instance per code from 0 to 36. The constructor is
     * private and only the static block creates instances, so fromCode always returns the same
     * object for a code and instances can be compared with ==.
     */
    public static final class FormatFormulaType
    {
        /**
         * Int codes usable as switch labels; each equals getCode() of the instance with the
         * matching name, e.g. FONT_SIZE_ID is 31 like FONT_SIZE.
         */
        public static final int NOT_A_FORMAT_ID = 0;
        public static final int COLOUR_ID = 1;
        public static final int ALL_COLOURS_ID = 2;
        public static final int HOR_ALIGNMENT_ID = 3;
        public static final int VER_ALIGNMENT_ID = 4;
        public static final int LINE_STYLES_ID = 5;
        public static final int DATE_ORDER_ID = 6;
        public static final int YEAR_ID = 7;
        public static final int MONTH_ID = 8;
        public static final int DAY_ID = 9;
        public static final int DAY_OF_WEEK_TYPE_ID = 10;
        public static final int DATE_TYPE_ID = 11;
        public static final int TIME_BASE_ID = 12;
        public static final int HOUR_ID = 13;
        public static final int MINUTE_ID = 14;
        public static final int SECOND_ID = 15;
        public static final int AMPM_TYPE_ID = 16;
        public static final int DATE_TIME_ORDER_ID = 17;
        public static final int NEGATIVE_TYPE_ID = 18;
        public static final int CURRENCY_ORDER_ID = 19;
        public static final int CURRENCY_SYMBOL_TYPE_ID = 20;
        public static final int BOOLEAN_FORMULA_ID = 21;
        public static final int BOOL_ID = 22;
        public static final int STRING_ID = 23;
        public static final int NUMBER_ID = 24;
        public static final int ERA_ID = 25;
        public static final int CALENDAR_TYPE_ID = 26;
        public static final int DAY_OF_WEEK_POSITION_ID = 27;
        public static final int TEXT_INTERPRETATION_ID = 28;
        public static final int DAY_OF_WEEK_ENCLOSURE_ID = 29;
        public static final int ROTATION_ID = 30;
        public static final int FONT_SIZE_ID = 31;
        public static final int FONT_STRIKE_OUT_ID = 32;
        public static final int FONT_UNDERLINE_ID = 33;
        public static final int FONT_STYLE_ID = 34;
        public static final int FONT_NAME_ID = 35;
        public static final int TEXT_READING_ORDER_ID = 36;
        /**
         * Assigned once in the static block at the end of this class rather than at declaration.
         */
        public static final FormatFormulaType NOT_A_FORMAT;
        public static final FormatFormulaType COLOUR;
        public static final FormatFormulaType ALL_COLOURS;
        public static final FormatFormulaType HOR_ALIGNMENT;
        public static final FormatFormulaType VER_ALIGNMENT;
        public static final FormatFormulaType LINE_STYLES;
        public static final FormatFormulaType DATE_ORDER;
        public static final FormatFormulaType YEAR;
        public static final FormatFormulaType MONTH;
        public static final FormatFormulaType DAY;
        public static final FormatFormulaType DAY_OF_WEEK_TYPE;
        public static final FormatFormulaType DATE_TYPE;
        public static final FormatFormulaType TIME_BASE;
        public static final FormatFormulaType HOUR;
        public static final FormatFormulaType MINUTE;
        public static final FormatFormulaType SECOND;
        public static final FormatFormulaType AMPM_TYPE;
        public static final FormatFormulaType DATE_TIME_ORDER;
        public static final FormatFormulaType NEGATIVE_TYPE;
        public static final FormatFormulaType CURRENCY_ORDER;
        public static final FormatFormulaType CURRENCY_SYMBOL_TYPE;
        public static final FormatFormulaType BOOLEAN_FORMULA;
        public static final FormatFormulaType BOOL;
        public static final FormatFormulaType STRING;
        public static final FormatFormulaType NUMBER;
        public static final FormatFormulaType ERA;
        public static final FormatFormulaType CALENDAR_TYPE;
        public static final FormatFormulaType DAY_OF_WEEK_POSITION;
        public static final FormatFormulaType TEXT_INTERPRETATION;
        public static final FormatFormulaType DAY_OF_WEEK_ENCLOSURE;
        public static final FormatFormulaType ROTATION;
        public static final FormatFormulaType FONT_SIZE;
        public static final FormatFormulaType FONT_STRIKE_OUT;
        public static final FormatFormulaType FONT_UNDERLINE;
        public static final FormatFormulaType FONT_STYLE;
        public static final FormatFormulaType FONT_NAME;
        public static final FormatFormulaType TEXT_READING_ORDER;
        /**
         * Numeric code read by getValueType of the enclosing class and by fromCode and toString
         * here.
         */
        private final int code;
        
        private FormatFormulaType(final int code) {
            super();
            this.code = code;
        }
        
        /**
         * Returns the shared instance for a code, e.g. fromCode(31) gives FONT_SIZE; any value
         * outside 0 to 36, such as 37 or -1, throws IndexOutOfBoundsException.
         */
        public static FormatFormulaType fromCode(final int code) {
            switch (code) {
                default: {
                    throw new IndexOutOfBoundsException();
                }
                case 0: {
                    return FormatFormulaType.NOT_A_FORMAT;
                }
                case 1: {
                    return FormatFormulaType.COLOUR;
                }
                case 2: {
                    return FormatFormulaType.ALL_COLOURS;
                }
                case 3: {
                    return FormatFormulaType.HOR_ALIGNMENT;
                }
                case 4: {
                    return FormatFormulaType.VER_ALIGNMENT;
                }
                case 5: {
                    return FormatFormulaType.LINE_STYLES;
                }
                case 6: {
                    return FormatFormulaType.DATE_ORDER;
                }
                case 7: {
                    return FormatFormulaType.YEAR;
                }
                case 8: {
                    return FormatFormulaType.MONTH;
                }
                case 9: {
                    return FormatFormulaType.DAY;
                }
                case 10: {
                    return FormatFormulaType.DAY_OF_WEEK_TYPE;
                }
                case 11: {
                    return FormatFormulaType.DATE_TYPE;
                }
                case 12: {
                    return FormatFormulaType.TIME_BASE;
                }
                case 13: {
                    return FormatFormulaType.HOUR;
                }
                case 14: {
                    return FormatFormulaType.MINUTE;
                }
                case 15: {
                    return FormatFormulaType.SECOND;
                }
                case 16: {
                    return FormatFormulaType.AMPM_TYPE;
                }
                case 17: {
                    return FormatFormulaType.DATE_TIME_ORDER;
                }
                case 18: {
                    return FormatFormulaType.NEGATIVE_TYPE;
                }
                case 19: {
                    return FormatFormulaType.CURRENCY_ORDER;
                }
                case 20: {
                    return FormatFormulaType.CURRENCY_SYMBOL_TYPE;
                }
                case 21: {
                    return FormatFormulaType.BOOLEAN_FORMULA;
                }
                case 22: {
                    return FormatFormulaType.BOOL;
                }
                case 23: {
                    return FormatFormulaType.STRING;
                }
                case 24: {
                    return FormatFormulaType.NUMBER;
                }
                case 25: {
                    return FormatFormulaType.ERA;
                }
                case 26: {
                    return FormatFormulaType.CALENDAR_TYPE;
                }
                case 27: {
                    return FormatFormulaType.DAY_OF_WEEK_POSITION;
                }
                case 28: {
                    return FormatFormulaType.TEXT_INTERPRETATION;
                }
                case 29: {
                    return FormatFormulaType.DAY_OF_WEEK_ENCLOSURE;
                }
                case 30: {
                    return FormatFormulaType.ROTATION;
                }
                case 31: {
                    return FormatFormulaType.FONT_SIZE;
                }
                case 32: {
                    return FormatFormulaType.FONT_STRIKE_OUT;
                }
                case 33: {
                    return FormatFormulaType.FONT_UNDERLINE;
                }
                case 34: {
                    return FormatFormulaType.FONT_STYLE;
                }
                case 35: {
                    return FormatFormulaType.FONT_NAME;
                }
                case 36: {
                    return FormatFormulaType.TEXT_READING_ORDER;
                }
            }
        }
        
        public int getCode() {
            return this.code;
        }
        
        /**
         * Gives a camelCase name per code, e.g. code 31 gives fontSize and code 0 gives
         * notAFormatFormula; the default branch covers only codes that no instance created here
         * carries.
         */
        @Override
        public String toString() {
            switch (this.code) {
                case 0: {
                    return "notAFormatFormula";
                }
                case 1: {
                    return "colour";
                }
                case 2: {
                    return "allColours";
                }
                case 3: {
                    return "horAlignment";
                }
                case 4: {
                    return "verAlignment";
                }
                case 5: {
                    return "lineStyles";
                }
                case 6: {
                    return "dateOrder";
                }
                case 7: {
                    return "year";
                }
                case 8: {
                    return "month";
                }
                case 9: {
                    return "day";
                }
                case 10: {
                    return "dayOfWeekType";
                }
                case 11: {
                    return "dateType";
                }
                case 12: {
                    return "timeBase";
                }
                case 13: {
                    return "hour";
                }
                case 14: {
                    return "minute";
                }
                case 15: {
                    return "second";
                }
                case 16: {
                    return "ampmType";
                }
                case 17: {
                    return "dateTimeOrder";
                }
                case 18: {
                    return "negativeType";
                }
                case 19: {
                    return "currencyOrder";
                }
                case 20: {
                    return "currencySymbolType";
                }
                case 21: {
                    return "booleanFormula";
                }
                case 22: {
                    return "bool";
                }
                case 23: {
                    return "string";
                }
                case 24: {
                    return "number";
                }
                case 25: {
                    return "era";
                }
                case 26: {
                    return "calendarType";
                }
                case 27: {
                    return "dayOfWeekPosition";
                }
                case 28: {
                    return "textInterpretation";
                }
                case 29: {
                    return "dayOfWeekEnclosure";
                }
                case 30: {
                    return "rotation";
                }
                case 31: {
                    return "fontSize";
                }
                case 32: {
                    return "fontStrikeOut";
                }
                case 33: {
                    return "fontUnderline";
                }
                case 34: {
                    return "fontStyle";
                }
                case 35: {
                    return "fontName";
                }
                case 36: {
                    return "textReadingOrder";
                }
                default: {
                    return "";
                }
            }
        }
        
        static {
            // Creates the 37 instances with codes 0 to 36, each equal to the *_ID constant of the
            // same name, which is what fromCode and the switches on getCode rely on.
            NOT_A_FORMAT = new FormatFormulaType(0);
            COLOUR = new FormatFormulaType(1);
            ALL_COLOURS = new FormatFormulaType(2);
            HOR_ALIGNMENT = new FormatFormulaType(3);
            VER_ALIGNMENT = new FormatFormulaType(4);
            LINE_STYLES = new FormatFormulaType(5);
            DATE_ORDER = new FormatFormulaType(6);
            YEAR = new FormatFormulaType(7);
            MONTH = new FormatFormulaType(8);
            DAY = new FormatFormulaType(9);
            DAY_OF_WEEK_TYPE = new FormatFormulaType(10);
            DATE_TYPE = new FormatFormulaType(11);
            TIME_BASE = new FormatFormulaType(12);
            HOUR = new FormatFormulaType(13);
            MINUTE = new FormatFormulaType(14);
            SECOND = new FormatFormulaType(15);
            AMPM_TYPE = new FormatFormulaType(16);
            DATE_TIME_ORDER = new FormatFormulaType(17);
            NEGATIVE_TYPE = new FormatFormulaType(18);
            CURRENCY_ORDER = new FormatFormulaType(19);
            CURRENCY_SYMBOL_TYPE = new FormatFormulaType(20);
            BOOLEAN_FORMULA = new FormatFormulaType(21);
            BOOL = new FormatFormulaType(22);
            STRING = new FormatFormulaType(23);
            NUMBER = new FormatFormulaType(24);
            ERA = new FormatFormulaType(25);
            CALENDAR_TYPE = new FormatFormulaType(26);
            DAY_OF_WEEK_POSITION = new FormatFormulaType(27);
            TEXT_INTERPRETATION = new FormatFormulaType(28);
            DAY_OF_WEEK_ENCLOSURE = new FormatFormulaType(29);
            ROTATION = new FormatFormulaType(30);
            FONT_SIZE = new FormatFormulaType(31);
            FONT_STRIKE_OUT = new FormatFormulaType(32);
            FONT_UNDERLINE = new FormatFormulaType(33);
            FONT_STYLE = new FormatFormulaType(34);
            FONT_NAME = new FormatFormulaType(35);
            TEXT_READING_ORDER = new FormatFormulaType(36);
        }
    }
}
