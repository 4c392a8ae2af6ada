/*
 * Undoable command that adds a bursting field to the report definition. create rejects a blank
 * name or a name already present, redo adds the field, and undo removes it by name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class AddBurstingIndexCommand extends ReportCommand
{
    private FieldDefinition burstingField;

    public static Command create(ReportDocument report, FieldDefinition field) throws InvalidArgumentException
    {
        // A null or empty name is rejected before the lookup, because the name is the key that
        // getBurstingField and undo use.
        if ((field.getName() == null) || (field.getName().length() == 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "BurstingFieldInvalid");
        }

        ReportDefinition rDef = report.getReportDefinition();
        // The duplicate check runs only here, at creation; redo adds the field without checking
        // again.
        if (rDef.getBurstingField(field.getName()) != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "BurstingFieldExistsOnCreate");
        }

        return new AddBurstingIndexCommand(report, field);
    }

    private AddBurstingIndexCommand(ReportDocument report, FieldDefinition field)
    {
        super(report, "AddBurstingFieldCommand");
        this.burstingField = field;
    }

    @Override
    protected void redo() throws CrystalException
    {
        getReportDocument().getReportDefinition().addBurstingField(this.burstingField);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void undo() throws CrystalException
    {
        ReportDefinition rDef = getReportDocument().getReportDefinition();
        String burstingFieldName = this.burstingField.getName();
        // Removal is skipped when no field with that name is present, so undoing after the field
        // is already gone does nothing.
        if (rDef.getBurstingField(burstingFieldName) != null)
        {
            rDef.removeBurstingField(burstingFieldName);
        }
    }
}
