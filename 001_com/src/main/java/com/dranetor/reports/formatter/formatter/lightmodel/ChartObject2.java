package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMChartObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Class representing a FCM chart object.
 *
 * The chart object is actually a graphic. Hence we use the graphic as base class.
 */
class ChartObject2 extends GraphicObject implements IFCMChartObject
{
    /**
     * Constructs a chart object wrapper class.
     *
     * @param chart A non-null formatted visualization object
     * @param offset The location of the object on the printed page
     * @param logger Logger service
     */
    public ChartObject2(FormattedVisualizationObject chart, TwipPoint offset, ILoggerService logger)
    {
        // Position, size and the other graphic behaviour come from GraphicObject.
        super(chart, offset, logger);
    }

    /**
     * Return list of VisualizationRegions contained in the visual object
     * drill-down information.
     *
     * @return list of drill-down regions provided by the visualization object for this chart.
     *
     * @see IFCMChartObject
     */
    @Override
    public List<VisualizationRegion> getDataRegions()
    {
        // The cast relies on the constructor accepting only a FormattedVisualizationObject. The
        // regions are returned as the visualization provides them.
        return ((FormattedVisualizationObject) getFormattedObject()).getRegions();
    }

    /**
     * Draws the chart at the specified resolution on the given device context.
     *
     * @param hdc The graphics object where the graphic should be placed
     * @param dpi The resolution in pixels
     * @param minLineWidth Minimum line width which should be used for the drawing
     */
    @Override
    public void renderObject(Graphics2D hdc,int dpi, double minLineWidth)
    {
        ((FormattedVisualizationObject) getFormattedObject()).renderWithMinLineWidth(hdc,dpi, minLineWidth);
    }
}
