/*
 * Presents a formatted visualization object to the record content model as a chart object that is
 * also its own image content. The base class reaches the wrapped object through
 * getFormattedObject. The image is requested from the visualization on each getImage call.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMChartObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

/**
 * The RCM representation of a formatted visualization (chart) object
 */
class RCMVisualizationObject extends RCMFormattedBase implements IRCMChartObject, IRCMImageContent {

    /**
     * The formatted visualization we are wrapping
     */
    private FormattedVisualizationObject visualizationObject;

    RCMVisualizationObject( RCMObjectContext objectContext, FormattedVisualizationObject visualizationObject )
    {
        super(objectContext);
        this.visualizationObject = visualizationObject;
    }

    @Override
    protected IFormattedObject getFormattedObject()
    { return this.visualizationObject; }

    public ICrystalImage getImage() {
        return visualizationObject.getCrystalImage();
    }

    /**
     * Returns this object itself, because it implements IRCMImageContent, so the chart and its
     * image content are one object.
     */
    public IRCMImageContent getImageContent()
    { return this; }

    /**
     * Always reports the chart-object image type, whatever image the visualization holds.
     */
    public int getImageType() {
        return IMAGE_TYPE_CHART_OBJECT;
    }
}
