package com.dranetor.threedg.chart;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Renders a chart.
 *
 */
public class ChartRenderer implements Serializable
{

    //-------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------
    static final Logger logger = Logger.getLogger("com.dranetor.threedg.pfj.Access");

    ChartCanvas source;                	// chart data source

    DataTable valueRange;				// values to read and write
    ValueRange dataRange;				// data range to be painted
    ValueRange viewableRange;			// current viewable range
    DataFormat dataFormat;				// data format, series or groups per point
    boolean transposed;					// axis transposed?
    boolean inverted;					// primary index = groups?
    boolean flipped;
    boolean reversedY;
    boolean reversedX;

    ZoomState groupInfo;				// group info, may be null
    boolean grouped;					// are series grouped

    int itemCount;

    //-------------------------------------------------------------------
    // ChartRenderer
    //-------------------------------------------------------------------

    /**
     * Create a chart renderer.
     */
    public ChartRenderer(ChartCanvas cCanvas, DataTable target, ValueRange dataRange, DataFormat dataFormat)
    {
        // All fields used by updateViewableRange (dataFormat, dataRange, flipped and both reversal
        // flags) must be assigned before that call below.
        this.source = cCanvas;
        this.valueRange = target;
        this.dataRange = dataRange;
        this.dataFormat = dataFormat;

        this.transposed = cCanvas.isTransposed();
        this.inverted = cCanvas.isInverted();
        // True when transposed and inverted are both set or both clear. It selects which DataItem
        // index is added to the row side and which to the column side of every lookup.
        this.flipped = transposed == inverted;
        this.reversedY = cCanvas.isReversedY();
        this.reversedX = cCanvas.isReversedX();

        this.grouped = cCanvas.isGrouped();
        // groupInfo is only read from the group model when series are grouped; otherwise it stays
        // null.
        if (grouped)
        {
            this.groupInfo = cCanvas.getGroupInfo();
        }
        else
        {
            this.groupInfo = null;
        }

        // Must run after the reversal flags are set, because it saves and restores them around its
        // offset computations.
        updateViewableRange(this.source);

        // calculate item count
        AxisLayout positions = new AxisLayout(cCanvas, this, true);
        // AxisLayout receives this renderer only after viewableRange is set, so itemCount is fixed
        // here and never recomputed.
        itemCount = positions.size();
    }

    /**
     *	Convenience function.
     */
    protected int yOffset(int x, int y)
    {
        return computeYOffset(x,y,false);
    }

    /**
     * Returns the numerical value of the DataItem index at (seriesIndex,groupIndex), or generally at
     * (xIndex,yIndex) in the dataFormat. It reads the data from the valueRange.
     */
    public double valueAt(int xIndex, int yIndex, DataItem index, boolean inside)
    {
        // The first coordinate comes from computeXOffset, which starts at dataRange's row start,
        // so it is a row coordinate. For example, with no transpose, no inversion, a dataFormat of
        // 1 row and 2 columns and a data range at 0,0, (xIndex 3, yIndex 2) gives row 2 and column
        // 6 before the item indexes are added.
        int xNonDimensional = computeXOffset(xIndex,yIndex,inside);
        int yNonDimensional = computeYOffset(xIndex,yIndex,inside);

        xNonDimensional += index.getSecondaryIndex(flipped);
        yNonDimensional += index.getPrimaryIndex(flipped);

        return this.valueRange.getNumber(xNonDimensional, yNonDimensional);
    }

    public double valueAt(int xIndex, int yIndex, DataItem index)
    {
        return valueAt(xIndex, yIndex, index, false);
    }

    //-------------------------------------------------------------------
    // labelAt
    //-------------------------------------------------------------------

