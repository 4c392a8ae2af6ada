/*
 * Defines a closed set of formula type values, each a shared object carrying an int code from 0 to
 * 90, plus int constants that repeat the same codes. The constructor is private, so the 91 static
 * instances are the only FormulaTypeId objects, and two values with the same code are the same
 * object, which == can compare. fromCode turns a stored or computed int back into its shared
 * instance and rejects codes outside 0 to 90. getCode goes the other way, so fromCode(c).getCode()
 * returns c for each accepted c.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Final and with no equals or hashCode override, so equality is object identity; this works
 * because each code is bound to exactly one instance.
 */
public final class FormulaTypeId
{
    /**
     * TYPE_0 must stay declared before DEFAULT: static fields initialize in textual order, so
     * moving DEFAULT above it would leave DEFAULT null.
     */
    public static final FormulaTypeId TYPE_0 = new FormulaTypeId(0);
    // The type a formula gets when nothing names another: code 0.
    public static final FormulaTypeId DEFAULT = TYPE_0;
    /**
     * TYPE_1 through TYPE_90 follow the same pattern, the number in each name equal to the code
     * passed in, so TYPE_17.getCode() returns 17. Adding a type means adding an instance here, a
     * matching CODE_ constant and a case in fromCode; without the case, fromCode throws for a code
     * that has an instance.
     */
    public static final FormulaTypeId TYPE_1 = new FormulaTypeId(1);
    public static final FormulaTypeId TYPE_2 = new FormulaTypeId(2);
    public static final FormulaTypeId TYPE_3 = new FormulaTypeId(3);
    public static final FormulaTypeId TYPE_4 = new FormulaTypeId(4);
    public static final FormulaTypeId TYPE_5 = new FormulaTypeId(5);
    public static final FormulaTypeId TYPE_6 = new FormulaTypeId(6);
    public static final FormulaTypeId TYPE_7 = new FormulaTypeId(7);
    public static final FormulaTypeId TYPE_8 = new FormulaTypeId(8);
    public static final FormulaTypeId TYPE_9 = new FormulaTypeId(9);
    public static final FormulaTypeId TYPE_10 = new FormulaTypeId(10);
    public static final FormulaTypeId TYPE_11 = new FormulaTypeId(11);
    public static final FormulaTypeId TYPE_12 = new FormulaTypeId(12);
    public static final FormulaTypeId TYPE_13 = new FormulaTypeId(13);
    public static final FormulaTypeId TYPE_14 = new FormulaTypeId(14);
    public static final FormulaTypeId TYPE_15 = new FormulaTypeId(15);
    public static final FormulaTypeId TYPE_16 = new FormulaTypeId(16);
    public static final FormulaTypeId TYPE_17 = new FormulaTypeId(17);
    public static final FormulaTypeId TYPE_18 = new FormulaTypeId(18);
    public static final FormulaTypeId TYPE_19 = new FormulaTypeId(19);
    public static final FormulaTypeId TYPE_20 = new FormulaTypeId(20);
    public static final FormulaTypeId TYPE_21 = new FormulaTypeId(21);
    public static final FormulaTypeId TYPE_22 = new FormulaTypeId(22);
    public static final FormulaTypeId TYPE_23 = new FormulaTypeId(23);
    public static final FormulaTypeId TYPE_24 = new FormulaTypeId(24);
    public static final FormulaTypeId TYPE_25 = new FormulaTypeId(25);
    public static final FormulaTypeId TYPE_26 = new FormulaTypeId(26);
    public static final FormulaTypeId TYPE_27 = new FormulaTypeId(27);
    public static final FormulaTypeId TYPE_28 = new FormulaTypeId(28);
    public static final FormulaTypeId TYPE_29 = new FormulaTypeId(29);
    public static final FormulaTypeId TYPE_30 = new FormulaTypeId(30);
    public static final FormulaTypeId TYPE_31 = new FormulaTypeId(31);
    public static final FormulaTypeId TYPE_32 = new FormulaTypeId(32);
    public static final FormulaTypeId TYPE_33 = new FormulaTypeId(33);
    public static final FormulaTypeId TYPE_34 = new FormulaTypeId(34);
    public static final FormulaTypeId TYPE_35 = new FormulaTypeId(35);
    public static final FormulaTypeId TYPE_36 = new FormulaTypeId(36);
    public static final FormulaTypeId TYPE_37 = new FormulaTypeId(37);
    public static final FormulaTypeId TYPE_38 = new FormulaTypeId(38);
    public static final FormulaTypeId TYPE_39 = new FormulaTypeId(39);
    public static final FormulaTypeId TYPE_40 = new FormulaTypeId(40);
    public static final FormulaTypeId TYPE_41 = new FormulaTypeId(41);
    public static final FormulaTypeId TYPE_42 = new FormulaTypeId(42);
    public static final FormulaTypeId TYPE_43 = new FormulaTypeId(43);
    public static final FormulaTypeId TYPE_44 = new FormulaTypeId(44);
    public static final FormulaTypeId TYPE_45 = new FormulaTypeId(45);
    public static final FormulaTypeId TYPE_46 = new FormulaTypeId(46);
    public static final FormulaTypeId TYPE_47 = new FormulaTypeId(47);
    public static final FormulaTypeId TYPE_48 = new FormulaTypeId(48);
    public static final FormulaTypeId TYPE_49 = new FormulaTypeId(49);
    public static final FormulaTypeId TYPE_50 = new FormulaTypeId(50);
    public static final FormulaTypeId TYPE_51 = new FormulaTypeId(51);
    public static final FormulaTypeId TYPE_52 = new FormulaTypeId(52);
    public static final FormulaTypeId TYPE_53 = new FormulaTypeId(53);
    public static final FormulaTypeId TYPE_54 = new FormulaTypeId(54);
    public static final FormulaTypeId TYPE_55 = new FormulaTypeId(55);
    public static final FormulaTypeId TYPE_56 = new FormulaTypeId(56);
    public static final FormulaTypeId TYPE_57 = new FormulaTypeId(57);
    public static final FormulaTypeId TYPE_58 = new FormulaTypeId(58);
    public static final FormulaTypeId TYPE_59 = new FormulaTypeId(59);
    public static final FormulaTypeId TYPE_60 = new FormulaTypeId(60);
    public static final FormulaTypeId TYPE_61 = new FormulaTypeId(61);
    public static final FormulaTypeId TYPE_62 = new FormulaTypeId(62);
    public static final FormulaTypeId TYPE_63 = new FormulaTypeId(63);
    public static final FormulaTypeId TYPE_64 = new FormulaTypeId(64);
    public static final FormulaTypeId TYPE_65 = new FormulaTypeId(65);
    public static final FormulaTypeId TYPE_66 = new FormulaTypeId(66);
    public static final FormulaTypeId TYPE_67 = new FormulaTypeId(67);
    public static final FormulaTypeId TYPE_68 = new FormulaTypeId(68);
    public static final FormulaTypeId TYPE_69 = new FormulaTypeId(69);
    public static final FormulaTypeId TYPE_70 = new FormulaTypeId(70);
    public static final FormulaTypeId TYPE_71 = new FormulaTypeId(71);
    public static final FormulaTypeId TYPE_72 = new FormulaTypeId(72);
    public static final FormulaTypeId TYPE_73 = new FormulaTypeId(73);
    public static final FormulaTypeId TYPE_74 = new FormulaTypeId(74);
    public static final FormulaTypeId TYPE_75 = new FormulaTypeId(75);
    public static final FormulaTypeId TYPE_76 = new FormulaTypeId(76);
    public static final FormulaTypeId TYPE_77 = new FormulaTypeId(77);
    public static final FormulaTypeId TYPE_78 = new FormulaTypeId(78);
    public static final FormulaTypeId TYPE_79 = new FormulaTypeId(79);
    public static final FormulaTypeId TYPE_80 = new FormulaTypeId(80);
    public static final FormulaTypeId TYPE_81 = new FormulaTypeId(81);
    public static final FormulaTypeId TYPE_82 = new FormulaTypeId(82);
    public static final FormulaTypeId TYPE_83 = new FormulaTypeId(83);
    public static final FormulaTypeId TYPE_84 = new FormulaTypeId(84);
    public static final FormulaTypeId TYPE_85 = new FormulaTypeId(85);
    public static final FormulaTypeId TYPE_86 = new FormulaTypeId(86);
    public static final FormulaTypeId TYPE_87 = new FormulaTypeId(87);
    public static final FormulaTypeId TYPE_88 = new FormulaTypeId(88);
    public static final FormulaTypeId TYPE_89 = new FormulaTypeId(89);
    /**
     * TYPE_90 holds the largest code, and fromCode's accepted range ends at it.
     */
    public static final FormulaTypeId TYPE_90 = new FormulaTypeId(90);
    /**
     * The CODE_ constants repeat the codes as compile-time int constants, so they can be used as
     * case labels in a switch over getCode() or passed to fromCode; as written, CODE_n equals
     * TYPE_n.getCode(), e.g. CODE_42 is 42 and TYPE_42 was built with 42.
     */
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
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public static final int CODE_62 = 62;
    public static final int CODE_63 = 63;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_77 = 77;
    public static final int CODE_78 = 78;
    public static final int CODE_79 = 79;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_86 = 86;
    public static final int CODE_87 = 87;
    public static final int CODE_88 = 88;
    public static final int CODE_89 = 89;
    /**
     * These constants are kept in step with the instances above by hand; nothing in the class
     * checks that a CODE_ value has a matching TYPE_ instance.
     */
    public static final int CODE_90 = 90;

