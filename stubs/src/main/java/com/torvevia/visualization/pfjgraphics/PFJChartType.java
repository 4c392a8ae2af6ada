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
     * stand-in reads the kind from the graphic's public id, the chart kind V12ChartDefForwardConverter
     * names ("pfjgraphics/bar" is a bar chart, "pfjgraphics/numeric_x_bar" one on a numeric axis,
     * "pfjgraphics/stock_hl" a stock chart of the minor kind that names it...), and leaves the
     * rest undefined; another id gives an undefined chart.
     */
    public static PFJChartType create(com.torvevia.visualization.pfjgraphics.settings.CVOMHelper helper)
    {
        return forGraphicId(helper.getGraphicInstance().getPublicGraphicId());
    }

    /** The chart kind a public graphic id names (PFJSummaryInfo reads the id from a stored template). */
    static PFJChartType forGraphicId(String graphicId)
    {
        PFJChartType chartType = new PFJChartType();
        String kind = graphicId.startsWith("pfjgraphics/") ? graphicId.substring("pfjgraphics/".length()) : "";
        chartType.isNumericAxis = kind.startsWith("numeric_x_");
        switch (chartType.isNumericAxis ? kind.substring("numeric_x_".length()) : kind)
        {
            case "bar": chartType.majorType = MajorType.BAR; break;
            case "line": chartType.majorType = MajorType.LINE; break;
            case "surface": chartType.majorType = MajorType.AREA; break;
            case "radar_line": chartType.majorType = MajorType.RADAR; break;
            case "radar_surface": chartType.majorType = MajorType.RADAR; chartType.riserType = RiserType.AREA; break;
            case "pie": chartType.majorType = MajorType.PIE; break;
            case "donut": chartType.majorType = MajorType.DOUGHNUT; break;
            case "stock_hl": chartType.majorType = MajorType.STOCK; chartType.minorType = MinorType.STOCK_DEFAULT; break;
            case "stock_hloc": chartType.majorType = MajorType.STOCK; chartType.minorType = MinorType.STOCK_ALTERNATE; break;
            case "stock_hlo": chartType.majorType = MajorType.STOCK; chartType.minorType = MinorType.STOCK_OTHER_6; break;
            case "stock_hlc": chartType.majorType = MajorType.STOCK; chartType.minorType = MinorType.STOCK_OTHER_7; break;
            case "3dbar": chartType.majorType = MajorType.THREE_D_RISER; break;
            case "3dsurface": chartType.majorType = MajorType.THREE_D_RISER; chartType.riserType = RiserType.THREE_D_SURFACE_1; break;
            case "bubble": chartType.majorType = MajorType.BUBBLE; break;
            case "scatter": chartType.majorType = MajorType.SCATTER; break;
            case "funnel": chartType.majorType = MajorType.FUNNEL; break;
            case "gauge": chartType.majorType = MajorType.GAUGE; break;
            case "histogram": chartType.majorType = MajorType.HISTOGRAM; break;
            case "gantt_start_end": chartType.majorType = MajorType.GANTT; break;
            default: break;
        }
        return chartType;
    }
}
