/*
 * Maps each integer code from 0 to 9 onto one shared FieldType instance and back. fromInt switches
 * on the code to return the matching static instance, and value() returns the code stored at
 * construction, so fromInt(f.value()) gives back the same object for every shared instance f.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/** 
 *  Represents the different types of fields that may be placed on a report.
 */
public final class FieldType
{
    public final static int kindZero = 0;
    public final static int kindOne = 1;
    public final static int kindTwo = 2;
    public final static int kindThree = 3;
    public final static int kindFour = 4;
    public final static int kindFive = 5;
    public final static int kindSix = 6;
    public final static int kindSeven = 7;
    public final static int kindEight = 8;
    public final static int kindNine = 9;

    /**
     * Created once during class initialization; because fromInt hands back these same objects, two
     * references for the same code in 0 to 9 can be compared with ==.
     */
    public final static FieldType kindZeroValue = new FieldType(kindZero);
    public final static FieldType kindOneValue = new FieldType(kindOne);
    public final static FieldType kindTwoValue = new FieldType(kindTwo);
    public final static FieldType kindThreeValue = new FieldType(kindThree);
    public final static FieldType kindFourValue = new FieldType(kindFour);
    public final static FieldType kindFiveValue = new FieldType(kindFive);
    public final static FieldType kindSixValue = new FieldType(kindSix);
    public final static FieldType kindSevenValue = new FieldType(kindSeven);
    public final static FieldType kindEightValue = new FieldType(kindEight);
    public final static FieldType kindNineValue = new FieldType(kindNine);

    /**
     * The initializer is always replaced, since the only constructor assigns this field.
     */
    private int value = kindZero;

    private FieldType(int value)
    {
        this.value = value;
    }

    public static final FieldType fromInt(int value)
    {
        switch (value)
        {
            case kindZero:
                return kindZeroValue;
            case kindOne:
                return kindOneValue;
            case kindTwo:
                return kindTwoValue;
            case kindThree:
                return kindThreeValue;
            case kindFour:
                return kindFourValue;
            case kindFive:
                return kindFiveValue;
            case kindSix:
                return kindSixValue;
            case kindSeven:
                return kindSevenValue;
            case kindEight:
                return kindEightValue;
            case kindNine:
                return kindNineValue;
        }
        // Reached only for codes outside 0 to 9; if the assertion call returns, a new instance
        // carrying the raw code is built, which is distinct from every shared instance and never
        // matches one by ==.
        CrystalAssert.assertTrue(false);
        return new FieldType(value);
    }

    public int value()
    {
        return this.value;
    }
}
