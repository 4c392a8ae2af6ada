/*
 * Deletes a running-total field by name through the superclass's field modification logic, then
 * tells listeners of the removal and marks the document modified. undo reverses the deletion and
 * announces the field as added again.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class DeleteRunningTotalCommand
extends ModifyFieldCommand {
    /**
     * Asserts on missing arguments; if execution continues, null is returned instead of a command.
     */
    public static CommandResult create(ReportDocument document, String fieldName) {
        Assertions.check(document != null && fieldName != null);
        if (document != null && fieldName != null) {
            return new DeleteRunningTotalCommand(document, fieldName);
        }
        return null;
    }

    private DeleteRunningTotalCommand(ReportDocument document2, String fieldName) {
        super(document2, "DeleteRunningTotalCommand");
        super.dataField = NamedValue.of(fieldName);
    }

    public void execute() throws ReportCommandException {
        // The base modification runs first, so listeners are notified only after it completes.
        super.execute();
        getDocument().notifyChange(ObjectKey.RUNNING_TOTAL_REMOVED, null);
        this.getDocument().setModified(true);
    }

    public void undo() throws ReportCommandException {
        super.undo();
        getDocument().notifyChange(ObjectKey.RUNNING_TOTAL_ADDED, null);
        this.getDocument().setModified(true);
    }
}
