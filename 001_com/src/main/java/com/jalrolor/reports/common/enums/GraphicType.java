/*
 * Maps the codes 0 to 4 onto five shared GraphicType instances; fromInt picks the static instance
 * by switch and value() returns its code, so a round trip through value() and fromInt yields the
 * same object.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class GraphicType
{
    public final static int kindZero = 0;
    public final static int kindOne = 1;
    public final static int kindTwo = 2;
    public final static int kindThree = 3;
    public final static int kindFour = 4;

    public final static GraphicType kindZeroValue = new GraphicType(kindZero);
    public final static GraphicType kindOneValue = new GraphicType(kindOne);
    public final static GraphicType kindTwoValue = new GraphicType(kindTwo);
    public final static GraphicType kindThreeValue = new GraphicType(kindThree);
    public final static GraphicType kindFourValue = new GraphicType(kindFour);

    /**
     * The kindFour initializer never survives, because the sole constructor always overwrites it.
     */
    private int value = kindFour;

    private GraphicType(int value)
    {
        this.value = value;
    }

    public static final GraphicType fromInt(int value)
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
        }
        // Any code outside 0 to 4, if the assertion call returns, yields a new unshared instance
        // holding that code.
        CrystalAssert.assertTrue(false);
        return new GraphicType(value);
    }

    public int value()
    {
        return this.value;
    }
}
