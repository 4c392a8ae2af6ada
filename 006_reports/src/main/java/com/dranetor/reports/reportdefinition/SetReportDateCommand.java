/*
 * An undoable command that sets the report date together with the local-time flag. saveState
 * records the report's current date and flag, execute applies the new pair, and undo puts the
 * saved pair back. If saveState has not run, undo passes a null date and false.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.value.DateTimeValue;

public class SetReportDateCommand extends ReportCommand3 {
    private DateTimeValue reportDate;
    private DateTimeValue previousDate;
    private boolean useLocalTime;
    private boolean previousUseLocalTime;

    private SetReportDateCommand(ReportDocument rd, DateTimeValue reportDate, boolean useLocalTime) {
        super(rd, "SetReportDateCommand");
        this.reportDate = reportDate;
        this.useLocalTime = useLocalTime;
    }

    /**
     * Returns null instead of a command when the document or the date is null, so callers must
     * check the result. useLocalTime is taken as given.
     */
    public static CommandResult create(ReportDocument rd, DateTimeValue date, boolean useLocalTime) {
        if (rd == null || date == null) {
            return null;
        }
        return new SetReportDateCommand(rd, date, useLocalTime);
    }

    @Override
    public void saveState() throws ReportCommandException {
        // The date and flag are captured together, so undo restores them as one pair through a
        // single setReportDate call.
        this.previousDate = getReport().getReportDate();
        this.previousUseLocalTime = getReport().isUsingLocalTime();
    }

    @Override
    public void execute() throws ReportCommandException {
        getReport().setReportDate(this.reportDate, this.useLocalTime);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void undo() throws ReportCommandException {
        // Restores the date and flag saved by saveState.
        getReport().setReportDate(this.previousDate, this.previousUseLocalTime);
    }
}
