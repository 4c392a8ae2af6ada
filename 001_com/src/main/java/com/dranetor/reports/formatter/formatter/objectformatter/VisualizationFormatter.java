package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IVisualizationInstance;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;

/*
 * Class that formats a visualization object.
 *
 */
class VisualizationFormatter extends DataObjectFormatter
{
    private final IValueGrid valueGrid;
    private final IVisualizationInstance visualizationInstance;

    /**
     * Ctor.
     * @param visualizationObject visualization we are formatting.
     * @param dataSourceInterface data source interface for fetching the data.
     * @param dataPosition        data position
     * @param options             object formatting options
     * @param valueGrid           value grid of the visualization
     * @param instance            visualization instance, or null
     */
    public VisualizationFormatter(VisualizationObject visualizationObject,
                                  IRow dataSourceInterface,
                                  DataPosition dataPosition,
                                  ObjectFormattingOptions options,
                                  IValueGrid valueGrid,
                                  IVisualizationInstance instance)
    {
        super(visualizationObject, dataSourceInterface, dataPosition, options);
        this.valueGrid = valueGrid;
        this.visualizationInstance = instance;
    }

    /**
     * Create a customizer and attach it to the formatted visualization.
     * @throws GeneralException  on formatting failure
     */
    @Override
    protected void prepareFormat() throws GeneralException
    {
        super.prepareFormat();

        // Runs after the base preparation, because the created object is cast and the customizer
        // is attached to it.
        final FormattedVisualizationObject output =
                (FormattedVisualizationObject) createObject();
        // A null instance leaves the output's instance as it was.
        if (visualizationInstance != null)
        {
            output.setVisualizationInstance(this.visualizationInstance);
        }
        final VisualizationObject chartObj = (VisualizationObject) reportObject;

        final VisualizationCustomizer.IVisualizationCustomizer customizer = VisualizationCustomizer.createCustomizer(
                        chartObj
                      , this.row
                      , output.getGraphicInstance()
                      , valueGrid);

        output.setValueGrid(this.valueGrid, customizer);
    }
}
