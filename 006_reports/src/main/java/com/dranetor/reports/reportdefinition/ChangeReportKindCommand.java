package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.enums.ReportKind;

/**
 * The command to change the report kind
 * <p/>
 * It stores the argument for the operation and the data for undoing this operation.
 */
public class ChangeReportKindCommand extends ReportCommand3
{
    //-------------------------------------------------------------------------------
    // Static Creation method(s)
    //-------------------------------------------------------------------------------
    /**
     * Creates the command to change the report kind
     *
     * @param reportDocument the report document to be modified
     * @param reportKind the new report kind
     */
    public static CommandResult create(final ReportDocument reportDocument, final ReportKind reportKind)
    {
        // No null checks are made; a null document or kind reaches the constructor unchanged.
        final CommandResult command = new ChangeReportKindCommand(reportDocument, reportKind);
        return command;
    }

    //-----------------------------------------------------------------------------------
    // Construction
    // The only way to create this command is with the static creation method
    //-----------------------------------------------------------------------------------
    /**
     * Private ctor
     */
    private ChangeReportKindCommand(final ReportDocument reportDocument, final ReportKind reportKind)
    {
        super(reportDocument, "ChangeReportKindCommand");
        m_reportKind = reportKind;
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void captureOldState() throws ReportCommandException
    {
        // This must run before redo; otherwise undo would set a null kind.
        m_oldReportKind = getReportDocument().getKind();
    }

    public void redo() throws ReportCommandException
    {
        getReportDocument().setKind(m_reportKind);
    }

    public void undo() throws ReportCommandException
    {
        getReportDocument().setKind(m_oldReportKind);
    }

    //-------------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------------
    private ReportKind m_oldReportKind;
    private ReportKind m_reportKind;
}
