package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.regression.NumericUtil;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

//--------------------------------------------------------------------------
//GroupedBarRenderer
//--------------------------------------------------------------------------

/**
 * Renders the axis of a grouped bar chart.
 */
public class GroupedBarRenderer extends AxisRenderer
{
    //-------------------------------------------------------------------
    // GroupedBarRenderer
    //-------------------------------------------------------------------

    /**
     * Constructs a GroupedBarRenderer.
     */
    public GroupedBarRenderer(ChartCanvas cCanvas, ChartRenderer renderer, AxisType axis,
            DataRange dataRange, boolean is3D, boolean isGroups, int i_x, int i_y)
    {
        super(cCanvas, renderer, axis, dataRange, is3D, isGroups, i_x, i_y);


        // Stores the axis in this class's own field, which drawNumericTick reads.
        this.axis = axis;
    }

    /**
    * Renders the numeric tick only for values between 0 and 1,
    * and not on the axis with index 7.
    */
    protected void drawNumericTick(PropertyId parent, double fRegressionX, ShapeRenderer fillStyle)
    {

        // A tick is drawn only for values NumericUtil.isBetween accepts for 0 and 1, and never on
        // the axis with index 7.
        if (
                NumericUtil.isBetween(fRegressionX, 0.0, 1.0) &&
                axis.getIndex() != 7
        )
            super.drawNumericTick(parent, fRegressionX, fillStyle);

    }

    /**
    * Draws no numeric axis.
    */
    protected void drawNumericAxis()
    {
    }

    /**
    * Calculates Bar Start for grouped bars
    */

    public int getBarStart(int i)
    {
        // determine grouped bar start and end
        double nEndY = getTickPosition(i + 1);
        double nStartY = getTickPosition(i);

        // reduce the gap between bars
        nStartY = nStartY + (nEndY - nStartY) * (chart.getRiserGap() / 100.0) / 2.0;
        return (int)toPixel(nStartY);
    }

    /**
    * Calculates grouped bar end
    */
    public int getBarEnd(int i)
    {
        // determine grouped bar start and end
        double nEndY = getTickPosition(i + 1);
        double nStartY = getTickPosition(i);

        // reduce the gap between bars
        nEndY = nEndY - (nEndY - nStartY) * (chart.getRiserGap() / 100.0) / 2.0;
        return (int)toPixel(nEndY);
    }


    //********************************************************************
    // fields of GroupedBarRenderer
    //********************************************************************

    AxisType axis;

}
