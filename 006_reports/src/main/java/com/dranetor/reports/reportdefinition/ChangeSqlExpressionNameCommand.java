/*
 * An undoable command that renames one SQL expression field in a report document. restore renames
 * the expression found under fromName to toName, and revert renames it back; both go through
 * renameExpression, which finds the expression by its current name and asks the document to rename
 * it. When no expression has the expected name, renameExpression throws a
 * ReportModificationException carrying the command name and that name. The create factory asserts
 * that its arguments are non-null. It returns null instead of a command if any of them is null.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ChangeSqlExpressionNameCommand extends ReportCommand3
{
	public static CommandResult create (ReportDocument document, String fromName, String toName) {
		CrystalAssert.check(document != null && fromName != null && toName != null);
		// The explicit test repeats the assertion, so a caller passing null gets null back if the
		// assertion lets execution continue.
		if (document == null || fromName == null || toName == null) {
			return null;
		}
		return new ChangeSqlExpressionNameCommand(document, fromName, toName);
	}

	protected ChangeSqlExpressionNameCommand (ReportDocument document, String fromName, String toName)
    {
        super (document, "ChangeSQLExpressionNameCommand");

        this.fromName = fromName;
        this.toName = toName;
    }

    public void restore () throws CrystalException
    {
       renameExpression (fromName, toName);
    }

    public boolean canUndo ()
    {
        return true;
    }

    public void revert () throws CrystalException
    {
       renameExpression (toName, fromName);
    }

    protected void renameExpression (String currentName, String newName)
        throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2 = getReportDocument ();
        // On revert the lookup uses toName, so the expression must still carry the name this
        // command gave it, or the lookup fails.
        com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition ref = reportDocument2.getSqlExpressions ().findByName (currentName);
        if (ref == null)
        {
            // The two substitutions fill the message in order: the command name first, then the
            // name that was not found.
            String [] substitutions = new String [2];
            substitutions [0] = getCommandName ();
            substitutions [1] = currentName;
            throw new ReportModificationException (ReportDefinitionResources.getFactory (),
                "ReportModificationError2",
                substitutions);
        }
        reportDocument2.renameSqlExpression (ref, newName);
    }

protected String fromName;
protected String toName;
}
