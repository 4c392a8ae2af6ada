/*
 * Undoable report command that adds a named custom function with its formula text and syntax.
 * create checks the arguments, builds the command and has register validate the name against the
 * existing field definitions before returning it. redo then adds the function to the current
 * report definition. Logging wraps each stage, guarded by the shared command log level.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Objects;

public class NewCustomFunctionCommand extends ReportCommand
{
    /**
     * Assigned in the static block; it serves as the command name given to the base class and as
     * the suffix of the logger name.
     */
    private static String CLASS_NAME;
    private static Logger LOGGER;
    private final String name;
    private final String text;
    private final FormulaInfo.Syntax syntax;
    
    public static Command create(final ReportDocument reportDocument, final String name, final String text, final FormulaInfo.Syntax syntax) throws InvalidArgumentException {
        // Logs the raw arguments before any check, so rejected calls are logged too.
        if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            final Object[] array = { "name=" + name, "text=" + CommandLogHelper.quote(text), "syntax=" + syntax };
            CommandLogHelper.logCreateCommand(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, null, true, reportDocument, array);
        }
        // Text is not checked, so a null formula text is accepted; a null document, name or syntax
        // gives an InvalidArgumentException.
        if (reportDocument != null && name != null && syntax != null) {
            final NewCustomFunctionCommand newCustomFunctionCommand = new NewCustomFunctionCommand(reportDocument, name, text, syntax);
            // Runs at creation, so a rejected name fails here and no command is returned.
            newCustomFunctionCommand.register();
            if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
                CommandLogHelper.logCreateCommand(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, newCustomFunctionCommand, false, reportDocument, null);
            }
            return newCustomFunctionCommand;
        }
        throw new InvalidArgumentException();
    }
    
    private NewCustomFunctionCommand(final ReportDocument reportDocument, final String name, final String text, final FormulaInfo.Syntax syntax) {
        super(reportDocument, NewCustomFunctionCommand.CLASS_NAME);
        this.name = name;
        this.text = text;
        this.syntax = syntax;
    }
    
    public void register() throws InvalidArgumentException {
        // The cast assumes the field manager is a FieldDefinitionArchiver. Any other implementation
        // throws ClassCastException.
        final FieldDefinitionArchiver fieldDefinitions = (FieldDefinitionArchiver)this.getCurrentReportDefinition().getFieldManager();
        try {
            fieldDefinitions.validateCustomFunctionName(this.name);
        }
        catch (ReportModificationException ex) {
            throw new InvalidArgumentException(ex);
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, this, true, this.getReportDocument());
        }
        // Adds the function to the report definition current at perform time.
        this.getCurrentReportDefinition().addCustomFunction(this.name, this.text, this.syntax);
        if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, this, false, this.getReportDocument());
        }
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, this, true, this.getReportDocument());
        }
        // Looked up by name, since the command keeps no reference to the definition it added.
        final CustomFunctionFieldDefinition definition = this.getCurrentReportDefinition().getFieldManager().findCustomFunctionField(this.name);
        // A function still under this name must carry the same text and syntax; Objects.equals
        // lets a null text match a null stored text.
        CrystalAssert.assertTrue(definition == null || (Objects.equals(this.text, definition.getFormulaText()) && this.syntax == definition.getSyntax()));
        if (NewCustomFunctionCommand.LOGGER.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(NewCustomFunctionCommand.LOGGER, ReportCommand.logLevel, NewCustomFunctionCommand.CLASS_NAME, this, false, this.getReportDocument());
        }
    }
    
    static {
        // The logger name is the ReportCommand logger name plus this class name, so its level can
        // be set for this command alone.
        NewCustomFunctionCommand.CLASS_NAME = "NewCustomFunctionCommand";
        NewCustomFunctionCommand.LOGGER = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + NewCustomFunctionCommand.CLASS_NAME);
    }
}
