/*
 * Creates a grand-total insertion command whose work is done entirely by SummaryCommandBase; this
 * subclass only passes fixed values to the base constructor and names the command.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.LogicalFont;

public class InsertGrandTotalCommand extends SummaryCommandBase {
    public static CommandResult create(ReportDocument document, FieldDefinition2 field, GridColumn column, FieldDefinition2 summaryField, int index, boolean firstOption, boolean secondOption, LogicalFont context) {
        return new InsertGrandTotalCommand(document, field, column, summaryField, index, firstOption, secondOption, context);
    }

    private InsertGrandTotalCommand(ReportDocument document, FieldDefinition2 field, GridColumn column, FieldDefinition2 summaryField, int index, boolean firstOption, boolean secondOption, LogicalFont context) {
        // The second and seventh base arguments are fixed at 0 for this command; all other
        // arguments pass through unchanged.
        super(document, 0, field, column, summaryField, index, 0, firstOption, secondOption, context);
        this.m_commandName = "InsertGrandTotalCommand";
    }
}
