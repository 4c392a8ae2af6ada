package com.dranetor.reports.common.enums;

/**
 * Enum to describe the kind of an area pair.
 *
 * <p><b>Note:</b> <tt>fromInt</tt> maps the <tt>ordinal()</tt> values of the various constants back to the constants.
 */
public enum AreaPairKind
{
    unknown, page, report, group, detail;

    /**
     * Relies on the declaration order, so reordering or inserting constants changes which int maps
     * to which constant. An int outside 0 to 4 throws IllegalArgumentException.
     */
    public static AreaPairKind fromInt(int i)
    {
        for (AreaPairKind apk : values()) {
            if (i == apk.ordinal()) {
                return apk;
            }
        }
        throw new IllegalArgumentException();
    }

    public String toString()
    {
        switch(this) {
        case page:
            return "pageAreaPair";
        case report:
            return "reportAreaPair";
        case group:
            return "groupAreaPair";
        case detail:
            // The detail constant yields "detailArea", without the "Pair" suffix the other names
            // carry.
            return "detailArea";
        default:
            return "?";
        }
    }
}
