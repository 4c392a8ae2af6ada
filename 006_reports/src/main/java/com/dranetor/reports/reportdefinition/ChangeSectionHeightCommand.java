/*
 * Records a section height change so it can be applied and reverted. prepare captures the
 * section's current height, execute sets the new height through the report definition, and undo
 * writes the captured height back. prepare must run before execute, which asserts that a height
 * was captured.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ChangeSectionHeightCommand
extends SectionCommand {
    protected int oldHeight;
    protected int newHeight;
    protected final boolean autoAdjust;
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand");

    /**
     * Asserts that section and document are present, and always builds the command with autoAdjust
     * off. Nothing is prepared or applied here.
     */
    public static CommandResult create(ReportDocument document, Formatting section, int newHeight) {
        Assertions.check(section != null && document != null);
        return new ChangeSectionHeightCommand(document, section, newHeight, false);
    }

    /**
     * Only grows a section: a request of 300 for a section that is already 300 or taller returns
     * null. Otherwise the command is built and prepared but not executed. A failed prepare also
     * returns null, so callers get null in both cases.
     */
    public static CommandResult createAndExecute(ReportDocument document, Formatting section, int newHeight) {
        if (newHeight <= section.getHeight()) {
            return null;
        }
        CommandResult command = ChangeSectionHeightCommand.create(document, section, newHeight);
        if (command != null) {
            try {
                command.prepare();
            }
            catch (ReportCommandException e) {
                return null;
            }
        }
        return command;
    }

    private ChangeSectionHeightCommand(ReportDocument document, Formatting section, int newHeight, boolean autoAdjust) {
        super(document, "ChangeSectionHeightCommand", section);
        this.newHeight = newHeight;
        this.autoAdjust = autoAdjust;
        // Integer.MIN_VALUE marks a command that has not been prepared yet
        this.oldHeight = Integer.MIN_VALUE;
    }

    public void execute() throws ReportCommandException {
        Assertions.check(this.oldHeight != Integer.MIN_VALUE);
        ReportDocument2 reportDocument2 = this.getDefinition();
        reportDocument2.setSectionHeight(this.getSection(), this.newHeight, true);
    }

    public void prepare() throws ReportCommandException {
        this.oldHeight = this.getSection().getHeight();
        if (this.autoAdjust) {
        }
    }

    public boolean isUndoable() {
        return true;
    }

    public void undo() throws ReportCommandException {
        this.getDefinition().setSectionHeight(this.getSection(), this.oldHeight, true);
    }
}
