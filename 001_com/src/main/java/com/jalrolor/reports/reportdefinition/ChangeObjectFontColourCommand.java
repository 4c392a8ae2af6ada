/*
 * Sets the font colour of one field or subreport object, with undo. create hands text objects to
 * ChangeTextColourCommand, so this class is only instantiated for field or subreport objects. The
 * old colour is captured in prepareAggregate, while prepareChange does nothing. redo and undo
 * write the new or old colour through the object's own setter, then notify listeners and mark the
 * document modified.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeObjectFontColourCommand extends AggregatableChangeObjectCommand
{
    private static String commandName = "ChangeObjectFontColourCommand";
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeObjectFontColourCommand.commandName);

    private Color oldColour;
    private Color newColour;

    /**
     * Creates a new ChangeObjectFontColourCommand
     */
    public static Command create(ReportDocument reportDocument,
                                 ReportObject reportObject, Color newColour, boolean setupAggregateCommand)
        throws InvalidArgumentException
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args = { "reportObject=" + reportObject,
                              "colour=" + newColour };
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, reportDocument, args);
        }
        // The null checks run before the type check because the type check calls methods on
        // reportObject.
        if ((reportObject == null) || (reportDocument == null) || (newColour == null))
        {
            throw new InvalidArgumentException();
        }

        // Only field, text and subreport objects take a font colour. Anything else is rejected
        // with a resource key before any command exists.
        if (!reportObject.isFieldObject() && !reportObject.isTextObject() && !reportObject.isSubreportObject())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChangableFontColourObjects");
        }

        // The declared type is Command rather than this class because text objects get a different
        // command type.
        Command cmd = null;
        if (reportObject.isTextObject())
        {
            // text objects are handled by ChangeTextColourCommand
            cmd =
                ChangeTextColourCommand.create(
                    reportDocument,
                    (TextObject) reportObject,
                    newColour, setupAggregateCommand);
        }
        else
        {
            // Only a field or subreport object reaches this branch.
            cmd = new ChangeObjectFontColourCommand(reportDocument, reportObject, newColour, setupAggregateCommand);
        }
        if (log.isEnabled(logLevel))
        {
            // This logs whichever command was actually built, which for a text object is the text
            // colour command.
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    /**
     * Creates a new ChangeObjectFontColourCommand
     */
    private ChangeObjectFontColourCommand(ReportDocument reportDocument, ReportObject reportObject, Color newColour, boolean setupAggregateCommand)
    {
        // oldColour stays null until prepareAggregate runs, so undo depends on that step having
        // run first.
        super(reportDocument, commandName, reportObject, setupAggregateCommand);
        this.newColour = newColour;
    }

    @Override
    void prepareChange() throws CrystalException
    {
        // nothing to do here; the old colour is saved in prepareAggregate()
    }

    /**
     * Saves the current colour of the field or subreport object.
     */
    @Override
    void prepareAggregate() throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
        }

        ReportObject target = getReportObject();
        // This matches what create lets through for this class, since text objects never reach
        // this point.
        CrystalAssert.a(target.isFieldObject() || target.isSubreportObject());
        // The colour is read from the font colour properties, while redo and undo write it through
        // the object's setColor.
        this.oldColour = target.getFontColourProperties().getColour();

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Executes the command.
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, true, getReportDocument());
        }

        ReportObject reportObject = getReportObject();
        // The object is cast to its concrete type to call that type's setColor.
        if (reportObject.isFieldObject())
        {
            ((FieldObject) reportObject).setColor(this.newColour);
        }
        else if (reportObject.isSubreportObject())
        {
            ((SubreportObject) reportObject).setColor(this.newColour);
        }
        else
        {
            // No object that create allows into this class reaches this branch.
            CrystalAssert.a(false);
        }

        // Listeners are notified only after the colour is set, so they see the new value.
        // ChangeObjectData carries the changed object.
        getReportDocument().notifyAllListeners(
            ChangeType.OBJECT_FORMAT_CHANGED,
            new ChangeObjectData(reportObject));
        getReportDocument().setModifiedFlag(true);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Undoes the effects of the command.
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
        }
        ReportObject reportObject = getReportObject();
        // This mirrors redo but uses the colour saved in prepareAggregate.
        if (reportObject.isFieldObject())
        {
            ((FieldObject) reportObject).setColor(this.oldColour);
        }
        else if (reportObject.isSubreportObject())
        {
            ((SubreportObject) reportObject).setColor(this.oldColour);
        }
        else
        {
            CrystalAssert.a(false);
        }

        // Undo is reported with the same change type as redo, so listeners refresh the object the
        // same way.
        getReportDocument().notifyAllListeners(
            ChangeType.OBJECT_FORMAT_CHANGED,
            new ChangeObjectData(reportObject));
        getReportDocument().setModifiedFlag(true);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
