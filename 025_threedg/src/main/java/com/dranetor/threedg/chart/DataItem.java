/*
 * Fixed set of immutable data-layout descriptors, each naming a slot that a data series format
 * expects: its row and column, whether it must be present, its axis and whether it is a label.
 * Instances exist only as the public constants, because every constructor is private. Since equals
 * is not overridden, constants with identical fields, such as X_VALUE_1 and X_VALUE_2, are told
 * apart by identity, and isVolume relies on that. Callers read positions through getPrimaryIndex
 * and getSecondaryIndex, which swap row and column by orientation.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * Data Source layout items
 *
 */
public class DataItem implements Serializable
{
    /**
     * Every constant has row 0, and within each group the columns count up from 0, so X_VALUE_3,
     * Y_VALUE_3 and SIZE_1 take columns 0, 1 and 2.
     */
    public static final DataItem DATA = new DataItem(0, 0, true, "Data");
    public static final DataItem X_VALUE_1 = new DataItem(0, 0, true,
            AxisType.X_AXIS, "X Value");
    public static final DataItem Y_VALUE_1 = new DataItem(0, 1, true, "Y Value");
    public static final DataItem X_VALUE_2 = new DataItem(0, 0, true,
            AxisType.X_AXIS, "X Value");
    public static final DataItem Y_VALUE_2 = new DataItem(0, 1, true, "Y Value");
    /**
     * The item of a format that offers none: not required, no axis, not a label.
     */
    public static final DataItem NONE = new DataItem(0, 0, false, null, "None", false);
    /**
     * A null axis makes getAxis return -1 and getType return null. Label items and NONE are the
     * only constants built with one, and the only ones that are not required.
     */
    public static final DataItem LABEL_1 = new DataItem(0, 2, false, null,
            "Label", true);
    public static final DataItem X_VALUE_3 = new DataItem(0, 0, true,
            AxisType.X_AXIS, "X Value");
    public static final DataItem Y_VALUE_3 = new DataItem(0, 1, true, "Y Value");
    public static final DataItem SIZE_1 = new DataItem(0, 2, true,
            AxisType.Z_AXIS, "Size");
    public static final DataItem X_VALUE_4 = new DataItem(0, 0, true,
            AxisType.X_AXIS, "X Value");
    public static final DataItem Y_VALUE_4 = new DataItem(0, 1, true, "Y Value");
    public static final DataItem SIZE_2 = new DataItem(0, 2, true,
            AxisType.Z_AXIS, "Size");
    public static final DataItem LABEL_2 = new DataItem(0, 3, false, null,
            "Label", true);
    public static final DataItem START = new DataItem(0, 0, true, "Start");
    public static final DataItem END = new DataItem(0, 1, true, "End");
    public static final DataItem HIGH_1 = new DataItem(0, 0, true, "High");
    public static final DataItem LOW_1 = new DataItem(0, 1, true, "Low");
    public static final DataItem HIGH_2 = new DataItem(0, 0, true, "High");
    public static final DataItem LOW_2 = new DataItem(0, 1, true, "Low");
    public static final DataItem CLOSING_1 = new DataItem(0, 2, true, "Closing");
    public static final DataItem OPENING_1 = new DataItem(0, 0, true, "Opening");
    public static final DataItem HIGH_3 = new DataItem(0, 1, true, "High");
    public static final DataItem LOW_3 = new DataItem(0, 2, true, "Low");
    public static final DataItem CLOSING_2 = new DataItem(0, 3, true, "Closing");
    public static final DataItem HIGH_4 = new DataItem(0, 0, true, "High");
    public static final DataItem LOW_4 = new DataItem(0, 1, true, "Low");
    /**
     * The volume items sit on AxisType.Y2_AXIS, whereas items built without an axis argument
     * default to Y1_AXIS.
     */
    public static final DataItem VOLUME_1 = new DataItem(0, 2, true,
            AxisType.Y2_AXIS, "Volume");
    public static final DataItem HIGH_5 = new DataItem(0, 0, true, "High");
    public static final DataItem LOW_5 = new DataItem(0, 1, true, "Low");
    public static final DataItem CLOSING_3 = new DataItem(0, 2, true, "Closing");
    public static final DataItem VOLUME_2 = new DataItem(0, 3, true,
            AxisType.Y2_AXIS, "Volume");
    public static final DataItem OPENING_2 = new DataItem(0, 0, true, "Opening");
    public static final DataItem HIGH_6 = new DataItem(0, 1, true, "High");
    public static final DataItem LOW_6 = new DataItem(0, 2, true, "Low");
    public static final DataItem CLOSING_4 = new DataItem(0, 3, true, "Closing");
    public static final DataItem VOLUME_3 = new DataItem(0, 4, true,
            AxisType.Y2_AXIS, "Volume");
    public static final DataItem OPENING_3 = new DataItem(0, 0, true, "Opening");
    public static final DataItem CLOSING_5 = new DataItem(0, 1, true, "Closing");
    public static final DataItem OPENING_4 = new DataItem(0, 0, true, "Opening");
    public static final DataItem CLOSING_6 = new DataItem(0, 1, true, "Closing");
    public static final DataItem VOLUME_4 = new DataItem(0, 2, true,
            AxisType.Y2_AXIS, "Volume");
    public static final DataItem HIGH_7 = new DataItem(0, 0, true, "High");
    public static final DataItem LOW_7 = new DataItem(0, 1, true, "Low");
    public static final DataItem OPENING_5 = new DataItem(0, 2, true, "Opening");
    public static final DataItem CLOSING_7 = new DataItem(0, 3, true, "Closing");
    public static final DataItem X_VALUE_5=new DataItem(0, 0, true, AxisType.X_AXIS, "X Value");
    public static final DataItem Y_VALUE_5=new DataItem(0, 1, true, "Y Value");
    public static final DataItem X_MIN=new DataItem(0, 0, true,AxisType.X_AXIS,"X Min");
    public static final DataItem Y_MIN=new DataItem(0,1,true,AxisType.Y1_AXIS,"Y Min");
    public static final DataItem X_MAX=new DataItem(0,2,true,AxisType.X_AXIS,"X Max");
    public static final DataItem Y_MAX=new DataItem(0,3,true,AxisType.Y1_AXIS,"Y Max");
    /**
     * START_DATE through PARENT_IF_ROLLED_UP take columns 0 to 6; all of them are required and all
     * sit on the X axis.
     */
    public static final DataItem START_DATE = new DataItem(0, 0, true, AxisType.X_AXIS, "Start Date");
    public static final DataItem END_DATE = new DataItem(0, 1, true, AxisType.X_AXIS, "End Date");
    public static final DataItem PERCENT_COMPLETE = new DataItem(0,2,true,AxisType.X_AXIS,"Percent Complete");
    public static final DataItem SECOND_START_DATE = new DataItem(0,3,true,AxisType.X_AXIS,"Second Start Date");
    public static final DataItem SECOND_STOP_DATE = new DataItem(0,4,true,AxisType.X_AXIS,"Second Stop Date");
    public static final DataItem CHILD_LINK_LINE = new DataItem(0,5,true,AxisType.X_AXIS,"ChildLinkLine");
    public static final DataItem PARENT_IF_ROLLED_UP = new DataItem(0,6,true,AxisType.X_AXIS,"ParentIfRolledUp");

