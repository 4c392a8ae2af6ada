package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportCommandException;

public abstract class ReportCommand extends CompositeCommand
{

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Creates the command with the given report document and name.
     *
     */
    public ReportCommand(ReportDocument formatContext, String name)
    {
        super(formatContext, name);
    }

    /**
     * Undoes all child commands, last one first.
     *
     */
    public void undo() throws ReportCommandException
    {
        // Reverse order, so later children, which ran against the state left by earlier ones, are
        // undone first.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            getChild(i).undo();
        }
    }
}
