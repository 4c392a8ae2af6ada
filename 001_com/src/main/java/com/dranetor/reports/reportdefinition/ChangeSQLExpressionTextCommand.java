/*
 * Builds an undoable command that replaces the formula text of one SQL expression field. create
 * keeps the field's FieldID rather than the field object and checks that the ID resolves. execute
 * and undo each resolve the ID again through the field manager. execute saves the current formula
 * in previousText before writing newText, and undo writes previousText back, so undo relies on an
 * earlier execute. A failed lookup becomes IllegalArgumentException at creation and
 * GeneralException during execute or undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Command that changes the expression text for an <code>SQLExpressionFieldDefintion</code>.
 */
public class ChangeSQLExpressionTextCommand extends ReportCommand
{

    private static String commandName = "ChangeSQLExpressionTextCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    public static ChangeSQLExpressionTextCommand create(ReportDocument doc, SQLExpressionFieldDefinition field, String newText)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] p = {"SQLExpression =" + field, "newText=" + CommandLogHelper.quote(newText)};
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, doc, p);
        }

        // The assert runs only when assertions are enabled; otherwise a null field fails with
        // NullPointerException on the next line.
        assert doc != null && field != null;
        
        FieldID fieldID = field.getFieldID();
        // A field without an ID could not be resolved again by lookupField, so it is rejected at
        // creation.
        if (fieldID == null)
        {
            throw new IllegalArgumentException();
        }

        ChangeSQLExpressionTextCommand cmd = new ChangeSQLExpressionTextCommand(doc, fieldID, newText);
        // Resolving now makes a stale or foreign ID fail when the command is created rather than
        // when it is executed.
        cmd.verifyField();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, cmd, false, doc, null);
        }
        return cmd;
    }

    private final FieldID fieldId;
    /**
     * Null until execute runs; execute sets it and undo clears it.
     */
    private String previousText;
    private final String newText;

    private ChangeSQLExpressionTextCommand(ReportDocument doc, FieldID fieldId, String newText)
    {
        super(doc, commandName);
        this.fieldId = fieldId;
        this.newText = newText;
        this.previousText = null;
    }

    private void verifyField()
    {
        try
        {
            this.lookupField();
        }
        catch (ReportModificationException e)
        {
            // If the lookup fails, the fieldID is invalid.
            throw new IllegalArgumentException(e);
        }
    }

    private SQLExpressionFieldDefinition lookupField() throws ReportModificationException
    {
        // The cast assumes the ID names an SQL expression field; a null result becomes a
        // ReportModificationException.
        SQLExpressionFieldDefinition field = (SQLExpressionFieldDefinition) fieldId.resolve(getDefinitionModel().getFieldManager());
        if (field == null)
        {
            throw new ReportModificationException("JRC00001004", "", ReportDefinitionResources.getFactory(), "FailedToGetFieldFromFieldID");
        }
        return field;
    }

    /**
     * @see ReportCommand#execute
     */
    @Override
    protected void execute()
    {
        try
        {
            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
            }
            SQLExpressionFieldDefinition field = lookupField();
            // Captured before the formula is changed, so undo can restore the text the field had
            // at execute time.
            this.previousText = field.getFormula();

            getDefinitionModel().setSqlExpressionFormula(field, newText);
            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
            }
        }
        catch (ReportModificationException e)
        {
            // execute declares no checked exceptions, so the lookup failure is wrapped in the
            // unchecked GeneralException.
            throw new GeneralException("JRC99999999", "", e);
        }
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        try
        {
            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
            }
            
            // The field is looked up again instead of being kept from execute, matching how the
            // command stores only the ID.
            getDefinitionModel().setSqlExpressionFormula(lookupField(), previousText);
            // Cleared after restoring; a later execute captures the text again.
            this.previousText = null;
            
            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
            }
        }
        catch (ReportModificationException e)
        {
            throw new GeneralException("JRC99999999", "", e);
        }
    }

}
