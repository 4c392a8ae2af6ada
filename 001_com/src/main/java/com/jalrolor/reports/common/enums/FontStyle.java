/*
 * Maps the integer codes 0 to 4 onto five shared FontStyle instances: fromInt switches on the code
 * to return the matching static instance, and value() returns the stored code, so
 * fromInt(x).value() equals x for every x in that range.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FontStyle
{
    public final static int styleZero = 0;
    public final static int styleOne = 1;
    public final static int styleTwo = 2;
    public final static int styleThree = 3;
    public final static int styleFour = 4;

    public final static FontStyle styleZeroValue = new FontStyle(styleZero);
    public final static FontStyle styleOneValue = new FontStyle(styleOne);
    public final static FontStyle styleTwoValue = new FontStyle(styleTwo);
    public final static FontStyle styleThreeValue = new FontStyle(styleThree);
    public final static FontStyle styleFourValue = new FontStyle(styleFour);

    private int value = styleFour;

    private FontStyle(int value)
    {
        this.value = value;
    }

    public static final FontStyle fromInt(int value)
    {
        switch (value)
        {
            case styleZero:
                return styleZeroValue;
            case styleOne:
                return styleOneValue;
            case styleTwo:
                return styleTwoValue;
            case styleThree:
                return styleThreeValue;
            case styleFour:
                return styleFourValue;
        }
        // Codes outside 0 to 4 land here; if the assertion call returns, a fresh instance holding
        // the raw code is returned, which is not == to any shared one.
        CrystalAssert.assertTrue(false);
        return new FontStyle(value);
    }

    public int value()
    {
        return this.value;
    }
}
