/*
 * Changes the font colour of several report objects as one command. createCommand checks that
 * every object is a field, text or subreport object before building the command. setup then
 * creates one single-object font colour command per object, adds each one to this group and
 * empties the list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeMultiObjectsFontColourCommand extends MultipleCommandsSetupPerformTogether
{

    private List objects; // ReportObjects
    private java.awt.Color colour;

    private static String commandName = "ChangeMultiObjectsFontColourCommand";

    private static Logger logger
            = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
                                   + commandName);

    public static Command createCommand(ReportDocument otwDef, List objects, java.awt.Color colour)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "objects=" + objects,
                                           "newColor=" + colour
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, otwDef, args);
        }

        // Validate parameters
        assert otwDef != null && objects != null && colour != null;

        // Any object of another type fails the whole call before a command exists, so no partial
        // command is built. An empty list passes the check.
        for (int i = 0; i < objects.size(); i++)
        {
            ReportObject obj = (ReportObject) objects.get(i);
            if (!(obj instanceof FieldObject) && !(obj instanceof TextObject) && !(obj instanceof SubreportObject))
            {
                throw new GeneralException("JRC00000956",
                                           "",
                                           ReportDefinitionResources.getFactory(),
                                           "ChangableFontColourObjects"
                );
            }
        }

        ChangeMultiObjectsFontColourCommand command = new ChangeMultiObjectsFontColourCommand(otwDef, objects, colour);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, otwDef, null);
        }
        return command;
    }

    private ChangeMultiObjectsFontColourCommand(ReportDocument otwDef, List objects, java.awt.Color colour)
    {
        super(otwDef, commandName);
        // The caller's list is stored as given, so the clear in setup also empties the caller's
        // list.
        this.objects = objects;
        this.colour = colour;
    }

    @Override
    protected void setup()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // One font colour command per object
        ReportCommand command = null;
        for (int i = 0; i < objects.size(); i++)
        {
            ReportObject obj = (ReportObject) objects.get(i);
            // Every sub-command is created with true for fromCurrentOperation. For text objects
            // the factory returns a text colour command instead, so the group can hold more than
            // one command type.
            addCommand(ChangeObjectFontColourCommand.createCommand(getDocument(), obj, colour, true));
        }
        // With the list empty, a second call to setup adds no further commands.
        objects.clear();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }
}
