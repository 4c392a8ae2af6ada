package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.FontManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

public class ChangeFontColourPropertiesCommand extends com.jalrolor.reports.reportdefinition.ChangeObjectCommand
{
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore undoState;
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore redoState;
    private FontColourProperties fontProps = null;

    /**
     * Only field and section objects are accepted. Null is returned when the object, the report
     * options or the resolved context is missing. The new properties are a copy of previous with
     * the resolved context and colour set.
     */
    public static CommandResult createWithColour(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget,
            FontDesc fontFormat, Color objectColour, FontColourProperties previous)
    {
        CrystalAssert.check(reportDocument != null && connectionTarget != null
                && previous != null);
        if (reportDocument == null || connectionTarget == null
                || previous == null)
        {
            return null;
        }
        CrystalAssert.check(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject || connectionTarget instanceof Section);
        if (!(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject) && !(connectionTarget instanceof Section))
        {
            return null;
        }
        LogicalFont reportContext = connectionTarget.getObjectProperties().getReportContext();
        FontManager options = reportDocument.getReportDefinition().getFontManager();
        if (reportContext == null || options == null)
        {
            return null;
        }
        LogicalFont context = options.getLogicalFont(fontFormat, reportContext);
        if (context == null)
        {
            return null;
        }
        FontColourProperties props = new FontColourProperties(previous);
        props.setFont(context);
        props.setColour(objectColour);
        return new ChangeFontColourPropertiesCommand(reportDocument, connectionTarget, props);
    }

    public static CommandResult create(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget, FontColourProperties previous)
    {
        CrystalAssert.check(reportDocument != null && connectionTarget != null
                && previous != null);
        if (reportDocument == null || connectionTarget == null
                || previous == null)
        {
            return null;
        }
        // Unlike createWithColour, a wrong object type only asserts and still builds the command.
        CrystalAssert.check(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject || connectionTarget instanceof Section
                || connectionTarget instanceof com.jalrolor.reports.reportdefinition.TextObject);
        return new ChangeFontColourPropertiesCommand(reportDocument, connectionTarget, previous);
    }

    private ChangeFontColourPropertiesCommand(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget, FontColourProperties previous)
    {
        super(reportDocument, "ChangeFontColourPropertiesCommand", connectionTarget);
        this.fontProps = previous;
    }

    /**
     * Drops both stored states before the base class clears.
     */
    public void clear()
    {
        undoState = null;
        redoState = null;
        super.clear();
    }

    public boolean isUndoable()
    {
        return true;
    }

    /**
     * The current properties become the undo state, and the requested ones become the redo state.
     * fontProps is released afterwards, so capture must run once before execute or undo. A second
     * capture would store null as the redo state.
     */
    public void capture() throws CrystalException
    {
        this.undoState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        this.redoState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();

        this.undoState.store(this.getReportObject().getObjectProperties(),
                this.getDescription());
        this.redoState.store(this.fontProps, this.getDescription());
        this.fontProps = null;
    }

    /**
     * Relies on redoState from capture.
     */
    public void execute() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2 = this.getReportDefinition();

        FontColourProperties props = 
                (FontColourProperties) this.redoState.restore(reportDocument2, this.getDescription());

        reportDocument2.setObjectProperties(this.getReportObject(), props);

        props = null;
        
        // Field objects recompute their properties from their field definition after every change,
        // on execute and on undo alike.
        this.applyToOwner();
    }

    public void undo() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2 = this.getReportDefinition();

        FontColourProperties props = 
                (FontColourProperties) this.undoState.restore(reportDocument2, this.getDescription());

        reportDocument2.setObjectProperties(this.getReportObject(), props);
        props = null;
        this.applyToOwner();
    }

    private void applyToOwner() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportObject connectionTarget = this.getReportObject();
        if (connectionTarget.isFieldObject())
        {
            com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject) connectionTarget;
            fieldInsertFactory.getObjectProperties().updateForField(this.getReportDefinition().getDefinitionRoot(), fieldInsertFactory.getFieldDefinition(),
                    fieldInsertFactory);
        }
    }
}
