package com.jalrolor.reports.reportdefinition;

/**
 * The kinds of value grid behind an analysis object: detail, group, cross-tab and OLAP grids.
 * Each kind has one shared instance, so instances compare with ==.
 */
public final class ValueGridType
{
    public static final int DETAIL_CODE = 0;
    public static final int GROUP_CODE = 1;
    public static final int CROSS_TAB_CODE = 2;
    public static final int OLAP_CODE = 3;

    public static final ValueGridType DETAIL = new ValueGridType(DETAIL_CODE);
    public static final ValueGridType GROUP = new ValueGridType(GROUP_CODE);
    public static final ValueGridType CROSS_TAB = new ValueGridType(CROSS_TAB_CODE);
    public static final ValueGridType OLAP = new ValueGridType(OLAP_CODE);

    private final int value;

    private ValueGridType(int value)
    {
        this.value = value;
    }

    /** The shared instance for a saved code; an unknown code gives a new instance equal to none. */
    public static ValueGridType fromValue(int value)
    {
        switch (value)
        {
            case DETAIL_CODE:
                return DETAIL;
            case GROUP_CODE:
                return GROUP;
            case CROSS_TAB_CODE:
                return CROSS_TAB;
            case OLAP_CODE:
                return OLAP;
            default:
                assert false;
                return new ValueGridType(value);
        }
    }

    /** The code that fromValue reads back. */
    public int getValue()
    {
        return this.value;
    }

    @Override
    public String toString()
    {
        switch (this.value)
        {
            case DETAIL_CODE:
                return "detail";
            case GROUP_CODE:
                return "group";
            case CROSS_TAB_CODE:
                return "crossTab";
            case OLAP_CODE:
                return "olap";
            default:
                return "???";
        }
    }
}
