/*
 * Defines a fixed catalogue of chart data layouts, each pairing a name with a row and column count
 * and an ordered list of DataItem roles. The constructor is private, so the only formats built by
 * the code are the sixteen public constants, and in every one rows is 1 and cols equals the number
 * of items. Callers read a layout through getItem and getItemCount by column position, and equals
 * and toString work from the same four fields.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class DataFormat implements Serializable
{
    /**
     * Key such as DF_XY, which equals compares by value and toString prints first.
     */
    private String name;
    private int rows;
    private int cols;
    /**
     * Ordered roles of the layout's columns; the constructor stores the passed array itself, so
     * each constant holds its own static ITEMS array.
     */
    private DataItem dataItems[];
    /**
     * The ITEMS arrays must stay above the constants that use them: static fields initialize in
     * text order, so a constant placed earlier would receive null and its constructor would throw
     * ChartException.
     */
    private static final DataItem ITEMS_GENERAL[] = {
        DataItem.DATA
    };
    private static final DataItem ITEMS_XY[] = {
        DataItem.X_VALUE_1, DataItem.Y_VALUE_1
    };
    private static final DataItem ITEMS_XY_LBL[] = {
        DataItem.X_VALUE_2, DataItem.Y_VALUE_2, DataItem.LABEL_1
    };
    private static final DataItem ITEMS_XYZ[] = {
        DataItem.X_VALUE_3, DataItem.Y_VALUE_3, DataItem.SIZE_1
    };
    private static final DataItem ITEMS_XYZ_LBL[] = {
        DataItem.X_VALUE_4, DataItem.Y_VALUE_4, DataItem.SIZE_2, DataItem.LABEL_2
    };
    private static final DataItem ITEMS_GANTT[] = {
        DataItem.START_DATE, DataItem.END_DATE, DataItem.PERCENT_COMPLETE, DataItem.SECOND_START_DATE, DataItem.SECOND_STOP_DATE, DataItem.CHILD_LINK_LINE, DataItem.PARENT_IF_ROLLED_UP
    };
    private static final DataItem ITEMS_HL[] = {
        DataItem.HIGH_1, DataItem.LOW_1
    };
    private static final DataItem ITEMS_HLC[] = {
        DataItem.HIGH_2, DataItem.LOW_2, DataItem.CLOSING_1
    };
    private static final DataItem ITEMS_OHLC[] = {
        DataItem.OPENING_1, DataItem.HIGH_3, DataItem.LOW_3, DataItem.CLOSING_2
    };
    private static final DataItem ITEMS_HL_VOL[] = {
        DataItem.HIGH_4, DataItem.LOW_4, DataItem.VOLUME_1
    };
    private static final DataItem ITEMS_HLC_VOL[] = {
        DataItem.HIGH_5, DataItem.LOW_5, DataItem.CLOSING_3, DataItem.VOLUME_2
    };
    private static final DataItem ITEMS_OHLC_VOL[] = {
        DataItem.OPENING_2, DataItem.HIGH_6, DataItem.LOW_6, DataItem.CLOSING_4, DataItem.VOLUME_3
    };
    private static final DataItem ITEMS_OC[] = {
        DataItem.OPENING_3, DataItem.CLOSING_5
    };
    private static final DataItem ITEMS_OC_VOL[] = {
        DataItem.OPENING_4, DataItem.CLOSING_6, DataItem.VOLUME_4
    };
    private static final DataItem ITEMS_RESOURCE[] = {
        DataItem.START, DataItem.END
    };
    private static final DataItem ITEMS_BREAKEVEN[] = {
        DataItem.X_MIN, DataItem.Y_MIN, DataItem.X_MAX, DataItem.Y_MAX
    };
    /**
     * Each constant's column count matches its item array, for example XY has two columns holding
     * X_VALUE_1 and Y_VALUE_1.
     */
    public static final DataFormat GENERAL = new DataFormat("DF_GENERAL", 1, 1, ITEMS_GENERAL);
    public static final DataFormat XY = new DataFormat("DF_XY", 1, 2, ITEMS_XY);
    public static final DataFormat XY_LBL = new DataFormat("DF_XY_LBL", 1, 3, ITEMS_XY_LBL);
    public static final DataFormat XYZ = new DataFormat("DF_XYZ", 1, 3, ITEMS_XYZ);
    public static final DataFormat XYZ_LBL = new DataFormat("DF_XYZ_LBL", 1, 4, ITEMS_XYZ_LBL);
    public static final DataFormat GANTT = new DataFormat("DF_GANTT", 1, 7, ITEMS_GANTT);
    public static final DataFormat HL = new DataFormat("DF_HL", 1, 2, ITEMS_HL);
    public static final DataFormat HLC = new DataFormat("DF_HLC", 1, 3, ITEMS_HLC);
    public static final DataFormat OHLC = new DataFormat("DF_OHLC", 1, 4, ITEMS_OHLC);
    public static final DataFormat HL_VOL = new DataFormat("DF_HL_VOL", 1, 3, ITEMS_HL_VOL);
    public static final DataFormat HLC_VOL = new DataFormat("DF_HLC_VOL", 1, 4, ITEMS_HLC_VOL);
    public static final DataFormat OHLC_VOL = new DataFormat("DF_OHLC_VOL", 1, 5, ITEMS_OHLC_VOL);
    public static final DataFormat OC = new DataFormat("DF_OC", 1, 2, ITEMS_OC);
    public static final DataFormat OC_VOL = new DataFormat("DF_OC_VOL", 1, 3, ITEMS_OC_VOL);
    public static final DataFormat RESOURCE = new DataFormat("DF_RESOURCE", 1, 2, ITEMS_RESOURCE);
    public static final DataFormat BREAKEVEN = new DataFormat("DF_BREAKEVEN", 1, 4, ITEMS_BREAKEVEN);

    /**
     * Rejects a row or column count below 1 and a null or empty item array, so every built format
     * has at least one item and getItem(0) always succeeds.
     */
    private DataFormat(String name, int nRows, int nCols, DataItem dataItems[])
    {
        if(nRows < 1)
            throw new ChartException("DataFormat cannot be constructed with nRows < 0");
        if(nCols < 1)
            throw new ChartException("DataFormat cannot be constructed with nCols < 0");
        if(dataItems == null)
            throw new ChartException("DataFormat cannot be constructed with null dataItems array");
        if(dataItems.length < 1)
            throw new ChartException("DataFormat cannot be constructed with dataItems array of length < 1");
        this.name = name;
        rows = nRows;
        cols = nCols;
        this.dataItems = dataItems;
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof DataFormat))
            return false;
        DataFormat other = (DataFormat)obj;
        if(!name.equals(other.name))
            return false;
        if(rows != other.rows)
            return false;
        if(cols != other.cols)
            return false;
        // Items are compared by array reference, not element by element, so two formats match only
        // when they share the same ITEMS array.
        if(dataItems != other.dataItems)
            return false;
        return true;
    }

    public int getCols()
    {
        return cols;
    }

    /**
     * Valid indexes run from 0 to getItemCount() - 1; for XY, getItem(1) returns Y_VALUE_1 while
     * getItem(2) throws ChartException carrying the bounds 0 and 2 and the bad index.
     */
    public DataItem getItem(int i)
    {
        if(i >= 0 && i < dataItems.length)
            return dataItems[i];
        else
            throw new ChartException(0, dataItems.length, i);
    }

    public int getItemCount()
    {
        return dataItems.length;
    }

    public int getRows()
    {
        return rows;
    }


    public String getName()
    {
        return name;
    }

    public String toString()
    {
        // For XY this gives "DF_XY: 1 rows, 2 cols".
        return "" + name + ": " + rows + " rows, " + cols + " cols";
    }



}
