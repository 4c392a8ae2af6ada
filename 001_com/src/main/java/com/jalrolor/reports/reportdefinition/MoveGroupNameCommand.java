/*
 * Moves a group-name field object to another group's area as an undoable command. create checks
 * the arguments and that the object holds a group-name definition. prepare saves the field's
 * current group as an area index. redo and undo both pass an area index to applyGroupName, which
 * builds a fresh group-name definition for that area and assigns it to the field.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class MoveGroupNameCommand extends ChangeObjectCommand
{
    /**
     * A group area number of 0 passes this check but later fails the assertion in prepare, which
     * requires at least 1.
     */
    static ReportCommand create(ReportDocument reportDocument, FieldObject reportObject, int newGroupAreaNumber) throws InvalidArgumentException
    {
        if (reportDocument == null || reportObject == null || newGroupAreaNumber < 0)
            throw new InvalidArgumentException();

        ChangeObjectCommand command = new MoveGroupNameCommand(reportDocument, reportObject, newGroupAreaNumber);
        // The overridden checkTargetExists also rejects any field whose definition is not a
        // group-name definition.
        command.checkTargetExists();
        return command;
    }

    private MoveGroupNameCommand(ReportDocument reportDocument, FieldObject reportObject, int newGroupAreaNumber)
    {
        super(reportDocument, "MoveGroupNameCommand", reportObject);
        areaIndex = newGroupAreaNumber;
    }


    @Override
    public boolean canExecute()
    {
        return true;
    }

    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        super.checkTargetExists();
        // We must have a group-name field.
        if (((FieldObject)getReportObject()).getFieldDefinition() instanceof GroupNameFieldDefinition == false)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinition");
    }

    @Override
    protected void prepare() throws CrystalException
    {
        // Repeating the check before the cast below makes a non-group-name field fail with
        // InvalidArgumentException rather than a cast error.
        checkTargetExists();

        // Remember the current group area, so that undo can apply its group name again.
        GroupNameFieldDefinition gnfd = (GroupNameFieldDefinition)((FieldObject)getReportObject()).getFieldDefinition();

        // Group numbers count from 0 and area indexes from 1, so group 0 is saved as area pair 1
        // for undo.
        groupNameIndex = gnfd.getGroupNum() + 1;

        CrystalAssert.assertTrue(areaIndex >= 1);
    }

    @Override
    protected void redo() throws CrystalException
    {
        applyGroupName(areaIndex);
    }

    @Override
    protected void undo() throws CrystalException
    {
        applyGroupName(groupNameIndex);
    }

    private void applyGroupName(int indexOfGroupName)
    {
        ReportDefinition doc = getCurrentReportDefinition();
        CrystalAssert.assertTrue(doc != null);
        IFieldManager iFieldManager = doc.getFieldManager();
        CrystalAssert.assertTrue(iFieldManager != null);

        FieldObject fieldObject = (FieldObject)getReportObject();

        // The index must name a group area pair, so a non-group area trips the assertion below.
        AreaPair area = doc.getAreaPair(indexOfGroupName);
        CrystalAssert.assertTrue(area != null && area instanceof AreaPair.GroupAreaPair);

        //  Field is now a group-name field.
        GroupNameFieldDefinition fieldDefinition = iFieldManager.createGroupNameField((AreaPair.GroupAreaPair)area);
        CrystalAssert.assertTrue(fieldDefinition != null && fieldDefinition instanceof GroupNameFieldDefinition);
        // The old definition is replaced, not edited, so undo needs only the saved index to
        // rebuild it.
        fieldObject.setFieldDefinition(fieldDefinition);

        getCurrentReportDefinition().invalidateFieldsInUse();
    }

    /**
     * The target group area number.
     */
    private int areaIndex = -1;

    /**
     * The original group area number.
     */
    private int groupNameIndex = -1;
}
