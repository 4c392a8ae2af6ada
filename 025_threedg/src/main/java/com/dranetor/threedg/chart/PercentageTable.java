/*
 * Computes, for each plot area of the current graph type, a start percent (highValues) and a size
 * percent (lowValues). compute chooses by area count: when every area size is zero the defaults
 * from AxisDescriptor are used, otherwise the canvas start and size percents; graphs with two
 * entries use the split percent or fill the whole height. Both arrays are replaced on each compute
 * and stay null until it first runs.
 */
package com.dranetor.threedg.chart;

public class PercentageTable
{
    protected static final int KIND_NONE = 0;
    protected static final int KIND_TWO = 1;
    protected static final int KIND_THREE = 2;
    protected static final int KIND_FOUR = 3;
    protected static final int KIND_FIVE = 4;
    protected static final int KIND_SIX = 5;
    
    ChartCanvas chartInfo;
    
    /**
     * Percentage starts
     */
    protected int[] highValues;
    /**
     * Percentage sizes
     */
    protected int[] lowValues;

    public PercentageTable(ChartCanvas chartCanvas)
    {
        this.chartInfo = chartCanvas;
    }
    
    public int[] getHighValues()
    {
        return highValues;
    }
    
    public int[] getLowValues()
    {
        return lowValues;
    }
    
    /**
     * All five area sizes are read up front, but only as many as the graph type has areas are
     * tested for zero.
     */
    public void compute()
    {
        int firstSize = chartInfo.getSizePercent(chartInfo
                .getFirstArea());
        int secondSize = chartInfo.getSizePercent(chartInfo
                .getSecondArea());
        int thirdSize = chartInfo.getSizePercent(chartInfo
                .getThirdArea());
        int fourthSize = chartInfo.getSizePercent(chartInfo
                .getFourthArea());
        int fifthSize = chartInfo.getSizePercent(chartInfo
                .getFifthArea());
        GraphType graphType = chartInfo.getGraphType();
        // Three areas: all three sizes zero means default layout, otherwise the canvas values.
        if (graphType.hasThreeAreas())
        {
            boolean[] flags = AxisDescriptor.THREE_ENTRIES;
            if ((firstSize == 0) && (secondSize == 0)
                    && (thirdSize == 0))
            {
                computeFull(flags);
            }
            else
            {
                computeStacked(flags);
            }
        }
        else if (graphType.hasFourAreas())
        {
            boolean[] flags = AxisDescriptor.FOUR_ENTRIES;
            if ((firstSize == 0) && (secondSize == 0)
                    && (thirdSize == 0) && (fourthSize == 0))
            {
                computeFull(flags);
            }
            else
            {
                computeStackedWithOffset(flags);
            }
        }
        else if (graphType.hasFiveAreas())
        {
            boolean[] flags = AxisDescriptor.FIVE_ENTRIES;
            if ((firstSize == 0) && (secondSize == 0)
                    && (thirdSize == 0) && (fourthSize == 0) && (fifthSize == 0))
            {
                computeFull(flags);
            }
            else
            {
                // Five areas reuse the four-area fill for entries 0 to 3 and then add entry 4 from
                // the fifth area.
                computeStackedWithOffset(flags);
                lowValues[4] = chartInfo
                        .getSizePercent(chartInfo.getFifthArea());
                highValues[4] = chartInfo
                        .getStartPercent(chartInfo.getFifthArea());
            }
        }
        else
        {
            boolean[] flags = AxisDescriptor.TWO_ENTRIES;
            AxisDescriptor contents = new AxisDescriptor(flags);
            // Two entries: split axes take the split percent, others give each entry the full
            // range.
            if (graphType.hasSplitAxis())
                computeSingle(flags);
            else
                computeEmpty(flags);
        }
    }

    /**
     * Fills entries 0 to 2 from the first three areas, so flags must have at least three entries;
     * other entries stay 0.
     */
    protected void computeStacked(boolean[] flags)
    {
        highValues = new int[flags.length];
        highValues[0] = chartInfo
                .getStartPercent(chartInfo.getFirstArea());
        highValues[1] = chartInfo
                .getStartPercent(chartInfo.getSecondArea());
        highValues[2] = chartInfo
                .getStartPercent(chartInfo.getThirdArea());
        lowValues = new int[flags.length];
        lowValues[0] = chartInfo
                .getSizePercent(chartInfo.getFirstArea());
        lowValues[1] = chartInfo
                .getSizePercent(chartInfo.getSecondArea());
        lowValues[2] = chartInfo
                .getSizePercent(chartInfo.getThirdArea());
    }

    protected void computeStackedWithOffset(boolean[] flags)
    {
        computeStacked(flags);
        lowValues[3] = chartInfo
                .getSizePercent(chartInfo.getFourthArea());
        highValues[3] = chartInfo
                .getStartPercent(chartInfo.getFourthArea());
    }

    /**
     * With split percent 60, entry 0 gets start 60 and size 40, and entry 1 start 0 and size 60.
     */
    protected void computeSingle(boolean[] flags)
    {
        highValues = new int[flags.length];
        lowValues = new int[flags.length];
        int i = chartInfo.getSplitPercent();
        highValues[0] = i;
        lowValues[0] = 100 - highValues[0];
        highValues[1] = 0;
        lowValues[1] = 100 - lowValues[0];
    }

    /**
     * Every entry starts at 0 and spans 100, so all areas overlap the whole range.
     */
    protected void computeEmpty(boolean[] flags)
    {
        highValues = new int[flags.length];
        lowValues = new int[flags.length];
        for (int i = 0; i < highValues.length; ++i)
        {
            highValues[i] = 0;
            lowValues[i] = 100;
        }
    }

    /**
     * Fractions from AxisDescriptor are scaled by 100 and truncated, so 0.333 becomes 33.
     */
    protected void computeFull(boolean[] flags)
    {
        AxisDescriptor contents = new AxisDescriptor(flags);
        highValues = new int[flags.length];
        lowValues = new int[flags.length];
        for (int i = 0; i < flags.length; i++)
        {
            lowValues[i] = (int) (100 * contents
                    .getSize(i));
            highValues[i] = (int) (100 * contents
                    .getStart(i));
        }
    }

    /**
     * Clears the canvas reference; compute cannot run afterwards, but the arrays already built
     * stay readable.
     */
    public void release()
    {
        chartInfo = null;
    }
}
