/*
 * Lists the value types a prompt column can hold as seven shared instances with codes 0 to 6, and
 * converts between codes, names and instances. The constructor is private, so instances come only
 * from the constants and from fromCode.
 */
package com.renrotor.prompting.objectmodel.common;

public final class PromptValueType {

    private PromptValueType(final int newCode) {
        super();
        this.code = newCode;
    }

    /**
     * Known codes return the shared constant, so identity comparison works for them. An unknown
     * code, say 9, gives a fresh instance whose toString is null and which matches no other
     * instance by identity.
     */
    public static PromptValueType fromCode(final int codeValue) throws
        IndexOutOfBoundsException {
        switch(codeValue) {
        case NUMBER_CODE:
            return NUMBER;
        case CURRENCY_CODE:
            return CURRENCY;
        case BOOLEAN_CODE:
            return BOOLEAN;
        case DATE_CODE:
            return DATE;
        case STRING_CODE:
            return STRING;
        case DATE_TIME_CODE:
            return DATE_TIME;
        case TIME_CODE:
            return TIME;
        }
        return new PromptValueType(codeValue);
    }

    /**
     * Matching is exact and case-sensitive: "Number" gives NUMBER, but "number" throws
     * IndexOutOfBoundsException, and a null name throws NullPointerException at the first equals
     * call. For the seven known types, the result round-trips with toString.
     */
    public static final PromptValueType fromName(final String name)
        throws IndexOutOfBoundsException {

        if (name.equals("Number")) {
            return PromptValueType.NUMBER;
        }
        if (name.equals("Currency")) {
            return PromptValueType.CURRENCY;
        }
        if (name.equals("Boolean")) {
            return PromptValueType.BOOLEAN;
        }
        if (name.equals("Date")) {
            return PromptValueType.DATE;
        }
        if (name.equals("String")) {
            return PromptValueType.STRING;
        }
        if (name.equals("DateTime")) {
            return PromptValueType.DATE_TIME;
        }
        if (name.equals("Time")) {
            return PromptValueType.TIME;
        }
        throw new IndexOutOfBoundsException();
    }


    public int getCode() {
        return this.code;
    }

    /**
     * Returns null for any code outside 0 to 6.
     */
    public String toString() {
        switch(this.code) {
        case NUMBER_CODE:
            return "Number";
        case CURRENCY_CODE:
            return "Currency";
        case BOOLEAN_CODE:
            return "Boolean";
        case DATE_CODE:
            return "Date";
        case STRING_CODE:
            return "String";
        case DATE_TIME_CODE:
            return "DateTime";
        case TIME_CODE:
            return "Time";
        }
        return null;
    }


    public static final int NUMBER_CODE = 0;
    public static final int CURRENCY_CODE = 1;
    public static final int BOOLEAN_CODE = 2;
    public static final int DATE_CODE = 3;
    public static final int STRING_CODE = 4;
    public static final int DATE_TIME_CODE = 5;
    public static final int TIME_CODE = 6;

    public static final PromptValueType NUMBER            = new PromptValueType(NUMBER_CODE);
    public static final PromptValueType CURRENCY          = new PromptValueType(CURRENCY_CODE);
    public static final PromptValueType BOOLEAN           = new PromptValueType(BOOLEAN_CODE);
    public static final PromptValueType DATE              = new PromptValueType(DATE_CODE);
    public static final PromptValueType STRING            = new PromptValueType(STRING_CODE);
    public static final PromptValueType DATE_TIME         = new PromptValueType(DATE_TIME_CODE);
    public static final PromptValueType TIME              = new PromptValueType(TIME_CODE);

    private final int code;

}
