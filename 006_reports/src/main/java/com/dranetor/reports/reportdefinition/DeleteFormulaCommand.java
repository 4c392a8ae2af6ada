package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Remove a formula from the report definition.
 */
public class DeleteFormulaCommand
        extends ReportCommand3
{

    /**
     * The name of the formula to delete.
     */
    private final String formulaName;
    /**
     * The formula that was deleted, if any.
     */
    private BoxElement savedFormula;

    /**
     * Create the command.
     * @param doc the document to delete the formula from.
     * @param theFormulaName the name of the formula to delete.
     * @return the command, or null if bad args.
     */
    public static CommandResult create( final ReportDocument doc,
                                        final String theFormulaName )
    {
        // Null arguments yield no command instead of a command whose execute would fail later.
        if ( doc == null || theFormulaName == null )
        {
            return null;
        }
        return new DeleteFormulaCommand( doc, theFormulaName );
    }

    /**
     * Private constructor.
     * @param doc the document to delete from.
     * @param theFormulaName the name of the formula to delete.
     */
    private DeleteFormulaCommand( final ReportDocument doc, final String theFormulaName )
    {
        // The second argument is the command name reported in error messages built by the base
        // class.
        super( doc, "DeleteFormulaCommand" );
        formulaName = theFormulaName;
    }

    /**
     * Removes the formula, keeping it for undo.
     * @throws ReportCommandException if the command fails.
     */
    public void execute() throws ReportCommandException
    {
        // Remove the formula and keep it for undo
        savedFormula = getDocument().removeFormula( formulaName );
        // A null result means no formula of that name existed; undo then cannot restore anything.
        Assertions.check( savedFormula != null );
    }

    /**
     * @return true
     */
    public boolean canUndo()
    {
        return true;
    }

    /**
     * Adds the removed formula back.
     * @throws ReportCommandException if the formula was not removed.
     */
    public void undo() throws ReportCommandException
    {
        // Undo is only possible once after a successful execute, since the saved formula is
        // cleared below.
        if ( savedFormula != null )
        {
            // The formula is rebuilt from its saved text, syntax and value type rather than by
            // reinserting the removed element.
            getDocument().addFormula( formulaName, savedFormula.getFormulaText(),
                                      savedFormula.getSyntax(), savedFormula.getValueType() );
            // Cleared so a second undo without a new execute throws instead of adding a duplicate
            // formula.
            savedFormula = null;
        }
        else
        {
            throw new ReportModificationException
                ( ReportDefinitionResources.getFactory(),
                  "CantUndoDueToPerformFailure" );
        }
    }

}
