/*
 * Provides a fixed set of ValueType instances, one per integer code from -1 to 56, each also
 * exposed as an int constant. Callers convert between the two forms with fromCode, which maps an
 * int to its shared instance, and getCode, which reads the int back. The constructor is private,
 * so outside this class new instances arise only through fromCode for codes with no constant.
 * Because each known code maps to exactly one object, instances for those codes can be compared
 * with ==.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

public final class ValueType {
    /**
     * 58 int codes from -1 to 56, declared static final with constant initialisers so callers can
     * use them as switch labels; each has a matching CODE_OBJ_ instance below.
     */
    public static final int CODE_N1 = -1;
    public static final int CODE_0 = 0;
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
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_39 = 39;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;
    public static final int CODE_44 = 44;
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_47 = 47;
    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    /**
     * Shared instances are created once during class initialisation, in declaration order; each
     * passes its own number to the constructor, so getCode on CODE_OBJ_k returns the value of
     * CODE_k.
     */
    public static final ValueType CODE_OBJ_N1 = new ValueType(-1);
    public static final ValueType CODE_OBJ_0 = new ValueType(0);
    public static final ValueType CODE_OBJ_1 = new ValueType(1);
    public static final ValueType CODE_OBJ_2 = new ValueType(2);
    public static final ValueType CODE_OBJ_3 = new ValueType(3);
    public static final ValueType CODE_OBJ_4 = new ValueType(4);
    public static final ValueType CODE_OBJ_5 = new ValueType(5);
    public static final ValueType CODE_OBJ_6 = new ValueType(6);
    public static final ValueType CODE_OBJ_7 = new ValueType(7);
    public static final ValueType CODE_OBJ_8 = new ValueType(8);
    public static final ValueType CODE_OBJ_9 = new ValueType(9);
    public static final ValueType CODE_OBJ_10 = new ValueType(10);
    public static final ValueType CODE_OBJ_11 = new ValueType(11);
    public static final ValueType CODE_OBJ_12 = new ValueType(12);
    public static final ValueType CODE_OBJ_13 = new ValueType(13);
    public static final ValueType CODE_OBJ_14 = new ValueType(14);
    public static final ValueType CODE_OBJ_15 = new ValueType(15);
    public static final ValueType CODE_OBJ_16 = new ValueType(16);
    public static final ValueType CODE_OBJ_17 = new ValueType(17);
    public static final ValueType CODE_OBJ_18 = new ValueType(18);
    public static final ValueType CODE_OBJ_19 = new ValueType(19);
    public static final ValueType CODE_OBJ_20 = new ValueType(20);
    public static final ValueType CODE_OBJ_21 = new ValueType(21);
    public static final ValueType CODE_OBJ_22 = new ValueType(22);
    public static final ValueType CODE_OBJ_23 = new ValueType(23);
    public static final ValueType CODE_OBJ_24 = new ValueType(24);
    public static final ValueType CODE_OBJ_25 = new ValueType(25);
    public static final ValueType CODE_OBJ_26 = new ValueType(26);
    public static final ValueType CODE_OBJ_27 = new ValueType(27);
    public static final ValueType CODE_OBJ_28 = new ValueType(28);
    public static final ValueType CODE_OBJ_29 = new ValueType(29);
    public static final ValueType CODE_OBJ_30 = new ValueType(30);
    public static final ValueType CODE_OBJ_31 = new ValueType(31);
    public static final ValueType CODE_OBJ_32 = new ValueType(32);
    public static final ValueType CODE_OBJ_33 = new ValueType(33);
    public static final ValueType CODE_OBJ_34 = new ValueType(34);
    public static final ValueType CODE_OBJ_35 = new ValueType(35);
    public static final ValueType CODE_OBJ_36 = new ValueType(36);
    public static final ValueType CODE_OBJ_37 = new ValueType(37);
    public static final ValueType CODE_OBJ_38 = new ValueType(38);
    public static final ValueType CODE_OBJ_39 = new ValueType(39);
    public static final ValueType CODE_OBJ_40 = new ValueType(40);
    public static final ValueType CODE_OBJ_41 = new ValueType(41);
    public static final ValueType CODE_OBJ_42 = new ValueType(42);
    public static final ValueType CODE_OBJ_43 = new ValueType(43);
    public static final ValueType CODE_OBJ_44 = new ValueType(44);
    public static final ValueType CODE_OBJ_45 = new ValueType(45);
    public static final ValueType CODE_OBJ_46 = new ValueType(46);
    public static final ValueType CODE_OBJ_47 = new ValueType(47);
    public static final ValueType CODE_OBJ_48 = new ValueType(48);
    public static final ValueType CODE_OBJ_49 = new ValueType(49);
    public static final ValueType CODE_OBJ_50 = new ValueType(50);
    public static final ValueType CODE_OBJ_51 = new ValueType(51);
    public static final ValueType CODE_OBJ_52 = new ValueType(52);
    public static final ValueType CODE_OBJ_53 = new ValueType(53);
    public static final ValueType CODE_OBJ_54 = new ValueType(54);
    public static final ValueType CODE_OBJ_55 = new ValueType(55);
    public static final ValueType CODE_OBJ_56 = new ValueType(56);
    /**
     * The -1 initialiser is always replaced, because the only constructor assigns code.
     */
    private int code = -1;
    
    /**
     * Private, so outside code cannot create instances; the class is also final, so no subclass
     * can add any.
     */
    private ValueType(final int n) {
        this.code = n;
    }
    
    /**
     * Returns the shared instance for -1 to 56 through a switch on n; repeated calls with the same
     * n give the same object, e.g. fromCode(7) == CODE_OBJ_7.
     */
    public static final ValueType fromCode(final int n) {
        switch (n) {
            // Each case block returns at once, so no case falls through to the next; the braces
            // only scope each case.
            case 0: {
                return ValueType.CODE_OBJ_0;
            }
            case 1: {
                return ValueType.CODE_OBJ_1;
            }
            case 2: {
                return ValueType.CODE_OBJ_2;
            }
            case 3: {
                return ValueType.CODE_OBJ_3;
            }
            case 4: {
                return ValueType.CODE_OBJ_4;
            }
            case 5: {
                return ValueType.CODE_OBJ_5;
            }
            case 6: {
                return ValueType.CODE_OBJ_6;
            }
            case 7: {
                return ValueType.CODE_OBJ_7;
            }
            case 8: {
                return ValueType.CODE_OBJ_8;
            }
            case 9: {
                return ValueType.CODE_OBJ_9;
            }
            case 10: {
                return ValueType.CODE_OBJ_10;
            }
            case 11: {
                return ValueType.CODE_OBJ_11;
            }
            case 12: {
                return ValueType.CODE_OBJ_12;
            }
            case 13: {
                return ValueType.CODE_OBJ_13;
            }
            case 14: {
                return ValueType.CODE_OBJ_14;
            }
            case 15: {
                return ValueType.CODE_OBJ_15;
            }
            case 16: {
                return ValueType.CODE_OBJ_16;
            }
            case 17: {
                return ValueType.CODE_OBJ_17;
            }
            case 18: {
                return ValueType.CODE_OBJ_18;
            }
            case 19: {
                return ValueType.CODE_OBJ_19;
            }
            case 20: {
                return ValueType.CODE_OBJ_20;
            }
            case 21: {
                return ValueType.CODE_OBJ_21;
            }
            case 22: {
                return ValueType.CODE_OBJ_22;
            }
            case 23: {
                return ValueType.CODE_OBJ_23;
            }
            case 24: {
                return ValueType.CODE_OBJ_24;
            }
            case 25: {
                return ValueType.CODE_OBJ_25;
            }
            case 26: {
                return ValueType.CODE_OBJ_26;
            }
            case 27: {
                return ValueType.CODE_OBJ_27;
            }
            case 28: {
                return ValueType.CODE_OBJ_28;
            }
            case 29: {
                return ValueType.CODE_OBJ_29;
            }
            case 30: {
                return ValueType.CODE_OBJ_30;
            }
            case 31: {
                return ValueType.CODE_OBJ_31;
            }
            case 32: {
                return ValueType.CODE_OBJ_32;
            }
            case 33: {
                return ValueType.CODE_OBJ_33;
            }
            case 34: {
                return ValueType.CODE_OBJ_34;
            }
            case 35: {
                return ValueType.CODE_OBJ_35;
            }
            case 36: {
                return ValueType.CODE_OBJ_36;
            }
            case 37: {
                return ValueType.CODE_OBJ_37;
            }
            case 38: {
                return ValueType.CODE_OBJ_38;
            }
            case 39: {
                return ValueType.CODE_OBJ_39;
            }
            case 40: {
                return ValueType.CODE_OBJ_40;
            }
            case 41: {
                return ValueType.CODE_OBJ_41;
            }
            case 42: {
                return ValueType.CODE_OBJ_42;
            }
            case 43: {
                return ValueType.CODE_OBJ_43;
            }
            case 44: {
                return ValueType.CODE_OBJ_44;
            }
            case 45: {
                return ValueType.CODE_OBJ_45;
            }
            case 46: {
                return ValueType.CODE_OBJ_46;
            }
            case 47: {
                return ValueType.CODE_OBJ_47;
            }
            case 48: {
                return ValueType.CODE_OBJ_48;
            }
            case 49: {
                return ValueType.CODE_OBJ_49;
            }
            case 50: {
                return ValueType.CODE_OBJ_50;
            }
            case 51: {
                return ValueType.CODE_OBJ_51;
            }
            case 52: {
                return ValueType.CODE_OBJ_52;
            }
            case 53: {
                return ValueType.CODE_OBJ_53;
            }
            case 54: {
                return ValueType.CODE_OBJ_54;
            }
            case 55: {
                return ValueType.CODE_OBJ_55;
            }
            case 56: {
                return ValueType.CODE_OBJ_56;
            }
            // -1 is matched by value, so listing it after 56 does not change which case runs.
            case -1: {
                return ValueType.CODE_OBJ_N1;
            }
            // Reached for any n outside -1 to 56, such as 57 or -2.
            default: {
                // Whatever the assertion call does with false decides whether this path returns at
                // all.
                Assert.assertTrue(false);
                // If it does return, the result is a new object carrying n unchanged on every
                // call, so unlike the constants fromCode(57) == fromCode(57) is false.
                return new ValueType(n);
            }
        }
    }
    
    /**
     * Returns the number passed at construction; for shared instances this is the matching CODE_
     * int, e.g. CODE_OBJ_N1 gives -1.
     */
    public int getCode() {
        return this.code;
    }
}
