/*
 * An undoable command that replaces the font and colour properties of a field, subreport or text
 * object. createWithColour starts from the given properties and sets a font, resolved through the
 * report's font manager from the requested font description and the object's current logical font,
 * plus a colour. create uses the given properties unchanged. prepare must run before redo or undo:
 * it stores the object's current properties as the undo snapshot and the new ones as the redo
 * snapshot. redo and undo then load one snapshot, apply it through the report definition, and
 * refresh field objects with applyToOwner.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.reportdefinition.FontColourProperties;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

public class ChangeFontColourPropertiesCommand extends com.jalrolor.reports.reportdefinition.ChangeObjectCommand
{
    /**
     * Holds the object's properties as they were before the change. prepare fills it and release
     * clears it.
     */
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore undoState;
    /**
     * Holds the properties to apply. prepare fills it from fontProps and release clears it.
     */
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore redoState;
    /**
     * Holds the properties to apply only until prepare stores them in redoState, after which it is
     * null.
     */
    private FontColourProperties fontProps = null;

    public static ChangeFontColourPropertiesCommand createWithColour(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget,
            FontDesc fontFormat, Color objectColour, FontColourProperties previous)
    {
        // Bad input both fails the assertion and makes the factory return null instead of a
        // command.
        CrystalAssert.check(reportDocument != null && connectionTarget != null
                && previous != null);
        if (reportDocument == null || connectionTarget == null
                || previous == null)
        {
            return null;
        }
        // This variant rejects everything except field and subreport objects, and returns null for
        // other types.
        CrystalAssert.check(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject || connectionTarget instanceof com.jalrolor.reports.reportdefinition.SubreportObject);
        if (!(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject) && !(connectionTarget instanceof com.jalrolor.reports.reportdefinition.SubreportObject))
        {
            return null;
        }
        // The requested font is resolved against the object's current logical font, so the command
        // cannot be built if that font or the font manager is missing.
        LogicalFont reportContext = connectionTarget.getFontColourProperties().getFont();
        FontManager options = reportDocument.getReportDefinition().getFontManager();
        if (reportContext == null || options == null)
        {
            return null;
        }
        // A null result means the font description could not be resolved, and the factory then
        // returns null.
        LogicalFont context = options.resolveLogicalFont(fontFormat, reportContext);
        if (context == null)
        {
            return null;
        }
        // Starts from previous and overrides only the font and the colour.
        FontColourProperties props = new FontColourProperties(previous);
        props.setFont(context);
        props.setColour(objectColour);
        return new ChangeFontColourPropertiesCommand(reportDocument, connectionTarget, props);
    }

    public static ChangeFontColourPropertiesCommand create(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget, FontColourProperties previous)
    {
        CrystalAssert.check(reportDocument != null && connectionTarget != null
                && previous != null);
        if (reportDocument == null || connectionTarget == null
                || previous == null)
        {
            return null;
        }
        // The assertion also admits text objects, but the code does not return null on a mismatch,
        // so other object types still get a command.
        CrystalAssert.check(connectionTarget instanceof com.jalrolor.reports.reportdefinition.FieldObject || connectionTarget instanceof com.jalrolor.reports.reportdefinition.SubreportObject
                || connectionTarget instanceof com.jalrolor.reports.reportdefinition.TextObject);
        return new ChangeFontColourPropertiesCommand(reportDocument, connectionTarget, previous);
    }

    private ChangeFontColourPropertiesCommand(ReportDocument reportDocument, com.jalrolor.reports.reportdefinition.ReportObject connectionTarget, FontColourProperties previous)
    {
        super(reportDocument, "ChangeFontColourPropertiesCommand", connectionTarget);
        // The parameter holds the properties to apply, not the object's old state.
        this.fontProps = previous;
    }

    protected void release()
    {
        undoState = null;
        redoState = null;
        super.release();
    }

    public boolean isUndoable()
    {
        return true;
    }

    /**
     * The order of steps matters. The undo snapshot must be read from the object before any change
     * is applied. fontProps is cleared afterwards, so only redoState carries the new values.
     */
    protected void prepare() throws CrystalException
    {
        this.undoState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        this.redoState = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();

        this.undoState.storeProperties(this.getReportObject().getFontColourProperties(),
                this.getCommandName());
        this.redoState.storeProperties(this.fontProps, this.getCommandName());
        this.fontProps = null;
    }

    /**
     * Properties are loaded from the redo store on every call, which lets the command be redone
     * after an undo.
     */
    protected void redo() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2 = this.getCurrentReportDefinition();

        FontColourProperties props = 
                (FontColourProperties) this.redoState.loadProperties(reportDocument2, this.getCommandName());

        reportDocument2.setObjectProperties(this.getReportObject(), props);

        props = null;
        
        // Runs after the properties are set, so a field object's new properties are tied to its
        // field definition.
        this.applyToOwner();
    }

    /**
     * Mirrors redo, applying the snapshot taken in prepare.
     */
    protected void undo() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2 = this.getCurrentReportDefinition();

        FontColourProperties props = 
                (FontColourProperties) this.undoState.loadProperties(reportDocument2, this.getCommandName());

        reportDocument2.setObjectProperties(this.getReportObject(), props);
        props = null;
        this.applyToOwner();
    }

    /**
     * Acts only on field objects. It tells their current font and colour properties which field
     * definition they format. Other object types are left as they are.
     */
    private void applyToOwner() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportObject connectionTarget = this.getReportObject();
        if (connectionTarget.isFieldObject())
        {
            com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject) connectionTarget;
            fieldInsertFactory.getFontColourProperties().setFieldDefinitionBeingFormatted(fieldInsertFactory.getFieldDefinition());
        }
    }
}
