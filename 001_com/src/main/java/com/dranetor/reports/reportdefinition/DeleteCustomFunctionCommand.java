/*
 * Removes a named custom function from the definition model when run. It keeps the removed
 * definition so that undo can add a custom function back with the same name, text, syntax and URI.
 * create returns null instead of a command when the report or the name is null. undo clears the
 * saved definition after it succeeds, so a second undo without a new execute throws.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes a custom function from the report definition; undo recreates it.
 * 
 *         Note : We do not check for the usage of this Customfunction here.
 */

public class DeleteCustomFunctionCommand extends ReportCommand {

    /**
     * The checks guarded by this flag run only when assertions are enabled for the class;
     * otherwise a null removal result passes without a check.
     */
    final static boolean $assertionsDisabled$$ = !DeleteCustomFunctionCommand.class.desiredAssertionStatus();

    private static String commandName;
    private static Logger log;
    static {
        commandName = "DeleteCustomFunctionCommand";
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

    /**
     * Callers must handle a null return. The first log entry is written with a null command and
     * the name parameter, whether or not a command is then built.
     */
    public static Command create(ReportDocument report, String name) {
        if(log.isEnabled(logLevel)) {
            Object[] compositeMessageParameters = new Object[] { "name=" + name };
            CommandLogHelper.logCommand(log, logLevel, commandName, null, true, report, compositeMessageParameters);
        }
        
        Command command = null;
        if(report != null && name != null) {
            command = new DeleteCustomFunctionCommand(report, name);
            if(log.isEnabled(logLevel)) {
                CommandLogHelper.logCommand(log, logLevel, commandName, command, false, report, null);
            }
        }
        return command;
    }

    
    private final String functionName;
    /**
     * Set by execute and cleared by a successful undo; a null value tells undo that there is
     * nothing to restore.
     */
    private CustomFunctionFieldDefinition removedField;
    
    private DeleteCustomFunctionCommand(ReportDocument report,
                                        String name
    ) {
        super(report, commandName);
        this.functionName = name;
    }
    
    @Override
    protected void execute() {
        if(log.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getDocument());
        }
        
        // The model returns the definition it removed, and that definition is what undo later
        // rebuilds from.
        removedField = getDefinitionModel().removeCustomFunction(functionName);
        if (!$assertionsDisabled$$ && removedField == null) {
            throw new AssertionError();
        }
        if(log.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getDocument());
        }
    }
    
    /**
     * This command is always reversable.
     */
    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected void undo() {
        try {
            if(log.isEnabled(logLevel)) {
                CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getDocument());
            }
        
            // Reached when execute never ran or removed nothing. It reports the
            // CantUndoDueToPerformFailure resource key.
            if (removedField == null) {
                throw new GeneralException(
                    "JRC00001038",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "CantUndoDueToPerformFailure"
                );
            }
            // Recreated under the same name from the saved text, syntax and repository URI.
            CustomFunctionFieldDefinition undoField =
                getDefinitionModel().addNewCustomFunction(functionName, removedField.getFormulaText(), removedField.getFormulaSyntax(), removedField.getUri(), true);
            if (!$assertionsDisabled$$ && undoField == null) {
                throw new AssertionError();
            }
            // Cleared so that a repeated undo throws instead of adding the function a second time.
            removedField = null;
            if(log.isEnabled(logLevel)) {
                CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getDocument());
            }
        } catch (ReportModificationException e) {
            // A ReportModificationException from adding the function is rethrown as a
            // GeneralException with the generic code, with the original passed along.
            throw new GeneralException("JRC99999999", "", e);
        }
    }
}
