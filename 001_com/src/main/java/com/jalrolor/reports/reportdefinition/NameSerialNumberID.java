/*
 * Typed wrapper around a small set of integer codes, with one shared instance per known code,
 * built once in the static block. fromValue turns a stored integer back into its shared instance,
 * so callers can compare results by identity, and getValue gives the integer back for storage.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class NameSerialNumberID
{
    /**
     * Matches the code of UNKNOWN, which fromValue returns for -1.
     */
    public static final int NONE = -1;
    /**
     * Integer codes for the named instances below; 12 has no constant.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_13 = 13;
    public static final NameSerialNumberID UNKNOWN;
    public static final NameSerialNumberID NAME;
    public static final NameSerialNumberID ID_2;
    public static final NameSerialNumberID ID_3;
    public static final NameSerialNumberID FORMULA;
    public static final NameSerialNumberID FIELD;
    public static final NameSerialNumberID ID_6;
    public static final NameSerialNumberID GROUP;
    public static final NameSerialNumberID ID_8;
    public static final NameSerialNumberID PARAMETER;
    public static final NameSerialNumberID INTEGER;
    public static final NameSerialNumberID DATE;
    public static final NameSerialNumberID BOOLEAN;
    /**
     * The -1 default is always replaced, since the only constructor assigns the field.
     */
    private int value = -1;
    
    /**
     * Private, so new instances come only from the static block and from the default branch of
     * fromValue.
     */
    private NameSerialNumberID(final int value) {
        this.value = value;
    }
    
    /**
     * Example: fromValue(4) returns the shared FORMULA instance, so fromValue(4) == FORMULA holds.
     */
    public static final NameSerialNumberID fromValue(final int value) {
        switch (value) {
            case 1: {
                return NameSerialNumberID.NAME;
            }
            case 2: {
                return NameSerialNumberID.ID_2;
            }
            case 3: {
                return NameSerialNumberID.ID_3;
            }
            case 4: {
                return NameSerialNumberID.FORMULA;
            }
            case 5: {
                return NameSerialNumberID.FIELD;
            }
            case 6: {
                return NameSerialNumberID.ID_6;
            }
            case 7: {
                return NameSerialNumberID.GROUP;
            }
            case 8: {
                return NameSerialNumberID.ID_8;
            }
            case 9: {
                return NameSerialNumberID.PARAMETER;
            }
            case 10: {
                return NameSerialNumberID.INTEGER;
            }
            case 13: {
                return NameSerialNumberID.BOOLEAN;
            }
            case -1: {
                return NameSerialNumberID.UNKNOWN;
            }
            // An unlisted code such as 12 trips the assertion; if execution continues, the result
            // is a fresh instance carrying that code, which is not identical to any shared
            // constant, and equals is not overridden.
            default: {
                CrystalAssert.assertTrue(false);
                return new NameSerialNumberID(value);
            }
        }
    }
    
    public int getValue() {
        return this.value;
    }
    
    static {
        UNKNOWN = new NameSerialNumberID(-1);
        NAME = new NameSerialNumberID(1);
        ID_2 = new NameSerialNumberID(2);
        ID_3 = new NameSerialNumberID(3);
        FORMULA = new NameSerialNumberID(4);
        FIELD = new NameSerialNumberID(5);
        ID_6 = new NameSerialNumberID(6);
        GROUP = new NameSerialNumberID(7);
        ID_8 = new NameSerialNumberID(8);
        PARAMETER = new NameSerialNumberID(9);
        INTEGER = new NameSerialNumberID(10);
        DATE = new NameSerialNumberID(11);
        BOOLEAN = new NameSerialNumberID(13);
    }
}
