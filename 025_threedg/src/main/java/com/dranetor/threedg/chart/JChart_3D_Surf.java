/*
 * Builds the 3D geometry of a surface chart from the grid in dataValues and dataOK.
 * define3DMatrixObjects walks series and groups with two cursors, turns each pair of adjacent
 * series and groups into a cell of four corner values, and splits the cell into two WallSurface
 * shapes made by defineRiserObject and appended to riserObjects. The chart type decides whether
 * tops, sides or both are drawn, and the legend methods act only when legendType is 3.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.geometry.WallSurface;

import java.util.Vector;

import org.apache.log4j.Logger;

public class JChart_3D_Surf extends JChart_3D
{
    public void calcLegend()
    {
        // Only legendType 3 creates a legend; layout runs on each call, update only when the
        // legend asks for it.
        if(legend == null)
            return;
        if(legend.needsUpdate())
            legend.update(graphState);
        legend.layout();
    }

    public void createLegend()
    {
        if(legendType == 3)
            legend = new Legend(chart, dataSource, this, true);
    }

    public void define3DMatrixObjects()
    {
        AxisLayout seriesCursor = new AxisLayout(chart, dataSource, true);
        ColumnCursor groupCursor = new ColumnCursor(chart, dataSource, true);
        com.dranetor.threedg.pfj.geometry.Vector3D corners[] = new com.dranetor.threedg.pfj.geometry.Vector3D[6];
        boolean drawSides = false;
        boolean drawTop = false;
        riserObjects = new Vector<>(displaySeriesCount * displayGroupCount);
        riserGrid = new com.dranetor.threedg.pfj.geometry.ChartShape3D[displaySeriesCount][displayGroupCount];
        // With no series or no groups there is no cell: the frame is drawn empty.
        if(!seriesCursor.hasNext() || !groupCursor.hasNext())
            return;
        double baseLevel = graphState.getBaseLevel();
        for(int i = 0; i < 6; i++)
            corners[i] = new com.dranetor.threedg.pfj.geometry.Vector3D(0.0D, 0.0D, 0.0D);

        // Row 0 of the wall flags is all false and row 1 copies the chart's X, Y and Z wall
        // settings; the same array is handed to every WallSurface.
        boolean wallFlags[][] = new boolean[2][3];
        wallFlags[0][0] = false;
        wallFlags[0][1] = false;
        wallFlags[0][2] = false;
        wallFlags[1][0] = wallFlagX;
        wallFlags[1][1] = wallFlagY;
        wallFlags[1][2] = wallFlagZ;
        // Type id 12 draws only the top, 13 the top and sides, 14 only the sides; any other type
        // throws.
        if(chartType.hasId(12))
        {
            drawTop = true;
        } else
        if(chartType.hasId(13))
        {
            drawTop = true;
            drawSides = true;
        } else
        if(chartType.hasId(14))
            drawSides = true;
        else
            throw new ChartException("Unknown type of Surface!");
        int firstSeries = seriesCursor.first();
        int lastSeries = seriesCursor.last();
        if(seriesCursor.hasNext())
            Preconditions.check(firstSeries >= 0 && lastSeries >= 0);
        int firstSeriesIndex = seriesCursor.indexOf(firstSeries);
        Preconditions.check(firstSeriesIndex >= 0 && firstSeriesIndex < displaySeriesCount);
        int firstGroup = groupCursor.first();
        int lastGroup = groupCursor.last();
        if(groupCursor.hasNext())
            Preconditions.check(firstGroup >= 0 && lastGroup >= 0);
        int firstGroupIndex = groupCursor.positionOf(firstGroup);
        Preconditions.check(firstGroupIndex >= 0 && firstGroupIndex < displayGroupCount);
        // Positions carry over between iterations: each series' world position is computed once
        // and becomes the near edge of the next cell.
        double nextSeriesPos = seriesScale.toWorld(firstSeriesIndex);
        while(seriesCursor.hasNext())
        {
            int series = seriesCursor.next();
            Preconditions.check(series >= 0 && series < seriesCount);
            // current() gives the following series without advancing; when it is negative the loop
            // is on the last series, so nextSeries falls back to it and that row of cells has zero
            // width along x.
            int nextSeries = seriesCursor.current();
            if(nextSeries < 0)
                nextSeries = series;
            int nextSeriesIndex = seriesCursor.indexOf(nextSeries);
            double seriesPos = nextSeriesPos;
            nextSeriesPos = seriesScale.toWorld(nextSeriesIndex);
            double nextGroupPos = groupScale.toWorld(firstGroupIndex);
            for(groupCursor.reset(); groupCursor.hasNext();)
            {
                int group = groupCursor.next();
                Preconditions.check(group >= 0 && group < columnCount);
                // A cell is built only while another group follows, so the last group serves just
                // as the far edge; unlike series, groups make no zero-width cells.
                if(groupCursor.hasNext())
                {
                    int nextGroup = groupCursor.current();
                    Preconditions.check(nextGroup >= 0 && nextGroup < columnCount);
                    int nextGroupIndex = groupCursor.positionOf(nextGroup);
                    Preconditions.check(nextGroupIndex >= 0 && nextGroupIndex < displayGroupCount);
                    double groupPos = nextGroupPos;
                    nextGroupPos = groupScale.toWorld(nextGroupIndex);
                    // The group position has already advanced, so a cell skipped here for a corner
                    // without valid data leaves a hole but keeps later cells in step.
                    if(!dataOK[series][group] || !dataOK[series][nextGroup] || !dataOK[nextSeries][group] || !dataOK[nextSeries][nextGroup])
                    {
                        LOG.info("Data NOT OK: s = " + series + " g = " + group);
                        LOG.info("  m_dataOK[s][g]  = " + dataOK[series][group] + " m_dataOK[s][gNext] = " + dataOK[series][nextGroup]);
                        LOG.info("  m_dataOK[sNext][g]  = " + dataOK[nextSeries][group] + " m_dataOK[sNext][gNext] = " + dataOK[nextSeries][nextGroup]);
                    } else
                    {
                        double v00 = dataValues[series][group];
                        double v10 = dataValues[nextSeries][group];
                        double v11 = dataValues[nextSeries][nextGroup];
                        double v01 = dataValues[series][nextGroup];
                        com.dranetor.threedg.pfj.shapes.PropertyId id = new com.dranetor.threedg.pfj.shapes.PropertyId(517, series, group);
                        // corners 0-2 lie on the base level, corners 3-5 carry the data values
                        corners[0].x = corners[3].x = seriesPos;
                        corners[1].x = corners[2].x = corners[4].x = corners[5].x = nextSeriesPos;
                        corners[2].z = corners[5].z = nextGroupPos;
                        corners[0].z = corners[1].z = corners[3].z = corners[4].z = groupPos;
                        corners[0].y = corners[1].y = corners[2].y = baseLevel;
                        // First half: top corners (series, group), (next series, group), (next
                        // series, next group) with heights v00, v10, v11; with series at x 0 and 1
                        // and groups at z 0 and 1 these are (0, v00, 0), (1, v10, 0), (1, v11, 1).
                        corners[3].y = v00;
                        corners[4].y = v10;
                        corners[5].y = v11;
                        // interior cells of a surface with sides get no side walls
                        boolean cellSides = drawSides;
                        // Interior is judged by data indexes against the first and last ones, and
                        // only when both top and sides are on; top-only and sides-only types keep
                        // drawSides as is.
                        if(drawTop && drawSides && series > firstSeries && series < lastSeries && group > firstGroup && group < lastGroup)
                            cellSides = false;
                        com.dranetor.threedg.pfj.geometry.ChartShape3D riser = defineRiserObject(seriesCursor, groupCursor, id, corners, wallFlags, true, drawTop, cellSides, true);
                        if(riser != null)
                            riserObjects.addElement(riser);
                        // Corners 1 and 4 move to (series, next group) with height v01, giving the
                        // second half (0, v00, 0), (0, v01, 1), (1, v11, 1); the two halves meet
                        // along the diagonal from v00 to v11, and only the first is marked.
                        corners[4].x = corners[1].x = seriesPos;
                        corners[4].z = corners[1].z = nextGroupPos;
                        corners[4].y = v01;
                        riser = defineRiserObject(seriesCursor, groupCursor, id, corners, wallFlags, false, drawTop, cellSides);
                        if(riser != null)
                            riserObjects.addElement(riser);
                    }
                }
            }

        }

    }

    public com.dranetor.threedg.pfj.geometry.ChartShape3D defineRiserObject(AxisLayout seriesCursor, ColumnCursor groupCursor, com.dranetor.threedg.pfj.shapes.PropertyId id, com.dranetor.threedg.pfj.geometry.Vector3D corners[], boolean wallFlags[][], boolean firstHalf, boolean drawTop, boolean drawSides, 
            boolean markItem)
    {
        // A new PropertyId is built from id and, when markItem is set, gets item 100; build() runs
        // on the WallSurface before it is returned.
        com.dranetor.threedg.pfj.shapes.PropertyId riserId = new com.dranetor.threedg.pfj.shapes.PropertyId(id);
        if(markItem)
            riserId.setItem(100);
        Object riser = new WallSurface(this, riserId, null, corners, drawSides, drawTop, seriesCursor, groupCursor, wallFlags, firstHalf, surfaceOptions);
        ((com.dranetor.threedg.pfj.geometry.ChartShape3D) (riser)).build();
        return ((com.dranetor.threedg.pfj.geometry.ChartShape3D) (riser));
    }

    public com.dranetor.threedg.pfj.geometry.ChartShape3D defineRiserObject(AxisLayout seriesCursor, ColumnCursor groupCursor, com.dranetor.threedg.pfj.shapes.PropertyId id, com.dranetor.threedg.pfj.geometry.Vector3D corners[], boolean wallFlags[][], boolean firstHalf, boolean drawTop, boolean drawSides)
    {
        return defineRiserObject(seriesCursor, groupCursor, id, corners, wallFlags, firstHalf, drawTop, drawSides, false);
    }

    /**
     * Returns the largest valid value among the cell and its following neighbours in series, group
     * and both, truncated to int; invalid cells and absent neighbours (nextAfter gives -1) are
     * ignored.
     */
    protected int neighborMax(int series, int group)
    {
        AxisLayout seriesCursor = new AxisLayout(chart, dataSource, true);
        ColumnCursor groupCursor = new ColumnCursor(chart, dataSource, true);
        // Starting at 0 means a cell without valid data never yields a negative result: own
        // invalid with a neighbour -2 gives 0, own -5 with a neighbour -2 gives -2, own 2.7 with a
        // neighbour 3.9 gives 3.
        int maxValue = 0;
        int neighborSeries = seriesCursor.nextAfter(series);
        int neighborGroup = groupCursor.nextAfter(group);
        if(dataOK[series][group])
            maxValue = (int) dataValues[series][group];
        if(neighborSeries != -1 && dataOK[neighborSeries][group] && dataValues[neighborSeries][group] > maxValue)
            maxValue = (int) dataValues[neighborSeries][group];
        if(neighborGroup != -1 && dataOK[series][neighborGroup] && dataValues[series][neighborGroup] > maxValue)
            maxValue = (int) dataValues[series][neighborGroup];
        if(neighborSeries != -1 && neighborGroup != -1 && dataOK[neighborSeries][neighborGroup] && dataValues[neighborSeries][neighborGroup] > maxValue)
            maxValue = (int) dataValues[neighborSeries][neighborGroup];
        return maxValue;
    }

    public boolean wantLegend()
    {
        return legendType == 3;
    }

    static final Logger LOG = Logger.getLogger("com.dranetor.threedg.pfj.JChart_3D");
    private static final boolean ENABLED_FLAG = true;
    static final int RISER_SIZE = 100;

}
