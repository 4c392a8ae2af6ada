/*
 * Renames a report area as an undoable command. create checks the new name up front, setup records
 * the area's current name, perform applies the new name and undo restores the old one. Each
 * application rechecks the name through checkName before calling the area's setName. Every step
 * logs on entry and exit when the command log level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeAreaNameCommand extends ReportCommand
{
    private static String commandName;
    private static Logger log;
    private String newName;
    private String oldName;
    private AreaCode areaCode;
    
    /**
     * The area code is turned into the string key used to look up the area. The asserts act only
     * when assertions are enabled, so without them a missing area fails in validateNewName.
     * Validating here makes an unusable name fail when the command is created, before it is run.
     */
    public static Command create(final ReportDocument reportDocument, final AreaCode areaCode, final String newName) {
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            final Object[] array = { "areaCode=" + areaCode, "newName=" + newName };
            CommandLogHelper.logCommand(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, null, true, reportDocument, array);
        }
        assert areaCode != null && newName != null;
        final Area area = reportDocument.getReportDefinition().getArea(String.valueOf(areaCode));
        assert area != null;
        final ChangeAreaNameCommand changeAreaNameCommand = new ChangeAreaNameCommand(reportDocument, areaCode, newName);
        changeAreaNameCommand.validateNewName();
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, changeAreaNameCommand, false, reportDocument, null);
        }
        return changeAreaNameCommand;
    }
    
    private ChangeAreaNameCommand(final ReportDocument reportDocument, final AreaCode areaCode, final String newName) {
        super(reportDocument, ChangeAreaNameCommand.commandName);
        this.newName = newName;
        this.areaCode = areaCode;
    }
    
    /**
     * Checks against the area's name at creation, so renaming an area to the name it already has
     * passes.
     */
    private void validateNewName() {
        final String checkName = this.checkName(this.newName, this.getReportDefinition().getArea(String.valueOf(this.areaCode)).getName());
        if (checkName != null) {
            throw new GeneralException("JRC00000911", "", ReportDefinitionResources.getFactory(), checkName, this.newName);
        }
    }
    
    @Override
    protected void setup() {
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logSetup(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, true, this.getDocument());
        }
        // The old name is read at setup rather than at creation, so undo restores the name the
        // area had just before the command ran.
        this.oldName = this.getReportDefinition().getArea(String.valueOf(this.areaCode)).getName();
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logSetup(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, false, this.getDocument());
        }
    }
    
    @Override
    protected void perform() {
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, true, this.getDocument());
        }
        this.applyName(this.newName, this.oldName);
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, false, this.getDocument());
        }
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void undo() {
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logUndo(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, true, this.getDocument());
        }
        this.applyName(this.oldName, this.newName);
        if (ChangeAreaNameCommand.log.isEnabled(commandLogLevel)) {
            CommandLogHelper.logUndo(ChangeAreaNameCommand.log, commandLogLevel, ChangeAreaNameCommand.commandName, this, false, this.getDocument());
        }
    }
    
    /**
     * Rechecks at apply time, since area names may have changed after creation; currentName is the
     * name being replaced and so is exempt from the duplicate check. A false from setName becomes
     * an error carrying the command description, the area's current name and the requested name.
     */
    private void applyName(final String name, final String currentName) {
        final String checkName = this.checkName(name, currentName);
        if (checkName != null) {
            throw new GeneralException("JRC00000912", "", ReportDefinitionResources.getFactory(), checkName, name);
        }
        final Area area = this.getReportDefinition().getArea(String.valueOf(this.areaCode));
        if (!area.setName(name)) {
            final String[] array = { this.getDescription(), area.getName(), name };
            throw new GeneralException("JRC00000913", "", ReportDefinitionResources.getFactory(), "ReportModificationError", array);
        }
    }
    
    // returns the resource key of the problem, or null when the name can be used
    private String checkName(final String name, final String currentName) {
        if (!CDObjectWithName.isValidName(name)) {
            return "InvalidName";
        }
        // Renaming "Header" to "Header" skips the lookup, while renaming it to another area's name
        // returns DuplicatedAreaName.
        if (!name.equals(currentName) && this.getDocument().getReportDefinition().findAreaByName(name) != null) {
            return "DuplicatedAreaName";
        }
        return null;
    }
    
    static {
        // The logger name is the ReportCommand logger name plus this command's name, so its
        // logging can be set on its own or through the shared prefix.
        ChangeAreaNameCommand.commandName = "ChangeAreaNameCommand";
        ChangeAreaNameCommand.log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + ChangeAreaNameCommand.commandName);
    }
}
