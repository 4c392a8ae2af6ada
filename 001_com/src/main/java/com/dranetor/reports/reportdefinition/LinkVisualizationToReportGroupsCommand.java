/*
 * Creates an undoable command that binds a visualization's group value grid to one or two
 * consecutive report groups. createCommand accepts a group count of 1 or 2 only, builds the
 * command and validates it at once. perform repeats that validation, so the group range is checked
 * against the report's groups as they are when the command runs. It then reapplies the group
 * options and adds one dimension record per group.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.util.List;

public class LinkVisualizationToReportGroupsCommand extends ChangeVisualizationObjectCommand
{

    public LinkVisualizationToReportGroupsCommand(VisualizationObject destinationVisualizationObject, String commandName, int groupNumber, int groupCount, 
            String firstFieldName, String secondFieldName)
    {
        super(destinationVisualizationObject.getReportDocument(), commandName, destinationVisualizationObject);
        this.firstFieldName = null;
        this.secondFieldName = null;
        setTargetObject(destinationVisualizationObject);
        groupIndex = groupNumber;
        this.groupCount = groupCount;
        this.firstFieldName = firstFieldName;
        this.secondFieldName = secondFieldName;
    }

    public static Command createCommand(VisualizationObject destinationVisualizationObject, int groupStart, int groupCount, String firstFieldName, String secondFieldName)
    {
        assert destinationVisualizationObject != null;
        // A group count of 0 or more than 2 raises the group-to-chart linking error.
        if(groupCount < 1 || groupCount > 2)
            throw new GeneralException("JRC00001238", "", ReportDefinitionResources.getFactory(), "GroupToChartLinkingError");
        ChangeVisualizationObjectCommand cmd = new LinkVisualizationToReportGroupsCommand(destinationVisualizationObject, "LinkVisualizationToReportGroupsCommand", groupStart, groupCount, firstFieldName, secondFieldName);
        cmd.validateTargetExists();
        return cmd;
    }

    @Override
    protected void validateTargetExists()
    {
        VisualizationObject targetObject = (VisualizationObject)getTargetObject();
        // Fails unless the visualization uses a group value grid. perform relies on this when it
        // casts the grid.
        com.dranetor.reports.reportdefinition.ChangeVisualizationObjectCommand.Validator.requireGroupGrid(targetObject);
        List groupAreaPairList = ReportHelper.getGroupAreaPairs(getReportDefinition());
        int groupAreaPairsCount = groupAreaPairList.size();
        // The last linked group, groupIndex + groupCount - 1, must exist. For example, with 3
        // group area pairs, index 1 with a count of 2 reaches pair 2 and passes, while index 2
        // with a count of 2 reaches pair 3 and throws.
        if(groupIndex < 0 || groupIndex + groupCount - 1 >= groupAreaPairsCount)
            throw new GeneralException("JRC00001239", "", ReportDefinitionResources.getFactory(), "InvalidGroupIndex");
        else
            return;
    }

    @Override
    protected final void perform()
    {
        validateTargetExists();
        VisualizationObject targetObject = (VisualizationObject)getTargetObject();
        VisualizationDefinition visDef = targetObject.getAnalysisDefinition();
        GroupValueGridDefinition grid = (GroupValueGridDefinition)visDef.getValueGridDefinition();
        grid.reapplyGroupOptions(groupIndex, groupCount);
        applyDimension(grid, visDef, firstFieldName, 0);
        // The second dimension uses secondFieldName and exists only when two groups are linked.
        if(groupCount > 1)
            applyDimension(grid, visDef, secondFieldName, 1);
    }

    private void applyDimension(GroupValueGridDefinition grid, VisualizationDefinition visDef, String fieldName, int dimensionIndex)
    {
        // The dimension source is the grid's field formula at the given index, or "" when the grid
        // has no field there. The record and the graphic update follow the same pattern as in the
        // cross-tab link command.
        FieldDefinition field = grid.getField(dimensionIndex);
        String fieldName2 = field != null ? field.getFormulaForm() : "";
        VisualizationDataMapper.VisualizationDimensionMapRecord recordOne = grid.addDimensionRecord(fieldName, com.dranetor.reports.reportdefinition.ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, dimensionIndex, fieldName2);
        CVOMUtils.applyDimensionRecord(visDef.getGraphicInstance(), recordOne);
    }

    /**
     * groupIndex is the zero-based index of the first linked group area pair.
     */
    private int groupIndex;
    private int groupCount;
    private String firstFieldName;
    private String secondFieldName;
}