    /**
     * Returns the string value of the DataItem index at (seriesIndex,groupIndex), or generally at
     * (xIndex,yIndex) in the dataFormat. It reads the data from the valueRange.
     */
    public String labelAt(int xIndex, int yIndex, DataItem index, boolean inside)
    {
        int xNonDimensional = computeXOffset(xIndex,yIndex,inside);
        int yNonDimensional = computeYOffset(xIndex,yIndex,inside);

        xNonDimensional += index.getSecondaryIndex(flipped);
        yNonDimensional += index.getPrimaryIndex(flipped);

        // Only if the data is not required to be present is the exception
        // trapped to give an empty string.

        String value;
        // A failed label read becomes "" only for items that are not required; required items
        // rethrow the ChartException.
        try
        {
            value = this.valueRange.getText(xNonDimensional, yNonDimensional);
        }
        catch (ChartException eATHV)
        {
            if (index.isRequired())
            {
                throw eATHV;
            }
            value = "";
        }

        return value;
    }

    public String labelAt(int xIndex, int yIndex, DataItem index)
    {
        return labelAt(xIndex, yIndex, index, false);
    }

    /**
     * Returns the dataFormat for this renderer. The tuple (series, groups, items)
     * is composed according to the dataFormat and the values in valueRange will be
     * interpreted according to this layout.
     */
    public DataFormat getDataFormat()
    {
        return this.dataFormat;
    }

    /**
     * Returns the number of viewable rows in the renderer. This is the number
     * of viewable rows / row size in dataFormat, after transposing.
     */
    public int getViewableRows()
    {
        // Integer division truncates: 12 viewable rows with a format size of 3 give 4, and 13 rows
        // also give 4. A format size of 0 throws ArithmeticException.
        int divider = (inverted) ? dataFormat.getCols() : dataFormat.getRows();
        // When transposed, the counts are read from the other axis of the range.
        return (transposed) ? viewableRange.getColCount() / divider : viewableRange.getRowCount() / divider;
    }

    /**
     * Return the number of items per each viewable cell, as computed
     * by AxisLayout when the renderer was created.
     */
    public int getItemCount()
    {
        return itemCount;
    }

    /**
     * Returns the number of viewable columns in the renderer. This is the number
     * of viewable cols / column size in dataFormat, after transposing.
     */
    public int getViewableCols()
    {
        int divider = (inverted) ? dataFormat.getRows() : dataFormat.getCols();
        // Mirrors getViewableRows with the divider and range axis swapped.
        return (transposed) ? viewableRange.getRowCount() / divider : viewableRange.getColCount() / divider;
    }

    /**
     * Returns the number of rows in the renderer. This is the number of
     * rows / row size in dataFormat, after transposing.
     */
    public int getDataRows()
    {
        int divider = (inverted) ? dataFormat.getCols() : dataFormat.getRows();
        // Same rule as getViewableRows, but applied to the full data range rather than the
        // viewable one.
        return (transposed) ? dataRange.getColCount() / divider : dataRange.getRowCount() / divider;
    }

    /**
     * Returns the number of columns in the renderer. This is the number of
     * columns / column size in dataFormat, after transposing.
     */
    public int getDataCols()
    {
        int divider = (inverted) ? dataFormat.getRows() : dataFormat.getCols();
        // Same rule as getViewableCols, but applied to the full data range rather than the
        // viewable one.
        return (transposed) ? dataRange.getRowCount() / divider : dataRange.getColCount() / divider;
    }

    //-------------------------------------------------------------------
    // xOffset
    //-------------------------------------------------------------------

    /**
     *	Convenience function.
     */
    protected int xOffset(int xIndex, int yIndex)
    {
        return computeXOffset(xIndex, yIndex, false);
    }

    //-------------------------------------------------------------------
    // isInViewport
    //-------------------------------------------------------------------

    /**
     * Returns true if the data value at location (xIndex,yIndex) is a valid viewport value.
     */
    public boolean isInViewport(int xIndex, int yIndex)
    {
        return this.isVisibleAt(xIndex, yIndex, DataItem.DATA);
    }

    //-------------------------------------------------------------------
    // isVisibleAt
    //-------------------------------------------------------------------

    /**
     * Returns true if the value at location (xIndex,yIndex) is a valid viewport value.
     * The range is checked using the valueRange at position (nonDimensionalX + seriesIndex)
     * and (nonDimensionalIndex + groupIndex).
     */
    public boolean isVisibleAt(int xIndex, int yIndex, DataItem index)
    {
        int xNonDimensional = xOffset(xIndex, yIndex);
        int yNonDimensional = yOffset(xIndex, yIndex);

        xNonDimensional += index.getSecondaryIndex(flipped);
        yNonDimensional += index.getPrimaryIndex(flipped);

        // Uses the absolute (not inside) offsets, so the dataRange start is included before the
        // range check.
        return this.valueRange.getSize().contains(xNonDimensional, yNonDimensional);
    }

