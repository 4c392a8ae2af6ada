/*
 * Command that deletes a named parameter field by passing the name, wrapped as a string literal,
 * to the execute and undo steps of ModifyFieldCommand. After each base step it tells the document
 * that the field was removed or added back and requests a refresh.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class DeleteParameterCommand extends ModifyFieldCommand
{
    public static CommandResult create(ReportDocument parent, String name)
    {
        CrystalAssert.check(parent != null && name != null);
        if (parent == null || name == null)
            return null;
        return new DeleteParameterCommand(parent, name);
    }

    private DeleteParameterCommand(ReportDocument parent, String name)
    {
        super(parent, "DeleteParameterCommand");
        super.dataField = StringLiteral.create(name);
    }

    public void execute() throws CrystalException
    {
        // The base step runs first, so the removed notice goes out only when the field change has
        // not thrown.
        super.execute();
        getDocument().onStateChange(ObjectKey.REMOVED, null);
        getDocument().requestRefresh(true);
    }

    public void undo() throws CrystalException
    {
        super.undo();
        getDocument().onStateChange(ObjectKey.ADDED, null);
        getDocument().requestRefresh(true);
    }
}
