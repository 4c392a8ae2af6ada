package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

/**
 * Command implementation to update the VisualiztionObject attaching a field Feed item to the visualization measure.
 * 
 */
public class AttachVisualizationFeedCommand extends ChangeVisualizationObjectCommand
{
    private String            feedId;
    private String feedField;
    
    /**
     * Construct a command that adjusts a visualization object's data map for the given feed.
     * 
     * @param voDesign The design-time {@link VisualizationObject} to be modified.
     * @param feedId The id of feed to modify in the visualization.
     * @param feedField The id of the feed item; used to map a visualization measure to a field in the dataset.
     */
    public AttachVisualizationFeedCommand(final VisualizationObject voDesign, 
                                      final String feedId, final String feedField)
    {
        // The command is attached to the target object's own document.
        super(voDesign.getReportDocument(), "AttachVisualizationFeedCommand", voDesign);

        this.feedId          = feedId;
        this.feedField  = feedField;
    }
    
    @Override
    protected void validateTargetExists()
    {
        // The feed must exist in the visualization's data feed definition
        assert(((VisualizationObject)getTargetObject()).getGraphicInstance().getFeeder().
                getDataFeedDefinition().findById(feedId) != null);
    }
    
    @Override
    protected void perform()
    {
        VisualizationDefinition vd = ((VisualizationObject)getTargetObject()).getAnalysisDefinition();

        // Builds a map record that ties the feed to the dataset field, using the value column and
        // index 0.
        VisualizationDataMapper.VisualizationMeasureMapRecord datamap = vd.getValueGridDefinition().addMeasureRecord(
                feedId, VisualizationDataMapper.ValueGridMeasure.COL_VALUE, 0, feedField);
        
        //Attach the measure map to the feed item in the VisualizationObject
        CVOMUtils.attachMeasure(vd.getGraphicInstance(), datamap);        
    }

    
    /**
     * Create a command that maps single data measure to a visualization measure.
     * 
     *
     * @param voDesign The design-time {@link VisualizationObject} to be modified.
     * @param feedId The id of feed to modify in the visualization.
     * @param feedField The field from the dataset to map to a measure.
     */
    public static Command create(final VisualizationObject voDesign, 
                                      final String feedId, final String feedField) {
        AttachVisualizationFeedCommand command = new AttachVisualizationFeedCommand(voDesign, feedId, feedField);

        // The check runs as soon as the command is built, so an unknown feed id fails at creation
        // when assertions are enabled, not later when the command is applied.
        command.validateTargetExists();
        return command;
    }
    
}