    //-------------------------------------------------------------------
    // getViewableRange
    //-------------------------------------------------------------------

    /**
     * Gets Viewable data range
     */
    /**
     * A cursor over the groups of the viewable window, at its start.
     */
    public ColumnCursor getCurrent()
    {
        return new ColumnCursor(this.source, this, true);
    }

    /**
     * Brings the viewable window up to date with the chart before labels are read.
     */
    public void refresh()
    {
        updateViewableRange(this.source);
    }

    public ValueRange getViewableRange()
    {
        return this.viewableRange;
    }

    //-------------------------------------------------------------------
    // computeRange
    //-------------------------------------------------------------------

    /**
     *  Computes the range to be shown in the viewable/printable area from
     *  the chart.
     */
    public ValueRange computeRange(ChartCanvas source)
    {
        // calculate data range end points -- convention used is index on [0...size)
        int nDataCols = getDataCols();
        int nDataRows = getDataRows();
        // Stop indexes are inclusive, so a full range of 10 series runs from 0 to 9.
        int nDataSeriesStart = 0, nDataGroupsStart = 0, nDataSeriesStop = nDataCols - 1, nDataGroupsStop = nDataRows - 1;

        // check for user defined viewable range
        int nViewSeries = source.getViewableSeriesCount(nDataCols);
        // A viewable count of 0 means no user window, and the full data range is kept on that
        // axis.
        int nViewGroups = source.getViewableGroupCount(nDataRows);

        // check for virtual series
        if (nViewSeries != 0 && nDataCols > nViewSeries)
        {

            // if the viewable range is outside of the data range,
            // move it inside the valid range
            nDataSeriesStart = source.getViewableSeriesStart();
            // The window is slid back to fit. With 10 series, 4 viewable and a start of 8, the
            // start becomes 6 and the stop 9.
            if ((nDataSeriesStart + nViewSeries) > nDataCols)
            {
                nDataSeriesStart = nDataCols - nViewSeries;
            }

            // the viewable rows determines the stop index
            nDataSeriesStop = nDataSeriesStart + nViewSeries - 1;
            if (!(nDataSeriesStop < nDataCols))
            {
                Preconditions.check(nDataSeriesStop < nDataCols, "nViewSeriesStop = " + nDataSeriesStop);
            }
        }

        // check for virtual groups
        if (nViewGroups != 0 && nDataRows > nViewGroups)
        {

            // if the viewable range is outside of the data range,
            // move it inside the valid range
            nDataGroupsStart = source.getViewableGroupStart();
            // Same sliding rule as for series, applied to groups.
            if ((nDataGroupsStart + nViewGroups) > nDataRows)
            {
                nDataGroupsStart = nDataRows - nViewGroups;
            }

            // the viewable rows determines the stop index
            nDataGroupsStop = nDataGroupsStart + nViewGroups - 1;
            if (!(nDataGroupsStop < nDataRows))
            {
                Preconditions.check(
                    nDataGroupsStop < nDataRows, "nViewGroupStop = " + nDataGroupsStop + " nGroups = " + nDataRows);
            }
        }

        // The argument order is series start, group start, series stop, group stop.
        return new ValueRange(nDataSeriesStart, nDataGroupsStart, nDataSeriesStop, nDataGroupsStop);
    }

    /**
     * Releases resources.
     */
    public void release()
    {
        // Only the canvas reference is cleared.
        this.source = null;
    }

    //-------------------------------------------------------------------
    // setValue
    //-------------------------------------------------------------------

