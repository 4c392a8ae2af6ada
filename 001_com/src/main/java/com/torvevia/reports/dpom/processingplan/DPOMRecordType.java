/*
 * Holds fifty-one int constants, recordType0 through recordType50, each equal to the number in its
 * name. The class has no state or behaviour of its own and serves only as a namespace for these
 * values.
 */
package com.torvevia.reports.dpom.processingplan;

/**
 * Marked final and given only a private constructor, so nothing can subclass it or create an
 * instance; callers read the constants statically.
 */
public final class DPOMRecordType
{
    /**
     * Private and empty, so the class can never be instantiated from outside.
     */
    private DPOMRecordType()
    {
    }

    /**
     * The values run consecutively from 0 to 50 with no gaps, and each one equals its suffix, so a
     * stored int can be compared directly against recordTypeN.
     */
    public static final int recordType0 = 0;
    public static final int recordType1 = 1;
    public static final int recordType2 = 2;
    public static final int recordType3 = 3;
    public static final int recordType4 = 4;
    public static final int recordType5 = 5;
    public static final int recordType6 = 6;
    public static final int recordType7 = 7;
    public static final int recordType8 = 8;
    public static final int recordType9 = 9;
    public static final int recordType10 = 10;
    public static final int recordType11 = 11;
    public static final int recordType12 = 12;
    public static final int recordType13 = 13;
    public static final int recordType14 = 14;
    public static final int recordType15 = 15;
    public static final int recordType16 = 16;
    public static final int recordType17 = 17;
    public static final int recordType18 = 18;
    public static final int recordType19 = 19;
    public static final int recordType20 = 20;
    public static final int recordType21 = 21;
    public static final int recordType22 = 22;
    public static final int recordType23 = 23;
    public static final int recordType24 = 24;
    public static final int recordType25 = 25;
    public static final int recordType26 = 26;
    public static final int recordType27 = 27;
    public static final int recordType28 = 28;
    public static final int recordType29 = 29;
    public static final int recordType30 = 30;
    public static final int recordType31 = 31;
    public static final int recordType32 = 32;
    public static final int recordType33 = 33;
    public static final int recordType34 = 34;
    public static final int recordType35 = 35;
    public static final int recordType36 = 36;
    public static final int recordType37 = 37;
    public static final int recordType38 = 38;
    public static final int recordType39 = 39;
    public static final int recordType40 = 40;
    public static final int recordType41 = 41;
    public static final int recordType42 = 42;
    public static final int recordType43 = 43;
    public static final int recordType44 = 44;
    public static final int recordType45 = 45;
    public static final int recordType46 = 46;
    public static final int recordType47 = 47;
    public static final int recordType48 = 48;
    public static final int recordType49 = 49;
    public static final int recordType50 = 50;
    private static final int versionNumber = 1999;
}
