/*
 * Keeps one axis's placement as plain mutable state. setState writes an index, a kind code and the
 * ordinal bounds together, while the low, high and scale values are set and read separately
 * through protected accessors. Until setState runs, the integer fields keep the constructor's -3
 * markers and kind stays -1, so hasKind reports false. Each is... predicate compares kind against
 * one fixed integer.
 */
package com.dranetor.threedg.chart;

public class AxisState
{
    private ChartCanvas context;
    private int minOrdinal;
    private int maxOrdinal;
    private int index;
    private int kind;
    private int ordinal;
    protected double lowValue;
    protected double highValue;
    protected double scale;
    public static final int KIND_NONE = 0;
    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 2;
    public static final int KIND_TERTIARY = 3;
    public static final int KIND_QUATERNARY = 4;
    public static final int KIND_QUINARY = 5;

    public AxisState()
    {
        context = null;
        // -3 marks ordinal and index values that have not been set yet, and kind uses -1 instead,
        // which hasKind tests.
        minOrdinal = -3;
        maxOrdinal = -3;
        index = -3;
        kind = -1;
        ordinal = -3;
        lowValue = 0.0D;
        highValue = 0.0D;
        scale = 0.0D;
    }

    public void setContext(ChartCanvas chartcanvas)
    {
        context = chartcanvas;
    }

    /**
     * Replaces all five placement values in one call, without checking that minOrdinal is at most
     * maxOrdinal or that kind is one of the KIND_ codes.
     */
    public void setState(int newIndex, int newMinOrdinal, int newMaxOrdinal, int newKind, int newOrdinal)
    {
        index = newIndex;
        minOrdinal = newMinOrdinal;
        maxOrdinal = newMaxOrdinal;
        kind = newKind;
        ordinal = newOrdinal;
    }

    public String toString(double d)
    {
        return "Never";
    }

    protected void setLowValue(double d)
    {
        lowValue = d;
    }

    protected void setHighValue(double d)
    {
        highValue = d;
    }

    protected void setScale(double d)
    {
        scale = d;
    }

    protected double getLowValue()
    {
        return lowValue;
    }

    protected double getHighValue()
    {
        return highValue;
    }

    protected double getScale()
    {
        return scale;
    }

    protected int getMinOrdinal()
    {
        return minOrdinal;
    }

    protected int getMaxOrdinal()
    {
        return maxOrdinal;
    }

    protected int getIndex()
    {
        return index;
    }

    protected int getKind()
    {
        return kind;
    }

    /**
     * Only the constructor's -1 counts as unset, so KIND_NONE (0) and any other code, known or
     * not, return true.
     */
    protected boolean hasKind()
    {
        if(kind == -1)
            return false;
        else
            return true;
    }

    protected boolean isSpecial()
    {
        return kind == 8;
    }

    protected boolean isNone()
    {
        return kind == 0;
    }

    protected boolean isPrimary()
    {
        return kind == 1;
    }

    protected boolean isSecondary()
    {
        return kind == 2;
    }

    protected boolean isTertiary()
    {
        return kind == 3;
    }

    protected boolean isQuaternary()
    {
        return kind == 4;
    }

    protected boolean isQuinary()
    {
        return kind == 7;
    }

    protected int getOrdinal()
    {
        return ordinal;
    }
}