    /**
     * Sets then numerical value of the DataItem index at (seriesIndex,groupIndex), or generally at
     * (xIndex,yIndex) in the dataFormat. It sets the data in the valueRange.
     */
    public void setValue(int xIndex, int yIndex, DataItem index, double value, boolean inside)
    {
        int xNonDimensional = computeXOffset(xIndex,yIndex,inside);
        int yNonDimensional = computeYOffset(xIndex,yIndex,inside);

        xNonDimensional += index.getSecondaryIndex(flipped);
        yNonDimensional += index.getPrimaryIndex(flipped);

        // Writes go through the same offset mapping as valueAt, so a value set here is read back
        // by valueAt with the same arguments.
        this.valueRange.setNumber(xNonDimensional, yNonDimensional, value);
    }

    public void setValue(int xIndex, int yIndex, DataItem index, double value)
    {
        this.setValue(xIndex, yIndex, index, value, false);
    }

    //-------------------------------------------------------------------
    // setLabel
    //-------------------------------------------------------------------

    /**
     * Sets the string value of the DataItem index at (seriesIndex,groupIndex), or generally at
     * (xIndex,yIndex) in the dataFormat. It sets the data in the valueRange.
     */
    public void setLabel(int xIndex, int yIndex, DataItem index, String value, boolean inside)
    {
        int xNonDimensional = computeXOffset(xIndex,yIndex,inside);
        int yNonDimensional = computeYOffset(xIndex,yIndex,inside);

        xNonDimensional += index.getSecondaryIndex(flipped);
        yNonDimensional += index.getPrimaryIndex(flipped);

        this.valueRange.setValue(xNonDimensional, yNonDimensional, value);
    }

    public void setLabel(int xIndex, int yIndex, DataItem index, String value)
    {
        this.setLabel(xIndex, yIndex, index, value, false);
    }

    //-------------------------------------------------------------------
    // computeYOffset
    //-------------------------------------------------------------------

    /**
     * Computes the offset to use into the ValueRange to get data at the
     * given index
     * @param inside true if indexes are given for inside data range
     */
    protected int computeYOffset(int xIndex, int yIndex, boolean inside)
    {

        // get offset into data range
        int offset = 0;
        // With inside false the result is absolute (dataRange column start added). With inside
        // true it is relative to the data range.
        if (!inside)
        {
            offset = this.dataRange.getColStart();
        }

        // check for transposed
        int nNonDimensionalY;
        // Transposing swaps which index feeds this axis and which reversal flag applies to it.
        if (this.transposed)
        {
            // check if index is reversed
            if (reversedX)
            {
                // Mirrors the index: with 5 data rows, index 0 maps to 4 and 4 maps to 0.
                yIndex = getDataRows() - 1 - yIndex;
            }

            if (this.inverted)
            {
                // Each index step spans one block of the dataFormat, so index 3 with a format size
                // of 2 starts at offset + 6.
                nNonDimensionalY = offset + dataFormat.getCols() * yIndex;
            }
            else
            {
                nNonDimensionalY = offset + dataFormat.getRows() * yIndex;
            }
        }
        else
        {
            // check if index is reversed
            if (reversedY)
            {
                xIndex = getDataCols() - 1 - xIndex;
            }

            if (this.inverted)
            {
                nNonDimensionalY = offset + dataFormat.getRows() * xIndex;
            }
            else
            {
                nNonDimensionalY = offset + dataFormat.getCols() * xIndex;
            }
        }

        return nNonDimensionalY;
    }

    //-------------------------------------------------------------------
    // computeXOffset
    //-------------------------------------------------------------------

    /**
     * Computes the offset to use into the ValueRange to get data at the
     * given index
     * @param inside true if indexes are given for inside data range
     */
    protected int computeXOffset(int xIndex, int yIndex, boolean inside)
    {

        // get offset into data range
        int offset = 0;
        // With inside false the row start of dataRange is added; with inside true the result is
        // relative to the data range.
        if (!inside)
        {
            offset = this.dataRange.getRowStart();
        }

        // check for transposed
        int nNonDimensionalX;
        if (this.transposed)
        {
            // check if index is reversed
            if (reversedY)
            {
                // Same mirroring as in computeYOffset, but here reversedY goes with xIndex under a
                // transpose.
                xIndex = getDataCols() - 1 - xIndex;
            }

            if (this.inverted)
            {
                nNonDimensionalX = offset + dataFormat.getRows() * xIndex;
            }
            else
            {
                nNonDimensionalX = offset + dataFormat.getCols() * xIndex;
            }
        }
        else
        {
            // check if index is reversed
            if (reversedX)
            {
                // Without a transpose, reversedX mirrors yIndex on this axis.
                yIndex = getDataRows() - 1 - yIndex;
            }

            if (this.inverted)
            {
                nNonDimensionalX = offset + dataFormat.getCols() * yIndex;
            }
            else
            {
                nNonDimensionalX = offset + dataFormat.getRows() * yIndex;
            }
        }

        return nNonDimensionalX;
    }

