package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.enums.SortDirection;

/**
 * AddVisualizationGroupCommand is used to add a group to an existing VisualizationObject
 * 
 */
public class AddVisualizationGroupCommand extends ChangeVisualizationObjectCommand
{
   /**
    * FieldID for if we are to group the visualization object
    */
   FieldID groupField = null;

   /**
    * Group index of the field
    */
   int groupIndex;

   /**
    * Group name.
    */
   String groupName;

   /**
    * 
    * @param vo The VisualizationObject to add the group to.
    * @param field The field to group by.
    * @param nGroup The group # of this group field.
    * @param groupName The name of the grouping.
    */
   private AddVisualizationGroupCommand (VisualizationObject vo, FieldDefinition field, int nGroup, String groupName)
   {
      // The document is taken from the visualization object, so the command always acts on that
      // object's own report.
      super(vo.getReportDocument(), "AddVisualizationGroupCommand", vo);
      setVisualizationObject(vo);

      // Only the field's ID is kept, and it is resolved to a field again at perform time.
      if (field != null)
         this.groupField = field.getFieldID();

      this.groupIndex = nGroup;
      this.groupName = groupName;
   }

   /**
    * Static method to create an AddVisualizationGroupCommand.
    * 
    * @param vo The VisualizationObject to add the group to.
    * @param field The field to group by.
    * @param nGroup The group # of this group field.
    * @param groupName The name of the grouping.
    * @return Command for adding the group to the visualization object.
    */
   public static Command create (final VisualizationObject vo, final FieldDefinition field, int nGroup, String groupName)
   {
      // Assertions catch null arguments only when they are enabled; the group number is always
      // checked.
      assert vo != null && field != null;
      ChangeVisualizationObjectCommand.Validator.checkGroupCondition(nGroup);

      AddVisualizationGroupCommand addGroupCommand = new AddVisualizationGroupCommand(vo, field, nGroup, groupName);
      // Checks the visualization and its data definition before the command is returned.
      addGroupCommand.validateTargetExists();
      return addGroupCommand;
   }

   /**
    * Checks both the visualization and its data definition on the target object.
    */
   @Override
   protected void validateTargetExists ()
   {
      VisualizationObject vo = (VisualizationObject)getTargetObject();
      ChangeVisualizationObjectCommand.Validator.validateVisualization(vo);
      ChangeVisualizationObjectCommand.Validator.validateDataDefinition(vo);
   }

   /**
    * Checks run again at perform time, since the object may have changed after the command was
    * created.
    */
   @Override
   protected final void perform ()
   {
      this.validateTargetExists();
      VisualizationObject vo = (VisualizationObject)this.getTargetObject();
      VisualizationDefinition vdef = vo.getAnalysisDefinition();
      // This cast assumes the value grid is a detail value grid.
      DetailValueGridDefinition valueGrid = (DetailValueGridDefinition)vo.getAnalysisDefinition().getValueGridDefinition();
      IFieldManager fm = getReportDefinition().getFieldManager();
      // If the field ID no longer resolves to a field, the group is still added with a null field.
      FieldDefinition field = null;

      // If there is a group field, assign this new group definition to it.
      if (groupField != null)
         field = groupField.resolve(fm);

      // Create our GroupOptions and assign our field and direction to it
      GroupOptions groupOptions = new GroupOptions(getReportDefinition(), field,
                                                   groupIndex, SortDirection.ascendingOrder);
      // Group options are always added in ascending order, and they must be added before the count
      // is read below.
      valueGrid.addGroupOption(groupOptions);

      // An empty display name is used when there is no field.
      String fieldName = "";
      if (field != null)
         fieldName = field.getDisplayName();

      // The count now includes the new group, so position - 1 is its zero-based index; for
      // example, with two existing groups the count is 3 and the record goes at 2.
      int position = valueGrid.getGroupOptionsCount();

      VisualizationDataMapper.VisualizationDimensionMapRecord record = valueGrid.addDimensionRecord(groupName,
                                                                                          ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD,
                                                                                          position - 1,
                                                                                          fieldName);
      // The dimension record is passed to the chart's graphic instance through CVOMUtils.
      CVOMUtils.applyDimensionRecord(vdef.getGraphicInstance(), record);
      // The owner is marked modified only after all changes have been made.
      getReportDefinition().getReportDocument().setModified(true);
   }
}
