/*
 * Defines a closed set of change codes, each as one shared ChangeType instance and as a matching
 * int constant, and converts between the two. Every instance is built once during class
 * initialization by the private constructor, so for codes -1 through 132 fromCode returns the same
 * object as the named field and == compares them reliably. getCode gives back the int, which lets
 * callers switch on the CHANGE_CODE_ constants. A code outside that range asserts and yields a
 * new, unshared instance. The class overrides neither equals nor hashCode, so instances compare
 * and hash by identity.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Typed change codes from -1 to 105, with one shared instance per code. Instances returned by
 * fromCode can therefore be compared with ==.
 */
public final class ChangeType {
    /**
     * Code -1, which notifyDependentsOfAnyChange in CDObjectWithDependencies sends; fromCode(-1)
     * returns this instance and CHANGE_CODE_MINUS_1 holds the same -1.
     */
    public static final ChangeType CHANGE_TYPE_MINUS_1 = new ChangeType( -1 );
    /**
     * Codes 0 through 56 carry only their number in the name and run without gaps, and fromCode(n)
     * returns CHANGE_TYPE_n for each of them, e.g. fromCode(12) == CHANGE_TYPE_12.
     */
    public static final ChangeType CHANGE_TYPE_0 = new ChangeType( 0 );
    public static final ChangeType CHANGE_TYPE_1 = new ChangeType( 1 );
    public static final ChangeType CHANGE_TYPE_2 = new ChangeType( 2 );
    public static final ChangeType CHANGE_TYPE_3 = new ChangeType( 3 );
    public static final ChangeType CHANGE_TYPE_4 = new ChangeType( 4 );
    public static final ChangeType CHANGE_TYPE_5 = new ChangeType( 5 );
    public static final ChangeType CHANGE_TYPE_6 = new ChangeType( 6 );
    /**
     * Static fields are set in textual order while the class initializes and each initializer runs
     * once, so CHANGE_TYPE_7 is the only instance with code 7 that fromCode hands out.
     */
    public static final ChangeType CHANGE_TYPE_7 = new ChangeType( 7 );
    public static final ChangeType CHANGE_TYPE_8 = new ChangeType( 8 );
    public static final ChangeType CHANGE_TYPE_9 = new ChangeType( 9 );
    public static final ChangeType CHANGE_TYPE_10 = new ChangeType( 10 );
    public static final ChangeType CHANGE_TYPE_11 = new ChangeType( 11 );
    public static final ChangeType CHANGE_TYPE_12 = new ChangeType( 12 );
    public static final ChangeType CHANGE_TYPE_13 = new ChangeType( 13 );
    public static final ChangeType CHANGE_TYPE_14 = new ChangeType( 14 );
    public static final ChangeType CHANGE_TYPE_15 = new ChangeType( 15 );
    public static final ChangeType CHANGE_TYPE_16 = new ChangeType( 16 );
    /**
     * Because instances are shared, a listener can test changeType == CHANGE_TYPE_17 directly; the
     * int CHANGE_CODE_17 is the form to use in a switch on getCode().
     */
    public static final ChangeType CHANGE_TYPE_17 = new ChangeType( 17 );
    public static final ChangeType CHANGE_TYPE_18 = new ChangeType( 18 );
    public static final ChangeType CHANGE_TYPE_19 = new ChangeType( 19 );
    public static final ChangeType CHANGE_TYPE_20 = new ChangeType( 20 );
    public static final ChangeType CHANGE_TYPE_21 = new ChangeType( 21 );
    public static final ChangeType CHANGE_TYPE_22 = new ChangeType( 22 );
    public static final ChangeType CHANGE_TYPE_23 = new ChangeType( 23 );
    public static final ChangeType CHANGE_TYPE_24 = new ChangeType( 24 );
    public static final ChangeType CHANGE_TYPE_25 = new ChangeType( 25 );
    public static final ChangeType CHANGE_TYPE_26 = new ChangeType( 26 );
    /**
     * The literal in each field must match both its CHANGE_CODE_ twin and its case in fromCode;
     * CHANGE_TYPE_27 needs 27 in all three places for fromCode(27).getCode() to give 27.
     */
    public static final ChangeType CHANGE_TYPE_27 = new ChangeType( 27 );
    public static final ChangeType CHANGE_TYPE_28 = new ChangeType( 28 );
    public static final ChangeType CHANGE_TYPE_29 = new ChangeType( 29 );
    public static final ChangeType CHANGE_TYPE_30 = new ChangeType( 30 );
    public static final ChangeType CHANGE_TYPE_31 = new ChangeType( 31 );
    public static final ChangeType CHANGE_TYPE_32 = new ChangeType( 32 );
    public static final ChangeType CHANGE_TYPE_33 = new ChangeType( 33 );
    public static final ChangeType CHANGE_TYPE_34 = new ChangeType( 34 );
    public static final ChangeType CHANGE_TYPE_35 = new ChangeType( 35 );
    public static final ChangeType CHANGE_TYPE_36 = new ChangeType( 36 );
    /**
     * Identity hashing makes these usable as HashMap or HashSet keys: a map keyed by
     * CHANGE_TYPE_37 finds the entry only through this same instance, which fromCode(37) returns.
     */
    public static final ChangeType CHANGE_TYPE_37 = new ChangeType( 37 );
    public static final ChangeType CHANGE_TYPE_38 = new ChangeType( 38 );
    public static final ChangeType CHANGE_TYPE_39 = new ChangeType( 39 );
    public static final ChangeType CHANGE_TYPE_40 = new ChangeType( 40 );
    public static final ChangeType CHANGE_TYPE_41 = new ChangeType( 41 );
    public static final ChangeType CHANGE_TYPE_42 = new ChangeType( 42 );
    public static final ChangeType CHANGE_TYPE_43 = new ChangeType( 43 );
    public static final ChangeType CHANGE_TYPE_44 = new ChangeType( 44 );
    public static final ChangeType CHANGE_TYPE_45 = new ChangeType( 45 );
    public static final ChangeType CHANGE_TYPE_46 = new ChangeType( 46 );
    /**
     * The fields are public static final references, so no caller can swap CHANGE_TYPE_47 for
     * another object, and the private constructor stops new instances outside this class.
     */
    public static final ChangeType CHANGE_TYPE_47 = new ChangeType( 47 );
    public static final ChangeType CHANGE_TYPE_48 = new ChangeType( 48 );
    public static final ChangeType CHANGE_TYPE_49 = new ChangeType( 49 );
    public static final ChangeType CHANGE_TYPE_50 = new ChangeType( 50 );
    public static final ChangeType CHANGE_TYPE_51 = new ChangeType( 51 );
    public static final ChangeType CHANGE_TYPE_52 = new ChangeType( 52 );
    public static final ChangeType CHANGE_TYPE_53 = new ChangeType( 53 );
    public static final ChangeType CHANGE_TYPE_54 = new ChangeType( 54 );
    public static final ChangeType CHANGE_TYPE_55 = new ChangeType( 55 );
    /**
     * The last numbered code; the next code, 57, starts the named fields below without a gap.
     */
    public static final ChangeType CHANGE_TYPE_56 = new ChangeType( 56 );
    /**
     * Named change kinds, codes 57 and up, for the notifications the report definition sends
     * and its dependents test by name.
     */
    public static final ChangeType AREA_PAIR_CHANGED = new ChangeType( 57 );
    /**
     * The named codes continue in steps of one from 57: AREA_PAIR_DELETED is 58, AREA_PAIR_MOVED
     * 59, and so on up to 132, each with a CHANGE_CODE_ twin of the same suffix.
     */
    public static final ChangeType AREA_PAIR_DELETED = new ChangeType( 58 );
    public static final ChangeType AREA_PAIR_MOVED = new ChangeType( 59 );
    public static final ChangeType AREA_PAIR_UPDATED = new ChangeType( 60 );
    public static final ChangeType AREA_SWITCHED = new ChangeType( 61 );
    /**
     * Code 62; CHANGE_CODE_COMPILED is also 62 and fromCode(62) returns this instance.
     */
    public static final ChangeType COMPILED = new ChangeType( 62 );
    public static final ChangeType CONTENT_CHANGED = new ChangeType( 63 );
    public static final ChangeType DATA_SIZE_CHANGED = new ChangeType( 64 );
    public static final ChangeType DEFINITION_CHANGED = new ChangeType( 65 );
    public static final ChangeType DELETED = new ChangeType( 66 );
    public static final ChangeType DEPENDEE_DELETED = new ChangeType( 67 );
    public static final ChangeType DEPENDENCIES_CHANGED = new ChangeType( 68 );
    public static final ChangeType DETACHED = new ChangeType( 69 );
    public static final ChangeType FIELD_CHANGED = new ChangeType( 70 );
    public static final ChangeType FIELD_CLEARED = new ChangeType( 71 );
    public static final ChangeType FIELD_DELETED = new ChangeType( 72 );
    public static final ChangeType FIELD_REMOVED = new ChangeType( 73 );
    public static final ChangeType FORMULA_TEXT_CHANGED = new ChangeType( 74 );
    public static final ChangeType GROUPS_CHANGED = new ChangeType( 75 );
    public static final ChangeType GROUP_ADDED = new ChangeType( 76 );
    public static final ChangeType GROUP_CHANGED = new ChangeType( 77 );
    public static final ChangeType GROUP_MOVED = new ChangeType( 78 );
    public static final ChangeType GROUP_OPTIONS_CHANGED = new ChangeType( 79 );
    public static final ChangeType GROUP_REMOVED = new ChangeType( 80 );
    public static final ChangeType GROUP_UPDATED = new ChangeType( 81 );
    /**
     * MODIFIED (82) and OBJECT_MODIFIED (87) are separate instances with separate codes, so ==
     * between them is always false.
     */
    public static final ChangeType MODIFIED = new ChangeType( 82 );
    public static final ChangeType OBJECT_CHANGED = new ChangeType( 83 );
    public static final ChangeType OBJECT_CONTENT_CHANGED = new ChangeType( 84 );
    public static final ChangeType OBJECT_DELETED = new ChangeType( 85 );
    public static final ChangeType OBJECT_FORMAT_CHANGED = new ChangeType( 86 );
    public static final ChangeType OBJECT_MODIFIED = new ChangeType( 87 );
    public static final ChangeType OBJECT_REMOVED = new ChangeType( 88 );
    public static final ChangeType PARAGRAPH_ELEMENT_CHANGED = new ChangeType( 89 );
    public static final ChangeType PARAMETER_ADDED = new ChangeType( 90 );
    public static final ChangeType PARAMETER_CHANGED = new ChangeType( 91 );
    public static final ChangeType PARAMETER_DELETED = new ChangeType( 92 );
    /**
     * Code 93; fromCode finds it through case 93, not by field name, so renaming the field changes
     * nothing for callers holding the int 93, while changing the literal does.
     */
    public static final ChangeType PROPAGATE = new ChangeType( 93 );
    public static final ChangeType PROPERTY_CHANGED = new ChangeType( 94 );
    public static final ChangeType RECOMPILE_REQUIRED = new ChangeType( 95 );
    public static final ChangeType REMOVED = new ChangeType( 96 );
    public static final ChangeType REPLACED = new ChangeType( 97 );
    public static final ChangeType RUNNING_TOTAL_ADDED = new ChangeType( 98 );
    public static final ChangeType RUNNING_TOTAL_DELETED = new ChangeType( 99 );
    public static final ChangeType RUNNING_TOTAL_REMOVED = new ChangeType( 100 );
    public static final ChangeType SECTION_HEIGHT_CHANGED = new ChangeType( 101 );
    public static final ChangeType SIZE_CHANGED = new ChangeType( 102 );
    public static final ChangeType SYNTAX_CHANGED = new ChangeType( 103 );
    public static final ChangeType TEXT_CHANGED = new ChangeType( 104 );
    /**
     * Code 105 is followed directly by OBJECT_INSERTED at 106; fromCode has cases from 106 onward
     * too, so the named range runs unbroken to 132.
     */
    public static final ChangeType VALUE_TYPE_CHANGED = new ChangeType( 105 );
    public static final ChangeType OBJECT_INSERTED = new ChangeType( 106 );
    public static final ChangeType OBJECT_PROPERTIES_CHANGED = new ChangeType( 107 );
    public static final ChangeType ADORNMENT_CHANGED = new ChangeType( 108 );
    public static final ChangeType SUBREPORT_PROPERTIES_CHANGED = new ChangeType( 109 );
    public static final ChangeType FIELD_PROPERTIES_CHANGED = new ChangeType( 110 );
    public static final ChangeType OBJECT_BOUNDS_CHANGED = new ChangeType( 111 );
    public static final ChangeType SECTION_PROPERTIES_CHANGED = new ChangeType( 112 );
    public static final ChangeType SECTION_REMOVED = new ChangeType( 113 );
    public static final ChangeType REPORT_OPTIONS_CHANGED = new ChangeType( 114 );
    public static final ChangeType SUBREPORT_MOVED = new ChangeType( 115 );
    public static final ChangeType SQL_EXPRESSION_ADDED = new ChangeType( 116 );
    public static final ChangeType SQL_EXPRESSION_CHANGED = new ChangeType( 117 );
    public static final ChangeType SQL_EXPRESSION_DELETED = new ChangeType( 118 );
    public static final ChangeType SQL_EXPRESSION_RENAMED = new ChangeType( 119 );
    public static final ChangeType SUBREPORT_LINK_CHANGED = new ChangeType( 120 );
    public static final ChangeType CUSTOM_FUNCTION_ADDED = new ChangeType( 121 );
    public static final ChangeType CUSTOM_FUNCTION_DELETED = new ChangeType( 122 );
    public static final ChangeType CUSTOM_FUNCTION_RENAMED = new ChangeType( 123 );
    public static final ChangeType FORMULA_ADDED = new ChangeType( 124 );
    public static final ChangeType FORMULA_DELETED = new ChangeType( 125 );
    public static final ChangeType FORMULA_RENAMED = new ChangeType( 126 );
    public static final ChangeType RUNNING_TOTAL_CHANGED = new ChangeType( 127 );
    public static final ChangeType RUNNING_TOTAL_RENAMED = new ChangeType( 128 );
    public static final ChangeType PARAMETER_RENAMED = new ChangeType( 129 );
    /**
     * Code 130; the two fields after it, 131 and 132, complete the range and also have cases in
     * fromCode.
     */
    public static final ChangeType PRINT_DATE_TIME_RESET = new ChangeType( 130 );
    /** Sent by a totaller value grid when its values change (ValueGrid.onChanged). */
    public static final ChangeType GRID_VALUES_CHANGED = new ChangeType( 131 );
    /** Sent by DiscardSavedDataCommand after the saved data is discarded (InvalidateDataSourcesData). */
    public static final ChangeType INVALIDATE_DATA_SOURCES = new ChangeType( 132 );
    /**
     * The int twins are constant expressions, so they can be case labels in a switch on getCode(),
     * which the ChangeType objects cannot; CHANGE_CODE_MINUS_1 equals
     * CHANGE_TYPE_MINUS_1.getCode().
     */
    public static final int CHANGE_CODE_MINUS_1 = -1;
    /**
     * Codes 0 to 56 mirror CHANGE_TYPE_0 to CHANGE_TYPE_56 one for one; nothing ties a pair
     * together except the equal literals.
     */
    public static final int CHANGE_CODE_0 = 0;
    public static final int CHANGE_CODE_1 = 1;
    public static final int CHANGE_CODE_2 = 2;
    public static final int CHANGE_CODE_3 = 3;
    public static final int CHANGE_CODE_4 = 4;
    public static final int CHANGE_CODE_5 = 5;
    public static final int CHANGE_CODE_6 = 6;
    public static final int CHANGE_CODE_7 = 7;
    public static final int CHANGE_CODE_8 = 8;
    public static final int CHANGE_CODE_9 = 9;
    public static final int CHANGE_CODE_10 = 10;
    public static final int CHANGE_CODE_11 = 11;
    public static final int CHANGE_CODE_12 = 12;
    public static final int CHANGE_CODE_13 = 13;
    public static final int CHANGE_CODE_14 = 14;
    public static final int CHANGE_CODE_15 = 15;
    public static final int CHANGE_CODE_16 = 16;
    public static final int CHANGE_CODE_17 = 17;
    public static final int CHANGE_CODE_18 = 18;
    public static final int CHANGE_CODE_19 = 19;
    public static final int CHANGE_CODE_20 = 20;
    public static final int CHANGE_CODE_21 = 21;
    public static final int CHANGE_CODE_22 = 22;
    public static final int CHANGE_CODE_23 = 23;
    public static final int CHANGE_CODE_24 = 24;
    public static final int CHANGE_CODE_25 = 25;
    public static final int CHANGE_CODE_26 = 26;
    /**
     * Example: CHANGE_CODE_27 is 27, and fromCode(CHANGE_CODE_27) returns CHANGE_TYPE_27.
     */
    public static final int CHANGE_CODE_27 = 27;
    public static final int CHANGE_CODE_28 = 28;
    public static final int CHANGE_CODE_29 = 29;
    public static final int CHANGE_CODE_30 = 30;
    public static final int CHANGE_CODE_31 = 31;
    public static final int CHANGE_CODE_32 = 32;
    public static final int CHANGE_CODE_33 = 33;
    public static final int CHANGE_CODE_34 = 34;
    public static final int CHANGE_CODE_35 = 35;
    public static final int CHANGE_CODE_36 = 36;
    public static final int CHANGE_CODE_37 = 37;
    public static final int CHANGE_CODE_38 = 38;
    public static final int CHANGE_CODE_39 = 39;
    public static final int CHANGE_CODE_40 = 40;
    public static final int CHANGE_CODE_41 = 41;
    public static final int CHANGE_CODE_42 = 42;
    public static final int CHANGE_CODE_43 = 43;
    public static final int CHANGE_CODE_44 = 44;
    public static final int CHANGE_CODE_45 = 45;
    public static final int CHANGE_CODE_46 = 46;
    public static final int CHANGE_CODE_47 = 47;
    public static final int CHANGE_CODE_48 = 48;
    public static final int CHANGE_CODE_49 = 49;
    public static final int CHANGE_CODE_50 = 50;
    public static final int CHANGE_CODE_51 = 51;
    public static final int CHANGE_CODE_52 = 52;
    public static final int CHANGE_CODE_53 = 53;
    public static final int CHANGE_CODE_54 = 54;
    public static final int CHANGE_CODE_55 = 55;
    public static final int CHANGE_CODE_56 = 56;
    /**
     * The named int codes start at 57 with the same suffixes as the named instances;
     * CHANGE_CODE_AREA_PAIR_CHANGED equals AREA_PAIR_CHANGED.getCode().
     */
    public static final int CHANGE_CODE_AREA_PAIR_CHANGED = 57;
    public static final int CHANGE_CODE_AREA_PAIR_DELETED = 58;
    public static final int CHANGE_CODE_AREA_PAIR_MOVED = 59;
    public static final int CHANGE_CODE_AREA_PAIR_UPDATED = 60;
    public static final int CHANGE_CODE_AREA_SWITCHED = 61;
    public static final int CHANGE_CODE_COMPILED = 62;
    public static final int CHANGE_CODE_CONTENT_CHANGED = 63;
    public static final int CHANGE_CODE_DATA_SIZE_CHANGED = 64;
    public static final int CHANGE_CODE_DEFINITION_CHANGED = 65;
    public static final int CHANGE_CODE_DELETED = 66;
    public static final int CHANGE_CODE_DEPENDEE_DELETED = 67;
    public static final int CHANGE_CODE_DEPENDENCIES_CHANGED = 68;
    public static final int CHANGE_CODE_DETACHED = 69;
    public static final int CHANGE_CODE_FIELD_CHANGED = 70;
    public static final int CHANGE_CODE_FIELD_CLEARED = 71;
    public static final int CHANGE_CODE_FIELD_DELETED = 72;
    public static final int CHANGE_CODE_FIELD_REMOVED = 73;
    public static final int CHANGE_CODE_FORMULA_TEXT_CHANGED = 74;
    public static final int CHANGE_CODE_GROUPS_CHANGED = 75;
    public static final int CHANGE_CODE_GROUP_ADDED = 76;
    public static final int CHANGE_CODE_GROUP_CHANGED = 77;
    public static final int CHANGE_CODE_GROUP_MOVED = 78;
    public static final int CHANGE_CODE_GROUP_OPTIONS_CHANGED = 79;
    public static final int CHANGE_CODE_GROUP_REMOVED = 80;
    public static final int CHANGE_CODE_GROUP_UPDATED = 81;
    public static final int CHANGE_CODE_MODIFIED = 82;
    public static final int CHANGE_CODE_OBJECT_CHANGED = 83;
    public static final int CHANGE_CODE_OBJECT_CONTENT_CHANGED = 84;
    public static final int CHANGE_CODE_OBJECT_DELETED = 85;
    public static final int CHANGE_CODE_OBJECT_FORMAT_CHANGED = 86;
    public static final int CHANGE_CODE_OBJECT_MODIFIED = 87;
    public static final int CHANGE_CODE_OBJECT_REMOVED = 88;
    public static final int CHANGE_CODE_PARAGRAPH_ELEMENT_CHANGED = 89;
    public static final int CHANGE_CODE_PARAMETER_ADDED = 90;
    public static final int CHANGE_CODE_PARAMETER_CHANGED = 91;
    public static final int CHANGE_CODE_PARAMETER_DELETED = 92;
    /**
     * A switch on getCode() can list CHANGE_CODE_PROPAGATE (93) and CHANGE_CODE_PROPERTY_CHANGED
     * (94) as case labels and falls to its default for any code it does not name.
     */
    public static final int CHANGE_CODE_PROPAGATE = 93;
    public static final int CHANGE_CODE_PROPERTY_CHANGED = 94;
    public static final int CHANGE_CODE_RECOMPILE_REQUIRED = 95;
    public static final int CHANGE_CODE_REMOVED = 96;
    public static final int CHANGE_CODE_REPLACED = 97;
    public static final int CHANGE_CODE_RUNNING_TOTAL_ADDED = 98;
    public static final int CHANGE_CODE_RUNNING_TOTAL_DELETED = 99;
    public static final int CHANGE_CODE_RUNNING_TOTAL_REMOVED = 100;
    public static final int CHANGE_CODE_SECTION_HEIGHT_CHANGED = 101;
    public static final int CHANGE_CODE_SIZE_CHANGED = 102;
    public static final int CHANGE_CODE_SYNTAX_CHANGED = 103;
    public static final int CHANGE_CODE_TEXT_CHANGED = 104;
    public static final int CHANGE_CODE_VALUE_TYPE_CHANGED = 105;
    /**
     * Codes from 106 on keep the same pairing: CHANGE_CODE_OBJECT_INSERTED is 106 and
     * fromCode(106) returns OBJECT_INSERTED.
     */
    public static final int CHANGE_CODE_OBJECT_INSERTED = 106;
    public static final int CHANGE_CODE_OBJECT_PROPERTIES_CHANGED = 107;
    public static final int CHANGE_CODE_ADORNMENT_CHANGED = 108;
    public static final int CHANGE_CODE_SUBREPORT_PROPERTIES_CHANGED = 109;
    public static final int CHANGE_CODE_FIELD_PROPERTIES_CHANGED = 110;
    public static final int CHANGE_CODE_OBJECT_BOUNDS_CHANGED = 111;
    public static final int CHANGE_CODE_SECTION_PROPERTIES_CHANGED = 112;
    public static final int CHANGE_CODE_SECTION_REMOVED = 113;
    public static final int CHANGE_CODE_REPORT_OPTIONS_CHANGED = 114;
    public static final int CHANGE_CODE_SUBREPORT_MOVED = 115;
    public static final int CHANGE_CODE_SQL_EXPRESSION_ADDED = 116;
    public static final int CHANGE_CODE_SQL_EXPRESSION_CHANGED = 117;
    public static final int CHANGE_CODE_SQL_EXPRESSION_DELETED = 118;
    public static final int CHANGE_CODE_SQL_EXPRESSION_RENAMED = 119;
    public static final int CHANGE_CODE_SUBREPORT_LINK_CHANGED = 120;
    public static final int CHANGE_CODE_CUSTOM_FUNCTION_ADDED = 121;
    public static final int CHANGE_CODE_CUSTOM_FUNCTION_DELETED = 122;
    public static final int CHANGE_CODE_CUSTOM_FUNCTION_RENAMED = 123;
    public static final int CHANGE_CODE_FORMULA_ADDED = 124;
    public static final int CHANGE_CODE_FORMULA_DELETED = 125;
    public static final int CHANGE_CODE_FORMULA_RENAMED = 126;
    public static final int CHANGE_CODE_RUNNING_TOTAL_CHANGED = 127;
    public static final int CHANGE_CODE_RUNNING_TOTAL_RENAMED = 128;
    public static final int CHANGE_CODE_PARAMETER_RENAMED = 129;
    public static final int CHANGE_CODE_PRINT_DATE_TIME_RESET = 130;
    /**
     * Codes 131 and 132 end the list. A new kind takes the next free code, 133, in three places: a
     * ChangeType field, a CHANGE_CODE_ int and a case in fromCode; without the case, fromCode(133)
     * reaches the default branch.
     */
    public static final int CHANGE_CODE_GRID_VALUES_CHANGED = 131;
    public static final int CHANGE_CODE_INVALIDATE_DATA_SOURCES = 132;
    /**
     * Every constructor call overwrites the -1 initializer with its argument and nothing assigns
     * it afterwards, so an instance's code is fixed for its lifetime.
     */
    private int code = -1;

