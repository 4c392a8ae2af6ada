/*
 * Abstract base for two-dimensional charts. It adds a frame around the plot, per-series type and
 * axis tables, and depth-plane assignment to ChartBase. copyParams reads the series count, types
 * and bar groups from the chart. It computes depth planes when the chart type has depth and there
 * are depth series, and fills axisAssignments with zero or with each series' chart axis. calc then
 * rebuilds the frame through createFrame, lays it out, and keeps the plot bounds in frameBounds
 * only when a frame exists and the bounds are non-empty. The edge getters fall back to the chart's
 * plot bounds whenever no frame is set, as after init.
 */
package com.dranetor.threedg.chart;

import java.awt.Rectangle;

public abstract class JChart_2D extends ChartBase
{
    /**
     * Built fresh by createFrame on each calc and set to null by init, which is why every use
     * outside calcDataScrollers checks for null.
     */
    ErrorBar frame;
    /**
     * Plot bounds kept by calc: null when there is no frame or when the bounds are empty.
     */
    Rectangle frameBounds;
    int seriesCount;
    /**
     * One type code per series, indexed by series; calcDepthPlanes accepts codes 1, 2, 3 and 12.
     */
    int[] seriesTypes;
    /**
     * Axis index per series; all zero for chart types without a secondary, split or per-series
     * axis.
     */
    int[] axisAssignments;
    /**
     * Depth plane of each series, filled by calcDepthPlanes; series it does not place keep plane
     * 0.
     */
    int[] depthIndex;
    int depthPlanes;
    int barGroups;
    int depthSeriesCount;

    public void calc()
    {
        Rectangle rectangle = null;
        super.calc();
        createFrame();
        if (frame != null)
        {
            frame.layout();
        }
        if (frame != null)
        {
            // Plot bounds are only fetched when a frame exists, so frameBounds ends up null
            // without one.
            rectangle = chart.getPlotBounds(false);
        }
        if (rectangle == null || rectangle.isEmpty())
        {
            frameBounds = null;
        }
        else
        {
            frameBounds = rectangle;
        }
    }

    /**
     * Fraction of the depth at which plane index begins, index / count: index 1 of 4 gives 0.25. A
     * count of zero returns 0.0.
     */
    public double calcBackOffset(int index, int count)
    {
        if (count == 0)
        {
            return 0.0;
        }
        return 1.0 / count * index;
    }

    public void calcDataScrollers()
    {
        // Needs frame to be set, as it is after calc; this call has no null check.
        frame.calcScrollers();
    }

    /**
     * Gives each series a depth plane and returns how many planes the chart needs; the layout and
     * the rules differ by side mode.
     */
    public int calcDepthPlanes()
    {
        AxisLayout layout = getPositiveRiser();
        int count = 0;
        int planeIndex = 0;
        int hasType1 = 0;
        int hasType3 = 0;
        int hasType2 = 0;
        // Reallocated on every call, so any series not assigned below reads as plane 0.
        depthIndex = new int[rowCount];
        // In this mode each type-3 series gets its own plane in visit order, all type-1 series
        // share the next plane, and each type-2 series gets its own plane after that.
        if (sideModeTwo)
        {
            while (layout.hasNext())
            {
                int seriesIndex = layout.next();
                // Guards the array indexing below: the layout must yield series indices within
                // rowCount.
                Preconditions.check(seriesIndex >= 0 && seriesIndex < rowCount);
                int seriesType = seriesTypes[seriesIndex];
                if (seriesType == 1)
                {
                    hasType1 = 1;
                    continue;
                }
                if (seriesType == 3)
                {
                    depthIndex[seriesIndex] = planeIndex;
                    count++;
                    planeIndex++;
                    continue;
                }
                if (seriesType == 2)
                {
                    hasType2 = 1;
                    count++;
                    continue;
                }
                // Any code other than 1, 2, 3 or 12 stops the calculation with a ChartException;
                // code 12 falls through and marks the shared plane like type 1.
                if (seriesType != 12)
                {
                    throw new ChartException(new StringBuffer().append("Unknown riser type = ").append(seriesType).append(" for series = ").append(seriesIndex).toString());
                }
                hasType1 = 1;
            }
            // The shared plane comes right after the last individual type-3 plane.
            int plane = planeIndex;
            if (hasType1 != 0)
            {
                count++;
                layout.reset();
                while (layout.hasNext())
                {
                    int seriesIndex = layout.next();
                    int seriesType = seriesTypes[seriesIndex];
                    if (seriesType == 1)
                    {
                        depthIndex[seriesIndex] = plane;
                    }
                    // A type-12 series forces the plane count to exactly 2, whatever the other
                    // series added.
                    if (seriesType == 12)
                    {
                        count = 2;
                    }
                }
                plane++;
            }
            // Each type-2 series then takes its own plane after the shared one: types [3, 1, 2, 2]
            // give planes 0, 1, 2, 3 and a count of 4.
            if (hasType2 != 0)
            {
                layout.reset();
                while (layout.hasNext())
                {
                    int seriesIndex = layout.next();
                    if (seriesTypes[seriesIndex] == 2)
                    {
                        depthIndex[seriesIndex] = plane++;
                    }
                }
            }
        }
        else
        {
            // In this mode all type-3 series share plane 0, all type-1 series the next plane and
            // all type-2 series the one after. Each group present adds one to the count: types [1,
            // 2] give planes 0 and 1 and a count of 2.
            int plane = 0;
            while (true)
            {
                if (!layout.hasNext())
                {
                    if (hasType3 != 0)
                    {
                        count++;
                        plane++;
                    }
                    if (hasType1 != 0)
                    {
                        layout.reset();
                        while (layout.hasNext())
                        {
                            int seriesIndex = layout.next();
                            if (seriesTypes[seriesIndex] == 1)
                            {
                                depthIndex[seriesIndex] = plane;
                            }
                        }
                        count++;
                        plane++;
                    }
                    if (hasType2 != 0)
                    {
                        layout.reset();
                        while (layout.hasNext())
                        {
                            int seriesIndex = layout.next();
                            if (seriesTypes[seriesIndex] == 2)
                            {
                                depthIndex[seriesIndex] = plane;
                            }
                        }
                        count++;
                    }
                    break;
                }
                int seriesIndex = layout.next();
                Preconditions.check(seriesIndex >= 0 && seriesIndex < rowCount);
                int seriesType = seriesTypes[seriesIndex];
                switch (seriesType)
                {
                    case 1:
                        hasType1 = 1;
                        break;
                    case 2:
                        hasType2 = 1;
                        break;
                    case 3:
                        // Type-3 series go on plane 0 during the scan, because plane only advances
                        // once the scan ends.
                        depthIndex[seriesIndex] = plane;
                        hasType3 = 1;
                        break;
                    default:
                        // Unlike the other mode, code 12 is rejected here along with any other
                        // unknown code.
                        throw new ChartException(new StringBuffer().append("unknown seriesType = ").append(seriesType).toString());
                }
            }
        }
        return count;
    }

