package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.ChangeObjectCommand;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Undoable command that replaces a field's format, keeping saved property states for redo and
 * undo.
 */
public class ChangeFieldPropertiesCommand
extends ChangeObjectCommand
{
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore originalState;
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore newState;
    private FieldProperties newProperties;

    /**
     *  Factory method to ensure that the proper arguments are supplied
     *  before a Command can be created and returned.
     */
    public static ChangeFieldPropertiesCommand create(ReportDocument rd, com.jalrolor.reports.reportdefinition.FieldObject field, FieldProperties newProperties)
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

    public ChangeFieldPropertiesCommand(ReportDocument rd, com.jalrolor.reports.reportdefinition.FieldObject field, FieldProperties newProperties)
    {
        super(rd, "ChangeFieldPropertiesCommand", field);
        this.newProperties = newProperties;
    }

    /**
     *  Releases the stored property states and then calls the superclass
     *  <code>release()</code> method.
     */
    protected void release()
    {
        // Releasing drops both saved states, so prepare must run again before redo or undo.
        this.originalState = null;
        this.newState = null;
        super.release();
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void prepare()
    throws CrystalException
    {
        this.originalState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        this.newState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();

        FieldProperties oldProperties = ((com.jalrolor.reports.reportdefinition.FieldObject)this.getReportObject()).getFieldProperties();

        this.originalState.storeProperties(oldProperties, this.getCommandName());
        this.newState.storeProperties(this.newProperties, this.getCommandName());

        // newProperties is released after capture. redo then relies only on newState, so
        // prepare must run before redo.
        this.newProperties = null;
    }

    protected void redo()
    throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject fdtarget = (com.jalrolor.reports.reportdefinition.FieldObject)this.getReportObject();
        FieldProperties fp = (FieldProperties)this.newState.loadProperties(this.getCurrentReportDefinition(), this.getCommandName());

        this.getCurrentReportDefinition().setFieldFormat(fdtarget, fp);
    }

    protected void undo()
    throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.FieldObject fdtarget = (com.jalrolor.reports.reportdefinition.FieldObject)this.getReportObject();
        FieldProperties fp = (FieldProperties)this.originalState.loadProperties(this.getCurrentReportDefinition(), this.getCommandName());

        this.getCurrentReportDefinition().setFieldFormat(fdtarget, fp);
    }
}
