/*
 * Undoable command that replaces the text of a named SQL expression in the report's format context
 * and puts the previous text back on undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;

public class ChangeSQLExpressionTextCommand
extends ReportCommand3 {
    private final String expressionName;
    private String previousText;
    private final String newText;

    public static CommandResult createCommand(ReportDocument reportDocument, String expressionName, String newText) {
        // Returns null instead of throwing when the document or the name is null; newText may be
        // null and is passed through unchanged.
        if (reportDocument != null && expressionName != null) {
            return new ChangeSQLExpressionTextCommand(reportDocument, expressionName, newText);
        }
        return null;
    }

    private ChangeSQLExpressionTextCommand(ReportDocument reportDocument, String expressionName, String newText) {
        super(reportDocument, "ChangeSQLExpressionTextCommand");
        this.expressionName = expressionName;
        this.newText = newText;
        this.previousText = null;
    }

    public void execute() throws ReportCommandException {
        // The setter's return value is kept as the text to restore, so undo depends on execute
        // having run first.
        this.previousText = this.getFormatContext().setSqlExpressionText(this.expressionName, this.newText);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void undo() throws ReportCommandException {
        this.getFormatContext().setSqlExpressionText(this.expressionName, this.previousText);
        // Cleared after restoring, so a second undo with no execute in between passes null to the
        // setter.
        this.previousText = null;
    }
}
