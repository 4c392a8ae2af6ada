/*
 * Stand-in for the chart engine's PFJSummaryInfo (outside code no registry serves): what a stored chart image says about its chart.
 */
package com.torvevia.visualization.pfjgraphics;

public class PFJSummaryInfo
{
    private final PFJChartType chartType = new PFJChartType();
    private boolean seriesAreRows;
    private int numMissingTextures;

    /**
     * The engine that reads its summary out of a chart image is not available: the stand-in reads
     * nothing from the image and describes an undefined chart with series in columns and no
     * missing textures.
     */
    public static PFJSummaryInfo getPFJSummaryInfo(byte[] image)
    {
        return new PFJSummaryInfo();
    }

    public PFJChartType getPFJChartType()
    {
        return this.chartType;
    }

    public boolean getSeriesAreRows()
    {
        return this.seriesAreRows;
    }

    public int getNumMissingTextures()
    {
        return this.numMissingTextures;
    }
}