    //-------------------------------------------------------------------
    // scrollRows
    //-------------------------------------------------------------------

    /**
     * Scroll a row clearing it
     * @param xIndex is x index of row to scroll off
     */
    public void scrollRows(int xIndex)
    { // rows

        if (this.transposed)
        {

            // Uses inside offsets, so the cleared indexes are relative to the data range.
            int yIndexStart = computeXOffset(xIndex, 0, true /*inside data indexs*/);
            int yIndexStop = yIndexStart;

            // When not inverted, one index spans itemCount rows of the range; when inverted it
            // spans one.
            if (!inverted)
            {
                yIndexStop += dataFormat.getItemCount() - 1;
            }

            // clear the data
            for (int yIndex = yIndexStart; yIndex <= yIndexStop; yIndex++)
            {
                this.valueRange.clearRow(yIndex);
            }

            // update data range
            int nOffset = 1;
            if (!inverted)
            {
                nOffset = dataFormat.getItemCount();
            }
            // The argument order is rowStart, colStart, rowStop, colStop; only the stop on the
            // scrolled axis moves.
            dataRange.intersect(
                dataRange.getRowStart(),
                dataRange.getColStart(),
                dataRange.getRowStop() - nOffset,
                dataRange.getColStop());
        }
        else
        {

            int xIndexStart = computeYOffset(xIndex, 0, true /*inside data indexs*/);
            int xIndexStop = xIndexStart;

            // Same span rule as the transposed branch, but clearing columns instead of rows.
            if (!inverted)
            {
                xIndexStop += dataFormat.getItemCount() - 1;
            }

            // clear the data
            for (int xIndex2 = xIndexStart; xIndex2 <= xIndexStop; xIndex2++)
            {
                this.valueRange.clearColumn(xIndex2);
            }

            // update data range
            int nOffset = 1;
            if (!inverted)
            {
                nOffset = dataFormat.getItemCount();
            }
            dataRange.intersect(
                dataRange.getRowStart(),
                dataRange.getColStart(),
                dataRange.getRowStop(),
                dataRange.getColStop() - nOffset);
        }

    }

    //-------------------------------------------------------------------
    // scrollCols
    //-------------------------------------------------------------------

    /**
     * Scroll a column clearing it
     * @param yIndex is y index of column to scroll off
     */
    public void scrollCols(int yIndex)
    { // cols

        if (this.transposed)
        {

            // compute range
            int xIndexStart = computeYOffset(0, yIndex, true /*inside data indexs*/);
            int xIndexStop = xIndexStart;

            // Unlike scrollRows, the span is itemCount when inverted and one otherwise.
            if (inverted)
            {
                xIndexStop += dataFormat.getItemCount() - 1;
            }

            // clear the data
            for (int xIndex = xIndexStart; xIndex <= xIndexStop; xIndex++)
            {
                this.valueRange.clearColumn(xIndex);
            }

            // update data range
            int nOffset = 1;
            // This shrink must match the number of columns cleared above.
            if (inverted)
            {
                nOffset = dataFormat.getItemCount();
            }
            dataRange.intersect(
                dataRange.getRowStart(),
                dataRange.getColStart(),
                dataRange.getRowStop(),
                dataRange.getColStop() - nOffset);

        }
        else
        {

            // compute range
            int yIndexStart = computeXOffset(0, yIndex, true /*inside data indexs*/);
            int yIndexStop = yIndexStart;

            if (inverted)
            {
                yIndexStop += dataFormat.getItemCount() - 1;
            }

            // clear the data
            for (int yIndex2 = yIndexStart; yIndex2 <= yIndexStop; yIndex2++)
            {
                this.valueRange.clearRow(yIndex2);
            }

            // update data range
            int nOffset = 1;
            if (inverted)
            {
                nOffset = dataFormat.getItemCount();
            }
            // Only rowStop shrinks, by the number of rows cleared.
            dataRange.intersect(
                dataRange.getRowStart(),
                dataRange.getColStart(),
                dataRange.getRowStop() - nOffset,
                dataRange.getColStop());
        }

    }

