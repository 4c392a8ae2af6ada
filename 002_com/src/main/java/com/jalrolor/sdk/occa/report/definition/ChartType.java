/*
 * Defines a fixed set of four chart kinds, each held as one shared instance, so instances can be
 * compared with ==. from_int and from_string map a stored number or name back to its instance, and
 * value and toString give the number and name out again.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ChartType
{

    public static final ChartType group = new ChartType(0);
    public static final ChartType detail = new ChartType(1);
    public static final ChartType crossTab = new ChartType(2);
    public static final ChartType OLAP = new ChartType(3);
    public static final int _group = 0;
    public static final int _detail = 1;
    public static final int _crossTab = 2;
    public static final int _OLAP = 3;
    private int _value;


    /**
     * Inverse of value(): 0 to 3 map to the four constants (for example, 2 gives crossTab), and
     * any other number throws IndexOutOfBoundsException.
     */
    public static final ChartType from_int(int aValue)
    {
        switch(aValue)
        {
        case 0:
            return group;

        case 1:
            return detail;

        case 2:
            return crossTab;

        case 3:
            return OLAP;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Case-sensitive match on the names toString returns; other text throws
     * IndexOutOfBoundsException, and a null s throws NullPointerException.
     */
    public static final ChartType from_string(String s)
    {
        if(s.equals("Group"))
            return group;
        if(s.equals("Detail"))
            return detail;
        if(s.equals("CrossTab"))
            return crossTab;
        if(s.equals("OLAP"))
            return OLAP;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(_value)
        {
        case 0:
            return "Group";

        case 1:
            return "Detail";

        case 2:
            return "CrossTab";

        case 3:
            return "OLAP";
        }
        return null;
    }

    private ChartType(int aValue)
    {
        _value = 0;
        _value = aValue;
    }

    public int value()
    {
        return _value;
    }
}
