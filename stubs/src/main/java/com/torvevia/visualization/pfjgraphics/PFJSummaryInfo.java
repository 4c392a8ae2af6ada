/*
 * Stand-in for the chart engine's PFJSummaryInfo (outside code no registry serves): what a stored chart image (the native
 * template PFJEngine.export3tf writes) says about its chart.
 */
package com.torvevia.visualization.pfjgraphics;

public class PFJSummaryInfo
{
    private PFJChartType chartType = new PFJChartType();
    private boolean seriesAreRows;
    private int numMissingTextures;

    /**
     * The engine's summary reader is not available: the stand-in reads the zlib-compressed
     * template PFJEngine.export3tf writes (the graphic's id, then whether its series are rows),
     * takes the chart kind from the id (PFJChartType), and counts no missing textures. An image
     * it cannot read describes an undefined chart with series in columns.
     */
    public static PFJSummaryInfo getPFJSummaryInfo(byte[] image)
    {
        PFJSummaryInfo info = new PFJSummaryInfo();
        if (image == null || image.length == 0)
            return info;
        try (java.io.DataInputStream in = new java.io.DataInputStream(
                new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(image))))
        {
            info.chartType = PFJChartType.forGraphicId(in.readUTF());
            info.seriesAreRows = in.readBoolean();
        }
        catch (java.io.IOException e)
        {
            return new PFJSummaryInfo();
        }
        return info;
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
