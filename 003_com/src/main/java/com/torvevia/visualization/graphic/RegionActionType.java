/*
 * Defines a closed set of seven region actions as shared constants, each holding an int code;
 * since the constructor is private, no other instances exist, so callers can compare actions with
 * ==, and toString turns the code into its name.
 */
package com.torvevia.visualization.graphic;

public final class RegionActionType {
    public static final int I_MOVE = 0;
    public static final int I_DELETE = 1;
    public static final int I_RESIZE = 2;
    public static final int I_COLOR = 3;
    public static final int I_EXPLODE = 4;
    public static final int I_XMOVE = 5;
    public static final int I_YMOVE = 6;
    /**
     * Names must stay in the same order as the I_ codes, because toString reads SVALUES[value_];
     * for example, EXPLODE holds 4 and prints SVALUES[4].
     */
    private static final String[] SVALUES =
        {
            "MOVE",
            "DELETE",
            "RESIZE",
            "COLOR",
            "EXPLODE", 
            "XMOVE", 
            "YMOVE" };
    public static final RegionActionType MOVE =
        new RegionActionType(I_MOVE);
    public static final RegionActionType DELETE =
        new RegionActionType(I_DELETE);
    public static final RegionActionType RESIZE =
        new RegionActionType(I_RESIZE);
    public static final RegionActionType COLOR =
        new RegionActionType(I_COLOR);
    public static final RegionActionType EXPLODE =
        new RegionActionType(I_EXPLODE);
    public static final RegionActionType XMOVE =
    	new RegionActionType(I_XMOVE);
    public static final RegionActionType YMOVE =
    	new RegionActionType(I_YMOVE);
    private final int value_;

    private RegionActionType(int value) {
        value_ = value;
    }

    public int value() {
        return value_;
    }

    public String toString() {
        return SVALUES[value_];
    }
}
