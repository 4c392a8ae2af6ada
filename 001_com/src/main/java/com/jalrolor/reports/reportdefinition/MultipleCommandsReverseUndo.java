/*
 * Base for composite report commands whose undo runs from the last contained command to the first,
 * so each one is undone after every command performed later than it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;

public abstract class MultipleCommandsReverseUndo extends MultipleCommands
{
    public MultipleCommandsReverseUndo(ReportDocument document, String name) {
        super(document, name);
    }

    // Undoes the contained commands in reverse order.
    @Override
    protected void undo() throws CrystalException {
        for (int i = this.getCommandCount() - 1; i >= 0; --i) {
            this.getCommand(i).undo();
        }
    }
}
