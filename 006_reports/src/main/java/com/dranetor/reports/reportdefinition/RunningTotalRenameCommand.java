package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A ReportCommand which undoably renames a running total object.
 */
public class RunningTotalRenameCommand extends ReportCommand3 {
    protected String newName;
    protected String oldName;

    /**
     * Creates a command to rename the running total field, or returns
     * {@code null} if any argument is {@code null}.
     */
    public static CommandResult create(com.jalrolor.reports.reportdefinition.ReportDocument reportDefinition,
                                       String newRtName,
                                       String oldRtName) {
        // The check reports null arguments. The null return below still covers them when the check
        // does not stop execution.
        CrystalAssert.check(reportDefinition != null && newRtName != null
                       && oldRtName != null);

        return (reportDefinition != null
                && newRtName != null
                && oldRtName != null) ?
                    new RunningTotalRenameCommand(reportDefinition, newRtName, oldRtName)
                    : null;
    }

    /**
     * Creates a command to rename the running total field.
     */
    protected RunningTotalRenameCommand(com.jalrolor.reports.reportdefinition.ReportDocument reportDefinition,
                                        String newRtName,
                                        String oldRtName) {
        super(reportDefinition, "ChangeRunningTotalNameCommand");
        newName = newRtName;
        oldName = oldRtName;
    }

    public void execute() throws CrystalException {
        // Undo passes the same two names in swapped order, so execute and undo reverse each other.
        renameRunningTotal(newName, oldName);
    }

    public boolean isUndoable() {
        return true;
    }

    public void undo() throws CrystalException {
        renameRunningTotal(oldName, newName);
    }

    /**
     * The first argument is the name used to find the text object; the second is the name it is
     * given.
     */
    protected void renameRunningTotal(String oldRtName, String newRtName)
                throws CrystalException {
        // Look up the running total field by its current name.
        com.jalrolor.reports.reportdefinition.ReportDefinition doc = getFormatContext();
        com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition tObj = doc.getFieldManager().findRunningTotalField(oldRtName);
        // If no text object has the looked-up name, ReportModificationError2 is raised with the
        // command description and that name.
        if (tObj == null) {
            String[] parms = {getDescription(), oldRtName};
            throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "ReportModificationError2",
                        parms);
        }
        doc.renameRunningTotalField(tObj, newRtName);
    }
}