    //-------------------------------------------------------------------
    // updateViewableRange
    //-------------------------------------------------------------------

    /**
     * Update the current viewable range with the range according to the renderer range.
     */
    protected void updateViewableRange(ChartCanvas source)
    {

        // get current viewable range
        ValueRange range = this.computeRange(source);

        int nViewRows = range.getRowCount();
        int nViewCols = range.getColCount();
        int nViewRowStart = range.getRowStart();
        int nViewColStart = range.getColStart();
        int nViewRowStop = range.getRowStop();
        int nViewColStop = range.getColStop();

        // calculate the viewable range in matching coordinates,
        // save current reverse state
        boolean curReversedY = this.reversedY;
        // Reversal is switched off so the view start and stop map to unmirrored offsets; the flags
        // are restored after the four offsets.
        boolean curReversedX = this.reversedX;
        this.reversedY = false;
        this.reversedX = false;
        int nSeriesCountMult, nGroupCountMult;
        // The multipliers are the dataFormat block sizes, matched to how flipped pairs rows and
        // columns.
        if (flipped)
        {
            nSeriesCountMult = dataFormat.getRows();
            nGroupCountMult = dataFormat.getCols();
        }
        else
        {
            nSeriesCountMult = dataFormat.getCols();
            nGroupCountMult = dataFormat.getRows();
        }
        int nDataSeriesStart = xOffset(nViewRowStart, nViewColStart);
        int nDataGroupsStart = yOffset(nViewRowStart, nViewColStart);
        // Stop offsets point at the first slot of the last cell, so the block size minus one is
        // added. With a block size of 2 and a last offset of 8, the stop is 9.
        int nDataSeriesStop = xOffset(nViewRowStop, nViewColStop) + nSeriesCountMult - 1;
        int nDataGroupsStop = yOffset(nViewRowStop, nViewColStop) + nGroupCountMult - 1;
        this.reversedY = curReversedY;
        this.reversedX = curReversedX;

        // validate data is within data range
        if (logger.isDebugEnabled())
        {
            // These checks run only when debug logging is on. The clamp below always runs.
            Preconditions.check(nDataSeriesStart >= dataRange.getRowStart());
            Preconditions.check(nDataGroupsStart >= dataRange.getColStart());
            Preconditions.check(nDataSeriesStop <= dataRange.getRowStop());
            Preconditions.check(nDataGroupsStop <= dataRange.getColStop());
        }

        // clamp the stop indexes to the data range
        if (nDataSeriesStop > dataRange.getRowStop())
        {
            nDataSeriesStop = dataRange.getRowStop();
        }
        if (nDataGroupsStop > dataRange.getColStop())
        {
            nDataGroupsStop = dataRange.getColStop();
        }

        // set data range adjusted for viewable range defaults
        this.viewableRange =
            new ValueRange(nDataSeriesStart, nDataGroupsStart, nDataSeriesStop, nDataGroupsStop);

        // without a viewable range, the viewable range must match the data range
        if (logger.isDebugEnabled())
        {
            // With no user window on either axis, the viewable range is expected to equal
            // dataRange; a mismatch is logged and then checked.
            if (nViewRows == 0 && nViewCols == 0)
            {
                if (!this.viewableRange.equals(dataRange))
                {
                    logger.debug("Inconsistency in setViewableDataRange:");
                    logger.debug("m_DataFormat = " + (dataFormat.toString()));
                    logger.debug("m_DataRange =         " + (dataRange.toString()));
                    logger.debug("m_ViewableDataRange = " + (this.viewableRange.toString()));
                }
                Preconditions.check(this.viewableRange.equals(dataRange));
            }
        }
    }

}
