/*
 * Maps integer codes 0 to 4 onto shared AreaKind constants, converting one way with fromValue and
 * back with getValue, and giving a short name through toString. The constructor is private and the
 * class builds only these five constants, so instances can be compared with ==.
 */
package com.dranetor.reports.common.format;

public final class AreaKind
{
    public static final int UNSET_VALUE = 0;
    public static final int PAGE_AREA_PAIR_VALUE = 1;
    public static final int REPORT_AREA_PAIR_VALUE = 2;
    public static final int GROUP_AREA_PAIR_VALUE = 3;
    public static final int DETAIL_AREA_VALUE = 4;

    public static final AreaKind UNSET = new AreaKind(UNSET_VALUE);
    public static final AreaKind PAGE_AREA_PAIR = new AreaKind(PAGE_AREA_PAIR_VALUE);
    public static final AreaKind REPORT_AREA_PAIR = new AreaKind(REPORT_AREA_PAIR_VALUE);
    public static final AreaKind GROUP_AREA_PAIR = new AreaKind(GROUP_AREA_PAIR_VALUE);
    public static final AreaKind DETAIL_AREA = new AreaKind(DETAIL_AREA_VALUE);

    private final int value;
    private AreaKind(final int value)
    { 
        this.value = value;
    }
    /**
     * Returns the shared constant for a code rather than a new object. Any code outside 0 to 4,
     * such as 5 or -1, throws IndexOutOfBoundsException instead of returning null.
     */
    public static AreaKind fromValue(final int value) throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case UNSET_VALUE:               return UNSET;
            case PAGE_AREA_PAIR_VALUE:      return PAGE_AREA_PAIR;
            case REPORT_AREA_PAIR_VALUE:    return REPORT_AREA_PAIR;
            case GROUP_AREA_PAIR_VALUE:     return GROUP_AREA_PAIR;
            case DETAIL_AREA_VALUE:         return DETAIL_AREA;
            default: throw new IndexOutOfBoundsException();
        }
    }
    public int getValue() 
    {
        return value;
    }
    public String toString()
    {
        switch (value)
        {
            case PAGE_AREA_PAIR_VALUE:         return "pageAreaPair";
            case REPORT_AREA_PAIR_VALUE:       return "reportAreaPair";
            case GROUP_AREA_PAIR_VALUE:        return "groupAreaPair";
            case DETAIL_AREA_VALUE:            return "detailArea"; 
            // UNSET has no case of its own, so it prints "?" just like an unmatched code.
            default:
                return "?";
        }
    }   
}
