/*
 * Frame element that, after its inherited layout, draws the top and bottom handles from canvas
 * bounds and draws major grid lines along an axis. The handle property ids 499 and 500 carry the
 * canvas frame index, and updateBounds reads their bounds from the canvas and draws each handle
 * only when the canvas reports it visible.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeStyle;

import java.awt.Polygon;
import java.awt.Rectangle;

//
// Chart frame element with top and bottom handles.
// 
public class ChartFrame extends ErrorBar
{
    static final int HANDLE_MARGIN = 100;
    
    static final int HANDLE_SIZE = 200;
    
    protected ChartCanvas chartInfo;
    
    protected PropertyId outlineRegion;

    protected Rectangle outlineRect;

    protected boolean isFlipped;
    
    protected Rectangle topRect, bottomRect;

    protected Polygon topPolygon, bottomPolygon;
    
    protected int lastWidth, lastHeight;

    protected double scale, offset;
    
    protected SeriesLayout dragState;
    
    protected PropertyId topIndex;
    
    protected PropertyId bottomIndex;
    
    public ChartFrame(ChartCanvas chartInfo)
    {
        super(chartInfo);
        this.chartInfo = chartInfo;
        // Handle ids combine kinds 499 and 500 with the canvas frame index; the rectangles and
        // polygons start null until updateBounds fills the rectangles.
        outlineRegion = new PropertyId(2);
        topIndex = new PropertyId(499,
                        chartInfo.getFrameIndex());
        bottomIndex = new PropertyId(
                        500, chartInfo
                                .getFrameIndex());
        outlineRect = null;
        topPolygon = null;
        bottomPolygon = null;
        dragState = null;
        bottomRect = null;
        topRect = null;
    }

    public void layout()
    {
        super.layout();//call super's method
    }
    
    /**
     * Each handle's BoundedDrawObject is built with the canvas render list and not kept here;
     * isFlipped is passed through to each.
     */
    public void updateBounds()
    {
        bottomRect = chartInfo.getBounds(topIndex);
        topRect = chartInfo.getBounds(bottomIndex);
        // The bottom handle is drawn with bottomIndex at the rectangle held in topRect.
        if (chartInfo.isVisible(chartInfo.getBottomHandle()))
        {
            final FillStyle fill = new FillStyle(chartInfo, bottomIndex);
            new BoundedDrawObject(
                    chartInfo.getRenderList(), bottomIndex, topRect.x, topRect.y, 
                    topRect.width, topRect.height,
                    fill, null, false, true, isFlipped);
        }
        if (chartInfo.isVisible(chartInfo.getTopHandle()))
        {
            final FillStyle fill = new FillStyle(chartInfo, topIndex);
            new BoundedDrawObject(
                    chartInfo.getRenderList(), topIndex, bottomRect.x, bottomRect.y, 
                   bottomRect.width, bottomRect.height,
                    fill, null, false,true, isFlipped);
        }
    }

    /**
     * Draws one major grid line per axis series at that tick's position, all sharing one style for
     * the axis type's major grid id.
     */
    public void drawOutline(NumericAxis axis, AxisType axisType)
    {
        int len = axis.getSeriesCount();
        PropertyId gridId = new PropertyId(axisType.getMajorGridId());
        PropertyId tickKey = new PropertyId(gridId);
        ShapeStyle style = new ShapeStyle(chartInfo, axisType
                .getMajorGridId(), true);
        for (int i = 0; i < len; ++i)
        {
            // The key item is offset by -3, so tick 0 gets item -3 and tick 4 gets item 1.
            tickKey.setItem(i - 3);
            axis.drawNumericLine(tickKey, axis.getTickPosition(i),
                    style);
        }
    }

}
