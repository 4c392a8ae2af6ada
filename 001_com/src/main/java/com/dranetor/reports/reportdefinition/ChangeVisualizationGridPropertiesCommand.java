/*
 * Changes how a visualization's detail value grid groups its records. create rejects grids that
 * are not detail grids, builds the command, then calls the overridden target check, which rejects
 * grids whose type is GROUP. perform sets the grouping type. For record-based grouping, it adds a
 * dimension record and applies it to the graphic instance. If a field was given, it sets the
 * condition field. The field is kept as a FieldID and resolved against the field manager only at
 * perform time.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

public class ChangeVisualizationGridPropertiesCommand extends ChangeVisualizationObjectCommand {

    private ValueGridDefinition.GridDimensionGroupingType groupingType;
    private String fieldName = null;
    private FieldID fieldId = null;

    public static Command create(VisualizationObject visualObject, FieldDefinition fieldDefinition, ValueGridDefinition.GridDimensionGroupingType groupingType, String fieldName) {
        assert visualObject != null;

        // Rejects anything but a detail grid with an IllegalArgumentException that has no message.
        if(!(visualObject.getValueGridDefinition() instanceof DetailValueGridDefinition)) throw new IllegalArgumentException();

        ChangeVisualizationObjectCommand command = new ChangeVisualizationGridPropertiesCommand(visualObject, fieldDefinition, groupingType, fieldName);

        // Runs after construction because the check reads the target object that the base
        // constructor stores.
        command.validateTargetExists();

        return command;
    }

    private ChangeVisualizationGridPropertiesCommand(
            VisualizationObject visualObject,
            FieldDefinition fieldDefinition,
            ValueGridDefinition.GridDimensionGroupingType groupingType, String fieldName) {
        super(visualObject.getReportDocument(), "ChangeVisualizationGridPropertiesCommand", visualObject);

        this.groupingType = groupingType;
        this.fieldName = fieldName;

        // A null field definition leaves fieldId null, and perform then leaves the condition field
        // unchanged.
        if(fieldDefinition != null) {
            fieldId = fieldDefinition.getFieldID();
        }
    }

    @Override
    protected void validateTargetExists() {
        if(((VisualizationObject) getTargetObject()).getAnalysisDefinition().getValueGridDefinition().getType() == ValueGridType.GROUP) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected final void perform() {

        VisualizationDefinition visuDef = ((VisualizationObject) getTargetObject()).getAnalysisDefinition();
        ValueGridDefinition vgDef = visuDef.getValueGridDefinition();
        IFieldManager fieldManager = getReportDefinition().getFieldManager();

        // If the grid is no longer a detail grid when perform runs, nothing is changed and the
        // document is not marked modified.
        if(vgDef instanceof DetailValueGridDefinition) {
            DetailValueGridDefinition detailVgDef = (DetailValueGridDefinition) vgDef;
            detailVgDef.setGroupingType(groupingType);

            // ON_CHANGE_OF_CONDITION_FIELD adds no dimension record. For the other types the label
            // is "All Records" for FOR_ALL_RECORDS, "Each Record" for FOR_EACH_RECORD, and empty
            // for any other value.
            if(groupingType != ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD) {
                String recordSelection = "";
                if(groupingType == ValueGridDefinition.GridDimensionGroupingType.FOR_ALL_RECORDS) {
                    recordSelection = "All Records";
                } else if(groupingType == ValueGridDefinition.GridDimensionGroupingType.FOR_EACH_RECORD) {
                    recordSelection = "Each Record";
                }
                // The record is built from the stored field name, the grouping type, 0 and the
                // label. It is then pushed to the graphic instance so the chart follows the grid's
                // new grouping.
                VisualizationDataMapper.VisualizationDimensionMapRecord dimensionMapRecord = vgDef.addDimensionRecord(
                        this.fieldName,
                        groupingType,
                        0,
                        recordSelection);
                CVOMUtils.applyDimensionRecord(visuDef.getGraphicInstance(), dimensionMapRecord);
                getReportDefinition().getReportDocument().setModified(true);
            }
            if(fieldId != null) {
                // The stored ID is resolved against the current field manager, so the field
                // definition used is the one the report holds now.
                detailVgDef.setConditionField(fieldId.resolve(fieldManager));
                getReportDefinition().getReportDocument().setModified(true);
            }
        }
    }
}
