/*
 * Provides a fixed set of shared classification objects for format formulas, each wrapping one
 * integer code from 0 to 14. The CODE_ constants hold the raw numbers, the KIND_ fields hold one
 * instance per code, and the named fields alias some of those instances. forValue maps a code back
 * to its shared instance, so a classification read as a number can be compared by identity with
 * the named constants. The private constructor keeps every instance creation inside this class.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FormatFormulaClassification
{
    /**
     * Raw codes 0 to 14, each equal to the value held by the KIND_ instance with the same suffix.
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
    /**
     * One instance is built per code when the class loads, so every lookup of a given code in
     * range yields this same object.
     */
    public static final FormatFormulaClassification KIND_0 =
        new FormatFormulaClassification(CODE_0);
    public static final FormatFormulaClassification KIND_1 =
        new FormatFormulaClassification(CODE_1);
    public static final FormatFormulaClassification KIND_2 =
        new FormatFormulaClassification(CODE_2);
    public static final FormatFormulaClassification KIND_3 =
        new FormatFormulaClassification(CODE_3);
    public static final FormatFormulaClassification KIND_4 =
        new FormatFormulaClassification(CODE_4);
    public static final FormatFormulaClassification KIND_5 =
        new FormatFormulaClassification(CODE_5);
    public static final FormatFormulaClassification KIND_6 =
        new FormatFormulaClassification(CODE_6);
    public static final FormatFormulaClassification KIND_7 =
        new FormatFormulaClassification(CODE_7);
    public static final FormatFormulaClassification KIND_8 =
        new FormatFormulaClassification(CODE_8);
    public static final FormatFormulaClassification KIND_9 =
        new FormatFormulaClassification(CODE_9);
    public static final FormatFormulaClassification KIND_10 =
        new FormatFormulaClassification(CODE_10);
    public static final FormatFormulaClassification KIND_11 =
        new FormatFormulaClassification(CODE_11);
    public static final FormatFormulaClassification KIND_12 =
        new FormatFormulaClassification(CODE_12);
    public static final FormatFormulaClassification KIND_13 =
        new FormatFormulaClassification(CODE_13);
    public static final FormatFormulaClassification KIND_14 =
        new FormatFormulaClassification(CODE_14);

    /**
     * The classifications by the names FormatFormulaFieldDefinition.classify returns, in the order
     * it first returns them. Callers only compare them by identity (FormatFormulaFieldID looks for
     * SECTION); the numbers are not stored anywhere.
     */
    public static final FormatFormulaClassification GENERAL = KIND_0;
    public static final FormatFormulaClassification FIELD = KIND_1;
    public static final FormatFormulaClassification NUMBER = KIND_2;
    public static final FormatFormulaClassification BOOLEAN = KIND_3;
    public static final FormatFormulaClassification DATE_TIME = KIND_4;
    public static final FormatFormulaClassification TIME = KIND_5;
    public static final FormatFormulaClassification BORDER = KIND_6;
    public static final FormatFormulaClassification COMMON = KIND_7;
    public static final FormatFormulaClassification SECTION = KIND_8;
    public static final FormatFormulaClassification FONT = KIND_9;
    public static final FormatFormulaClassification TEXT = KIND_10;
    public static final FormatFormulaClassification PARAGRAPH = KIND_11;
    public static final FormatFormulaClassification STRING = KIND_12;
    /**
     * KIND_14 has no named alias here, though forValue(14) still returns it.
     */
    public static final FormatFormulaClassification NUMERIC_RANGE = KIND_13;

    /**
     * Set once by the constructor, which always overwrites the zero initialiser.
     */
    private int value = 0;

    private FormatFormulaClassification(int value)
    {
        this.value = value;
    }

    /**
     * Switches on the code and returns the matching shared instance; for example, forValue(8)
     * gives KIND_8, the same object as SECTION. A code outside 0 to 14, such as 15, fails the
     * assertion and, if that call returns, yields a new object holding 15 that is identical to no
     * constant, so identity checks against the named fields all fail for it.
     */
    public final static FormatFormulaClassification forValue(int value)
    {
        switch (value)
        {
            case 0 :
                return KIND_0;
            case 1 :
                return KIND_1;
            case 2 :
                return KIND_2;
            case 3 :
                return KIND_3;
            case 4 :
                return KIND_4;
            case 5 :
                return FormatFormulaClassification.KIND_5;
            case 6 :
                return KIND_6;
            case 7 :
                return KIND_7;
            case 8 :
                return KIND_8;
            case 9 :
                return KIND_9;
            case 10 :
                return KIND_10;
            case 11 :
                return KIND_11;
            case 12 :
                return KIND_12;
            case 13 :
                return KIND_13;
            case 14 :
                return KIND_14;
        }
        CrystalAssert.ASSERT(false);
        return new FormatFormulaClassification(value);
    }

    /**
     * Returns the code given to the constructor, so forValue(c.getValue()) gives back c for each
     * of the fifteen shared instances.
     */
    public int getValue() 
    { 
    	return value; 
    }
}
