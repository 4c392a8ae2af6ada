package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Change a SQLExpression field text command.
 * 
 *
 */
public class ChangeSQLExpressionTextCommand extends ReportCommand
{
	/**
	 * Constructs a command to change the sql select expression text associated 
	 * with a SQL expression.
	 * @param clientDoc The report to which this command is applied.
	 * @param SQLExpression The expression to change.
	 * @param newText The new SQL text for this expression.
	 * @return The command object 
	 * @exception InvalidArgumentException One of the arguments wasn't good.
	 */
	public static ChangeSQLExpressionTextCommand createCommand(ReportDocument clientDoc, SQLExpressionFieldDefinition SQLExpression, String newText) throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[] {"SQLExpression =" + SQLExpression, "newText=" + CommandLogHelper.quote(newText)};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }
		// newText is not checked, so null or empty text is passed on to setSQLExpressionText.
		if (clientDoc == null || SQLExpression == null)
		{
			throw new InvalidArgumentException();
		}
		// The command keeps the FieldID, not the definition, and resolves the field again on every
		// step. A null ID could never be resolved, so it is rejected here.
		FieldID fieldId = SQLExpression.getFieldID();
		if (fieldId == null)
		{
			throw new InvalidArgumentException();
		}
		ChangeSQLExpressionTextCommand cmd = new ChangeSQLExpressionTextCommand(clientDoc, fieldId, newText);
		// validate fails if the ID does not currently resolve to a field.
		cmd.validate();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, clientDoc, null);
        }
		return cmd;
    }

	/**
	 * Private constructor used by the create method.
	 * @param clientDoc The report to which this command is applied
	 * @param field The ID of the expression to change.
	 * @param text The new SQL text for this expression.
	 */
	private ChangeSQLExpressionTextCommand(ReportDocument clientDoc, FieldID field, String text)
	{
		super(clientDoc, commandName);
		fieldId = field;
		newText = text;
		// oldText stays null until the first apply captures the current text.
		oldText = null;
	}

	public void validate() throws InvalidArgumentException
    {
        try
        {
            getField();
        }
        catch (ReportModificationException e)
        {
            // Callers of createCommand see only an InvalidArgumentException. The cause is kept
            // inside it.
            throw new InvalidArgumentException(e);
        }
    }

	private SQLExpressionFieldDefinition getField() throws ReportModificationException
    {
		FieldDefinition defUnknown = fieldId.resolve(this.getCurrentReportDefinition().getFieldManager());
		SQLExpressionFieldDefinition def = (SQLExpressionFieldDefinition)defUnknown;
		// If the ID resolves to no field, this raises a ReportModificationException instead of
		// returning null.
		if (def == null)
        {
			throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FailedToGetFieldFromFieldID");
        }
		return def;
	}

	@Override
	protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
        SQLExpressionFieldDefinition expr = getField();
		// The old text is read on every apply, so a redo captures the text current at that moment.
		oldText = expr.getSqlText();
		this.getCurrentReportDefinition().setSQLExpressionText(expr, newText);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	protected void undo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
		this.getCurrentReportDefinition().setSQLExpressionText(getField(), oldText);
		// The saved text is cleared after undo, and the next apply captures it afresh.
		oldText = null;
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	/**
	 * The id of the field to be changed.
	 */
	private final FieldID fieldId;

	/** The old SQL text that was replaced */
	private String oldText;

	/** The new SQL text to replace the old SQL text */
	private final String newText;

	/** The command name. */
    private static String commandName = "ChangeSQLExpressionTextCommand";

    /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeSQLExpressionTextCommand.commandName);

}