    /**
     * Private, so every instance comes from the fields above or from the default branch of
     * fromCode.
     */
    private ChangeType( int code ) {
        this.code = code;
    }

    /**
     * Maps a code back to its shared instance. Codes -1 through 130 always return the constant, so
     * == comparisons hold.
     */
    public static final ChangeType fromCode( int code ) {
        // One case per code from -1 to 132, each returning the field built with that same literal.
        switch ( code ) {
            // Returns the same object that notifyDependentsOfAnyChange passes to listeners.
            case -1:
                return CHANGE_TYPE_MINUS_1;
            case 0:
                return CHANGE_TYPE_0;
            case 1:
                return CHANGE_TYPE_1;
            case 2:
                return CHANGE_TYPE_2;
            case 3:
                return CHANGE_TYPE_3;
            case 4:
                return CHANGE_TYPE_4;
            case 5:
                return CHANGE_TYPE_5;
            case 6:
                return CHANGE_TYPE_6;
            case 7:
                return CHANGE_TYPE_7;
            case 8:
                return CHANGE_TYPE_8;
            case 9:
                return CHANGE_TYPE_9;
            case 10:
                return CHANGE_TYPE_10;
            case 11:
                return CHANGE_TYPE_11;
            case 12:
                return CHANGE_TYPE_12;
            case 13:
                return CHANGE_TYPE_13;
            case 14:
                return CHANGE_TYPE_14;
            case 15:
                return CHANGE_TYPE_15;
            case 16:
                return CHANGE_TYPE_16;
            case 17:
                return CHANGE_TYPE_17;
            case 18:
                return CHANGE_TYPE_18;
            case 19:
                return CHANGE_TYPE_19;
            case 20:
                return CHANGE_TYPE_20;
            case 21:
                return CHANGE_TYPE_21;
            case 22:
                return CHANGE_TYPE_22;
            case 23:
                return CHANGE_TYPE_23;
            case 24:
                return CHANGE_TYPE_24;
            case 25:
                return CHANGE_TYPE_25;
            case 26:
                return CHANGE_TYPE_26;
            case 27:
                return CHANGE_TYPE_27;
            case 28:
                return CHANGE_TYPE_28;
            case 29:
                return CHANGE_TYPE_29;
            case 30:
                return CHANGE_TYPE_30;
            case 31:
                return CHANGE_TYPE_31;
            case 32:
                return CHANGE_TYPE_32;
            case 33:
                return CHANGE_TYPE_33;
            case 34:
                return CHANGE_TYPE_34;
            case 35:
                return CHANGE_TYPE_35;
            case 36:
                return CHANGE_TYPE_36;
            case 37:
                return CHANGE_TYPE_37;
            case 38:
                return CHANGE_TYPE_38;
            case 39:
                return CHANGE_TYPE_39;
            case 40:
                return CHANGE_TYPE_40;
            case 41:
                return CHANGE_TYPE_41;
            case 42:
                return CHANGE_TYPE_42;
            case 43:
                return CHANGE_TYPE_43;
            case 44:
                return CHANGE_TYPE_44;
            case 45:
                return CHANGE_TYPE_45;
            case 46:
                return CHANGE_TYPE_46;
            case 47:
                return CHANGE_TYPE_47;
            case 48:
                return CHANGE_TYPE_48;
            case 49:
                return CHANGE_TYPE_49;
            case 50:
                return CHANGE_TYPE_50;
            case 51:
                return CHANGE_TYPE_51;
            case 52:
                return CHANGE_TYPE_52;
            case 53:
                return CHANGE_TYPE_53;
            case 54:
                return CHANGE_TYPE_54;
            case 55:
                return CHANGE_TYPE_55;
            case 56:
                return CHANGE_TYPE_56;
            // From here the cases return the named fields; case 57 gives AREA_PAIR_CHANGED, whose
            // getCode() is again 57.
            case 57:
                return AREA_PAIR_CHANGED;
            case 58:
                return AREA_PAIR_DELETED;
            case 59:
                return AREA_PAIR_MOVED;
            case 60:
                return AREA_PAIR_UPDATED;
            case 61:
                return AREA_SWITCHED;
            case 62:
                return COMPILED;
            case 63:
                return CONTENT_CHANGED;
            case 64:
                return DATA_SIZE_CHANGED;
            case 65:
                return DEFINITION_CHANGED;
            case 66:
                return DELETED;
            case 67:
                return DEPENDEE_DELETED;
            case 68:
                return DEPENDENCIES_CHANGED;
            case 69:
                return DETACHED;
            case 70:
                return FIELD_CHANGED;
            case 71:
                return FIELD_CLEARED;
            case 72:
                return FIELD_DELETED;
            case 73:
                return FIELD_REMOVED;
            case 74:
                return FORMULA_TEXT_CHANGED;
            case 75:
                return GROUPS_CHANGED;
            case 76:
                return GROUP_ADDED;
            case 77:
                return GROUP_CHANGED;
            case 78:
                return GROUP_MOVED;
            case 79:
                return GROUP_OPTIONS_CHANGED;
            case 80:
                return GROUP_REMOVED;
            case 81:
                return GROUP_UPDATED;
            case 82:
                return MODIFIED;
            case 83:
                return OBJECT_CHANGED;
            case 84:
                return OBJECT_CONTENT_CHANGED;
            case 85:
                return OBJECT_DELETED;
            case 86:
                return OBJECT_FORMAT_CHANGED;
            case 87:
                return OBJECT_MODIFIED;
            case 88:
                return OBJECT_REMOVED;
            case 89:
                return PARAGRAPH_ELEMENT_CHANGED;
            case 90:
                return PARAMETER_ADDED;
            case 91:
                return PARAMETER_CHANGED;
            case 92:
                return PARAMETER_DELETED;
            case 93:
                return PROPAGATE;
            case 94:
                return PROPERTY_CHANGED;
            // A listener receiving fromCode(95) can compare it with RECOMPILE_REQUIRED by ==,
            // because this case returns that exact field.
            case 95:
                return RECOMPILE_REQUIRED;
            case 96:
                return REMOVED;
            case 97:
                return REPLACED;
            case 98:
                return RUNNING_TOTAL_ADDED;
            case 99:
                return RUNNING_TOTAL_DELETED;
            case 100:
                return RUNNING_TOTAL_REMOVED;
            case 101:
                return SECTION_HEIGHT_CHANGED;
            case 102:
                return SIZE_CHANGED;
            case 103:
                return SYNTAX_CHANGED;
            case 104:
                return TEXT_CHANGED;
            case 105:
                return VALUE_TYPE_CHANGED;
            // Cases 106 to 132 follow the same pattern; fromCode(106) returns OBJECT_INSERTED.
            case 106:
                return OBJECT_INSERTED;
            case 107:
                return OBJECT_PROPERTIES_CHANGED;
            case 108:
                return ADORNMENT_CHANGED;
            case 109:
                return SUBREPORT_PROPERTIES_CHANGED;
            case 110:
                return FIELD_PROPERTIES_CHANGED;
            case 111:
                return OBJECT_BOUNDS_CHANGED;
            case 112:
                return SECTION_PROPERTIES_CHANGED;
            case 113:
                return SECTION_REMOVED;
            case 114:
                return REPORT_OPTIONS_CHANGED;
            case 115:
                return SUBREPORT_MOVED;
            case 116:
                return SQL_EXPRESSION_ADDED;
            case 117:
                return SQL_EXPRESSION_CHANGED;
            case 118:
                return SQL_EXPRESSION_DELETED;
            case 119:
                return SQL_EXPRESSION_RENAMED;
            case 120:
                return SUBREPORT_LINK_CHANGED;
            case 121:
                return CUSTOM_FUNCTION_ADDED;
            case 122:
                return CUSTOM_FUNCTION_DELETED;
            case 123:
                return CUSTOM_FUNCTION_RENAMED;
            case 124:
                return FORMULA_ADDED;
            case 125:
                return FORMULA_DELETED;
            case 126:
                return FORMULA_RENAMED;
            case 127:
                return RUNNING_TOTAL_CHANGED;
            case 128:
                return RUNNING_TOTAL_RENAMED;
            case 129:
                return PARAMETER_RENAMED;
            case 130:
                return PRINT_DATE_TIME_RESET;
            // The last two cases, 131 and 132, return GRID_VALUES_CHANGED and
            // INVALIDATE_DATA_SOURCES.
            case 131:
                return GRID_VALUES_CHANGED;
            case 132:
                return INVALIDATE_DATA_SOURCES;
            // Any other code asserts and then builds a new instance: fromCode(200) has getCode()
            // 200 but is none of the fields, and two calls give two different objects, so compare
            // such values by getCode() rather than ==.
            default:
                CrystalAssert.assertTrue( false );
                return new ChangeType( code );
        }
    }

    /**
     * The class has no toString, so logging a ChangeType prints Object's default text; log
     * getCode() to see the number.
     */
    public int getCode() {
        return this.code;
    }
}
