/*
 * Undoable command that deletes a subreport by wrapping a ClearObjectCommand built for the
 * subreport's element. Each of prepare, execute, undo and redo forwards to that inner command.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class DeleteSubreportCommand
extends ReportCommand3 {
    ClearObjectCommand deleteCommand = null;

    public static CommandResult createCommand(ReportDocument reportDocument, ReportDocument subreport, boolean flag) {
        // If the assertion does not stop execution, a null document or subreport makes the factory
        // return null.
        Assertions.check(reportDocument != null && subreport != null);
        if (reportDocument == null || subreport == null) {
            return null;
        }
        return new DeleteSubreportCommand(reportDocument, subreport, flag);
    }

    private DeleteSubreportCommand(ReportDocument reportDocument, ReportDocument subreport, boolean flag) {
        super(reportDocument, "DeleteSubreportCommand");
        ReportDocument2 formatContext = this.getFormatContext();
        Assertions.check(formatContext != null);
        // The subreport's element is looked up here, when the command is built, not at execute.
        // The cast requires ClearObjectCommand.create to return that type. The flag is passed
        // through unchanged.
        this.deleteCommand = (ClearObjectCommand)ClearObjectCommand.create(reportDocument, formatContext.getElementById(subreport), flag);
    }

    @Override
    public void prepare() throws ReportCommandException {
        this.deleteCommand.prepare();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void execute() throws ReportCommandException {
        this.deleteCommand.execute();
    }

    @Override
    public void undo() throws ReportCommandException {
        this.deleteCommand.undo();
    }

    @Override
    public void redo() throws ReportCommandException {
        this.deleteCommand.redo();
    }
}