    /**
     * Position of the item within the layout, read only through getPrimaryIndex and
     * getSecondaryIndex.
     */
    private int row;
    private int column;
    private boolean required;
    /**
     * Cached AxisType index, or -1 when type is null, so callers get an int without a null check.
     */
    private int axis;
    private AxisType type;
    private boolean label;
    private String displayString;

    /**
     * Shortest form: the axis defaults to Y1_AXIS and the item is not a label.
     */
    private DataItem(int r, int c, boolean _bRequired, String displayStr)
    {
        this(r, c, _bRequired, AxisType.Y1_AXIS, displayStr, false);
    }

    /**
     * Explicit axis; the item is still not a label.
     */
    private DataItem(int r, int c, boolean _bRequired, AxisType _Axis,
            String displayStr)
    {
        this(r, c, _bRequired, _Axis, displayStr, false);
    }

    /**
     * Full constructor; the other two delegate here, so axis is always derived from type in this
     * one place.
     */
    private DataItem(int r, int c, boolean _bRequired, AxisType _Axis,
            String displayStr, boolean bLabel)
    {
        row = r;
        column = c;
        required = _bRequired;
        type = _Axis;
        if (type == null)
        {
            axis = -1;
        }
        else
        {
            axis = type.getIndex();
        }
        label = bLabel;
        displayString = displayStr;
    }

    public int getAxis()
    {
        return axis;
    }

    public AxisType getType()
    {
        return type;
    }

    /**
     * Returns the column when byColumn is true, else the row, and getSecondaryIndex returns the
     * other one. For SIZE_1 (row 0, column 2), byColumn true gives primary 2 and secondary 0.
     */
    public int getPrimaryIndex(boolean byColumn)
    {
        return byColumn ? column : row;
    }

    public int getSecondaryIndex(boolean byColumn)
    {
        return byColumn ? row : column;
    }

    /**
     * Compares by identity against exactly the four VOLUME constants; the axis and display text
     * are not consulted.
     */
    public boolean isVolume()
    {
        return this == VOLUME_1 || this == VOLUME_2 || this == VOLUME_3
                || this == VOLUME_4;
    }

    public boolean isLabel()
    {
        return label;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    /**
     * Debug form; SIZE_1, for example, prints as (displayStr = Size, r=0, c=2, bReq=true,
     * axis=<its AxisType index>, bLabel=false).
     */
    public String toString()
    {
        return "(displayStr = " + displayString + ", r=" + row + ", c=" + column
                + ", bReq=" + required + ", axis=" + axis + ", bLabel=" + label
                + ")";
    }
}
