/*
 * Defines a closed set of four clipping kinds as shared singleton instances, each wrapping an int
 * code from 0 to 3. The constructor is private, so only these instances exist, and since equals is
 * not overridden they are compared by reference.
 */
package com.dranetor.reports.formattedcontentmodel;

public final class ClippingType
{
    public static final int _none = 0;
    public static final int _horizontal = 1;
    public static final int _vertical = 2;
    public static final int _full = 3;
    public static final ClippingType None = new ClippingType(_none);
    public static final ClippingType Horizontal = new ClippingType(_horizontal);
    public static final ClippingType Vertical = new ClippingType(_vertical);
    public static final ClippingType Full = new ClippingType(_full);
    private final int value;

    private ClippingType(int i) {
        value = i;
    }

    public String toString()
    {
        // No instance with another code can be built, so the empty-string default branch is not
        // reached through the shown code.
        switch (value)
        {
            case _none:
                return "ClippingStyle: none";
            case _horizontal:
                return "ClippingStyle: horizontal";
            case _vertical:
                return "ClippingStyle: vertical";
            case _full:
                return "ClippingStyle: full";
            default:
                return "";
        }
    }



}
