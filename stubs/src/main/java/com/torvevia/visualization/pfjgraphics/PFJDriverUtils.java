/* Stand-in for the chart engine's PFJDriverUtils (outside engine no registry serves): the feed ids of a chart's axes. */
package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;

public final class PFJDriverUtils
{
    /** The dimension axes a chart feeds its groups into. */
    public enum PFJAxisType
    {
        Group, Series;

        public boolean isSeries()
        {
            return this == Series;
        }
    }

    /** The measure feed: every data field of a chart feeds it (it takes any number of measures). */
    private static final String MEASURE_FEED = "Values";

    private PFJDriverUtils()
    {
    }

    /** The id of the dimension feed of the given axis: the axis name. */
    public static String getDimensionFeedDefID(GraphicInstance graphicInstance, PFJAxisType axisType)
    {
        return axisType == null ? null : axisType.name();
    }

    /** As above, for a chart named by its chart type id. */
    public static String getDimensionFeedDefID(String chartTypeId, PFJAxisType axisType)
    {
        return axisType == null ? null : axisType.name();
    }

    /** The id of the measure feed of the data field with the given index: "Values" for each. */
    public static String getMeasureFeedDefID(GraphicInstance graphicInstance, int index)
    {
        return MEASURE_FEED;
    }

    /** The axis a dimension feed id belongs to: Series for the series feed, else Group. */
    public static PFJAxisType getPFJAxisType(GraphicInstance graphicInstance, String feedId)
    {
        return PFJAxisType.Series.name().equals(feedId) ? PFJAxisType.Series : PFJAxisType.Group;
    }
}