    /**
     * Private, so instances exist only as the static fields above; it does no range check, because
     * the range is fixed by which instances are declared.
     */
    private FormulaTypeId(int _code)
    {
        code = 0;
        code = _code;
    }

    /**
     * Maps an int code to its shared instance, so the result can be compared with == against the
     * TYPE_ constants or DEFAULT. Example: fromCode(CODE_5) returns TYPE_5, while fromCode(-1) and
     * fromCode(91) both reach the throw.
     */
    public static final FormulaTypeId fromCode(int id) throws IndexOutOfBoundsException
    {
        // The cases run from 0 to 90 with no gaps, so each int in that range returns the instance
        // whose name carries the same number.
        switch (id)
        {
        // Code 0 returns TYPE_0, which DEFAULT also refers to, so fromCode(0) == DEFAULT holds.
        case 0: // '\0'
            return TYPE_0;
        case 1: // '\001'
            return TYPE_1;
        case 2: // '\002'
            return TYPE_2;
        case 3: // '\003'
            return TYPE_3;
        case 4: // '\004'
            return TYPE_4;
        case 5: // '\005'
            return TYPE_5;
        case 6: // '\006'
            return TYPE_6;
        case 7: // '\007'
            return TYPE_7;
        case 8: // '\b'
            return TYPE_8;
        case 9: // '\t'
            return TYPE_9;
        case 10: // '\n'
            return TYPE_10;
        case 11: // '\013'
            return TYPE_11;
        case 12: // '\f'
            return TYPE_12;
        case 13: // '\r'
            return TYPE_13;
        case 14: // '\016'
            return TYPE_14;
        case 15: // '\017'
            return TYPE_15;
        case 16: // '\020'
            return TYPE_16;
        case 17: // '\021'
            return TYPE_17;
        case 18: // '\022'
            return TYPE_18;
        case 19: // '\023'
            return TYPE_19;
        case 20: // '\024'
            return TYPE_20;
        case 21: // '\025'
            return TYPE_21;
        case 22: // '\026'
            return TYPE_22;
        case 23: // '\027'
            return TYPE_23;
        case 24: // '\030'
            return TYPE_24;
        case 25: // '\031'
            return TYPE_25;
        case 26: // '\032'
            return TYPE_26;
        case 27: // '\033'
            return TYPE_27;
        case 28: // '\034'
            return TYPE_28;
        case 29: // '\035'
            return TYPE_29;
        case 30: // '\036'
            return TYPE_30;
        case 31: // '\037'
            return TYPE_31;
        case 32: // ' '
            return TYPE_32;
        case 33: // '!'
            return TYPE_33;
        case 34: // '"'
            return TYPE_34;
        case 35: // '#'
            return TYPE_35;
        case 36: // '$'
            return TYPE_36;
        case 37: // '%'
            return TYPE_37;
        case 38: // '&'
            return TYPE_38;
        case 39: // '\''
            return TYPE_39;
        case 40: // '('
            return TYPE_40;
        case 41: // ')'
            return TYPE_41;
        case 42: // '*'
            return TYPE_42;
        case 43: // '+'
            return TYPE_43;
        case 44: // ','
            return TYPE_44;
        case 45: // '-'
            return TYPE_45;
        case 46: // '.'
            return TYPE_46;
        case 47: // '/'
            return TYPE_47;
        case 48: // '0'
            return TYPE_48;
        case 49: // '1'
            return TYPE_49;
        case 50: // '2'
            return TYPE_50;
        case 51: // '3'
            return TYPE_51;
        case 52: // '4'
            return TYPE_52;
        case 53: // '5'
            return TYPE_53;
        case 54: // '6'
            return TYPE_54;
        case 55: // '7'
            return TYPE_55;
        case 56: // '8'
            return TYPE_56;
        case 57: // '9'
            return TYPE_57;
        case 58: // ':'
            return TYPE_58;
        case 59: // ';'
            return TYPE_59;
        case 60: // '<'
            return TYPE_60;
        case 61: // '='
            return TYPE_61;
        case 62: // '>'
            return TYPE_62;
        case 63: // '?'
            return TYPE_63;
        case 64: // '@'
            return TYPE_64;
        case 65: // 'A'
            return TYPE_65;
        case 66: // 'B'
            return TYPE_66;
        case 67: // 'C'
            return TYPE_67;
        case 68: // 'D'
            return TYPE_68;
        case 69: // 'E'
            return TYPE_69;
        case 70: // 'F'
            return TYPE_70;
        case 71: // 'G'
            return TYPE_71;
        case 72: // 'H'
            return TYPE_72;
        case 73: // 'I'
            return TYPE_73;
        case 74: // 'J'
            return TYPE_74;
        case 75: // 'K'
            return TYPE_75;
        case 76: // 'L'
            return TYPE_76;
        case 77: // 'M'
            return TYPE_77;
        case 78: // 'N'
            return TYPE_78;
        case 79: // 'O'
            return TYPE_79;
        case 80: // 'P'
            return TYPE_80;
        case 81: // 'Q'
            return TYPE_81;
        case 82: // 'R'
            return TYPE_82;
        case 83: // 'S'
            return TYPE_83;
        case 84: // 'T'
            return TYPE_84;
        case 85: // 'U'
            return TYPE_85;
        case 86: // 'V'
            return TYPE_86;
        case 87: // 'W'
            return TYPE_87;
        case 88: // 'X'
            return TYPE_88;
        case 89: // 'Y'
            return TYPE_89;
        case 90: // 'Z'
            // Last accepted code; any larger value drops out of the switch.
            return TYPE_90;
        }
        // Reached for any code without a case, whether negative or above 90; the exception carries
        // no message, so a caller that needs the rejected code must report it itself.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns the code fixed at construction, the inverse of fromCode for the shared instances.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Set only in the constructor; the class exposes no setter, so it does not change afterwards.
     */
    private int code;
}
