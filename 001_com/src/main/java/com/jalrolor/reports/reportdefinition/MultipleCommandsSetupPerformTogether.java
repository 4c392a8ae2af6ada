/*
 * Composite report command whose perform step prepares and runs each contained command in list
 * order, and whose undo comes from its reverse-order parent.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;

public abstract class MultipleCommandsSetupPerformTogether extends MultipleCommandsReverseUndo
{
    public MultipleCommandsSetupPerformTogether(ReportDocument document, String name) {
        super(document, name);
    }

    /**
     * Empty because preparation happens inside redo, after the earlier contained commands have
     * already run.
     */
    @Override
    protected void prepare() throws CrystalException {
    }

    // Each contained command is prepared right before it is performed.
    @Override
    protected void redo() throws CrystalException {
        for (int count = this.getCommandCount(), i = 0; i < count; ++i) {
            ReportCommand command = this.getCommand(i);
            command.prepare();
            command.redo();
        }
    }
}