    public double calcFrontOffset(int index, int count)
    {
        if (count == 0)
        {
            return 0.0;
        }
        double step = 1.0 / count ;
        return step * index + step;
    }

    protected void copyParams()
    {
        super.copyParams();
        depthSeriesCount = chart.getDepthSeriesCount();
        barGroups = chart.getBarGroups();
        seriesCount = dataSource.getDataCols();
        seriesTypes = chart.getSeriesTypes();
        // calcDepthPlanes reads seriesTypes, so the types must be loaded first; when this
        // condition fails, depthPlanes and depthIndex keep their earlier values.
        if (depthSeriesCount > 0 && chartType.hasDepth())
        {
            depthPlanes = calcDepthPlanes();
        }
        // One entry per series, sized by rowCount like depthIndex.
        axisAssignments = new int[rowCount];
        // Only chart types with a secondary, split or per-series axis ask the chart for each
        // series' axis; all others put every series on axis 0.
        if (!chartType.hasSecondaryAxis() && !chartType.hasSplitAxis() && !chartType.hasAxisPerSeries())
        {
            for (int index = 0; index < rowCount; index++)
            {
                axisAssignments[index] = 0;
            }
        }
        else
        {
            for (int index = 0; index < rowCount; index++)
            {
                axisAssignments[index] = chart.getSeriesAxis(index);
            }
        }
    }

    protected int getSeriesType(int index)
    {
        return seriesTypes[index];
    }

    /**
     * Subclasses override this to supply their own frame kind; calc calls it on every pass.
     */
    public void createFrame()
    {
        frame = new ChartFrame(chart);
    }

    public int getAxisAssignment(int index)
    {
        return axisAssignments[index];
    }

    /**
     * Drops any frame from an earlier canvas, so the frame-dependent getters fall back to plot
     * bounds until calc builds a new one.
     */
    public void init(ChartCanvas canvas)
    {
        super.init(canvas);
        frame = null;
    }

    public boolean isGroupScrollerPresent()
    {
        boolean present = false;
        if (frame != null)
        {
            present = frame.isGroupScrollerPresent();
        }
        return present;
    }

    /**
     * Returns the frame's left bounds, or the whole plot bounds when there is no frame; the right
     * and bottom getters follow the same pattern.
     */
    public Rectangle getLeftFrameEdge()
    {
        if (frame != null)
        {
            return frame.getLeftBounds();
        }
        return chart.getPlotBounds(false);
    }

    public Rectangle getRightFrameEdge()
    {
        if (frame != null)
        {
            return frame.getRightBounds();
        }
        return chart.getPlotBounds(false);
    }

    public Rectangle getBottomFrameEdge()
    {
        if (frame != null)
        {
            return frame.getOuterBounds();
        }
        return chart.getPlotBounds(false);
    }

    public void releaseReferences()
    {
        // The frame is disposed before the base class releases its own references.
        if (frame != null)
        {
            frame.dispose();
        }
        super.releaseReferences();
    }
}
