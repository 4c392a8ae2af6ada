/*
 * Deletes a named SQL expression from the report definition and can undo the deletion. Create
 * validates at once: the expression must exist in the field manager, have no references in the
 * report and not be in use. Execute removes it through the model and keeps the removed definition.
 * Undo adds a new expression with the same name and the saved formula, then drops the saved
 * definition, so a second undo with no execute in between throws.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/////////////////////////////////////////////////////////////////
//
// DeleteSQLExpressionCommand
//
/////////////////////////////////////////////////////////////////
public class DeleteSQLExpressionCommand extends ReportCommand
{
    ////////////////////////////////////////////////////////////////
    // Locals
    ////////////////////////////////////////////////////////////////
    private final String expressionName;
	/**
	 * Holds the removed definition between execute and undo. It is null before execute and again
	 * after a successful undo.
	 */
	private SQLExpressionFieldDefinition expressionDefinition;

    ////////////////////////////////////////////////////////////////
    // Logging data
    ////////////////////////////////////////////////////////////////
    private static String commandName = "DeleteSQLExpressionCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    ////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////

    public static DeleteSQLExpressionCommand create(ReportDocument parentReportDoc, String newName)
    {
        DeleteSQLExpressionCommand command;
        
        if (logger.isEnabled(logLevel))
        {
            Object[] o = new Object[] { "name=" + newName };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentReportDoc, o);
        }

        assert parentReportDoc != null;
        assert newName != null;
        command = new DeleteSQLExpressionCommand(parentReportDoc, newName);
        // Validation throws a GeneralException for a missing or referenced expression, so no
        // command is returned in those cases. Execute does not validate again.
        command.validate();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentReportDoc, null);

        return command;
    }

    private DeleteSQLExpressionCommand(ReportDocument parentReportDoc, String expressionName)
    {
        super(parentReportDoc, commandName);
        this.expressionName = expressionName;
    } //end private constructor DeleteSQLExpressionCommand

    ////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////

    private void validate()
    {
        ReportDefinitionModel rootModel = getReportDefinitionModel();
        FieldManagerBase mDef = (FieldManagerBase)rootModel.getDefinitionContext();
        // The lookup is by name. A null result means no such expression exists and produces the
        // does-not-exist error with that name as its substitution.
        SQLExpressionFieldDefinition fieldDef = mDef.findSQLExpression(this.expressionName);
        if (fieldDef == null)
        {
        	throw new GeneralException("JRC00001065", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", this.expressionName);
        }

        // The definition is wrapped in a one-element set because findReferences takes a set; only
        // this expression is checked.
        Set defs = new HashSet();
        defs.add(fieldDef);

        Collection usedObjs = rootModel.findReferences(defs);
        // Either a reference found in the report or an in-use report from the field manager blocks
        // the deletion. The error names the field by its display name.
        if (usedObjs.size() > 0 || mDef.isInUse(fieldDef))
        {
            throw new GeneralException("JRC00001066", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", fieldDef.getDisplayName());
        }
    }

    /**
     * Perform the command.
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

        //goto the designated model and remove
        expressionDefinition = getReportDefinitionModel().removeSQLExpression(expressionName);
       
        // With assertions disabled, a null result is simply stored, and a later undo then takes
        // the error branch below.
        assert expressionDefinition != null;
        
        if (logger.isEnabled(logLevel)) 
        {
			CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }
    } //end method execute

    @Override
    public boolean isUndoable()
    {
        return true;
    } //end method isUndoable

    /**
     * Restores the deleted SQL expression.
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());

        // Null here means execute has not stored a definition, or an earlier undo has already used
        // it.
        if (expressionDefinition != null)
        {
            // The expression is rebuilt from its name and the saved formula; only the formula is
            // taken from the saved definition.
            getReportDefinitionModel().addSQLExpression(expressionName, expressionDefinition.getFormula(), false);
			// Cleared so that an undo without a new execute throws the error below instead of
			// adding the expression twice.
			expressionDefinition = null;
        }
        else
        {
            // We can't call undo before perform was called.
            throw new GeneralException("JRC00001067", "", ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
        }
        
        if (logger.isEnabled(logLevel)) 
        {
        	CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }
} //end class DeleteSQLExpressionCommand
