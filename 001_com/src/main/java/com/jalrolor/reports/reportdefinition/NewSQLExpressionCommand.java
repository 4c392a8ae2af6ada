/*
 * Builds an undoable report command that adds a named SQL expression field to the current report
 * definition. The factory methods check the arguments, build the command and reject a name already
 * held by an SQL expression field. Redo adds the expression. When a value type and a positive
 * length were given, redo also marks the new field resolved and copies the type, size and any
 * referenced fields onto it. Undo removes the expression again by the same name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.value.ValueType;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewSQLExpressionCommand extends ReportCommand {
    private static String commandName = "NewSQLExpressionCommand";
    /**
     * The logger is named under the ReportCommand logger with the command name appended, so log4j
     * can set its level for this command alone.
     */
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    private final String expressionName;
    private final String expressionText;

    // Set when both a value type and a positive length were supplied.
    private final boolean resolved;

    private final ValueType valueType;

    private final int length;

    /**
     * This field is assigned only in the constructor. When it is null, redo leaves the new field's
     * referenced fields as they are.
     */
    private Set<DatabaseFieldDefinition> referencedFields;

    public static NewSQLExpressionCommand create(ReportDocument reportDocument, String expressionName, String expressionText) throws InvalidArgumentException {
        // No type and a zero length are passed, so resolved is false and redo only adds the
        // expression.
        return createWithType(reportDocument, expressionName, expressionText, null, 0, null);
    }

    public static NewSQLExpressionCommand createWithType(ReportDocument reportDocument, String expressionName, String expressionText, ValueType valueType, int i, Set<DatabaseFieldDefinition> set) throws InvalidArgumentException {
        // The request is logged before the argument checks, so a rejected request still leaves a
        // log entry when the level is enabled.
        if (log.isEnabled(logLevel)) {
            Object[] objArr = {"name=" + expressionName, "text=" + CommandLogHelper.quote(expressionText)};
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, reportDocument, objArr);
        }
        if (reportDocument == null) {
            throw new InvalidArgumentException();
        }
        // The expression text is not checked and is handed on as given.
        if (expressionName == null) {
            throw new InvalidArgumentException();
        }
        NewSQLExpressionCommand newSQLExpressionCommand = new NewSQLExpressionCommand(reportDocument, expressionName, expressionText, valueType, i, set);
        // Validation throws when the definition already has an SQL expression field with this
        // name, so a duplicate fails here at creation rather than later on redo.
        newSQLExpressionCommand.validate();
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, newSQLExpressionCommand, false, reportDocument, null);
        }
        return newSQLExpressionCommand;
    }

    private NewSQLExpressionCommand(ReportDocument reportDocument, String expressionName, String expressionText, ValueType valueType, int i, Set<DatabaseFieldDefinition> set) {
        super(reportDocument, commandName);
        this.expressionName = expressionName;
        this.expressionText = expressionText;
        // A type with length 0, or a length of 10 with a null type, leaves resolved false. The
        // type and length are still stored but are never applied in redo.
        this.resolved = valueType != null && i > 0;
        this.valueType = valueType;
        this.length = i;
        this.referencedFields = set;
    }

    public void validate() throws InvalidArgumentException {
        // The name is looked up in the field manager of the definition that is current when this
        // runs, and a null result means the name is free.
        if (((FieldDefinitionArchiver) getCurrentReportDefinition().getFieldManager()).findSQLExpressionField(this.expressionName) != null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", this.expressionName);
        }
    }

    @Override
    protected void redo() throws CrystalException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(log, logLevel, commandName, null, true, getReportDocument());
        }
        ReportDefinition reportDefinition2 = getCurrentReportDefinition();
        // The lookup below depends on addSqlExpression having registered a field that can be found
        // under this same name.
        reportDefinition2.addSqlExpression(this.expressionName, this.expressionText, this.resolved);
        if (this.resolved) {
            SQLExpressionFieldDefinition findField = ((FieldDefinitionArchiver) reportDefinition2.getFieldManager()).findSQLExpressionField(this.expressionName);
            findField.markResolved();
            findField.setValueType(this.valueType);
            findField.setSize(this.length);
            // A null set keeps whatever referenced fields the new field starts with.
            if (this.referencedFields != null) {
                findField.replaceReferencedFields(this.referencedFields);
            }
        }
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected void undo() throws CrystalException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(log, logLevel, commandName, null, true, getReportDocument());
        }
        // Removal goes by name only, so it undoes the add whether or not redo applied the resolved
        // type and size.
        getCurrentReportDefinition().removeSQLExpression(this.expressionName);
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
