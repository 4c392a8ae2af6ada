/*
 * Integer constants named CodeN whose value equals N, in three unbroken runs: 0 to 108, 400 to 405
 * and 600 to 610, 126 constants in all. All are static final ints set from literals, so they are
 * compile-time constants. The compiler copies them into every class that uses them, so a changed
 * value takes effect only after those classes are recompiled. They can also serve as case labels
 * in a switch. The class has no state and no methods.
 */
package com.dranetor.reports.common.tags;

public class TagCodes
{
    /**
     * Every value appears once, so each code maps back to exactly one name; a new constant must
     * keep the rule that its name ends in its own value.
     */
    public static final int Code0 = 0;
    public static final int Code1 = 1;
    public static final int Code2 = 2;
    public static final int Code3 = 3;
    public static final int Code4 = 4;
    public static final int Code5 = 5;
    public static final int Code6 = 6;
    public static final int Code7 = 7;
    public static final int Code8 = 8;
    public static final int Code9 = 9;
    public static final int Code10 = 10;
    public static final int Code11 = 11;
    public static final int Code12 = 12;
    public static final int Code13 = 13;
    public static final int Code14 = 14;
    public static final int Code15 = 15;
    public static final int Code16 = 16;
    public static final int Code17 = 17;
    public static final int Code18 = 18;
    public static final int Code19 = 19;
    public static final int Code20 = 20;
    public static final int Code21 = 21;
    public static final int Code22 = 22;
    public static final int Code23 = 23;
    public static final int Code24 = 24;
    public static final int Code25 = 25;
    public static final int Code26 = 26;
    public static final int Code27 = 27;
    public static final int Code28 = 28;
    public static final int Code29 = 29;
    public static final int Code30 = 30;
    public static final int Code31 = 31;
    public static final int Code32 = 32;
    public static final int Code33 = 33;
    public static final int Code34 = 34;
    public static final int Code35 = 35;
    public static final int Code36 = 36;
    public static final int Code37 = 37;
    public static final int Code38 = 38;
    public static final int Code39 = 39;
    public static final int Code40 = 40;
    public static final int Code41 = 41;
    public static final int Code42 = 42;
    public static final int Code43 = 43;
    public static final int Code44 = 44;
    public static final int Code45 = 45;
    public static final int Code46 = 46;
    public static final int Code47 = 47;
    public static final int Code48 = 48;
    public static final int Code49 = 49;
    public static final int Code50 = 50;
    public static final int Code51 = 51;
    public static final int Code52 = 52;
    public static final int Code53 = 53;
    public static final int Code54 = 54;
    public static final int Code55 = 55;
    public static final int Code56 = 56;
    public static final int Code57 = 57;
    public static final int Code58 = 58;
    public static final int Code59 = 59;
    public static final int Code60 = 60;
    public static final int Code61 = 61;
    public static final int Code62 = 62;
    public static final int Code63 = 63;
    public static final int Code64 = 64;
    public static final int Code65 = 65;
    public static final int Code66 = 66;
    public static final int Code67 = 67;
    public static final int Code68 = 68;
    public static final int Code69 = 69;
    public static final int Code70 = 70;
    public static final int Code71 = 71;
    public static final int Code72 = 72;
    public static final int Code73 = 73;
    public static final int Code74 = 74;
    public static final int Code75 = 75;
    public static final int Code76 = 76;
    public static final int Code77 = 77;
    public static final int Code78 = 78;
    public static final int Code79 = 79;
    public static final int Code80 = 80;
    public static final int Code81 = 81;
    public static final int Code82 = 82;
    public static final int Code83 = 83;
    public static final int Code84 = 84;
    public static final int Code85 = 85;
    public static final int Code86 = 86;
    public static final int Code87 = 87;
    public static final int Code88 = 88;
    public static final int Code89 = 89;
    public static final int Code90 = 90;
    public static final int Code91 = 91;
    public static final int Code92 = 92;
    public static final int Code93 = 93;
    public static final int Code94 = 94;
    public static final int Code95 = 95;
    public static final int Code96 = 96;
    public static final int Code97 = 97;
    public static final int Code98 = 98;
    public static final int Code99 = 99;

    /**
     * The first run continues without a gap from 99 up to 108; 109 has no constant.
     */
    public static final int Code100 = 100;
    public static final int Code101 = 101;
    public static final int Code102 = 102;
    public static final int Code103 = 103;
    public static final int Code104 = 104;
    public static final int Code105 = 105;
    public static final int Code106 = 106;
    public static final int Code107 = 107;
    public static final int Code108 = 108;

    /**
     * Numbering jumps from 108 to 400, so a value from 109 to 399 matches none of these names.
     */
    public static final int Code400 = 400;
    public static final int Code401 = 401;
    public static final int Code402 = 402;
    public static final int Code403 = 403;
    public static final int Code404 = 404;
    public static final int Code405 = 405;
    /**
     * A second jump from 405 to 600; 610 is the highest value defined in this class.
     */
    public static final int Code600 = 600;
    public static final int Code601 = 601;
    public static final int Code602 = 602;
    public static final int Code603 = 603;
    public static final int Code604 = 604;
    public static final int Code605 = 605;
    public static final int Code606 = 606;
    public static final int Code607 = 607;
    public static final int Code608 = 608;
    public static final int Code609 = 609;
    public static final int Code610 = 610;
}
