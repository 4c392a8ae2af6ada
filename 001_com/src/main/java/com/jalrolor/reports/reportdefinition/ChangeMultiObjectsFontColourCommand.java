/*
 * Changes the font colour of a list of field, text or subreport objects as one command. create
 * checks every object before building anything. prepare then turns each object into its own
 * single-object font colour command and adds it to this group, and the group runs them as one
 * step.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Changes the font colour of several report objects, using one font colour command per object.
 * 
 * @see ChangeObjectFontColourCommand
 */
public class ChangeMultiObjectsFontColourCommand extends MultipleCommandsSetupPerformTogether {
    private static String commandName = "ChangeMultiObjectsFontColourCommand";
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeMultiObjectsFontColourCommand.commandName);

    // a list of Objects needed to perform the command
    private List objects;
    private Color newColour;

    public static Command create(final ReportDocument reportDocument, final List objects, final Color newColour) throws InvalidArgumentException {
        if (log.isEnabled(logLevel)) {
            final Object[] args = { "objects=" + objects, "newColor=" + newColour };
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, reportDocument, args);
        }
        // A null list, document or colour is rejected before the objects are inspected.
        if (reportDocument == null || objects == null || newColour == null) {
            throw new InvalidArgumentException();
        }

        // don't try to change font colour for unsupported objects
        for (int i = 0; i < objects.size(); i++) {
            final ReportObject ro = (ReportObject) objects.get(i);
            if (!ro.isFieldObject() && !ro.isTextObject() && !ro.isSubreportObject()) {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChangableFontColourObjects");
            }
        }

        final ChangeMultiObjectsFontColourCommand cmd = new ChangeMultiObjectsFontColourCommand(reportDocument, objects, newColour);
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    private ChangeMultiObjectsFontColourCommand(final ReportDocument reportDocument, final List objects, final Color newColour) {
        super(reportDocument, commandName);
        this.objects = objects;
        this.newColour = newColour;
    }

    @Override
    protected void prepare() throws CrystalException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
        }

        Object lastRo = null;
        for (int i = 0; i < objects.size(); i++) {
            final ReportObject ro = (ReportObject) objects.get(i);
            // ChangeObjectFontColourCommand.create picks the concrete command, so a text object
            // gets a text colour command here. The true argument asks each sub-command to set up
            // its aggregate step.
            this.addCommand(ChangeObjectFontColourCommand.create(getReportDocument(), ro, newColour, true));
        }
        // This is the same list object that was passed to create. After this line it is empty, so
        // sub-commands are built only on the first prepare.
        objects.clear();

        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
