/*
 * Stand-in for the chart engine's PFJChartType (outside code no registry serves): the kind of chart a stored chart image describes.
 */
package com.torvevia.visualization.pfjgraphics;

public class PFJChartType
{
    /** Major chart kinds; UNDEFINED comes first, so a kind's ordinal is one above its report code. */
    public enum MajorType
    {
        UNDEFINED, BAR, LINE, AREA, RADAR, PIE, DOUGHNUT, STOCK, THREE_D_RISER, BUBBLE, SCATTER, FUNNEL, GAUGE, HISTOGRAM, OTHER, GANTT
    }

    /** Minor chart kinds, ordered as the major kinds are. */
    public enum MinorType
    {
        UNDEFINED, COMMON, LINE_AREA_RADAR, BAR_LINE_AREA, BAR_ONLY, STOCK_DEFAULT, STOCK_ALTERNATE, STOCK_OTHER_6, STOCK_OTHER_7
    }

    /** Riser kinds, ordered as the major kinds are. */
    public enum RiserType
    {
        UNDEFINED, BAR, LINE, AREA, THREE_D_BAR_1, THREE_D_BAR_2, THREE_D_BAR_3, THREE_D_BAR_4, OTHER_7, OTHER_8, OTHER_9, THREE_D_SURFACE_1, THREE_D_SURFACE_2, THREE_D_SURFACE_3, OTHER_13
    }

    public boolean isBiPolar;
    public boolean isDateAxis;
    public boolean isNumericAxis;
    public boolean isProportional;
    public boolean isVertical;
    public int numYAxis = 1;
    public MajorType majorType = MajorType.UNDEFINED;
    public MinorType minorType = MinorType.UNDEFINED;
    public RiserType riserType = RiserType.UNDEFINED;

    /**
     * The engine that reads the chart kind out of a graphic's settings is not available: the
     * stand-in reads the major kind from the graphic's id ("pfjgraphics/bar" is a bar chart, as
     * V12ChartDefForwardConverter names them) and leaves the rest undefined; another id gives an
     * undefined chart.
     */
    public static PFJChartType create(com.torvevia.visualization.pfjgraphics.settings.CVOMHelper helper)
    {
        return forGraphicId(helper.getGraphicInstance().getGraphicId());
    }

    /** The chart kind a graphic id names (PFJSummaryInfo reads the id from a stored template). */
    static PFJChartType forGraphicId(String graphicId)
    {
        PFJChartType chartType = new PFJChartType();
        switch (graphicId)
        {
            case "pfjgraphics/bar": chartType.majorType = MajorType.BAR; break;
            case "pfjgraphics/line": chartType.majorType = MajorType.LINE; break;
            case "pfjgraphics/surface": chartType.majorType = MajorType.AREA; break;
            case "pfjgraphics/pie": chartType.majorType = MajorType.PIE; break;
            case "pfjgraphics/donut": chartType.majorType = MajorType.DOUGHNUT; break;
            default: break;
        }
        return chartType;
    }
}
