/*
 * Represents eight line widths as shared instances whose codes run from 0 to 70 in steps of 10.
 * fromInt maps a code to its instance, value() returns the code, and toString gives a label in
 * points; the labels treat each code as twentieths of a point, with 0 shown as a hairline.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class LineWidthType
{
    public final static int widthZero = 0;
    /**
     * Codes grow by 10 per half point: 30 divided by 20 gives 1.5, matching the "1.5 pt" label of
     * onePointFive.
     */
    public final static int widthTen = 10;
    public final static int widthTwenty = 20;
    public final static int widthThirty = 30;
    public final static int widthForty = 40;
    public final static int widthFifty = 50;
    public final static int widthSixty = 60;
    public final static int widthSeventy = 70;

    public static LineWidthType hairline = new LineWidthType(widthZero);
    public static LineWidthType halfPoint = new LineWidthType(widthTen);
    public static LineWidthType onePoint = new LineWidthType(widthTwenty);
    public static LineWidthType onePointFive = new LineWidthType(widthThirty);
    public static LineWidthType twoPoint = new LineWidthType(widthForty);
    public static LineWidthType twoPointFive = new LineWidthType(widthFifty);
    public static LineWidthType threePoint = new LineWidthType(widthSixty);
    public static LineWidthType threePointFive = new LineWidthType(widthSeventy);

    private final int value;

    //Private constructor
    private LineWidthType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return this.value;
    }

    public static LineWidthType fromInt(int value)
    {
        switch(value)
        {
        case widthZero:
            return hairline;
        case widthTen:
            return halfPoint;
        case widthTwenty:
            return onePoint;
        case widthThirty:
            return onePointFive;
        case widthForty:
            return twoPoint;
        case widthFifty:
            return twoPointFive;
        case widthSixty:
            return threePoint;
        case widthSeventy:
            return threePointFive;
        // Codes that are not a multiple of 10 in 0 to 70, such as 15, reach here; if the assertion
        // call returns, a new instance with that code is returned.
        default:
            CrystalAssert.assertTrue(false);
            return new LineWidthType(value);
        }
    }
    
    @Override
    public String toString()
    {
        // Compares the stored code against each constant in turn; a code from an unshared
        // instance, like 15, falls through to "?".
        if (value == widthZero)
        {
            return "Hairline";
        } 
        else if (value == widthTen)
        {
            return "0.5 pt";

        } 
        else if (value == widthTwenty)
        {
            return "1 pt";

        } 
        else if (value == widthThirty)
        {
            return "1.5 pt";

        } 
        else if (value == widthForty)
        {
            return "2 pt";
        } 
        else if (value == widthFifty)
        {
            return "2.5 pt";

        } 
        else if (value == widthSixty)
        {
            return "3 pt";
        } 
        else if (value == widthSeventy)
        {
            return "3.5 pt";
        } 
        else
        {
            return "?";
        }
    }

}
