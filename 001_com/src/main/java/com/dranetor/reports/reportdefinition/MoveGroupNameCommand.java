/*
 * Makes a field object that shows a group name point at the group-name field of another group, as
 * a command that can be undone. Indexes in this class count groups from one. prepare records the
 * current group as getGroupIndex() + 1, and moveToGroupIndex subtracts one before asking the field
 * manager. For example, a field bound to group index 0 gives oldIndex 1, and undo then fetches
 * getGroupNameField(0). execute and undo share moveToGroupIndex, which differ only in the index
 * passed.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Moves a group name field object to the group name field of another group.
 * Instances are created only from within this package.
 */
public class MoveGroupNameCommand extends ChangeObjectCommand
{

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void validateTargetExists()
  {
    // The base check runs first, so the cast below is applied to an object that the base check has
    // already accepted.
    super.validateTargetExists();
    // verify this is a group name field object
    if (!(((FieldObject)getTargetObject()).getFieldDefinition() instanceof GroupNameFieldDefinition))
    {
      throw new GeneralException("JRC00001256", "", ReportDefinitionResources.getFactory(), "InvalidFieldDefinition");
    }
  }

  private MoveGroupNameCommand(ReportDocument document, FieldObject fieldObject, int newIndex)
  {
    super(document, "MoveGroupNameCommand", fieldObject);
    this.newIndex = newIndex;
  }

  static ReportCommand create(ReportDocument document, FieldObject fieldObject, int newIndex)
  {
    assert document != null && fieldObject != null && newIndex >= 0;
    MoveGroupNameCommand cmd = new MoveGroupNameCommand(document, fieldObject, newIndex);
    cmd.validateTargetExists();
    return cmd;
  }

  private int newIndex = -1;
  private int oldIndex = -1;

  @Override
  protected void prepare()
  {
    validateTargetExists();
    // The current group is recorded at prepare time, so undo returns to wherever the field was
    // just before execute.
    oldIndex = ((GroupNameFieldDefinition)((FieldObject)getTargetObject()).getFieldDefinition()).getGroupIndex() + 1;
    CrystalAssert.ASSERT(newIndex >= 1);
  }

  @Override
  protected void execute()
  {
    moveToGroupIndex(newIndex);
  }

  @Override
  protected void undo()
  {
    moveToGroupIndex(oldIndex);
  }

  private void moveToGroupIndex(int destGroupId)
  {
    // get the model
    ReportDefinitionModel model = getModel();
    assert model != null;
    // get the field manager
    IFieldManager fieldManager = model.getFieldManager();
    assert fieldManager != null;
    FieldObject fieldObject = (FieldObject)getTargetObject();
    // get the group name
    Object obj = fieldManager.getGroupNameField(destGroupId - 1);
    assert obj != null && obj instanceof GroupNameFieldDefinition;
    fieldObject.setFieldDefinition((GroupNameFieldDefinition)obj);
    getModel().notifyChanged();
  }
}
