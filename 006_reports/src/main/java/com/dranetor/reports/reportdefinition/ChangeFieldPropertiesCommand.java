package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Undoable command that replaces a field's format, keeping saved property states for execute and
 * undo.
 */
public class ChangeFieldPropertiesCommand
extends BaseCommand
{
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore originalState;
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore newState;
    private FieldFormat newProperties;

    /**
     *  Factory method to ensure that the proper arguments are supplied
     *  before a Command can be created and returned.
     */
    public static CommandResult create(ReportDocument rd, com.jalrolor.reports.reportdefinition.FieldObject field, FieldFormat newProperties)
    {
        // Assertions.check reports null arguments. If it returns, the test below still yields
        // null.
        CrystalAssert.check(rd != null && field != null && newProperties != null);

        if (rd == null || field == null || newProperties == null)
        {
            return null;
        }

        return new ChangeFieldPropertiesCommand(rd, field, newProperties);
    }

    public ChangeFieldPropertiesCommand(ReportDocument rd, com.jalrolor.reports.reportdefinition.FieldObject field, FieldFormat newProperties)
    {
        super(rd, "ChangeFieldPropertiesCommand", field);
        this.newProperties = newProperties;
    }

    /**
     *  Releases the stored property states and then calls the superclass
     *  <code>clear()</code> method.
     */
    public void clear()
    {
        // Clearing drops both saved states, so captureState must run again before execute or undo.
        this.originalState = null;
        this.newState = null;
        super.clear();
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void captureState()
    throws CrystalException
    {
        this.originalState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        this.newState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();

        FieldFormat oldProperties = ((com.jalrolor.reports.reportdefinition.FieldObject)this.getTargetObject()).getFormula();

        this.newState.saveProperties(oldProperties, this.getCommandContext());
        this.newState.saveProperties(this.newProperties, this.getCommandContext());

        // newProperties is released after capture. execute then relies only on newState, so
        // captureState must run before execute.
        this.newProperties = null;
    }

    public void execute()
    throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject fdtarget = (com.jalrolor.reports.reportdefinition.FieldObject)this.getTargetObject();
        FieldFormat fp = (FieldFormat)this.newState.loadProperties(this.getFormatContext(), this.getCommandContext());

        this.getFormatContext().setFieldFormat(fdtarget, fp);
    }

    public void undo()
    throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject fdtarget = (com.jalrolor.reports.reportdefinition.FieldObject)this.getTargetObject();
        FieldFormat fp = (FieldFormat)this.originalState.loadProperties(this.getFormatContext(), this.getCommandContext());

        this.getFormatContext().setFieldFormat(fdtarget, fp);
    }
}
