/*
 * Creates an undoable command that links a visualization's cross-tab value grid to a cross-tab
 * object. The factory checks its arguments, and the grid must be a cross-tab grid. It then runs
 * validateTargetExists, which rejects a GROUP grid type. The command keeps a reference to the
 * cross-tab and resolves it again when performed. perform sets the cross-tab, orientation and
 * dimensionality on the grid. It then adds and applies one dimension record, or two when the
 * second dimension is used. restoreDefinition restores the saved definition and resets the
 * dimensions named by the given field names.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

public class LinkVisualizationToCrosstabObjectCommand extends ChangeVisualizationObjectCommand
{

    public static Command createCommand(VisualizationObject destinationVisualizationObject, CrossTabObject sourceCrossTab, ValueGridOrientation crossTabOrientation, boolean useSecondDim, String firstFieldName, String secondFieldName)
    {
        // The destination must already have a CrossTabValueGridDefinition. Otherwise an
        // IllegalArgumentException is thrown before any command is created.
        if(destinationVisualizationObject == null || sourceCrossTab == null || crossTabOrientation == null || !(destinationVisualizationObject.getValueGridDefinition() instanceof CrossTabValueGridDefinition))
            throw new IllegalArgumentException();
        ChangeVisualizationObjectCommand cmd = new LinkVisualizationToCrosstabObjectCommand(destinationVisualizationObject, sourceCrossTab, crossTabOrientation, useSecondDim, firstFieldName, secondFieldName);
        cmd.validateTargetExists();
        return cmd;
    }

    private LinkVisualizationToCrosstabObjectCommand(VisualizationObject destinationVisualizationObject, CrossTabObject sourceCrossTab, ValueGridOrientation crossTabOrientation, boolean useSecondDim, String firstFieldName, String secondFieldName)
    {
        super(destinationVisualizationObject.getReportDocument(), "LinkVisualizationToCrosstabObjectCommand", destinationVisualizationObject);
        // These defaults are immediately replaced by the arguments, so after construction every
        // field holds the caller's value.
        this.firstFieldName = null;
        this.secondFieldName = null;
        crossTabReference = null;
        orientation = ValueGridOrientation.ORIENTATION_0;
        useSecondDimension = false;
        // Only a report object reference to the cross-tab is stored. perform turns it back into
        // the object through the report definition.
        crossTabReference = getReportDefinition().getReportObjectReference(sourceCrossTab);
        orientation = crossTabOrientation;
        useSecondDimension = useSecondDim;
        this.firstFieldName = firstFieldName;
        this.secondFieldName = secondFieldName;
    }

    @Override
    protected void validateTargetExists()
    {
        VisualizationObject targetObject = (VisualizationObject)getTargetObject();
        VisualizationDefinition visDef = targetObject.getAnalysisDefinition();
        ValueGridDefinition grid = visDef.getValueGridDefinition();
        // A grid reporting type GROUP is rejected even if the instanceof test in createCommand
        // passed.
        if(grid.getType() == ValueGridType.GROUP)
            throw new IllegalArgumentException();
        else
            return;
    }

    @Override
    protected final void perform()
    {
        VisualizationObject targetObject = (VisualizationObject)getTargetObject();
        VisualizationDefinition visDef = targetObject.getAnalysisDefinition();
        ValueGridDefinition grid = visDef.getValueGridDefinition();
        if(grid instanceof CrossTabValueGridDefinition)
        {
            CrossTabValueGridDefinition crossTabGrid = (CrossTabValueGridDefinition)grid;
            crossTabGrid.setCrossTab((CrossTabObject)getReportDefinition().getReportObjectByReference(crossTabReference));
            crossTabGrid.setOrientation(orientation);
            crossTabGrid.setTwoDimensional(useSecondDimension);
            FieldDefinition field0 = crossTabGrid.getField(0);
            // The dimension source is the cross-tab grid's field formula, or "" when that field is
            // missing. The record is named by firstFieldName, which may be null.
            String field0Name = field0 != null ? field0.getFormulaForm() : "";
            VisualizationDataMapper.VisualizationDimensionMapRecord recordZero = grid.addDimensionRecord(firstFieldName, com.dranetor.reports.reportdefinition.ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, 0, field0Name);
            CVOMUtils.applyDimensionRecord(visDef.getGraphicInstance(), recordZero);
            // The second dimension is added only when requested. This matches the two-dimensional
            // flag just set on the grid.
            if(useSecondDimension)
            {
                FieldDefinition field1 = crossTabGrid.getField(1);
                String field1Name = field1 != null ? field1.getFormulaForm() : "";
                VisualizationDataMapper.VisualizationDimensionMapRecord recordOne = grid.addDimensionRecord(secondFieldName, com.dranetor.reports.reportdefinition.ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, 1, field1Name);
                CVOMUtils.applyDimensionRecord(visDef.getGraphicInstance(), recordOne);
            }
        }
    }

    @Override
    protected void restoreDefinition()
    {
        // The superclass restores the definition first. The graphic dimensions named by the field
        // names are then reset, and a null name is skipped.
        super.restoreDefinition();
        VisualizationObject targetObject = (VisualizationObject)getTargetObject();
        if(firstFieldName != null)
            CVOMUtils.resetDimension(targetObject.getAnalysisDefinition(), firstFieldName);
        if(secondFieldName != null)
            CVOMUtils.resetDimension(targetObject.getAnalysisDefinition(), secondFieldName);
    }

    private String firstFieldName;
    private String secondFieldName;
    private ReportObjectReference crossTabReference;
    private ValueGridOrientation orientation;
    private boolean useSecondDimension;
}
