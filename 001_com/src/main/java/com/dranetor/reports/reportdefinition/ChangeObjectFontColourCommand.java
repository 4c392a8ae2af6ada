/*
 * Changes the font colour of one field, text or subreport object as an undoable command.
 * createCommand rejects other types and hands text objects to ChangeTextColourCommand, so
 * instances of this class are built only for field or subreport objects, which the asserts depend
 * on. finishPrepare reads the current colour as the old value. redo and undo then write the new or
 * old colour through the setter that fits the object's type and mark the document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeObjectFontColourCommand extends AggregatableChangeObjectCommand
{

    /**
     * Read in finishPrepare rather than in the constructor, so it holds the colour as it was when
     * the command was prepared.
     */
    private Color oldColour;
    private Color newColour;

    private static String commandName = "ChangeObjectFontColourCommand";

    private static Logger logger
            = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
                                   + commandName);

    /**
     * Returns ReportCommand rather than this type, because text objects get a command built by
     * ChangeTextColourCommand.
     */
    public static ReportCommand createCommand(ReportDocument document,
                                              ReportObject reportObject,
                                              Color newColour,
                                              boolean fromCurrentOperation)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "reportObject=" + reportObject,
                                           "colour=" + newColour
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }

        //Argument validation
        assert reportObject != null && document != null && newColour != null;

        // Any type other than field, text or subreport fails before a command is built.
        if (!(reportObject instanceof FieldObject)
            && !(reportObject instanceof TextObject)
            && !(reportObject instanceof SubreportObject))
        {
            throw new GeneralException("JRC00000963",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       "ChangableFontColourObjects" );

        }

        ReportCommand command= null;
        if (reportObject instanceof TextObject)
        {
            command = ChangeTextColourCommand.create(document, (TextObject) reportObject, newColour,
                                                     fromCurrentOperation);
        }
        else
        {
            command = new ChangeObjectFontColourCommand( document,
                                                         reportObject,
                                                         newColour,
                                                         fromCurrentOperation );
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);
        }

        return command;
    }

    private ChangeObjectFontColourCommand(ReportDocument otwDef,
                                          ReportObject reportObject,
                                          Color newColour,
                                          boolean fromCurrentOperation)
    {
        super( otwDef, commandName, reportObject, fromCurrentOperation );
        this.newColour = newColour;
    }

    /**
     * Nothing is captured at this stage; the old colour is read in finishPrepare.
     */
    @Override
    protected void prepare()
    {
    }

    @Override
    void finishPrepare()
    {
        if (logger.isEnabled(logLevel))
        {
           CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();

        assert   reportObject instanceof FieldObject
              || reportObject instanceof SubreportObject;

        // Both supported types are read through getFontColourProperties, though subreport objects
        // are written through setFontColour.
        oldColour = reportObject.getFontColourProperties().getColour();

        if (logger.isEnabled(logLevel))
        {
           CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * The change is made by redo, the first time as every other.
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();

        // Field objects change through their font colour properties and subreports through
        // setFontColour. Any other type reaches the assert.
        if (reportObject instanceof FieldObject)
        {
            ((FieldObject) reportObject).getFontColourProperties().setColour(newColour);
        }
        else if (reportObject instanceof SubreportObject)
        {
            ((SubreportObject) reportObject).setFontColour(newColour);
        }
        else
        {
            assert false;
        }

        // The document is marked modified on redo and on undo alike.
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();
        // Writes back the colour saved by finishPrepare, so finishPrepare must have run before
        // undo.
        if (reportObject instanceof FieldObject )
        {
            ((FieldObject) reportObject).getFontColourProperties().setColour(oldColour);
        }
        else if (reportObject instanceof SubreportObject )
        {
            ((SubreportObject) reportObject).setFontColour(oldColour);
        }
        else
        {
            assert false;
        }

        getDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

}
