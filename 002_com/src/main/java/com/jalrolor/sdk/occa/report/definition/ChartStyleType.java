/*
 * Closed set of top-level chart types as singleton objects with int codes 0 to 15 plus 50 and 100.
 * Each can be converted from its code or its name and back to its name. The int constants mirror
 * the instance codes for switching on value(). Code 10 has two names and two instances, stocked
 * and stock, and both conversion methods return stock for it. Codes or names that are not
 * recognised raise IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ChartStyleType
{
    public static final int _bar = 0;
    public static final int _line = 1;
    public static final int _area = 2;
    public static final int _pie = 3;
    public static final int _doughnut = 4;
    public static final int _3DRiser = 5;
    public static final int _3DSurface = 6;
    public static final int _XYScatter = 7;
    public static final int _radar = 8;
    public static final int _bubble = 9;
    /**
     * _stocked and _stock share code 10, so a switch on value() cannot tell them apart, and both
     * cannot appear as case labels in the same switch.
     */
    public static final int _stocked = 10;
    public static final int _stock = 10;
    public static final int _numeric = 11;
    public static final int _gauge = 12;
    public static final int _gantt = 13;
    public static final int _funnel = 14;
    public static final int _histogram = 15;
    public static final int _userDefined = 50;
    public static final int _unknown = 100;
    public static final ChartStyleType bar = new ChartStyleType(0);
    public static final ChartStyleType line = new ChartStyleType(1);
    public static final ChartStyleType area = new ChartStyleType(2);
    public static final ChartStyleType pie = new ChartStyleType(3);
    public static final ChartStyleType doughnut = new ChartStyleType(4);
    public static final ChartStyleType ThreeDRiser = new ChartStyleType(5);
    public static final ChartStyleType ThreeDSurface = new ChartStyleType(6);
    public static final ChartStyleType XYScatter = new ChartStyleType(7);
    public static final ChartStyleType radar = new ChartStyleType(8);
    public static final ChartStyleType bubble = new ChartStyleType(9);
    /**
     * stocked and stock are distinct objects with the same code. stocked == stock is false, and
     * neither conversion returns stocked, so comparing value() works for both where == does not.
     */
    public static final ChartStyleType stocked = new ChartStyleType(10);
    public static final ChartStyleType stock = new ChartStyleType(10);
    public static final ChartStyleType numeric = new ChartStyleType(11);
    public static final ChartStyleType gauge = new ChartStyleType(12);
    public static final ChartStyleType gantt = new ChartStyleType(13);
    public static final ChartStyleType funnel = new ChartStyleType(14);
    public static final ChartStyleType histogram = new ChartStyleType(15);
    public static final ChartStyleType userDefined = new ChartStyleType(50);
    public static final ChartStyleType unknown = new ChartStyleType(100);
    /**
     * The initializer is always replaced, because the private constructor assigns the code passed
     * in.
     */
    private int _value = 0;

    private ChartStyleType(int val)
    {
        this._value = val;
    }

    /**
     * Only the listed codes map; 16 to 49 and 51 to 99 throw rather than yielding userDefined or
     * unknown.
     */
    public static final ChartStyleType from_int(int value)
    {
        switch(value)
        {
            case 0:
                return bar;

            case 1:
                return line;

            case 2:
                return area;

            case 3:
                return pie;

            case 4:
                return doughnut;

            case 5:
                return ThreeDRiser;

            case 6:
                return ThreeDSurface;

            case 7:
                return XYScatter;

            case 8:
                return radar;

            case 9:
                return bubble;

            // Code 10 returns stock, never stocked.
            case 10:
                return stock;

            case 11:
                return numeric;

            case 12:
                return gauge;

            case 13:
                return gantt;

            case 14:
                return funnel;

            case 15:
                return histogram;

            case 50:
                return userDefined;

            case 100:
                return unknown;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Case-sensitive exact match on the names toString produces; a null argument throws
     * NullPointerException from the first equals call.
     */
    public static final ChartStyleType from_string(String string)
    {
        if(string.equals("Bar"))
        {
            return bar;
        }
        else if(string.equals("Line"))
        {
            return line;
        }
        else if(string.equals("Area"))
        {
            return area;
        }
        else if(string.equals("Pie"))
        {
            return pie;
        }
        else if(string.equals("Doughnut"))
        {
            return doughnut;
        }
        else if(string.equals("3DRiser"))
        {
            return ThreeDRiser;
        }
        else if(string.equals("3DSurface"))
        {
            return ThreeDSurface;
        }
        else if(string.equals("XYScatter"))
        {
            return XYScatter;
        }
        else if(string.equals("Radar"))
        {
            return radar;
        }
        else if(string.equals("Bubble"))
        {
            return bubble;
        }
        else if(!string.equals("Stocked") && !string.equals("Stock"))
        {
            if(string.equals("Numeric"))
            {
                return numeric;
            }
            else if(string.equals("Gauge"))
            {
                return gauge;
            }
            else if(string.equals("Gantt"))
            {
                return gantt;
            }
            else if(string.equals("Funnel"))
            {
                return funnel;
            }
            else if(string.equals("Histogram"))
            {
                return histogram;
            }
            else if(string.equals("UserDefined"))
            {
                return userDefined;
            }
            else if(string.equals("Unknown"))
            {
                return unknown;
            }
            else
            {
                // A name that matches no branch throws instead of returning unknown.
                throw new IndexOutOfBoundsException();
            }
        }
        else
        {
            return stock;
        }
    }

    /**
     * Code 10 always prints Stock, so stocked.toString() is "Stock" and reads back as stock. Every
     * instance's code has a case, so the null default is not reached for them.
     */
    public String toString()
    {
        switch(this._value)
        {
            case 0:
                return "Bar";

            case 1:
                return "Line";

            case 2:
                return "Area";

            case 3:
                return "Pie";

            case 4:
                return "Doughnut";

            case 5:
                return "3DRiser";

            case 6:
                return "3DSurface";

            case 7:
                return "XYScatter";

            case 8:
                return "Radar";

            case 9:
                return "Bubble";

            case 10:
                return "Stock";

            case 11:
                return "Numeric";

            case 12:
                return "Gauge";

            case 13:
                return "Gantt";

            case 14:
                return "Funnel";

            case 15:
                return "Histogram";

            case 50:
                return "UserDefined";

            case 100:
                return "Unknown";

            default:
                return null;
        }
    }

    public int value()
    {
        return this._value;
    }
}
